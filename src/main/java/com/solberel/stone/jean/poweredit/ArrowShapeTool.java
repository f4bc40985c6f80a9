/*
 * Draws an arrow inside the rotatable rectangle of its parent tool. rotateCorners refreshes the
 * inherited bounds from the quadrilateral through corners 0, 2, 7 and 5. rebuildPath redraws the
 * arrow between transformed corners 0 and 7, then rotates it about their midpoint. onRelease
 * redraws it unrotated from the left, top, right and bottom fields. buildArrow writes into the
 * inherited path and matrix, so each call replaces the previous shape.
 */
package com.solberel.stone.jean.poweredit;

import android.graphics.RectF;

class ArrowShapeTool extends RotatableRectTool {

    ArrowShapeTool(HostActivity activity, PaneView pane) {
        super(activity, pane);
    }

    @Override
    void rotateCorners(double angle, float centreX, float centreY) {
        super.rotateCorners(angle, centreX, centreY);
        tempPath.reset();
        tempPath.moveTo(corners[0][0], corners[0][1]);
        tempPath.lineTo(corners[2][0], corners[2][1]);
        tempPath.lineTo(corners[7][0], corners[7][1]);
        tempPath.lineTo(corners[5][0], corners[5][1]);
        tempPath.close();
        // Bounds come from the rotated quadrilateral through four corners, not from the arrow
        // outline itself.
        tempPath.computeBounds(bounds, true);
    }

    @Override
    void rebuildPath() {
        updateTransformedCorners();
        buildArrow(transformedCorners[0][0], transformedCorners[0][1],
                transformedCorners[7][0],
                transformedCorners[7][1]);
        matrix.reset();
        // rotation is in radians and postRotate takes degrees, so for example a rotation of π/2
        // becomes 90.
        matrix.postRotate((float) (rotation * 180 / Math.PI),
                (transformedCorners[0][0] + transformedCorners[7][0]) / 2,
                (transformedCorners[0][1] + transformedCorners[7][1]) / 2);
        path.transform(matrix);
    }

    // Builds the arrow in normalized orientation, then mirrors it to follow the drag direction.
    void buildArrow(float left, float top, float right, float bottom) {
        float minX;
        float maxX;
        if (left < right) {
            minX = left;
            maxX = right;
        } else {
            maxX = left;
            minX = right;
        }
        float minY;
        float maxY;
        if (top < bottom) {
            minY = top;
            maxY = bottom;
        } else {
            maxY = top;
            minY = bottom;
        }
        path.reset();

        // This point sits at fraction 0.88 along the right edge from top to bottom, and it becomes
        // the lower-right corner of the arc's oval.
        float[] point = LineMath.lerpPoint(maxX, minY, maxX, maxY, 0.88F);

        // A 340-degree sweep leaves a 20-degree gap in the oval. The following lineTo and close
        // run from the arc's end to the point near the bottom edge and back to the arc's start,
        // which forms the head.
        path.arcTo(new RectF(minX, minY, point[0], point[1]),
                -235, 340);
        point = LineMath.lerpPoint(minX, maxY, maxX, maxY, 0.22F);
        path.lineTo(point[0], point[1]);


        path.close();
        matrix.reset();
        // Scaling by -1 about the box centre flips the shape in place, so it stays inside the same
        // box. Each axis is flipped only when that axis was dragged in reverse.
        if (left > right) {
            matrix.postScale(-1, 1, (left + right) / 2, (top + bottom) / 2);
        }
        if (top > bottom) {
            matrix.postScale(1, -1, (left + right) / 2, (top + bottom) / 2);
        }
        path.transform(matrix);
    }

    @Override
    void onRelease() {
        buildArrow(left, top, right, bottom);
    }


}
