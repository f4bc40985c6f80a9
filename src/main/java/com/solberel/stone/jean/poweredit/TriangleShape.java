/*
 * Builds a triangle path for a rotatable rectangle tool, with its apex at the middle of the top
 * edge and its base along the bottom edge. rebuildPath takes the apex midway between transformed
 * corners 0 and 5 and the base from corner 2 to corner 7. It then rotates the path about the
 * midpoint of corners 0 and 7, turning the radians in rotation into degrees.
 */
package com.solberel.stone.jean.poweredit;

class TriangleShape extends RotatableRectTool {
	TriangleShape(HostActivity activity, PaneView pane) {
		super(activity, pane);
	}

	@Override
	void rebuildPath() {
		updateTransformedCorners();
		path.reset();
		path.moveTo((transformedCorners[0][0] + transformedCorners[5][0])
				/ 2, (transformedCorners[0][1] + transformedCorners[5][1])
				/ 2);
		path.lineTo(transformedCorners[2][0], transformedCorners[2][1]);
		path.lineTo(transformedCorners[7][0], transformedCorners[7][1]);
		path.close();
		matrix.reset();
		matrix.postRotate(
				(float) (rotation * 180 / Math.PI),
				(transformedCorners[0][0] + transformedCorners[7][0]) / 2,
				(transformedCorners[0][1] + transformedCorners[7][1]) / 2);
		path.transform(matrix);
	}

	@Override
	void onRelease() {
		// the right pointer may not be actually on the right of the
		// left pointer.
		float left2 = left;
		float right2 = right;
		// Equal edges are swapped too, which changes nothing. For left=50 and right=10, left2
		// becomes 10, right2 becomes 50, and the apex sits at x=30.
		if (!(left < right)) {
			float t = left;
			left2 = right;
			right2 = t;
		}
		float top2 = top;
		float bottom2 = bottom;
		if (!(top < bottom)) {
			float t = top;
			top2 = bottom;
			bottom2 = t;
		}
		path.reset();
		path.moveTo((left2 + right2) / 2, top2);
		path.lineTo(left2, bottom2);
		path.lineTo(right2, bottom2);
		path.close();
	}
}
