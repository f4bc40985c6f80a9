/*
 * Rotatable rectangle tool whose path is a rounded rectangle with corner radii of 7% of its
 * shorter side, multiplied by the tool's scale.
 */
package com.solberel.stone.jean.poweredit;

import android.graphics.Path;
import android.graphics.RectF;

class RoundedRectShape extends RotatableRectTool {
    RoundedRectShape(HostActivity hostActivity, PaneView paneView) {
        super(hostActivity, paneView);
    }

    /**
     * Builds an axis-aligned rounded rectangle from transformed corners 0 and 7, then rotates the
     * whole path by rotation, given in radians, about their midpoint.
     */
    @Override
    void rebuildPath() {
        float minX;
        float maxX;
        float minY;
        float maxY;
        updateTransformedCorners();
        // Entries 0 and 7 are sorted into min and max on each axis so the RectF is never inverted,
        // whichever way the box was dragged.
        if (this.transformedCorners[0][0] < this.transformedCorners[7][0]) {
            minX = this.transformedCorners[0][0];
            maxX = this.transformedCorners[7][0];
        } else {
            minX = this.transformedCorners[7][0];
            maxX = this.transformedCorners[0][0];
        }
        if (this.transformedCorners[0][1] < this.transformedCorners[7][1]) {
            minY = this.transformedCorners[0][1];
            maxY = this.transformedCorners[7][1];
        } else {
            minY = this.transformedCorners[7][1];
            maxY = this.transformedCorners[0][1];
        }
        // The radius is 7% of the shorter side (each side plus 1), times scale. A 100 by 50 box
        // gives min(101, 51) = 51 and a radius of 3.57 at scale 1, and all eight x/y values are
        // equal, so the corners are circular.
        float min = Math.min((maxX - minX) + 1.0f, (maxY - minY) + 1.0f);
        float[] radii = new float[8];
        for (int i = 0; i < 8; i++) {
            radii[i] = (0.07f * min) * this.scale;
        }
        this.path.reset();
        this.path.addRoundRect(new RectF(minX, minY, maxX, maxY), radii, Path.Direction.CW);
        this.matrix.reset();
        // Converts rotation from radians to degrees for postRotate; a rotation of π/4 gives 45°.
        this.matrix.postRotate((float) ((180.0f * this.rotation) / Math.PI), (this.transformedCorners[0][0] + this.transformedCorners[7][0]) / 2.0f, (this.transformedCorners[0][1] + this.transformedCorners[7][1]) / 2.0f);
        this.path.transform(this.matrix);
    }

    /**
     * Builds the same rounded rectangle from the raw left, right, top and bottom edges, without
     * transformed corners or rotation.
     */
    @Override
    void onRelease() {
        float maxX;
        float minX;
        float maxY;
        float minY;
        if (this.left < this.right) {
            maxX = this.right;
            minX = this.left;
        } else {
            maxX = this.left;
            minX = this.right;
        }
        if (this.top < this.bottom) {
            maxY = this.bottom;
            minY = this.top;
        } else {
            maxY = this.top;
            minY = this.bottom;
        }
        float min = Math.min((maxX - minX) + 1.0f, (maxY - minY) + 1.0f);
        float[] radii = new float[8];
        for (int i = 0; i < 8; i++) {
            radii[i] = (0.07f * min) * this.scale;
        }
        this.path.reset();
        this.path.addRoundRect(new RectF(minX, minY, maxX, maxY), radii, Path.Direction.CW);
    }
}
