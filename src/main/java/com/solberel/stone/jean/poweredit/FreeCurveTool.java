/*
 * Turns a down, move, up sequence into one path. Down resets the path at the touch point. Each
 * move adds a quadratic segment and draws the path so far on the preview canvas. Up draws it once
 * more and commits it to the pane's image canvas. touchX and touchY carry the last point from one
 * event to the next, and the inherited enabled flag records whether a move has happened since the
 * last commit. After a commit, the pane state is refreshed and a PaneUpdateTask runs for the
 * active image.
 */
package com.solberel.stone.jean.poweredit;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Freehand tool: builds a smoothed path from pointer events, previews it on the given canvas and
 * commits it to the image on release.
 */
class FreeCurveTool extends BaseTool {

    /**
     * The last touch point, set on down and on every move.
     */
    float touchX, touchY;

    FreeCurveTool(HostActivity activity, PaneView pane) {
        super(activity, pane);
    }

    /**
     * Rotation and mirroring do nothing for this tool, so drawShape is the only way it produces
     * output.
     */
    @Override
    void drawRotated(Canvas canvas, double angle, Paint secondPaint, DrawAction mode) {

    }

    @Override
    void drawMirrored(Canvas canvas, boolean isHorizontal, Paint secondPaint) {

    }

    @Override
    void drawShape(Canvas canvas, DrawAction mode, float x, float y, Paint paint) {
        handleTouch(canvas, mode, x, y, paint);
    }

    void handleTouch(Canvas canvas, DrawAction mode, float x, float y, Paint paint) {
        // Only the three pointer modes are handled here. Any other mode does nothing.
        switch (mode) {
            case POINTER_DOWN:
                // Down only starts a new path. drawOverlay ignores the canvas, so nothing is drawn
                // until the first move.
                drawOverlay(canvas, paint, x, y, true);
                break;
            case POINTER_MOVE:
                // Set only on movement, so a tap without a move commits nothing on release.
                enabled = true;
                drawHandles(canvas, paint, x, y, true);
                break;
            case POINTER_UP:
                if (enabled) {
                    // The release point is not added to the path. finishStroke draws the path
                    // exactly as it stood after the last move.
                    finishStroke(canvas, paint, x, y, true);
                    pane.getImageCanvas().save();
                    // The path is in pane coordinates; shifting by the negative image position
                    // maps it onto the image bitmap. save/restore keep the shift to this draw.
                    pane.getImageCanvas().translate(
                        -pane.getCurrentPositionXOnPane(), -pane.getCurrentPositionYOnPane());
                    pane.getImageCanvas().drawPath(path, paint);
                    pane.getImageCanvas().restore();
                    pane.refreshImageState();
                    // Cleared before the update task starts, so a second release without new moves
                    // commits nothing.
                    enabled = false;
                    // Once the stroke is committed, the pane is updated for the active image.
                    new PaneUpdateTask(pane, pane.findImageInfoByBitmap(pane.getActiveImage()), false)
                        .execute();
                }
        }
    }

    @Override
    void drawOverlay(Canvas canvas, Paint paint, float x, float y, boolean storeState) {
        // Reset drops the previous stroke, so each down begins an empty path at the touch point.
        path.reset();
        path.moveTo(x, y);
        touchX = x;
        touchY = y;
    }

    /**
     * Nothing needs clearing here, because the next down resets the path.
     */
    @Override
    void invalidateState() {

    }

    @Override
    void drawHandles(Canvas canvas, Paint paint, float x, float y, boolean storeState) {
        // The previous point is the control point and the new point the end, which rounds the
        // corners between samples.
        path.quadTo(touchX, touchY, x, y);
        touchX = x;
        touchY = y;
        // With storeState false, the path is extended but not drawn.
        if (storeState) {
            canvas.drawPath(path, paint);
        }
    }

    void finishStroke(Canvas canvas, Paint paint, float x, float y, boolean storeState) {
        if (storeState) {
            canvas.drawPath(path, paint);
        }
    }
}
