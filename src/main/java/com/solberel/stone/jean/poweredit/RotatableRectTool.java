/*
 * Provides a rectangle tool for a pane that is first sized with a drag and then edited through
 * four corner handles. While `visible` is false, `handleDrawEvent` turns a press, move and release
 * into the axis-aligned box `left`/`top`/`right`/`bottom`. `finishCreate` then expands that box
 * into eight reference points. After that, `drawTransformed` stretches one corner, moves the whole
 * shape, or commits it to the image. Rotation and mirroring turn `corners`, `path`, the edge
 * slopes and `rotation` together, so the handles stay on the drawn outline. Each edit recomputes
 * `activeIndex`, `extremeEdge`, `handleOffset` and `angleDegrees` before calling
 * `positionOverlayForLayer`.
 */
package com.solberel.stone.jean.poweredit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.Region;

class RotatableRectTool extends BaseTool {
    /**
     * Gesture state for a visible rectangle. RECT_NONE is also the state in which a `POINTER_UP`
     * commits the shape to the image.
     */
    enum RectAction {
        RECT_STRETCHED, RECT_MOVED, RECT_NONE;
    }

    // the current position
    float[][] corners;
    /**
     * Accumulated turn of the shape in radians. It is zeroed after creation, incremented by
     * `drawRotated` and recomputed from `slopeLeft` by `drawMirrored`. `rebuildPath` uses it to
     * remove and then reapply the turn.
     */
    float rotation;

    /**
     * slopeTop and slopeRight hold the slope of edge 0–2 and its parallel 5–7. slopeLeft and
     * slopeBottom hold the slope of edge 0–5 and its parallel 2–7. They are null until
     * resetCorners runs, and updateExtremes and adjustCorners unbox them.
     */
    Float slopeTop;
    Float slopeRight;
    Float slopeBottom;
    Float slopeLeft;
    Path tempPath;

    // rotating the paths
    Matrix matrix;

    // drawing and interaction tools
    PathEffect dashEffect;
    Paint borderPaint;
    /**
     * Index into `corners` of the point the overlay is measured from. It starts at 5, which after
     * `resetCorners` is (`right`, `top`).
     */
    int activeIndex = 5;
    /**
     * Handle grabbed by the current press. `selectPoint` sets it and `adjustCorners` branches on
     * it.
     */
    ControlPoint activePoint = ControlPoint.NONE_POINT;
    RectAction rectAction;

    // the overlay tracks the rectangle
    float handleOffset;
    /**
     * Direction in degrees from the active corner to the centre, as returned by
     * `Geometry.angleDegrees`. `getHandleOffsetPixels` turns it and `handleOffset` into a pixel
     * offset.
     */
    float angleDegrees;

    /**
     * The eight points with `rotation` removed about the centre. `updateTransformedCorners`
     * refills it before every path rebuild.
     */
    float[][] transformedCorners;
    RectF bounds;

    /**
     * Which extreme (leftmost, topmost and so on) the active corner held at the last rotation or
     * mirror. `scaleSelection` uses it to find that corner again after a stretch.
     */
    ExtremeEdge extremeEdge;
    /**
     * Indices into `corners` (0, 2, 5 or 7) of the points with the smallest and largest x and y.
     * `updateExtremes` refills them.
     */
    int minXIndex;
    int minYIndex;
    int maxXIndex;
    int maxYIndex;
    /**
     * Creation box. `left`/`top` are the press point and `right`/`bottom` the latest pointer
     * position, so `left` can exceed `right` after a drag up or to the left.
     */
    float left;
    float top;
    float right;
    float bottom;

    /**
     * Names the four extremes a corner can hold, so the active corner can be found again by role
     * rather than by index.
     */
    enum ExtremeEdge {
        MIN_X, MIN_Y, MAX_X, MAX_Y;
    }

    /**
     * Sets up the dashed grey outline paint (7 pixels on, 5 off, width 4) and the reusable matrix.
     * The shape starts with no gesture in progress.
     */
    RotatableRectTool(HostActivity activity, PaneView pane) {
        super(activity, pane);
        corners = new float[8][2];
        transformedCorners = new float[8][2];
        bounds = new RectF();
        dashEffect = new DashPathEffect(new float[]{7, 5}, 0);
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4.0f);
        borderPaint.setColor(Color.rgb(90, 90, 90));
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        borderPaint.setPathEffect(dashEffect);
        tempPath = new Path();
        tempPath.reset();
        matrix = new Matrix();
        matrix.reset();
        rectAction = RectAction.RECT_NONE;
    }



    @Override
    void setPosition(int x, int y) {
        // Centres an x by y rectangle on the pane with exclusive right and bottom. For example,
        // pane width 200 and x = 100 give left 50 and right 150.
        right = (left = pane.getWidth() / 2f - x / 2f) + x;
        bottom = (top = pane.getHeight() / 2f - y / 2f) + y;
    }

    /**
     * Draws the current `path`. The coordinate arguments do not affect the result, so callers get
     * whatever `path` holds at that moment.
     */
    void drawShape(Canvas canvas, float x1, float y1, float x2, float y2, Paint paint) {
        canvas.drawPath(path, paint);
    }

    @Override
    float[] getPoints() {
        // Centre of the shape, taken as the midpoint of the opposite corners 0 and 7. This holds
        // for any parallelogram; for example (0,0) and (100,60) give (50,30).
        float[] ret = new float[2];
        ret[0] = (corners[0][0] + corners[7][0]) / 2;
        ret[1] = (corners[0][1] + corners[7][1]) / 2;
        return ret;
    }

    @Override
    void onRelease() {
        float l, r, t, b;
        // Orders the creation box before building the path, so a drag from (150,80) back to
        // (50,20) still adds the rectangle 50..150 by 20..80. The fields themselves are left
        // unordered.
        if (left < right) {
            l = left;
            r = right;
        } else {
            l = right;
            r = left;
        }
        if (top < bottom) {
            t = top;
            b = bottom;
        } else {
            t = bottom;
            b = top;
        }
        path.reset();
        path.addRect(l, t, r, b, Path.Direction.CW);
    }

    @Override
    Path getPath() {
        return path;
    }

    @Override
    void drawOverlay(Canvas canvas, Paint paint, float x, float y, boolean grab) {
        // A press during creation only records the anchor corner. `right` and `bottom` follow
        // later from moves.
        left = x;
        top = y;
    }

    void drawIdle(Canvas canvas, Paint paint) {
        drawShapeAndHandles(canvas, paint);
    }

    /**
     * Runs once on the creating release. It expands the box into `corners`, sets axis-aligned
     * slopes, and anchors the overlay on corner 5.
     */
    void finishCreate(Canvas canvas, Paint paint, float x, float y, boolean grab) {
        resetCorners();
        pane.refreshImageState();
        // These are used tracking for drag
        activeIndex = 5;
        // After `resetCorners`, corner 5 lies right of and above the centre, so the quadrant rule
        // in `updateExtremes` marks it as `maxXIndex`; MAX_X keeps that role consistent.
        extremeEdge = ExtremeEdge.MAX_X;
        // For a 100 by 60 box, corner 5 is sqrt(50² + 30²) ≈ 58.3 from the centre, so the overlay
        // sits at about 58.3 + 50 * `scale` along that line.
        handleOffset = Geometry.distance(corners[5][0], corners[5][1],
                getPoints()[0], getPoints()[1]) + 50 * scale;
        angleDegrees = Geometry.angleDegrees(corners[5][0], corners[5][1],
                getPoints()[0], getPoints()[1]);
        activity.positionOverlayForLayer(this, true);
        drawShapeAndHandles(canvas, paint);
    }

    /**
     * Called after each corner drag. It rebuilds the outline from `corners`, redraws, then
     * re-picks `activeIndex` by role and re-measures the overlay distance and angle from it.
     */
    void scaleSelection(Canvas canvas, ControlPoint controlPoint, Paint paint) {
        rebuildPath();
        drawShapeAndHandles(canvas, paint);

        updateExtremes();
        // The extreme recorded earlier is mapped back to a corner index after updateExtremes, so the
        // overlay follows whichever corner now holds that extreme.
        switch (extremeEdge) {
            case MIN_X:
                activeIndex = minXIndex;
                break;
            case MAX_X:
                activeIndex = maxXIndex;
                break;
            case MIN_Y:
                activeIndex = minYIndex;
                break;
            case MAX_Y:
                activeIndex = maxYIndex;
                break;
        }
        // The distance and angle are measured from the freshly chosen active corner to the new
        // centre. Both change as the shape is stretched.
        handleOffset = Geometry.distance(getActivePoint()[0], getActivePoint()[1],
                getPoints()[0], getPoints()[1]) + 50 * scale;
        angleDegrees = Geometry.angleDegrees(getActivePoint()[0], getActivePoint()[1],
                getPoints()[0], getPoints()[1]);
        activity.positionOverlayForLayer(this, false);
    }

    void moveRect(Canvas canvas, Paint paint) {
        matrix.reset();
        // `startX`/`startY` hold only the delta since the previous move event, so the path is
        // shifted step by step. `translateCorners` must already have applied the same delta to
        // `corners`.
        matrix.postTranslate(startX, startY);
        path.transform(matrix);

        drawShapeAndHandles(canvas, paint);

        // update the overlay
        activity.positionOverlayForLayer(this, false);
    }

    void endMove(Canvas canvas, Paint paint) {
        // After the move editing ended, we should not save this state onto undo buffer
        drawShapeAndHandles(canvas, paint);
    }

    void commitEdit(Canvas canvas, Paint paint, boolean mergeUndo) {
        pane.getImageCanvas().save();
        // Pane coordinates are shifted by the pane's current position so the shape lands in image
        // coordinates. The save/restore pair keeps that shift off later drawing on the image
        // canvas.
        pane.getImageCanvas().translate(-pane.getCurrentPositionXOnPane(),
                -pane.getCurrentPositionYOnPane());
        drawShape(pane.getImageCanvas(), left, top, right, bottom, paint);
        pane.getImageCanvas().restore();
        // `mergeUndo` comes from `HANDLE_FINISHED_NOT_QUEUE_INTO_UNDO_BUFFER`. Only the other
        // paths start a `PaneUpdateTask` for the active image.
        if (!mergeUndo) {
            (new PaneUpdateTask(pane, pane.findImageInfoByBitmap(pane.getActiveImage()), false)).execute();
        }
    }

    void finishTransform(Canvas canvas, ControlPoint dragPoint, Paint paint) {
        drawShapeAndHandles(canvas, paint);
    }


    float[] getActivePoint() {
        return corners[activeIndex];
    }

    void flipCorners(boolean hflip, float cx, float cy) {
        // Mirrors all eight points about the centre line given by `cx` or `cy`.
        // `reflectX`/`reflectY` results replace each row of `corners`.
        for (int i = 0; i < corners.length; i++) {
            if (hflip) {   // mirrors around the vertical line through cx
                corners[i] = Geometry.reflectX(corners[i][0], corners[i][1], cx);
            } else { // mirrors around the horizontal line through cy
                corners[i] = Geometry.reflectY(corners[i][0], corners[i][1], cy);
            }
        }
    }

    /**
     * Removes `rotation` from every point about the centre (midpoint of 0 and 7). `rebuildPath`
     * can then draw the quad in the unturned frame.
     */
    void updateTransformedCorners() {
        float[] temp = new float[2];
        for (int i = 0; i < corners.length; i++) {
            temp[0] = corners[i][0];
            temp[1] = corners[i][1];
            // `rotatePoint` writes the turned point back into `temp`, which is why it is reloaded
            // from `corners` on each pass.
            Geometry.rotatePoint(-rotation,
                    (corners[0][0] + corners[7][0]) / 2f,
                    (corners[0][1] + corners[7][1]) / 2f, temp);
            transformedCorners[i][0] = temp[0];
            transformedCorners[i][1] = temp[1];
        }
    }

    int[] getHandleOffsetPixels() {
        int[] ret = new int[2];
        // Polar to pixel offset, truncated toward zero. For example, `handleOffset` 100 at 60°
        // gives (50, 86). Because cos and sin repeat every 360°, an `angleDegrees` above 360 gives
        // the same result.
        ret[0] = (int) (handleOffset * Math.cos(angleDegrees * Math.PI / 180));
        ret[1] = (int) (handleOffset * Math.sin(angleDegrees * Math.PI / 180));
        return ret;
    }

    /**
     * Turns all eight points by `radians` about (`cx`, `cy`). `drawRotated` turns `path` by the
     * same angle so the two stay in step.
     */
    void rotateCorners(double radians, float cx, float cy) {
        float[] temp = new float[2];
        for (int i = 0; i < corners.length; i++) {
            temp[0] = corners[i][0];
            temp[1] = corners[i][1];
            Geometry.rotatePoint(radians, cx, cy, temp);
            corners[i][0] = temp[0];
            corners[i][1] = temp[1];

        }
    }

    /**
     * The quad is drawn through 0, 2, 7 and 5 in the unturned frame and then turned back by
     * `rotation` about the same centre. The finished path therefore passes through the current
     * corners.
     */
    void rebuildPath() {
        updateTransformedCorners();
        path.reset();
        path.moveTo(transformedCorners[0][0], transformedCorners[0][1]);
        path.lineTo(transformedCorners[2][0], transformedCorners[2][1]);
        path.lineTo(transformedCorners[7][0], transformedCorners[7][1]);
        path.lineTo(transformedCorners[5][0], transformedCorners[5][1]);
        path.close();
        // `postRotate` takes degrees, so `rotation` is converted from radians. Turning about the
        // centre keeps that point fixed.
        matrix.reset();
        matrix.postRotate((float) (rotation * 180f / Math.PI),
                (transformedCorners[0][0] + transformedCorners[7][0]) / 2f,
                (transformedCorners[0][1] + transformedCorners[7][1]) / 2f);
        path.transform(matrix);
    }

    void undoEdit() {
        // Hides the shape without drawing it onto the image. `postInvalidate` asks the pane to
        // redraw.
        visible = false;
        rectAction = RectAction.RECT_NONE;
        pane.postInvalidate();
    }

    /**
     * Point layout: 0 (`left`,`top`), 1 left middle, 2 (`left`,`bottom`), 3 top middle, 4 bottom
     * middle, 5 (`right`,`top`), 6 right middle, 7 (`right`,`bottom`). Only 0, 2, 5 and 7 serve as
     * handles and path vertices.
     */
    void resetCorners() {
        corners[0][0] = left;
        corners[0][1] = top;

        corners[1][0] = left;
        corners[1][1] = (top + bottom) / 2;

        corners[2][0] = left;
        corners[2][1] = bottom;

        corners[3][0] = (left + right) / 2;
        corners[3][1] = top;

        corners[4][0] = (left + right) / 2;
        corners[4][1] = bottom;

        corners[5][0] = right;
        corners[5][1] = top;

        corners[6][0] = right;
        corners[6][1] = (top + bottom) / 2;

        corners[7][0] = right;
        corners[7][1] = bottom;

        // Edge 0–2 is vertical, giving an infinite slope, and edge 0–5 is horizontal, giving 0.
        // These values let `updateExtremes` pick the quadrant rule and `adjustCorners` treat
        // vertical lines specially.
        slopeTop = Float.POSITIVE_INFINITY;
        slopeRight = Float.POSITIVE_INFINITY;
        slopeBottom = 0f;
        slopeLeft = 0f;
    }

    /**
     * Hit test for the move gesture. The path is rasterised into a `Region` clipped to its bounds,
     * with coordinates truncated to whole pixels before the test.
     */
    boolean containsPoint(float x, float y) {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        Region region = new Region();
        region.setPath(path, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
        return region.contains((int) x, (int) y);
    }

    /**
     * Moves corner 2 by the pointer delta since the last event; for example, lastX 100 and x 112
     * shift it 12 to the right. The delta is also stored in `startX`/`startY`.
     */
    void dragSouthWest(float x, float y) {
        corners[2][0] += x - lastX;
        corners[2][1] += y - lastY;

        startX = x - lastX;
        startY = y - lastY;

    }

    void dragNorthWest(float x, float y) {
        corners[0][0] += x - lastX;
        corners[0][1] += y - lastY;

        startX = x - lastX;
        startY = y - lastY;
    }

    void dragNorthEast(float x, float y) {
        corners[5][0] += x - lastX;
        corners[5][1] += y - lastY;

        startX = x - lastX;
        startY = y - lastY;
    }

    void dragSouthEast(float x, float y) {
        corners[7][0] += x - lastX;
        corners[7][1] += y - lastY;

        startX = x - lastX;
        startY = y - lastY;
    }

    /**
     * Keeps a creation coordinate inside the pane. With width 200, an x of 250 becomes 199 and an
     * x of -3 becomes 0.
     */
    float clampX(float x) {
        if (x < 0) {
            x = 0;
        } else if (x >= pane.getWidth()) {
            x = pane.getWidth() - 1;
        }
        return x;
    }

    float clampY(float y) {
        if (y < 0) {
            y = 0;
        } else if (y >= pane.getHeight()) {
            y = pane.getHeight() - 1;
        }
        return y;
    }

    // This draws the handles
    void drawHandles(Canvas canvas) {
        // These are lines
        canvas.drawLine(corners[0][0], corners[0][1], corners[2][0],
                corners[2][1], borderPaint);
        // The dashed outline is drawn straight from the four handle corners in the order 0, 2, 7,
        // 5, not from `path`.
        canvas.drawLine(corners[2][0], corners[2][1], corners[7][0],
                corners[7][1], borderPaint);
        canvas.drawLine(corners[7][0], corners[7][1], corners[5][0],
                corners[5][1], borderPaint);
        canvas.drawLine(corners[5][0], corners[5][1], corners[0][0],
                corners[0][1], borderPaint);

        // These are the handles
        paint.setColor(Color.rgb(90, 90, 90));
        // Each handle is a grey arc of radius `handleSize`, then a white arc inset by `scale`
        // drawn over it at the same centre.
        canvas.drawArc(new RectF(corners[0][0] - handleSize,
                        corners[0][1] - handleSize, corners[0][0] + handleSize,
                        corners[0][1] + handleSize),
                0, 360, false, paint);
        canvas.drawArc(new RectF(corners[2][0] - handleSize,
                        corners[2][1] - handleSize, corners[2][0] + handleSize,
                        corners[2][1] + handleSize), 0,
                360, false, paint);
        canvas.drawArc(new RectF(corners[5][0] - handleSize,
                        corners[5][1] - handleSize, corners[5][0] + handleSize,
                        corners[5][1] + handleSize), 0,
                360, false, paint);
        canvas.drawArc(new RectF(corners[7][0] - handleSize,
                        corners[7][1] - handleSize, corners[7][0] + handleSize,
                        corners[7][1] + handleSize), 0,
                360, false, paint);

        paint.setColor(Color.rgb(255, 255, 255));
        canvas.drawArc(new RectF(corners[0][0] - handleSize + scale,
                        corners[0][1] - handleSize + scale, corners[0][0] + handleSize - scale,
                        corners[0][1] + handleSize - scale), 0, 360, false,
                paint);
        canvas.drawArc(new RectF(corners[2][0] - handleSize + scale,
                        corners[2][1] - handleSize + scale, corners[2][0] + handleSize - scale,
                        corners[2][1] + handleSize - scale), 0, 360, false,
                paint);
        canvas.drawArc(new RectF(corners[5][0] - handleSize + scale,
                        corners[5][1] - handleSize + scale, corners[5][0] + handleSize - scale,
                        corners[5][1] + handleSize - scale), 0, 360, false,
                paint);
        canvas.drawArc(new RectF(corners[7][0] - handleSize + scale,
                        corners[7][1] - handleSize + scale, corners[7][0] + handleSize - scale,
                        corners[7][1] + handleSize - scale), 0, 360, false,
                paint);
    }

    /**
     * The coordinate arguments are passed on but `drawShape` draws `path`, so the box fields have
     * no effect here after creation.
     */
    void drawShapeAndHandles(Canvas canvas, Paint paint) {
        drawShape(canvas, left, top, right, bottom, paint);
        drawHandles(canvas);
    }

    @Override
    void drawTransformed(Canvas canvas, DrawAction action, float x, float y, Paint paint) {
        // The rest only reacts while the shape is visible. `drawShape` routes here only in that
        // state.
        super.drawTransformed(canvas, action, x, y, paint);
        if (visible) {
            boolean merge = false;
            if (action == DrawAction.REFRESH_DRAW_AREA) {
                drawShapeAndHandles(canvas, paint);
                return;
            } else if (action == DrawAction.HANDLE_FINISHED || action == DrawAction.HANDLE_FINISHED_NOT_QUEUE_INTO_UNDO_BUFFER) {
                merge = action == DrawAction.HANDLE_FINISHED_NOT_QUEUE_INTO_UNDO_BUFFER;
                action = DrawAction.POINTER_UP;
                rectAction = RectAction.RECT_NONE;
            }

            switch (action) {
                case POINTER_DOWN:
                    // A second press while a stretch or move is running is ignored, so one gesture
                    // owns `lastX`/`lastY`.
                    if (rectAction != RectAction.RECT_NONE) {
                        return;
                    }
                    drawIdle(canvas, paint);
                    // Corner handles are tested before the interior, so a press on a handle always
                    // stretches, even if it is also inside the shape.
                    selectPoint(x, y);
                    if (activePoint != ControlPoint.NONE_POINT) {
                        rectAction = RectAction.RECT_STRETCHED;
                    } else {
                        if (containsPoint(x, y)) {
                            rectAction = RectAction.RECT_MOVED;
                        } else {
                            // A press outside both handles and shape leaves `rectAction` at
                            // RECT_NONE. The matching release then commits the shape.
                            return;
                        }
                    }
                    lastX = x;
                    lastY = y;
                    break;

                case POINTER_MOVE:
                    if (rectAction == RectAction.RECT_STRETCHED) {
                        // Only the grabbed corner follows the pointer. `adjustCorners` then
                        // recomputes its two neighbours from the stored slopes, keeping the edge
                        // directions fixed.
                        switch (activePoint) {
                            case NORTHWEST_POINT:
                                dragNorthWest(x, y);
                                break;
                            case SOUTHWEST_POINT:
                                dragSouthWest(x, y);
                                break;
                            case NORTHEAST_POINT:
                                dragNorthEast(x, y);
                                break;
                            case SOUTHEAST_POINT:
                                dragSouthEast(x, y);
                                break;
                            default:
                                break;
                        }
                        adjustCorners();
                        scaleSelection(canvas, activePoint, paint);
                    } else if (rectAction == RectAction.RECT_MOVED) {
                        // The delta is stored before `translateCorners` and `moveRect` read it.
                        // Both must see the same value for the handles to stay on the outline.
                        startX = x - lastX;
                        startY = y - lastY;
                        translateCorners();
                        moveRect(canvas, paint);

                    } else {
                        return;
                    }
                    lastX = x;
                    lastY = y;
                    break;
                case POINTER_UP:
                    // With no gesture in progress, a release drops the shape onto the image and
                    // hides it along with its overlay.
                    if (visible) {
                        if (rectAction == RectAction.RECT_STRETCHED) {
                            finishTransform(canvas, activePoint, paint);
                        } else if (rectAction == RectAction.RECT_MOVED) {
                            endMove(canvas, paint);
                        }
                        else {
                            // dropping the shape onto the image
                            commitEdit(canvas, paint, merge);
                            visible = false;
                            activity.hideOverlay();
                        }
                        rectAction = RectAction.RECT_NONE;
                    }
                    break;
                // Cancels the shape without committing it.
                case UNDO_EDIT:
                    undoEdit();
                    break;
                default:
            }
        }
    }

    // selects the appropriate corner based on drawing coordinates
    void selectPoint(float drawingX, float drawingY) {
        // Tests handles in the order 0, 2, 5, 7, and the first hit wins where handles overlap. A
        // press on none of them leaves NONE_POINT.
        activePoint = ControlPoint.NONE_POINT;
        if (hitTest(corners[0][0], corners[0][1], drawingX, drawingY)) {
            activePoint = ControlPoint.NORTHWEST_POINT;
        } else if (hitTest(corners[2][0], corners[2][1], drawingX, drawingY)) {
            activePoint = ControlPoint.SOUTHWEST_POINT;
        } else if (hitTest(corners[5][0], corners[5][1], drawingX, drawingY)) {
            activePoint = ControlPoint.NORTHEAST_POINT;
        } else if (hitTest(corners[7][0], corners[7][1], drawingX, drawingY)) {
            activePoint = ControlPoint.SOUTHEAST_POINT;
        }
    }

    // this seems to be easier than transforming the path
    void translateCorners() {
        // Shifts all eight points, not just the handles, by the delta stored in `startX`/`startY`.
        for (int i = 0; i < corners.length; i++) {
            corners[i][0] += startX;
            corners[i][1] += startY;
        }
    }

    void computeExtremesByQuadrant() {
        // Used when the edges are axis-aligned, where each corner ties for two extremes. Each
        // corner gets one role from its quadrant around the centre: upper-left is `minYIndex`,
        // lower-left `minXIndex`, upper-right `maxXIndex`, lower-right `maxYIndex`.
        float centerX = (corners[0][0] + corners[7][0]) / 2f;
        float centerY = (corners[0][1] + corners[7][1]) / 2f;
        // The comparisons are strict, so a corner lying exactly on a centre line gets no role and
        // the old index stays.
        if ((corners[0][0] < centerX) && (corners[0][1] < centerY)) {
            minYIndex = 0;
        } else if ((corners[0][0] < centerX) && (corners[0][1] > centerY)) {
            minXIndex = 0;
        } else if ((corners[0][0] > centerX) && (corners[0][1] < centerY)) {
            maxXIndex = 0;
        } else if ((corners[0][0] > centerX) && (corners[0][1] > centerY)) {
            maxYIndex = 0;
        }
        if ((corners[2][0] < centerX) && (corners[2][1] < centerY)) {
            minYIndex = 2;
        } else if ((corners[2][0] < centerX) && (corners[2][1] > centerY)) {
            minXIndex = 2;
        } else if ((corners[2][0] > centerX) && (corners[2][1] < centerY)) {
            maxXIndex = 2;
        } else if ((corners[2][0] > centerX) && (corners[2][1] > centerY)) {
            maxYIndex = 2;
        }
        if ((corners[5][0] < centerX) && (corners[5][1] < centerY)) {
            minYIndex = 5;
        } else if ((corners[5][0] < centerX) && (corners[5][1] > centerY)) {
            minXIndex = 5;
        } else if ((corners[5][0] > centerX) && (corners[5][1] < centerY)) {
            maxXIndex = 5;
        } else if ((corners[5][0] > centerX) && (corners[5][1] > centerY)) {
            maxYIndex = 5;
        }
        if ((corners[7][0] < centerX) && (corners[7][1] < centerY)) {
            minYIndex = 7;
        } else if ((corners[7][0] < centerX) && (corners[7][1] > centerY)) {
            minXIndex = 7;
        } else if ((corners[7][0] > centerX) && (corners[7][1] < centerY)) {
            maxXIndex = 7;
        } else if ((corners[7][0] > centerX) && (corners[7][1] > centerY)) {
            maxYIndex = 7;
        }
    }

    void computeExtremesByX() {
        // Each extreme is found by chaining comparisons over 0, 2, 5, 7. On a tie the later index
        // wins; for example, equal x at 0 and 2 gives 2.
        minXIndex = (corners[0][0] < corners[2][0]) ? 0 : 2;
        minXIndex = (corners[minXIndex][0] < corners[5][0]) ? minXIndex : 5;
        minXIndex = (corners[minXIndex][0] < corners[7][0]) ? minXIndex : 7;

        maxXIndex = (corners[0][0] > corners[2][0]) ? 0 : 2;
        maxXIndex = (corners[maxXIndex][0] > corners[5][0]) ? maxXIndex : 5;
        maxXIndex = (corners[maxXIndex][0] > corners[7][0]) ? maxXIndex : 7;

        minYIndex = (corners[0][1] < corners[2][1]) ? 0 : 2;
        minYIndex = (corners[minYIndex][1] < corners[5][1]) ? minYIndex : 5;
        minYIndex = (corners[minYIndex][1] < corners[7][1]) ? minYIndex : 7;

        maxYIndex = (corners[0][1] > corners[2][1]) ? 0 : 2;
        maxYIndex = (corners[maxYIndex][1] > corners[5][1]) ? maxYIndex : 5;
        maxYIndex = (corners[maxYIndex][1] > corners[7][1]) ? maxYIndex : 7;
    }

    void updateExtremes() {
        // axis-aligned rectangles are classified by quadrant, rotated ones by comparing corners
        if ((Math.atan(slopeTop.floatValue()) == 0) || (Math.abs(Math.atan(slopeTop.floatValue())) == Math.PI / 2)) {
            computeExtremesByQuadrant();
        } else {
            computeExtremesByX();
        }
    }

    void adjustCorners() {
        float[] temp;
        switch (activePoint) {
            case NORTHWEST_POINT:
                // For a vertical line the intercept slot carries its x instead. The line through 0
                // along edge 0–2 meets the line through 7 along edge 2–7 at the new corner 2.
                // Unturned, with 0 at (10,20) and 7 at (100,80), the lines are x = 10 and y = 80,
                // meeting at (10,80).
                float b1 = Float.isInfinite(slopeTop.floatValue()) ? corners[0][0] : corners[0][1] - slopeTop
                        .floatValue() * corners[0][0];
                float b2 = Float.isInfinite(slopeBottom.floatValue()) ? corners[7][0]
                        : corners[7][1] - slopeBottom.floatValue() * corners[7][0];
                temp = LineMath.intersectLines(slopeTop, b1, slopeBottom, b2);
                corners[2][0] = temp[0];
                corners[2][1] = temp[1];
                // The new corner 5 is where the line through 0 along edge 0–5 meets the line
                // through 7 along edge 5–7.
                b1 = Float.isInfinite(slopeLeft.floatValue()) ? corners[0][0] : corners[0][1] - slopeLeft
                        .floatValue() * corners[0][0];
                b2 = Float.isInfinite(slopeRight.floatValue()) ? corners[7][0] : corners[7][1] - slopeRight
                        .floatValue() * corners[7][0];
                temp = LineMath.intersectLines(slopeLeft, b1, slopeRight, b2);
                corners[5][0] = temp[0];
                corners[5][1] = temp[1];
                break;

            case SOUTHWEST_POINT:
                // With corner 2 dragged, corners 2 and 5 stay fixed as the opposite pair. Corner 0
                // is rebuilt from the 0–2 and 0–5 directions, and corner 7 from the 2–7 and 5–7
                // directions.
                b1 = Float.isInfinite(slopeTop.floatValue()) ? corners[2][0] : corners[2][1] - slopeTop
                        .floatValue() * corners[2][0];
                b2 = Float.isInfinite(slopeLeft.floatValue()) ? corners[5][0] : corners[5][1] - slopeLeft
                        .floatValue() * corners[5][0];
                temp = LineMath.intersectLines(slopeTop, b1, slopeLeft, b2);
                corners[0][0] = temp[0];
                corners[0][1] = temp[1];
                b1 = Float.isInfinite(slopeBottom.floatValue()) ? corners[2][0] : corners[2][1] - slopeBottom
                        .floatValue() * corners[2][0];
                b2 = Float.isInfinite(slopeRight.floatValue()) ? corners[5][0] : corners[5][1] - slopeRight
                        .floatValue() * corners[5][0];
                temp = LineMath.intersectLines(slopeBottom, b1, slopeRight, b2);
                corners[7][0] = temp[0];
                corners[7][1] = temp[1];
                break;

            case NORTHEAST_POINT:
                // With corner 5 dragged, the fixed opposite corner is 2. Lines through 5 and 2
                // along the stored directions give new corners 0 and 7.
                b1 = Float.isInfinite(slopeLeft.floatValue()) ? corners[5][0] : corners[5][1] - slopeLeft
                        .floatValue() * corners[5][0];
                b2 = Float.isInfinite(slopeTop.floatValue()) ? corners[2][0] : corners[2][1] - slopeTop
                        .floatValue() * corners[2][0];
                temp = LineMath.intersectLines(slopeLeft, b1, slopeTop, b2);
                corners[0][0] = temp[0];
                corners[0][1] = temp[1];
                b1 = Float.isInfinite(slopeRight.floatValue()) ? corners[5][0] : corners[5][1] - slopeRight
                        .floatValue() * corners[5][0];
                b2 = Float.isInfinite(slopeBottom.floatValue()) ? corners[2][0] : corners[2][1] - slopeBottom
                        .floatValue() * corners[2][0];
                temp = LineMath.intersectLines(slopeRight, b1, slopeBottom, b2);
                corners[7][0] = temp[0];
                corners[7][1] = temp[1];
                break;

            case SOUTHEAST_POINT:
                // With corner 7 dragged, the fixed opposite corner is 0. Lines through 7 and 0
                // give new corners 2 and 5.
                b1 = Float.isInfinite(slopeBottom.floatValue()) ? corners[7][0] : corners[7][1] - slopeBottom
                        .floatValue() * corners[7][0];
                b2 = Float.isInfinite(slopeTop.floatValue()) ? corners[0][0] : corners[0][1] - slopeTop
                        .floatValue() * corners[0][0];
                temp = LineMath.intersectLines(slopeBottom, b1, slopeTop, b2);
                corners[2][0] = temp[0];
                corners[2][1] = temp[1];
                b1 = Float.isInfinite(slopeRight.floatValue()) ? corners[7][0] : corners[7][1] - slopeRight
                        .floatValue() * corners[7][0];
                b2 = Float.isInfinite(slopeLeft.floatValue()) ? corners[0][0] : corners[0][1] - slopeLeft
                        .floatValue() * corners[0][0];
                temp = LineMath.intersectLines(slopeRight, b1, slopeLeft, b2);
                corners[5][0] = temp[0];
                corners[5][1] = temp[1];
                break;
            default:
                break;
        }
    }

    @Override
    void drawHandles(Canvas canvas, Paint paint, float x, float y, boolean grab) {
        // A creation move: the latest clamped pointer becomes `right`/`bottom`, and `onRelease`
        // rebuilds `path` as the ordered rectangle before it is drawn.
        right = x;
        bottom = y;
        onRelease();
        if (grab) {
            drawShape(canvas, left, top, right, bottom, paint);
        }

    }

    @Override
    void drawMirrored(Canvas canvas, boolean horizontal, Paint paint) {
        // The shape is mirrored in place about its own centre, the midpoint of 0 and 7.
        float centerX = (corners[0][0] + corners[7][0]) / 2;
        float centerY = (corners[0][1] + corners[7][1]) / 2;
        matrix.reset();
        if (horizontal) {
            matrix.preScale(-1, 1, centerX, centerY);
        } else {
            matrix.preScale(1, -1, centerX, centerY);
        }
        path.transform(matrix);
        // `corners` must be mirrored together with `path`, otherwise the handles and the drawn
        // outline would separate.
        flipCorners(horizontal, centerX, centerY);
        // Slopes come from the mirrored corners. The parallel edges share them, since the shape
        // stays a parallelogram.
        slopeTop = LineMath.slope(corners[0][0], corners[0][1],
                corners[2][0], corners[2][1]);
        slopeRight = slopeTop;
        slopeLeft = LineMath.slope(corners[0][0], corners[0][1],
                corners[5][0], corners[5][1]);
        slopeBottom = slopeLeft;
        // `atan` of the 0–5 slope gives a turn in (-π/2, π/2). For example, slope 1 gives π/4, and
        // an unturned shape gives 0.
        rotation = (float) Math.atan(slopeLeft);
        // these are for tracking after transforms
        updateExtremes();
        // A horizontal mirror sends θ to 180 - θ and a vertical one sends θ to -θ. Adding 540 or
        // 360 first keeps the result non-negative; for example, θ = 30 gives 150 and 330.
        angleDegrees = (horizontal ? 540 - angleDegrees : 360 - angleDegrees)
                % 360;
        activity.positionOverlayForLayer(this, false);
        // Records which extreme the active corner now holds, so later stretches keep the overlay
        // on that same corner by role.
        if (activeIndex == minXIndex) {
            extremeEdge = ExtremeEdge.MIN_X;
        } else if (activeIndex == maxXIndex) {
            extremeEdge = ExtremeEdge.MAX_X;
        } else if (activeIndex == minYIndex) {
            extremeEdge = ExtremeEdge.MIN_Y;
        } else if (activeIndex == maxYIndex) {
            extremeEdge = ExtremeEdge.MAX_Y;
        }
        drawShapeAndHandles(canvas, paint);
    }

    @Override
    void drawRotated(Canvas canvas, double angleRad, Paint paint, DrawAction action) {
        // An angle above 2π is treated as a redraw request. The shape is repainted and the overlay
        // repositioned without turning anything.
        if (angleRad > (2 * Math.PI)) {
            drawShapeAndHandles(canvas, paint);
            activity.positionOverlayForLayer(this, false);
            return;
        }
        // Corners, slopes and path are all turned about the same centre, the midpoint of 0 and 7.
        float cx = (corners[0][0] + corners[7][0]) / 2;
        float cy = (corners[0][1] + corners[7][1]) / 2;
        // update corners
        rotateCorners(angleRad, cx, cy);
        // update slopes
        slopeTop = LineMath.slope(corners[0][0], corners[0][1],
                corners[2][0], corners[2][1]);
        // Opposite edges stay parallel under rotation, so each slope is copied to its partner
        // edge.
        slopeRight = slopeTop;
        slopeLeft = LineMath.slope(corners[0][0], corners[0][1],
                corners[5][0], corners[5][1]);
        slopeBottom = slopeLeft;

        matrix.reset();
        // Same angle as `rotateCorners`, converted to degrees for `postRotate`.
        matrix.postRotate((float) (180 * angleRad / Math.PI), cx, cy);
        path.transform(matrix);


        // update rotation
        rotation += angleRad;

        // draw path and handles
        drawShapeAndHandles(canvas, paint);
        // Extremes are recomputed after the turn because a different corner may now be leftmost or
        // topmost.
        updateExtremes();
        // ready for the overlay
        angleDegrees += (180 * angleRad / Math.PI + 360) % 360;
        // `angleDegrees` has just advanced by (degrees + 360) % 360. For example, -π/2 adds 270,
        // which is the same direction as -90.
        activity.positionOverlayForLayer(this, false);
        // The active point will change when the shape is rotated
        if (activeIndex == minXIndex) {
            extremeEdge = ExtremeEdge.MIN_X;
        } else if (activeIndex == maxXIndex) {
            extremeEdge = ExtremeEdge.MAX_X;
        } else if (activeIndex == minYIndex) {
            extremeEdge = ExtremeEdge.MIN_Y;
        } else if (activeIndex == maxYIndex) {
            extremeEdge = ExtremeEdge.MAX_Y;
        }
    }

    @Override
    void drawShape(Canvas canvas, DrawAction action, float x, float y, Paint paint) {
        // Entry point for drawing events. Before the shape exists, events build the creation box;
        // afterwards they edit the visible shape.
        if (!visible) {
            handleDrawEvent(canvas, action, x, y, paint);
        } else {
            drawTransformed(canvas, action, x, y, paint);
        }

    }

    void handleDrawEvent(Canvas canvas, DrawAction action, float x, float y, Paint paint) {
        // Creation gesture: a press sets the anchor, moves resize the box, and a release that
        // followed a valid move creates the editable shape.
        switch (action) {
            case POINTER_DOWN:
                drawOverlay(canvas, paint, x, y, true);
                break;
            case POINTER_MOVE:
                // The pointer must be at least one pixel from the anchor on both axes. A drag
                // along only one axis never enables creation, so its release creates nothing.
                if ((Math.abs(x - left) >= 1) && (Math.abs(y - top) >= 1)) {
                    drawHandles(canvas, paint, clampX(x), clampY(y), true);
                    enabled = true;
                }
                break;
            case POINTER_UP:
                if (enabled) {
                    enabled = false;
                    // The release point is clamped again, since it can differ from the last move.
                    right = clampX(x);
                    bottom = clampY(y);
                    visible = true;
                    finishCreate(canvas, paint, right, bottom, true);
                    // Set after `finishCreate`, which does not read it, so the new shape starts
                    // unturned for later rotations.
                    rotation = 0f;
                }
                break;
        }
    }

    @Override
    void invalidateState() {
        // Drops the shape and any gesture without committing. Unlike `undoEdit`, it redraws
        // through `invalidate`.
        visible = false;
        rectAction = RectAction.RECT_NONE;
        pane.invalidate();
    }

}
