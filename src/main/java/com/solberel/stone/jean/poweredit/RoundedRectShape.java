package com.solberel.stone.jean.poweredit;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

class RoundedRectShape extends RotatableRectTool {
    RoundedRectShape(HostActivity hostActivity, PaneView paneView) {
        super(hostActivity, paneView);
    }

    @Override
    void rebuildPath() {
        float f;
        float f2;
        float f3;
        float f4;
        updateTransformedCorners();
        // Corners 0 and 7 are ordered so the rectangle always has left < right and top < bottom,
        // whichever way it was drawn.
        if (this.transformedCorners[0][0] < this.transformedCorners[7][0]) {
            f = this.transformedCorners[0][0];
            f2 = this.transformedCorners[7][0];
        } else {
            f = this.transformedCorners[7][0];
            f2 = this.transformedCorners[0][0];
        }
        if (this.transformedCorners[0][1] < this.transformedCorners[7][1]) {
            f3 = this.transformedCorners[0][1];
            f4 = this.transformedCorners[7][1];
        } else {
            f3 = this.transformedCorners[7][1];
            f4 = this.transformedCorners[0][1];
        }
        // The radius is 7% of the shorter side counted inclusively, times scale. For example, a
        // 199 by 99 box at scale 1 gives 0.07 * 100 = 7.
        float min = Math.min((f2 - f) + 1.0f, (f4 - f3) + 1.0f);
        float[] fArr = new float[8];
        for (int i = 0; i < 8; i++) {
            fArr[i] = (0.07f * min) * this.scale;
        }
        // Built unrotated, then turned by the matrix, because addRoundRect only makes axis-aligned
        // rectangles.
        this.path.reset();
        this.path.addRoundRect(new RectF(f, f3, f2, f4), fArr, Path.Direction.CW);
        this.matrix.reset();
        Matrix matrix = this.matrix;
        float f5 = this.rotation;
        // rotation is in radians and postRotate takes degrees, so π/2 becomes 90. The pivot is the
        // midpoint of corners 0 and 7.
        float f6 = (float) ((180.0f * f5) / 3.141592653589793d);
        float[][] fArr2 = this.transformedCorners;
        matrix.postRotate(f6, (fArr2[0][0] + fArr2[7][0]) / 2.0f, (fArr2[0][1] + fArr2[7][1]) / 2.0f);
        this.path.transform(this.matrix);
    }

    @Override
    void onRelease() {
        float f;
        float f2;
        float f3;
        float f4;
        // Same radius rule as rebuildPath, taken from the raw edges and with no rotation.
        if (this.left < this.right) {
            f = this.right;
            f2 = this.left;
        } else {
            f = this.left;
            f2 = this.right;
        }
        if (this.top < this.bottom) {
            f3 = this.bottom;
            f4 = this.top;
        } else {
            f3 = this.top;
            f4 = this.bottom;
        }
        float min = Math.min((f - f2) + 1.0f, (f3 - f4) + 1.0f);
        float[] fArr = new float[8];
        for (int i = 0; i < 8; i++) {
            fArr[i] = (0.07f * min) * this.scale;
        }
        this.path.reset();
        this.path.addRoundRect(new RectF(f2, f4, f, f3), fArr, Path.Direction.CW);
    }
}
