/*
 * Erases parts of the active image along a freehand stroke. Each touch point extends a smoothed
 * path, which is painted onto the pane's image canvas with the given paint. On release, the pane's
 * image state is refreshed and a PaneUpdateTask runs for the active image.
 */
package com.solberel.stone.jean.poweredit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Image erasing tool.<br>
 * The "erasing" effect is achieved by clearing the image region
 * to transparent (alpha = 0)
 */
class EraseTool extends FreeCurveTool {
    Paint strokePaint;

    EraseTool(HostActivity activity, PaneView pane) {
        super(activity, pane);
        strokePaint = new Paint();
        strokePaint.setStyle(Style.STROKE);
        strokePaint.setStrokeWidth(10);
        // CLEAR makes every pixel the stroke covers fully transparent, so the colour set below has
        // no visible effect.
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        strokePaint.setColor(Color.TRANSPARENT);
    }

    @Override
    void drawShape(Canvas canvas, DrawAction action, float cx, float cy,
                   Paint paint) {
        super.drawShape(canvas, action, cx, cy, strokePaint);
    }

    @Override
    void handleTouch(Canvas canvas, DrawAction action, float cx, float cy,
                     Paint paint) {
        switch (action) {
            case POINTER_DOWN -> {
                path.reset();
                path.moveTo(cx, cy);
                touchX = cx;
                touchY = cy;

                canvas.drawPath(path, paint);
            }
            case POINTER_MOVE -> {
                // The previous touch point is the control point and the new point is the end,
                // which rounds the corners between touch samples.
                path.quadTo(touchX, touchY, cx, cy);
                touchX = cx;
                touchY = cy;

                pane.getImageCanvas().save();
                // Shifting by the negative pane position maps pane coordinates into image
                // coordinates, and save and restore keep this shift from affecting later drawing
                // on the shared canvas.
                pane.getImageCanvas().translate(-pane.getCurrentPositionXOnPane(), -pane.getCurrentPositionYOnPane());
                pane.getImageCanvas().drawPath(path, paint);
                pane.getImageCanvas().restore();
            }
            case POINTER_UP -> {
                pane.refreshImageState();
                new PaneUpdateTask(pane, pane.findImageInfoByBitmap(pane.getActiveImage()),
                        false).execute();
            }
            default -> {
            }
        }
    }

}
