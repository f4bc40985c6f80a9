/*
 * Static helpers for straight lines: slope, linear interpolation, and the intersection of two
 * lines given as slope and intercept.
 */
package com.solberel.stone.jean.poweredit;

class LineMath {

	static float slope(float startX, float startY, float endX, float endY) {
		// For a vertical segment the float division gives ±Infinity, or NaN when both points are
		// equal.
		return (endY - startY) / (endX - startX);
	}

	static float[] lerpPoint(float startX, float startY, float endX,
			float endY, float t) {
		return new float[] { (endX - startX) * t + startX,
				(endY - startY) * t + startY };
	}

	/**
	 * An infinite slope marks a vertical line, whose intercept is read as its x value; a slope
	 * below 0.0001 in size counts as horizontal. For m1=1, b1=0, m2=-1, b2=2 the last branch gives
	 * x=(2-0)/(1+1)=1 and y=1.
	 */
	static float[] intersectLines(Float m1, float b1, Float m2, float b2) {
		// If both slopes are infinite, no branch matches and both coordinates stay NaN.
		float[] out = { Float.NaN, Float.NaN };
		if (Math.abs(m1) < 0.0001f && m2.isInfinite()) {
			out[0] = b2;
			out[1] = b1;
		} else if (m1.isInfinite() && Math.abs(m2) < 0.0001f) {
			out[0] = b1;
			out[1] = b2;
		} else if (Math.abs(m1) < 0.0001f && !m2.isInfinite()) {
			// Setting y=b1 on the horizontal line gives m2·x+b2=b1, so x=(b1-b2)/m2.
			out[0] = ((b1 - b2) / m2);
			out[1] = b1;
		} else if (!m1.isInfinite() && Math.abs(m2) < 0.0001f) {
			out[0] = ((b2 - b1) / m1);
			out[1] = b2;
		} else if (m1.isInfinite() && !m2.isInfinite()) {
			out[0] = b1;
			out[1] = m2 * out[0] + b2;
		} else if (!m1.isInfinite() && m2.isInfinite()) {
			out[0] = b2;
			out[1] = m1 * out[0] + b1;
		} else if (!m1.isInfinite() && !m2.isInfinite()) {
			out[0] = ((b2 - b1) / (m1 - m2));
			out[1] = m1 * out[0] + b1;
		}
		return out;
	}
}
