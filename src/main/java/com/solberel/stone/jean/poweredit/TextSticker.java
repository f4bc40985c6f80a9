/*
 * Places a text label on the pane as a sticker that can be moved, resized, rotated and mirrored.
 * initText and dragSouthEast render the text into a private bitmap sized to the text plus padding,
 * either on one line or one character per row, and drawShape draws that bitmap centered on
 * centerX, centerY. drawTransformed routes pointer events: a press on corner 7 resizes through
 * dragSouthEast, a press inside the box moves it, and a release with neither commits and hides the
 * sticker. Rotations and flips accumulate in matrix2 and are reapplied on every re-render, so
 * resizing keeps the current orientation.
 */
package com.solberel.stone.jean.poweredit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

class TextSticker extends RotatableRectTool {

    /**
     * Reused canvas aimed at whichever bitmap is current; every re-render points it at the new
     * bitmap before drawing.
     */
    private final Canvas bitmapCanvas;

    /**
     * Center of the sticker in pane coordinates; the bitmap, the box and all rotations are placed
     * around it.
     */
    private float centerX;
    private float centerY;

    private String text = "";
    private final Rect textBounds = new Rect();
    /**
     * Static, so all TextSticker instances share one paint and constructing another one resets the
     * style for every instance.
     */
    private static final Paint textPaint = new Paint();
    /**
     * Holds every rotation and flip applied since initText, so freshly drawn upright text can be
     * turned back into the current orientation.
     */
    private final Matrix matrix2 = new Matrix();
    /**
     * Rendered text; null before initText and after the sticker is committed, in which case
     * drawShape draws nothing.
     */
    private Bitmap bitmap;
    /**
     * When true, characters are stacked one per row from top to bottom instead of laid out on a
     * line.
     */
    private boolean vertical;

    TextSticker(HostActivity activity, PaneView pane) {
        super(activity, pane);
        this.activity = activity;
        float textSize = 18;
        // The default size of 18 is multiplied by scale, as are all paddings and gaps in this
        // class.
        textPaint.setTextSize(textSize * scale);
        textPaint.setTypeface(Typeface.MONOSPACE);
        textPaint.setTextAlign(android.graphics.Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setColor(Color.rgb(0xff, 0x45, 0x00));
        bitmapCanvas = new Canvas();
    }

    private void setBold(boolean fakeBoldEnabled) {
        textPaint.setFakeBoldText(fakeBoldEnabled);
    }

    private void setItalic(boolean enable) {
        // A negative skew slants the glyphs; isItalic relies on this sign.
        textPaint.setTextSkewX(enable ? -0.25f : 0f);
    }

    @Override
    void drawShape(Canvas canvas, float x, float y, float lastX, float lastY, Paint strokePaint) {
        // Centering matters because a bitmap re-created through a rotating matrix is larger than
        // the upright text, and drawing from its center keeps the text in place.
        if (bitmap != null) canvas.drawBitmap(bitmap, this.centerX - bitmap.getWidth() / 2f, this.centerY - bitmap.getHeight() / 2f, null);
    }

    @Override
    void drawHandles(Canvas canvas) {
        // The outline joins corners 0, 2, 7 and 5 in the same order as the path, and corner 7 is
        // the only handle, drawn as a gray disc with a white disc inset by scale on top.
        canvas.drawLine(corners[0][0], corners[0][1], corners[2][0], corners[2][1], borderPaint);
        canvas.drawLine(corners[2][0], corners[2][1], corners[7][0], corners[7][1], borderPaint);
        canvas.drawLine(corners[7][0], corners[7][1], corners[5][0], corners[5][1], borderPaint);
        canvas.drawLine(corners[5][0], corners[5][1], corners[0][0], corners[0][1], borderPaint);

        paint.setColor(Color.rgb(90, 90, 90));
        canvas.drawArc(new RectF(corners[7][0] - handleSize, corners[7][1] - handleSize, corners[7][0] + handleSize, corners[7][1] + handleSize), 0, 360, false, paint);
        paint.setColor(Color.WHITE);
        canvas.drawArc(new RectF(corners[7][0] - handleSize + scale, corners[7][1] - handleSize + scale, corners[7][0] + handleSize - scale, corners[7][1] + handleSize - scale), 0, 360, false, paint);
    }

    // Resizes the text by the drag distance, taking the handle's quadrant around the center into account.
    @Override
    void dragSouthEast(float x, float y) {
        // Each quadrant flips signs so dragging away from the center grows the text and toward it
        // shrinks it, and the smaller component wins. E.g. handle below and right of the center,
        // drag by (+10, +4): the size grows by 4. A handle exactly level with or above the center
        // matches no branch, so the size is kept.
        float xScale = 0f;
        if (corners[7][0] > centerX && corners[7][1] > centerY) {
            xScale = Math.min(x - lastX, y - lastY);
        } else if (corners[7][0] > centerX && corners[7][1] < centerY) {
            xScale = Math.min(x - lastX, -(y - lastY));
        } else if (corners[7][0] < centerX && corners[7][1] < centerY) {
            xScale = Math.min(-(x - lastX), -(y - lastY));
        } else if (corners[7][0] < centerX && corners[7][1] > centerY) {
            xScale = Math.min(-(x - lastX), (y - lastY));
        }
        // The size never drops below 1: a size of 3 with a step of -5 becomes 1.
        textPaint.setTextSize(textPaint.getTextSize() + xScale >= 1f ? textPaint.getTextSize() + xScale : 1f);

        if (!vertical) {
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            // The bitmap is the text bounds plus 18*scale padding on each side; the box is
            // re-centered on it and the corners are rotated by the current rotation so the handle
            // follows the visible text.
            bitmap = Bitmap.createBitmap((int) (textBounds.right - textBounds.left + scale * 36), (int) (textBounds.bottom - textBounds.top + scale * 36), android.graphics.Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.TRANSPARENT);
            bitmapCanvas.setBitmap(bitmap);
            left = centerX - bitmap.getWidth() / 2f;
            right = centerX + bitmap.getWidth() / 2f;
            top = centerY - bitmap.getHeight() / 2f;
            bottom = centerY + bitmap.getHeight() / 2f;
            resetCorners();
            this.rotateCorners(rotation, this.centerX, this.centerY);
            path.reset();
            path.moveTo(corners[0][0], corners[0][1]);
            path.lineTo(corners[2][0], corners[2][1]);
            path.lineTo(corners[7][0], corners[7][1]);
            path.lineTo(corners[5][0], corners[5][1]);
            path.close();
            // ascent is negative, so subtracting half of descent plus ascent lowers the baseline
            // to center the glyphs. E.g. ascent -30 and descent 8 put the baseline 11 below the
            // middle.
            bitmapCanvas.drawText(text, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        } else {
            float textWidth = measureTextWidth(text);
            float textHeight = measureTextHeight(text);
            // Width is the widest single character; height adds every character's height, a
            // 4*scale gap between each neighboring pair and the padding. Three characters get two
            // gaps, 8*scale.
            bitmap = Bitmap.createBitmap((int) (textWidth + scale * 36), (int) (textHeight + scale * 36 + (text.length() - 1) * 4 * scale), android.graphics.Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.TRANSPARENT);
            bitmapCanvas.setBitmap(bitmap);
            left = centerX - bitmap.getWidth() / 2f;
            right = centerX + bitmap.getWidth() / 2f;
            top = centerY - bitmap.getHeight() / 2f;
            bottom = centerY + bitmap.getHeight() / 2f;
            resetCorners();
            this.rotateCorners(rotation, this.centerX, this.centerY);
            path.reset();
            path.moveTo(corners[0][0], corners[0][1]);
            path.lineTo(corners[2][0], corners[2][1]);
            path.lineTo(corners[7][0], corners[7][1]);
            path.lineTo(corners[5][0], corners[5][1]);
            path.close();
            // The first baseline sits half the first character's height below the 18*scale top
            // padding, centered the same way as a single line. Each next baseline moves by half
            // the current and half the next character's height plus the gap, so neighbors end up
            // 4*scale apart.
            float height = measureTextHeight(text.substring(0, 1)) / 2 + 18 * scale - (textPaint.descent() + textPaint.ascent()) / 2;
            for (int i = 0; i < text.length(); i++) {
                bitmapCanvas.drawText(text.substring(i, i + 1), bitmap.getWidth() / 2f, height, textPaint);
                if (i + 2 <= text.length()) {
                    height += measureTextHeight(text.substring(i, i + 1)) / 2 + measureTextHeight(text.substring(i + 1, i + 2)) / 2 + 4 * scale;
                }
            }
        }
        // Passing the upright text through matrix2 restores every accumulated rotation and flip.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix2, true);
        bitmapCanvas.setBitmap(bitmap);
    }

    @Override
    void selectPoint(float x, float y) {
        // Only corner 7 can be grabbed; a miss leaves NONE_POINT, which lets the caller fall back
        // to moving.
        activePoint = ControlPoint.NONE_POINT;
        if (hitTest(corners[7][0], corners[7][1], x, y)) {
            activePoint = ControlPoint.SOUTHEAST_POINT;
        }
    }

    boolean isBold() {
        return textPaint.isFakeBoldText();
    }

    boolean isItalic() {
        return textPaint.getTextSkewX() < 0;
    }

    int getColor() {
        return textPaint.getColor();
    }

    @Override
    void drawTransformed(Canvas canvas, DrawAction action, float x, float y, Paint strokePaint) {
        // The superclass transform and mirror handling runs before the action itself is
        // dispatched.
        if (visible) {
            applyTransform(canvas, strokePaint, action, x);
            applyMirror(canvas, strokePaint, action);
        }
        if (visible) {
            if (action == DrawAction.REFRESH_DRAW_AREA) {
                drawShapeAndHandles(canvas, strokePaint);
                return;
            }
            boolean notPushBackIntoUndoBuffer = false;
            // Both handle-finished actions become a release with no move or stretch pending, so
            // they reach the commit branch; only the NOT_QUEUE variant asks commitEdit to keep the
            // edit out of the undo buffer.
            if (action == DrawAction.HANDLE_FINISHED
                    || action == DrawAction.HANDLE_FINISHED_NOT_QUEUE_INTO_UNDO_BUFFER) {
                notPushBackIntoUndoBuffer = action == DrawAction.HANDLE_FINISHED_NOT_QUEUE_INTO_UNDO_BUFFER;
                action = DrawAction.POINTER_UP;
                rectAction = RectAction.RECT_NONE;
            }
            switch (action) {
                case POINTER_DOWN:
                    // A press is ignored while a move or stretch is in progress, and a press
                    // outside both handle and box breaks out before lastX and lastY are recorded.
                    if (rectAction == RectAction.RECT_NONE) {
                        drawIdle(canvas, strokePaint);
                        selectPoint(x, y);
                        if (activePoint != ControlPoint.NONE_POINT) {
                            rectAction = RectAction.RECT_STRETCHED;
                        } else if (containsPoint(x, y)) {
                            rectAction = RectAction.RECT_MOVED;
                        } else {
                            break;
                        }
                        lastX = x;
                        lastY = y;
                    }
                    break;
                case POINTER_MOVE:
                    if (rectAction == RectAction.RECT_STRETCHED) {
                        if (activePoint == ControlPoint.SOUTHEAST_POINT) {
                            dragSouthEast(x, y);
                        }
                        // A stretch changes the corners, so the overlay's distance and angle from
                        // corner 7 to the first point of getPoints are recomputed, with 50*scale
                        // added to the distance, and the overlay is placed again.
                        handleOffset = Geometry.distance(corners[7][0], corners[7][1], getPoints()[0], getPoints()[1]) + scale * 50;
                        angleDegrees = Geometry.angleDegrees(corners[7][0], corners[7][1], getPoints()[0], getPoints()[1]);
                        activity.positionOverlayForLayer(this, false);
                        lastX = x;
                        lastY = y;
                    } else if (rectAction == RectAction.RECT_MOVED) {
                        // Here startX and startY hold the step since the last move event, and the
                        // center, path and corners are all shifted by that same step.
                        startX = x - lastX;
                        startY = y - lastY;
                        centerX = centerX + startX;
                        centerY = centerY + startY;
                        path.offset(startX, startY);
                        translateCorners();
                        activity.positionOverlayForLayer(this, false);
                        lastX = x;
                        lastY = y;
                    }
                    drawShapeAndHandles(canvas, strokePaint);
                    break;
                case POINTER_UP:
                    if (visible) {
                        if (rectAction == RectAction.RECT_STRETCHED) {
                            finishTransform(canvas, activePoint, strokePaint);
                        } else if (rectAction == RectAction.RECT_MOVED) {
                            endMove(canvas, strokePaint);
                        } else {
                            // A release with no move or stretch ends the sticker: it is committed
                            // to the canvas, hidden, and its bitmap dropped.
                            commitEdit(canvas, strokePaint, notPushBackIntoUndoBuffer);
                            visible = false;
                            activity.hideOverlay();
                            bitmap = null;
                        }
                        rectAction = RectAction.RECT_NONE;
                    }
                    break;
                case UNDO_EDIT:
                    undoEdit();
                    break;
            }
        }
    }

    Typeface getTypeface() {
        return textPaint.getTypeface();
    }

    boolean isUnderlined() {
        return textPaint.isUnderlineText();
    }

    /**
     * Adds up the heights of the single characters, as the vertical layout stacks them; an empty
     * string gives 0.
     */
    float measureTextHeight(String text) {
        Rect b = new Rect();
        float height = 0;
        for (int i = 0; i < text.length(); i++) {
            textPaint.getTextBounds(text.substring(i, i + 1), 0, 1, b);
            height = height + (b.bottom - b.top);
        }
        return height;
    }

    /**
     * Returns the widest single character, which is the column width in the vertical layout; an
     * empty string gives 0.
     */
    float measureTextWidth(String text) {
        Rect b = new Rect();
        float width = 0;
        for (int i = 0; i < text.length(); i++) {
            textPaint.getTextBounds(text.substring(i, i + 1), 0 , 1, b);
            if (b .right - b. left > width) {
                width = b. right - b. left;
            }
        }
        return width;
    }

    boolean isVertical() {
        return vertical;
    }

    /**
     * Starts a new sticker centered on the pane. textSize is used as given, not multiplied by
     * scale as in the constructor. The box gets 18*scale padding on every side to match the
     * 36*scale added to the bitmap; in vertical mode top and bottom each also take half of the
     * (n-1)*4*scale character gaps.
     */
    void initText(int textSize, String dialogText, int fontType, int fillColor, boolean bold, boolean italic, boolean underline, boolean vertical) {
        this.visible = true;
        this.text = dialogText;

        setBold(bold);
        setItalic(italic);
        setUnderline(underline);
        // fontType is an index into the application's font list.
        textPaint.setTypeface(((BaseApplication) this.activity.getApplication()).getFonts().get(fontType));
        textPaint.setColor(fillColor);
        textPaint.setTextSize(textSize);
        textPaint.getTextBounds(text, 0, text.length(), this.textBounds);
        centerX = this.pane.getWidth() / 2f;
        centerY = this.pane.getHeight() / 2f;
        this.vertical = vertical;
        if (!vertical) {
            bitmap = Bitmap.createBitmap((int) (textBounds.right - textBounds.left + scale * 36), (int) (textBounds.bottom - textBounds.top + scale * 36), android.graphics.Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.TRANSPARENT);
            bitmapCanvas.setBitmap(bitmap);
            bitmapCanvas.drawText(dialogText, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);

            left = centerX - (textBounds.right - textBounds.left) / 2f - scale * 18;
            right = centerX + (textBounds.right - textBounds.left) / 2f + scale * 18;
            top = centerY - (textBounds.bottom - textBounds.top) / 2f - scale * 18;
            bottom = centerY + (textBounds.bottom - textBounds.top) / 2f + scale * 18;
        } else {
            float textWidth = measureTextWidth(dialogText);
            float textHeight = measureTextHeight(dialogText);
            bitmap = Bitmap.createBitmap((int) (textWidth + scale * 36), (int) (textHeight + scale * 36 + (dialogText.length() - 1) * 4 * scale), android.graphics.Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.TRANSPARENT);
            bitmapCanvas.setBitmap(bitmap);

            left = centerX - textWidth / 2 - scale * 18;
            right = centerX + textWidth / 2 + scale * 18;
            top = centerY - textHeight / 2 - scale * 18 - (dialogText.length() - 1) * 2 * scale;
            bottom = centerY + textHeight / 2 + scale * 18 + (dialogText.length() - 1) * 2 * scale;

            float height = measureTextHeight(dialogText.substring(0, 1)) / 2 + 18 * scale - (textPaint.descent() + textPaint.ascent()) / 2;
            for (int i = 0; i < dialogText.length(); i++) {
                bitmapCanvas.drawText(dialogText.substring(i, i + 1), bitmap.getWidth() / 2f, height, textPaint);
                if (i + 2 <= dialogText.length()) {
                    height += measureTextHeight(dialogText.substring(i, i + 1)) / 2 + measureTextHeight(dialogText.substring(i + 1, i + 2)) / 2 + 4 * scale;
                }
            }
        }
        resetCorners();
        path.reset();
        path.addRect(new RectF(left, top, right, bottom), Path.Direction.CW);
        // Clearing matrix2 and rotation makes the new sticker start upright and unflipped, so
        // older transforms are not reapplied on the next re-render.
        matrix2.reset();
        rotation = 0f;
        handleOffset = Geometry.distance(corners[7][0], corners[7][1], getPoints()[0], getPoints()[1]) + scale * 50;
        angleDegrees = Geometry.angleDegrees(corners[7][0], corners[7][1], getPoints()[0], getPoints()[1]);
        activity.positionOverlayForLayer(this, true);
    }

    @Override
    void drawMirrored(Canvas canvas, boolean horizontal, Paint strokePaint) {
        // The bitmap is flipped at once with a local matrix, and the same flip is added to matrix2
        // so later re-renders keep it.
        Matrix matrix = new Matrix();
        matrix.reset();
        if (horizontal) {
            matrix.preScale(-1, 1);
            matrix2.postScale(-1, 1);
        } else {
            matrix.preScale(1, -1);
            matrix2.postScale(1, -1);
        }
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmapCanvas.setBitmap(bitmap);
        super.drawMirrored(canvas, horizontal, strokePaint);
        updateTransformedCorners();
        // The box is rebuilt from opposite corners 0 and 7 after the superclass flip; min and max
        // keep left at most right and top at most bottom even though the flip swaps them. The
        // corners are then rotated around the new box center.
        left = Math.min(transformedCorners[0][0], transformedCorners[7][0]);
        right = Math.max(transformedCorners[0][0], transformedCorners[7][0]);
        top = Math.min(transformedCorners[0][1], transformedCorners[7][1]);
        bottom = Math.max(transformedCorners[0][1], transformedCorners[7][1]);
        resetCorners();
        rotateCorners(rotation, (left + right) / 2, (top + bottom) / 2);
        handleOffset = Geometry.distance(corners[7][0], corners[7][1], getPoints()[0], getPoints()[1]) + scale * 50;
        angleDegrees = Geometry.angleDegrees(corners[7][0], corners[7][1], getPoints()[0], getPoints()[1]);
        activity.positionOverlayForLayer(this, false);
    }

    void setUnderline(boolean enable) {
        textPaint.setUnderlineText(enable);
    }

    /**
     * Changes only the shared paint and the layout flag; the bitmap and box stay as they are until
     * something re-renders them, which in this class is dragSouthEast.
     */
    void applyStyle(int textSize, int fontType, int fillColor, boolean bold, boolean italic, boolean underline, boolean vertical) {
        textPaint.setTypeface(((BaseApplication) this.activity.getApplication()).getFonts().get(fontType));
        textPaint.setColor(fillColor);
        textPaint.setTextSize(textSize);
        setBold(bold);
        setItalic(italic);
        setUnderline(underline);
        this.vertical = vertical;
    }

    @Override
    void drawRotated(Canvas canvas, double angle, Paint strokePaint, DrawAction action) {
        // An angle above 2π only redraws the sticker without rotating it.
        if (angle > Math.PI * 2) {
            drawShapeAndHandles(canvas, strokePaint);
        } else {
            // matrix2 takes degrees around the sticker center, while rotation accumulates radians
            // for rotateCorners.
            matrix2.postRotate((float) (angle / Math.PI * 180), centerX, centerY);
            rotation += angle;
            // Passing lastX, lastY makes every drag component zero, so the size stays the same and
            // dragSouthEast only re-renders the bitmap through the updated matrix2 and rotates the
            // corners.
            dragSouthEast(lastX, lastY);
            drawShapeAndHandles(canvas, strokePaint);
            // The step is brought into 0 to 360 before it is added, so a rotation of -π/2 adds
            // 270; the sum itself is not wrapped.
            angleDegrees = (float) (angleDegrees + (angle * 180 / Math.PI + 360) % 360);
        }
        activity.positionOverlayForLayer(this, false);
    }

    @Override
    void handleDrawEvent(Canvas canvas, DrawAction action, float x, float y, Paint strokePaint) {
        // Only a release acts here, asking the activity for dialog 4; every other action is
        // ignored.
        if (action == DrawAction.POINTER_UP) {
            activity.showDialog(4);
        }
    }
}
