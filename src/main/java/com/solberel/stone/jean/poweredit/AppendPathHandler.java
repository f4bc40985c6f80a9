/*
 * Builds a compound selection outline by merging shapes drawn with another selection tool into a
 * kept path, either as a union or as a difference. During a gesture, each draw event is forwarded
 * to the wrapped handler so it draws its own shape, and the kept path is stroked with a moving
 * dashed outline. On pointer up, the handler's path2 is merged into the kept path through Region
 * operations, and the handler's own edit is then undone. For a magic-wand handler, pointer up
 * instead starts a FillTask that is given this tool. One of the start methods must set handler
 * before any event arrives.
 */
package com.solberel.stone.jean.poweredit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.Calendar;

class AppendPathHandler extends FreehandTool {
    enum AppendMode {
        APPEND_PLUS,
        APPEND_MINUS,
        APPEND_NORMAL
    }
    /**
     * Chooses the Region operation in combinePaths. APPEND_NORMAL leaves the kept path's region
     * unchanged, so the other path is ignored.
     */
    private AppendMode appendMode = AppendMode.APPEND_NORMAL;
    /**
     * Captured by createSelection and eraseSelection so that restoreSnapshot can return to it.
     */
    private AppendMode savedAppendMode;  // the previous append mode when selection created
    /**
     * Clock time of the last POINTER_DOWN. POINTER_MOVE compares against it to enable appending
     * after 200 ms.
     */
    private long lastPointerTime;

    AppendPathHandler(HostActivity activity, PaneView pane) {
        super(activity, pane);
    }

    /**
     * Converts both paths to pixel Regions, each clipped to its own bounds with every edge
     * truncated to int. It then applies the mode's operation and returns the region outline in a
     * fresh Path. Even in APPEND_NORMAL the result is rebuilt from the region, so curves come back
     * as pixel-aligned edges. The shared bounds field is overwritten and holds otherPath's bounds
     * afterwards.
     */
    private Path combinePaths(Path thisPath, Path otherPath) {
        // compute bounds
        Region thisRegion = new Region();
        Region otherRegion = new Region();
        thisPath.computeBounds(bounds, true);
        thisRegion.setPath(thisPath, new Region((int)bounds.left, (int)bounds.top, (int)bounds.right,
                (int)bounds.bottom));
        otherPath.computeBounds(bounds , true);
        otherRegion.setPath(otherPath, new Region((int)bounds.left, (int)bounds.top, (int)bounds.right,
                (int)bounds.bottom));

        // An empty thisPath gives an empty region, so APPEND_PLUS returns just otherPath's outline
        // and APPEND_MINUS returns an empty path.
        switch (appendMode) {
            case APPEND_PLUS:
                thisRegion.op(otherRegion, Region.Op.UNION);
                break;
            case APPEND_MINUS:
                thisRegion.op(otherRegion, Region.Op.DIFFERENCE);
                break;
            default:  // APPEND_NORMAL
                break;
        }

        Path resultPath = thisRegion.getBoundaryPath();
        Path retPath = new Path();
        retPath.addPath(resultPath);

        return retPath;
    }

    AppendMode getAppendMode() {
        return appendMode;
    }

    /**
     * Merges an externally produced path into the kept one with the current mode. It then undoes
     * the handler's edit so that only the merged dashed outline remains.
     */
    void appendPath(Path newPath) {
        path = combinePaths(path, newPath);
        handler.undoEdit();
    }

    /**
     * Seeds the kept path from the handler's path2 only when the handler shows something and
     * nothing is kept yet, so an existing accumulated outline is not replaced.
     */
    void startWithHandler(TransformSelectionTool otherHandler) {
        handler = otherHandler;  // toolkit(the real handler)

        if (handler.isVisible()) {
            if (path.isEmpty()) {
                // path of toolkit is unavailable at this time，get tookit's boundary path
                path = new Path(handler.getPath2());
            }
        }
    }

    void startWithPath(Path newPath, TransformSelectionTool otherHandler) {
        handler = otherHandler; // toolkit(the real handler)
        // Copied so that later resets of the kept path leave the caller's Path untouched.
        path = new Path(newPath);
    }

    void setAppendMode(AppendMode mode) {
        appendMode = mode;
    }

    @Override
    void commitEdit(Canvas canvas, Paint paint, boolean mergeUndo) {
        super.commitEdit(canvas, paint, mergeUndo);
        path.reset();
        dashPhase = 0;
    }

    void restoreHandler() {
        pane.setCurrentHandler(handler);
    }

    @Override
    void undoEdit() {
        super.undoEdit();
        dashPhase = 0;
        path.reset();
    }

    @Override
    void createSelection(boolean showOverlay) {
        // Marks the shared shape type as APPEND and snapshots the mode. visible stays true, so
        // isVisible reports the selection even after the kept path is emptied.
        super.createSelection(showOverlay);
        TransformSelectionTool.shapeType = TransformSelectionTool.ShapeType.APPEND;
        savedAppendMode = appendMode;
        visible = true;
    }

    @Override
    void confirmSelection() {
        super.confirmSelection();
        path.reset();
    }

    @Override
    void eraseSelection() {
        super.eraseSelection();
        TransformSelectionTool.shapeType = TransformSelectionTool.ShapeType.APPEND;
        savedAppendMode = appendMode;
        path.reset();
        dashPhase = 0;
    }

    @Override
    boolean isVisible() {
        // True while an outline is kept, or while visible is set: createSelection sets it and
        // applyPathMode clears it.
        return !path.isEmpty() || visible;
    }

    @Override
    void restoreSnapshot() {
        super.restoreSnapshot();
        // Returns the mode to the one captured at the last createSelection or eraseSelection.
        appendMode = savedAppendMode;
    }

    @Override
    void applyPathMode() {
        // The superclass outline becomes the kept path, copied into a new Path object before the
        // dash animation and overlay state are cleared.
        path = getOutlinePath();
        Path newPath = new Path();
        newPath.addPath(path);
        path = newPath;
        dashPhase = 0;
        visible = false;
        TransformSelectionTool.selectionBitmap = null;
        rectAction = RotatableRectTool.RectAction.RECT_NONE;

        // finish and draw overlaid path to picture
        pane.invalidate();
        // hide operation popup window
        activity.hideOverlay();
    }

    @Override
    boolean isOutOfBounds() {
        // override FreehandTool
        return false ;
    }

    @Override
    void updateHandler() {
        // do nothing. we only adjust the path in operations of append.
    }

    @Override
    void handleDrawEvent(Canvas canvas, DrawAction action, float x, float y, Paint paint) {
        // animate the dashed outline
        dashPhase += 0.4f;
        dashEffect = new DashPathEffect(new float[]{7f, 5f}, dashPhase);
        strokePaint.setPathEffect(dashEffect);

        switch (action) {
            case UNDO_EDIT:
            case HANDLE_FINISHED:
            case HANDLE_FINISHED_NOT_QUEUE_INTO_UNDO_BUFFER:
                // Ending or undoing the handle discards the kept outline along with the handler's
                // edit, through the overridden undoEdit.
                undoEdit();
                break;

            case REFRESH_DRAW_AREA:
                canvas.drawPath(path, strokePaint);
                break;

            case POINTER_DOWN:
                // For a magic wand, down and move events are ignored here; only pointer up acts.
                if (!(handler instanceof MagicWandTool)) {
                    canvas.drawPath(path, strokePaint);
                    handler.handleDrawEvent(canvas, action, x, y, paint);
                    // Start of the gesture, used by the 200 ms hold check in POINTER_MOVE.
                    lastPointerTime = Calendar.getInstance().getTimeInMillis();
                }
                break;

            case POINTER_MOVE:
                if (!(handler instanceof MagicWandTool)) {
                    canvas.drawPath(path, strokePaint);
                    handler.handleDrawEvent(canvas, action, x, y, paint);

                    long deltaTime = Calendar.getInstance().getTimeInMillis() - lastPointerTime;
                    // Appending is enabled only once a move arrives more than 200 ms after the
                    // down event. For example, a drag whose moves all land within 150 ms never
                    // enables it and is discarded on pointer up.
                    if (!enabled && deltaTime > 200) {
                        enabled = true;  // delay to enable append operation
                    }
                }
                break;

            case POINTER_UP:
                if (handler instanceof MagicWandTool) {
                    // The wand needs a release point inside the pane; for example, an x equal to
                    // the pane width is already outside.
                    if ((x < 0) || (x >= pane.getWidth()) || (y < 0) || (y >= pane.getHeight())) {
                        ToastUtil.showToastResource(pane.getContext(), false,
                                R.string.error_draw_magic_wand_outside_of_boundary);
                        return;
                    }
                    Bitmap activeImage = pane.getRealImage();
                    // Pane coordinates are shifted by the image's current position on the pane to
                    // get image pixel coordinates for the fill, and the task is handed this tool.
                    pane.getWandHandler().new FillTask(
                                    (int)(x - pane.getCurrentPositionXOnPane()),
                                    (int)(y - pane.getCurrentPositionYOnPane()), activeImage, this)
                            .execute();
                    enabled = false;
                    return;
                }

                // gesture too short to enable appending: discard it
                if (!enabled) {
                    // A gesture that never passed the hold check clears the whole kept outline,
                    // not only the new stroke, and undoes the handler's drawing.
                    path.reset();
                    dashPhase = 0;
                    handler.undoEdit();
                    activity.hideOverlay();
                    break;
                }
                // Reset so that each gesture must pass the hold check again.
                enabled = false;

                // close the curve
                if (handler instanceof ShapeTransformTool
                        && ((ShapeTransformTool) handler).getFreeCurveHandler() instanceof FreeCurveTool) {
                    // A free curve may end away from its start. Closing it lets the region
                    // conversion treat it as a filled area.
                    handler.getPath2().close();
                }
                // Bounds are taken here because combinePaths overwrites the shared field. A
                // release outside the pane, or a shape with zero width or height (within 0.00001),
                // is rejected with a toast. In that case the kept outline survives and only the
                // handler's edit is undone.
                handler.getPath2().computeBounds(bounds, true);

                // check whether the bounds result in an invalid rect path
                if ((x < 0) || (x >= pane.getWidth()) || (y < 0) || (y >= pane.getHeight()) ||
                        (Math.abs(bounds.right - bounds.left) < 0.00001f) ||
                        (Math.abs(bounds.bottom - bounds.top) < 0.00001f)) {
                    ToastUtil.showToastResource(pane.getContext(), false, R.string.error_draw_out_of_range);
                    handler.undoEdit();
                    break;
                }

                // Merge, draw the new outline, then drop the handler's own shape so that only the
                // dashed result stays on screen.
                path = combinePaths(path, handler.getPath2());
                canvas.drawPath(path, strokePaint);
                handler.undoEdit();
                break;
            default:
                break;
        }
    }
}
