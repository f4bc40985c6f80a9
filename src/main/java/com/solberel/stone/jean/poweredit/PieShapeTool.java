/*
 * Lets the user draw a pie wedge on the pane and edit it before it is committed to the image. On
 * the first drag, the press sets the center and later points set the arc's middle, which gives a
 * 90-degree wedge. Once the wedge is visible, a press either grabs one of three handles (start and
 * end at half the radius, middle on the arc) or moves the whole wedge. A press that hits neither,
 * or a finish action, commits the wedge to the image canvas on release. Each edit method keeps the
 * angles, radius and handle coordinates in step, and every change rebuilds or transforms the
 * shared path before redrawing.
 */
package com.solberel.stone.jean.poweredit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;

class PieShapeTool extends BaseTool {
    /**
     * Every new wedge spans FIXED_ANGLE degrees, split evenly on either side of the direction from
     * the center to the drag point; HALF_FIXED_ANGLE is that half.
     */
    private static final float HALF_FIXED_ANGLE = 45.0F;
    private static final float FIXED_ANGLE = 90.0F;
    private float centerX;
    private float centerY;
    /**
     * Distance from the center to the middle handle; the arc and all handle positions are derived
     * from it.
     */
    private float radius;
    /**
     * Arc start and signed sweep in degrees, as passed to Path.arcTo; a negative sweep runs the
     * arc the other way, as it does after a mirror.
     */
    private float startAngle;
    private float sweepAngle;
    /**
     * Direction of the middle handle from the center, in degrees; it is recomputed after every
     * change and drives the outer-point offset.
     */
    private float midAngle;
    private float midX;
    /**
     * The start and end handles sit halfway along the radius on the wedge's two edges, while the
     * middle handle (midX, midY) lies on the arc itself.
     */
    private float startHandleX;
    private float startHandleY;
    private float midY;
    private float endX;
    private float endY;
    private float endAngle;
    private PieState state;
    /**
     * Handle hit by the last press, as chosen by selectHandle; pointer-move and pointer-up read it
     * while the state is PIE_STRETCHED.
     */
    private ControlPoint selectedHandle;
    /**
     * Reused for every path rotation, mirror and translation, so each user resets it first.
     */
    private final Matrix transformMatrix = new Matrix();

    enum PieState {
        PIE_STRETCHED,
        PIE_MOVED,
        PIE_NONE
    }

    PieShapeTool(HostActivity hostActivity, PaneView paneView) {
        super(hostActivity, paneView);
        state = PieState.PIE_NONE;
        selectedHandle = ControlPoint.NONE_POINT;
    }

    /**
     * Reflects the three handle points about the center, with Geometry.reflectX about axisX when
     * symmetry is set or reflectY about axisY otherwise, so they follow the flip that drawMirrored
     * gives the path.
     */
    void rotatePoints(boolean symmetry, float axisX, float axisY) {
        float[] res;
        if (symmetry) {
            res = Geometry.reflectX(startHandleX, startHandleY, axisX);
            startHandleX = res[0];
            startHandleY = res[1];

            res = Geometry.reflectX(endX, endY, axisX);
            endX = res[0];
            endY = res[1];

            res = Geometry.reflectX(midX, midY, axisX);
        } else {
            res = Geometry.reflectY(startHandleX, startHandleY, axisY);
            startHandleX = res[0];
            startHandleY = res[1];

            res = Geometry.reflectY(endX, endY, axisY);
            endX = res[0];
            endY = res[1];

            res = Geometry.reflectY(midX, midY, axisY);
        }
        // Both branches leave the middle handle's reflected point in res, and it is stored here.
        midX = res[0];
        midY = res[1];
    }

    // Offset from the center to a point just outside the arc, in the direction of the middle handle
    int[] getOuterPointOffset() {
        int[] offset = new int[2];
        // Example: radius 100, scale 1 and midAngle 0 give (150, 0); at midAngle 90 the cosine
        // term truncates to 0, giving (0, 150).
        double distance = radius + scale * 50.0F;
        offset[0] = (int) (distance * Math.cos(midAngle * Math.PI / 180.0));
        offset[1] = (int) (distance * Math.sin(midAngle * Math.PI / 180.0));
        return offset;
    }

    @Override
    void drawRotated(Canvas canvas, double angle, Paint paint, DrawAction action) {
        // An angle above a full turn is not applied, and the wedge is only redrawn. Otherwise the
        // handles and angles rotate first, then the path turns by the same amount in degrees about
        // the center, so both stay aligned.
        if (angle > 2.0 * Math.PI) {
            drawShapeWithHandles(canvas, paint);
        } else {
            rotateBy(angle);
            transformMatrix.reset();
            float drawAngle = (float) (angle * 180.0 / Math.PI);
            transformMatrix.postRotate(drawAngle, centerX, centerY);
            path.transform(transformMatrix);
            drawShapeWithHandles(canvas, paint);

            midAngle = Geometry.angleDegrees(midX, midY, centerX, centerY);
        }
        activity.positionOverlay(this, false);
    }

    /**
     * Rotates the three handle points about the center with Geometry.rotatePoint, which writes its
     * result back into res, and adds the angle in degrees to the start and end angles; sweep and
     * radius are unchanged.
     */
    void rotateBy(double angle) {
        float[] res = new float[2];
        res[0] = midX;
        res[1] = midY;
        Geometry.rotatePoint(angle, centerX, centerY, res);
        midX = res[0];
        midY = res[1];

        res[0] = startHandleX;
        res[1] = startHandleY;
        Geometry.rotatePoint(angle, centerX, centerY, res);
        startHandleX = res[0];
        startHandleY = res[1];

        res[0] = endX;
        res[1] = endY;
        Geometry.rotatePoint(angle, centerX, centerY, res);
        endX = res[0];
        endY = res[1];

        float curAngle = (float) (angle * 180.0F / Math.PI);
        startAngle += curAngle;
        // Java's % keeps the sign, so a negative rotation can leave these angles between -360 and
        // 0; for example, a start of 10 rotated by -30 degrees becomes -20.
        startAngle %= 360.0F;
        endAngle += curAngle;
        endAngle %= 360.0F;

        midAngle = Geometry.angleDegrees(midX, midY, centerX, centerY);
    }

    /**
     * startX and startY hold only the latest pointer delta, set by pointer-move, so each call
     * shifts the path by that step rather than to an absolute place.
     */
    void translateShape(Canvas canvas, Paint paint) {
        transformMatrix.reset();
        transformMatrix.postTranslate(startX, startY);
        path.transform(transformMatrix);
        drawShapeWithHandles(canvas, paint);
        activity.positionOverlay(this, false);
    }

    @Override
    void drawMirrored(Canvas canvas, boolean symmetry, Paint paint) {
        transformMatrix.reset();
        // A horizontal flip maps an angle a to 180 - a and a vertical one to -a, each shifted up
        // by a full turn before the modulo: a start of 30 becomes 150 or 330.
        if (symmetry)
            startAngle = (540.0F - startAngle) % 360.0F;
        else
            startAngle = (360.0F - startAngle) % 360.0F;
        // Mirroring reverses the arc's direction, so the sweep changes sign; start 30 with sweep
        // 90, flipped horizontally, gives start 150, sweep -90 and end 60, which are 180 - 30 and
        // 180 - 120.
        sweepAngle = -sweepAngle;
        endAngle = (startAngle + sweepAngle + 360.0F) % 360.0F;

        if (symmetry)
            transformMatrix.preScale(-1.0F, 1.0F, centerX, centerY);
        else
            transformMatrix.preScale(1.0F, -1.0F, centerX, centerY);
        path.transform(transformMatrix);

        rotatePoints(symmetry, centerX, centerY);

        midAngle = Geometry.angleDegrees(midX, midY, centerX, centerY);

        drawShapeWithHandles(canvas, paint);
        activity.positionOverlay(this, false);
    }

    /**
     * Builds a fresh 90-degree wedge from the center and the middle handle: the radius is their
     * distance and the edges lie 45 degrees on either side. For a handle 100 to the right, if
     * midAngle comes back as 0, start is -45 wrapped to 315, end is 45, and the start handle sits
     * at the center plus (35.4, -35.4).
     */
    void updateGeometry() {
        sweepAngle = FIXED_ANGLE;

        midAngle = Geometry.angleDegrees(midX, midY, centerX, centerY);
        radius = Geometry.distance(centerX, centerY, midX, midY);
        startAngle = midAngle - HALF_FIXED_ANGLE;
        if (startAngle < 0.0F)
            startAngle += 360.0F;
        endAngle = midAngle + HALF_FIXED_ANGLE;
        if (endAngle >= 360.0F)
            endAngle -= 360.0F;

        // Averaging the arc point with the center places each edge handle at half the radius along
        // that edge's direction.
        startHandleX = (centerX + (float) (radius * Math.cos(startAngle * Math.PI / 180.0F)) + centerX) / 2.0F;
        startHandleY = (centerY + (float) (radius * Math.sin(startAngle * Math.PI / 180.0F)) + centerY) / 2.0F;
        endX = (centerX + (float) (radius * Math.cos(endAngle * Math.PI / 180.0F)) + centerX) / 2.0F;
        endY = (centerY + (float) (radius * Math.sin(endAngle * Math.PI / 180.0F)) + centerY) / 2.0F;

        buildPath();

    }

    /**
     * Hit-tests the filled wedge by turning the path into a Region clipped to its bounds; the
     * bounds and the touch point are truncated to ints, so the test works at whole-pixel
     * precision.
     */
    boolean containsPoint(float x, float y) {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        Region region = new Region();
        region.setPath(path, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
        return region.contains((int) x, (int) y);
    }


    /**
     * Hides the wedge and drops any drag in progress; postInvalidate requests the redraw without
     * having to run on the UI thread.
     */
    void resetState() {
        visible = false;
        state = PieState.PIE_NONE;
        pane.postInvalidate();
    }

    /**
     * Moves the start edge to the touch direction and re-derives the signed sweep so it changes
     * continuously. When end - start differs from the old sweep by more than 180 degrees, the raw
     * difference has crossed the 0/360 seam and is shifted by a full turn. Example: start 315, end
     * 45, sweep 90; a touch at 320 gives 45 - 320 - 90 = -365, so sweep = 45 - 320 + 360 = 85.
     */
    void stretchStart(float curX, float curY) {
        float oldSweepAngle = sweepAngle;

        startAngle = Geometry.angleDegrees(curX, curY, centerX, centerY);
        if ((endAngle - startAngle - oldSweepAngle) > 180.0F)
            sweepAngle = endAngle - startAngle - 360.0F;
        else if ((endAngle - startAngle - oldSweepAngle) < -180.0F)
            sweepAngle = (endAngle - startAngle + 360.0F);
        else
            sweepAngle = endAngle - startAngle;

        // Keeps the sweep within one turn; % keeps its sign.
        if (Math.abs(sweepAngle) > 360.0F)
            sweepAngle %= 360.0F;

        startHandleX = (centerX + (float) (radius * Math.cos(startAngle * Math.PI / 180.0F)) + centerX) / 2.0F;
        startHandleY = (centerY + (float) (radius * Math.sin(startAngle * Math.PI / 180.0F)) + centerY) / 2.0F;

        // The middle handle is re-placed on the arc at the sweep's halfway direction, so it stays
        // between the edges for either sweep sign.
        midX = centerX + (float) (radius * Math.cos((startAngle + sweepAngle / 2.0F) * Math.PI / 180.0F));
        midY = centerY + (float) (radius * Math.sin((startAngle + sweepAngle / 2.0F) * Math.PI / 180.0F));

        midAngle = Geometry.angleDegrees(midX, midY, centerX, centerY);

        buildPath();
    }

    /**
     * Works like stretchStart, but moves the end edge and keeps the start fixed. Example: start
     * 315, end 45, sweep 90; a touch at 100 gives 100 - 315 - 90 = -305, so sweep = 100 - 315 +
     * 360 = 145.
     */
    void stretchEnd(float curX, float curY) {
        float oldSweepAngle = sweepAngle;

        endAngle = Geometry.angleDegrees(curX, curY, centerX, centerY);
        if ((endAngle - startAngle - oldSweepAngle) > 180.0F)
            sweepAngle = endAngle - startAngle - 360.0F;
        else if ((endAngle - startAngle - oldSweepAngle) < -180.0F)
            sweepAngle = (endAngle - startAngle + 360.0F);
        else
            sweepAngle = endAngle - startAngle;

        if (Math.abs(sweepAngle) > 360.0F)
            sweepAngle %= 360.0F;

        endX = (centerX + (float) (radius * Math.cos(endAngle * Math.PI / 180.0F)) + centerX) / 2.0F;
        endY = (centerY + (float) (radius * Math.sin(endAngle * Math.PI / 180.0F)) + centerY) / 2.0F;

        midX = centerX + (float) (radius * Math.cos((startAngle + sweepAngle / 2.0F) * Math.PI / 180.0F));
        midY = centerY + (float) (radius * Math.sin((startAngle + sweepAngle / 2.0F) * Math.PI / 180.0F));

        midAngle = Geometry.angleDegrees(midX, midY, centerX, centerY);

        buildPath();
    }

    /**
     * Dragging the middle handle changes only the radius, set to the touch's distance from the
     * center; the angles stay, so the touch direction is ignored and all three handles move onto
     * the new radius.
     */
    void stretchMiddle(float curX, float curY) {
        radius = Geometry.distance(centerX, centerY, curX, curY);
        startHandleX = (centerX + (float) (radius * Math.cos(startAngle * Math.PI / 180.0F)) + centerX) / 2.0F;
        startHandleY = (centerY + (float) (radius * Math.sin(startAngle * Math.PI / 180.0F)) + centerY) / 2.0F;
        endX = (centerX + (float) (radius * Math.cos(endAngle * Math.PI / 180.0F)) + centerX) / 2.0F;
        endY = (centerY + (float) (radius * Math.sin(endAngle * Math.PI / 180.0F)) + centerY) / 2.0F;
        midX = centerX + (float) (radius * Math.cos((startAngle + sweepAngle / 2.0F) * Math.PI / 180.0F));
        midY = centerY + (float) (radius * Math.sin((startAngle + sweepAngle / 2.0F) * Math.PI / 180.0F));

        buildPath();
    }

    void redrawStretched(Canvas canvas, ControlPoint controlPoint, Paint paint) {
        drawShapeWithHandles(canvas, paint);
        activity.positionOverlay(this, false);
    }

    void drawReleasedStretched(Canvas canvas, ControlPoint controlPoint, Paint paint) {
        drawShapeWithHandles(canvas, paint);
    }

    /**
     * Draws on the tool's own paint field, not on a passed paint: for each handle, a gray circle
     * of radius handleSize, then a white one inset by scale on every side.
     */
    void drawHandleMarkers(Canvas canvas) {
        paint.setColor(Color.rgb(90, 90, 90));
        canvas.drawArc(new RectF(startHandleX - handleSize, startHandleY - handleSize, startHandleX + handleSize, startHandleY + handleSize), 0.0F, 360.0F, false, paint);
        canvas.drawArc(new RectF(endX - handleSize, endY - handleSize, endX + handleSize, endY + handleSize), 0.0F, 360.0F, false, paint);
        canvas.drawArc(new RectF(midX - handleSize, midY - handleSize, midX + handleSize, midY + handleSize), 0.0F, 360.0F, false, paint);

        paint.setColor(Color.WHITE);
        canvas.drawArc(new RectF(startHandleX - handleSize + scale, startHandleY - handleSize + scale, startHandleX + handleSize - scale, startHandleY + handleSize - scale), 0.0F, 360.0F, false, paint);
        canvas.drawArc(new RectF(endX - handleSize + scale, endY - handleSize + scale, endX + handleSize - scale, endY + handleSize - scale), 0.0F, 360.0F, false, paint);
        canvas.drawArc(new RectF(midX - handleSize + scale, midY - handleSize + scale, midX + handleSize - scale, midY + handleSize - scale), 0.0F, 360.0F, false, paint);
    }

    void drawShapeWithHandles(Canvas canvas, Paint paint) {
        drawPath(canvas, paint);
        drawHandleMarkers(canvas);
    }

    /**
     * Tests the start, end and middle handles in that order, so where they overlap the first hit
     * wins; NONE_POINT means the touch missed all three.
     */
    void selectHandle(float touchX, float touchY) {
        selectedHandle = ControlPoint.NONE_POINT;
        if (hitTest(startHandleX, startHandleY, touchX, touchY))
            selectedHandle = ControlPoint.POINT0;
        else if (hitTest(endX, endY, touchX, touchY))
            selectedHandle = ControlPoint.POINT1;
        else if (hitTest(midX, midY, touchX, touchY))
            selectedHandle = ControlPoint.MIDDLE_POINT;
    }


    @Override
    void drawOverlay(Canvas canvas, Paint paint, float x, float y, boolean grab) {
    }

    /**
     * Runs during the first drag after midX and midY have been set to the touch, so geometry comes
     * from the fields rather than from x and y.
     */
    @Override
    void drawHandles(Canvas canvas, Paint paint, float x, float y, boolean showPath) {
        updateGeometry();   // recompute the pie from the current touch position while moving
        if (showPath)
            drawPath(canvas, paint);
    }

    @Override
    void drawTransformed(Canvas canvas, DrawAction action, float touchX, float touchY, Paint paint) {
        super.drawTransformed(canvas, action, touchX, touchY, paint);
        if (visible) {
            if (action == DrawAction.REFRESH_DRAW_AREA) {
                drawShapeWithHandles(canvas, paint);
            } else {
                boolean notQueue = false;
                if (action == DrawAction.HANDLE_FINISHED || action == DrawAction.HANDLE_FINISHED_NOT_QUEUE_INTO_UNDO_BUFFER) {
                    notQueue = action == DrawAction.HANDLE_FINISHED_NOT_QUEUE_INTO_UNDO_BUFFER;
                    action = DrawAction.POINTER_UP;
                    state = PieState.PIE_NONE;
                }
                switch (action) {
                    case POINTER_DOWN:
                        // A press starts an edit only when none is running: on a handle it begins
                        // a stretch, inside the wedge a move, and elsewhere the state stays
                        // PIE_NONE, so the next release commits the wedge.
                        if (state == PieState.PIE_NONE) {
                            drawNormal(canvas, paint);
                            selectHandle(touchX, touchY);
                            if (selectedHandle != ControlPoint.NONE_POINT) {
                                state = PieState.PIE_STRETCHED;
                                lastX = touchX;
                                lastY = touchY;
                            } else if (containsPoint(touchX, touchY)) {
                                state = PieState.PIE_MOVED;
                                lastX = touchX;
                                lastY = touchY;
                            }
                        }
                        break;

                    case POINTER_MOVE:
                        if (state == PieState.PIE_STRETCHED) {
                            switch (selectedHandle) {
                                case POINT0:
                                    stretchStart(touchX, touchY);
                                    break;
                                case POINT1:
                                    stretchEnd(touchX, touchY);
                                    break;
                                case MIDDLE_POINT:
                                    stretchMiddle(touchX, touchY);
                                    break;
                            }
                            redrawStretched(canvas, selectedHandle, paint);
                            // Storing the touch here means the next move applies only the new
                            // delta.
                            lastX = touchX;
                            lastY = touchY;
                        } else if (state == PieState.PIE_MOVED) {
                            // Shifts the center and every handle by the pointer delta since the
                            // last event; angles and radius need no change for a pure move. For
                            // example, lastX 100 and touchX 110 move everything 10 to the right.
                            centerX += touchX - lastX;
                            centerY += touchY - lastY;
                            midX += touchX - lastX;
                            midY += touchY - lastY;
                            startHandleX += touchX - lastX;
                            startHandleY += touchY - lastY;
                            endX += touchX - lastX;
                            endY += touchY - lastY;

                            startX = touchX - lastX;
                            startY = touchY - lastY;
                            translateShape(canvas, paint);
                            lastX = touchX;
                            lastY = touchY;
                        }
                        drawShapeWithHandles(canvas, paint);
                        break;

                    case POINTER_UP:
                        if (visible) {
                            if (state == PieState.PIE_STRETCHED) {
                                switch (selectedHandle) {
                                    case POINT0:
                                        stretchStart(touchX, touchY);
                                        break;
                                    case POINT1:
                                        stretchEnd(touchX, touchY);
                                        break;
                                    case MIDDLE_POINT:
                                        stretchMiddle(touchX, touchY);
                                        break;
                                }
                                drawReleasedStretched(canvas, selectedHandle, paint);
                            } else if (state == PieState.PIE_MOVED) {
                                centerX += touchX - lastX;
                                centerY += touchY - lastY;
                                midX += touchX - lastX;
                                midY += touchY - lastY;
                                startHandleX += touchX - lastX;
                                startHandleY += touchY - lastY;
                                endX += touchX - lastX;
                                endY += touchY - lastY;
                                // On release, the path is shifted directly with offset by the
                                // final delta instead of going through translateShape.
                                path.offset(touchX - lastX, touchY - lastY);
                                drawMoved(canvas, paint);
                            } else {
                                // A release with no drag in progress draws the wedge into the
                                // image, ends editing and hides the overlay.
                                drawAndSave(canvas, paint, notQueue);
                                visible = false;
                                activity.hideOverlay();
                            }
                            state = PieState.PIE_NONE;
                        }
                        break;
                    case UNDO_EDIT:
                        resetState();
                        break;
                }
            }
        }
    }

    @Override
    float[] getPoints() {
        // Reports only the center as the shape's point.
        float[] pt = new float[2];
        pt[0] = centerX;
        pt[1] = centerY;
        return pt;
    }

    @Override
    void drawShape(Canvas canvas, DrawAction action, float touchX, float touchY, Paint paint) {
        if (!visible) {
            handleInitialTouch(canvas, action, touchX, touchY, paint);
        } else {
            drawTransformed(canvas, action, touchX, touchY, paint);
        }
    }

    @Override
    void invalidateState() {
        visible = false;
        state = PieState.PIE_NONE;
        pane.invalidate();
    }

    void drawMoved(Canvas canvas, Paint paint) {
        drawShapeWithHandles(canvas, paint);
    }

    /**
     * Draws the wedge onto the pane's image canvas, translated by the negative of the pane's
     * current position so that on-screen coordinates land on image pixels. Save and restore keep
     * that translation from staying on the shared canvas. Unless notQueue is set, a PaneUpdateTask
     * then runs for the image info of the active bitmap.
     */
    void drawAndSave(Canvas canvas, Paint paint, boolean notQueue) {
        pane.getImageCanvas().save();
        pane.getImageCanvas().translate(-pane.getCurrentPositionXOnPane(), -pane.getCurrentPositionYOnPane());
        drawPath(pane.getImageCanvas(), paint);
        pane.getImageCanvas().restore();
        if (!notQueue)
            new PaneUpdateTask(pane, pane.findImageInfoByBitmap(pane.getActiveImage()), false).execute();
    }

    void drawNormal(Canvas canvas, Paint paint) {
        drawShapeWithHandles(canvas, paint);
    }

    /**
     * Creates the wedge: the press sets the center, moves set the middle handle and redraw a fresh
     * 90-degree preview, and the release makes the wedge visible for editing.
     */
    void handleInitialTouch(Canvas canvas, DrawAction action, float touchX, float touchY, Paint paint) {
        switch (action) {
            case POINTER_DOWN:
                centerX = touchX;
                centerY = touchY;
                drawOverlay(canvas, paint, touchX, touchY, true);
                break;

            case POINTER_MOVE:
                // A move counts only when it lies at least one pixel from the center on both axes,
                // so a straight drag from (100, 100) to (150, 100) sets nothing, and the release
                // is ignored unless an earlier move qualified.
                if (Math.abs(touchX - centerX) >= 1.0F && Math.abs(touchY - centerY) >= 1.0F) {
                    midX = touchX;
                    midY = touchY;
                    drawHandles(canvas, paint, touchX, touchY, true);
                    enabled = true;
                }
                break;

            case POINTER_UP:
                if (enabled) {
                    enabled = false;
                    midX = touchX;
                    midY = touchY;
                    visible = true;
                    finishEdit(canvas, paint, touchX, touchY, true);
                }
                break;
        }
    }

    /**
     * The arc from startAngle through sweepAngle on a circle of the current radius, followed by a
     * line to the center and a close, forms the wedge; the handles are not part of the path.
     */
    void buildPath() {
        path.reset();
        path.arcTo(new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius), startAngle, sweepAngle);
        path.lineTo(centerX, centerY);
        path.close();
    }

    void drawPath(Canvas canvas, Paint paint) {
        canvas.drawPath(path, paint);
    }

    void finishEdit(Canvas canvas, Paint paint, float touchX, float touchY, boolean flag) {
        pane.refreshImageState();
        activity.positionOverlay(this, true);
    }
}
