package com.solberel.stone.jean.poweredit;

@SuppressWarnings("WeakerAccess")
class ColorPoint {
	float x, y;
	ColorCursor cursor;

	ColorPoint(float x, float y, ColorCursor c) {
		this.x = x;
		this.y = y;
		this.cursor = c;
	}
}
