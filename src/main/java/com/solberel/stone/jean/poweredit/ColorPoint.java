/*
 * Holds one float x/y position together with its DrawAction.
 */
package com.solberel.stone.jean.poweredit;

@SuppressWarnings("WeakerAccess")
class ColorPoint {
	float x, y;
	DrawAction action;

	ColorPoint(float x, float y, DrawAction action) {
		this.x = x;
		this.y = y;
		this.action = action;
	}
}
