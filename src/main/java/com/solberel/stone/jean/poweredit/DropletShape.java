/*
 * Builds a droplet outline, with two arcs for the rounded top and two straight edges meeting at a
 * point, into the shared path of a rotatable rectangle tool. rebuildPath feeds drawDroplet the
 * transformed corners 0 and 7 as opposite box corners, then rotates the result about their
 * midpoint. onRelease feeds it the raw dragged edges. drawDroplet draws a base shape, then scales
 * it to the box.
 */
package com.solberel.stone.jean.poweredit;

import android.graphics.RectF;

class DropletShape extends RotatableRectTool {
	DropletShape(HostActivity activity, PaneView pane) {
		super(activity, pane);
	}
	
	private void drawDroplet(float left, float top, float right, float bottom) {
		float ho2 = (left + right) / 2;
		float top2 = top;
		float bottom2 = bottom;
		if (top > bottom) {
			float t = top;
			top2 = bottom;
			bottom2 = t;
		}
		float he = bottom2 - top2;
		// The base width follows from the height alone, so the box width is applied only by the
		// later scale; for a height of 100, wi2 is about 70.7 and R about 11.8.
		float wi2 = he / (float)Math.sqrt(2);
		float midY = bottom2-he/2;
		float R = wi2/6;
		path.reset();
		
		path.moveTo(ho2-wi2+2*R, midY);
		path.arcTo(new RectF(ho2+R-wi2,top2-R,ho2+R-wi2+wi2,top2-R+wi2),-225,175,false);
		path.arcTo(new RectF(ho2-R,top2-R,ho2-R+wi2,top2-R+wi2),-132,177,false);
		path.lineTo(ho2,bottom2);
		  path.lineTo(ho2-wi2+2*R, midY);
		RectF bounds = new RectF();
		path.computeBounds(bounds, false);
		// The scales come from the built path's real bounds, so the arcs' overhang above top2 is
		// squeezed into the box as well.
		float scaleX = Math.abs(right-left) / Math.abs(bounds.right-bounds.left);
		float scaleY = Math.abs(bottom-top) / Math.abs(bounds.bottom-bounds.top);
		matrix.reset();
		matrix.postScale(scaleX, scaleY, ho2, bottom2);
		path.transform(matrix);

		// Dragging upward gives top > bottom, so the finished shape is turned half a turn about
		// the box centre.
		if (top > bottom) {
			matrix.reset();
			matrix.postRotate(180, ho2, (top + bottom) / 2);
			path.transform(matrix);
		}
	}

	@Override
	void rebuildPath() {
		updateTransformedCorners();
		drawDroplet(transformedCorners[0][0],
				transformedCorners[0][1],
				transformedCorners[7][0],
				transformedCorners[7][1]);
		matrix.reset();
		// The rotation field holds radians; postRotate takes degrees.
		matrix.postRotate(
				(float)(rotation * 180 / Math.PI),
				(transformedCorners[0][0] + transformedCorners[7][0]) / 2,
				(transformedCorners[0][1] + transformedCorners[7][1]) / 2);
		path.transform(matrix);
	}

	@Override
	void onRelease() {
		drawDroplet(left, top, right, bottom);
	}
}
