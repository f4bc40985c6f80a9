package com.solberel.stone.jean.poweredit;

@SuppressWarnings("WeakerAccess")
class ColorPoint {
	float x, y;
	DrawAction cursor;

	ColorPoint(float x, float y, DrawAction action) {
		this.x = x;
		this.y = y;
		this.cursor = action;
	}
}
