/*
 * Repaints the connected region of same-colored pixels under a tap with a color chosen through
 * onValueChanged. On pointer up, drawShape turns the touch into image coordinates, samples the
 * color there and starts FloodFillTask. The task's background step runs floodFill on the real
 * image and copies the result onto the pane's enlarged active bitmap. When the task completes, a
 * PaneUpdateTask refreshes the pane. The stack field is shared by the task and floodFill and is
 * recreated in onPreExecute, so floodFill relies on that step having run first.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.Stack;

class FloodFillTool extends BaseTool implements IntCallback {

    /**
     * Work list of column seed points for the scanline fill; a fresh stack is created before each
     * fill.
     */
    private Stack<Point> stack;
    /**
     * Color painted over the region; set through onValueChanged and 0 until that is called.
     */
    private int replacementColor;

    FloodFillTool(HostActivity activity, PaneView pane) {
        super(activity, pane);
    }

    @SuppressLint("StaticFieldLeak")
    private class FloodFillTask extends LoadingTask {
        private final float startX;
        private final float startY;
        private final int fillColor;
        private final Bitmap image;

        FloodFillTask(float startX, float startY, int fillColor, Bitmap image) {
            super(pane.getContext());
            this.startX = startX;
            this.startY = startY;
            this.fillColor = fillColor;
            this.image = image;
        }

        @Override
        protected void onPostExecute(Void result) {
            // After the fill, the pane's stored info for the active image is updated from the
            // modified bitmap.
            new PaneUpdateTask(pane, pane.findImageInfoByBitmap(pane.getActiveImage()), false).execute();
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Coordinates are truncated to whole pixels; replacementColor is read from the tool
            // when the task runs, not when it was created.
            floodFill((int)this.startX, (int)this.startY, fillColor, replacementColor, image);
            // postInvalidate is used because this runs on a background thread.
            pane.postInvalidate();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            stack = new Stack<>();
        }
    }
    // Scanline fill: the region connected to the start point that has fillColor is repainted with the tool's chosen color.
    private void floodFill(int startX, int startY, int fillColor, int replacementColor, Bitmap bitmap) {
        // Pixels matching fillColor are overwritten with replacementColor. If the two are
        // equal, repainted pixels would still match and the loop would never end, so nothing is
        // done.
        if (fillColor != replacementColor) {
            stack.push(new Point(startX, startY));
            while(!stack.isEmpty()) {
                Point point = stack.pop();
                int x = point.x;
                int y = point.y;
                while (y >= 0 && bitmap.getPixel(x, y) == fillColor) y--;
                // The loop above walks up past the top of the matching run and may stop at y = -1;
                // this steps back onto its first pixel. E.g. rows 3 to 7 match and the seed is row
                // 5: the walk stops at row 2 and this restores row 3, then rows 3 to 7 are
                // painted.
                y++;
                // The span flags push one seed per contiguous matching run in each neighbor
                // column: with rows 3 to 7 matching on the left, only (x-1, 3) is pushed, and the
                // flag resets where the neighbor stops matching so a later run there gets its own
                // seed.
                boolean spanLeft = false;
                boolean spanRight = false;
                while (y < bitmap.getHeight() && bitmap.getPixel(x, y) == fillColor) {
                    bitmap.setPixel(x,y,replacementColor);
                    if (!spanLeft && x > 0 && bitmap.getPixel(x - 1, y) == fillColor) {
                        stack.push(new Point(x - 1, y));
                        spanLeft = true;
                    } else if (spanLeft && x > 0 && bitmap.getPixel(x - 1, y) != fillColor) {
                        spanLeft = false;
                    }
                    if (!spanRight && x < bitmap.getWidth() - 1 && bitmap.getPixel(x + 1, y) == fillColor) {
                        this.stack.push(new Point(x + 1, y));
                        spanRight = true;
                    } else if (spanRight && x < bitmap.getWidth() - 1 && bitmap.getPixel(x + 1, y) != fillColor) {
                        spanRight = false;
                    }
                    y++;
                }
            }
            // The filled bitmap is drawn at the origin of the pane's enlarged active bitmap so the
            // shown layer picks up the change.
            Canvas canvas = new Canvas();
            canvas.setBitmap(pane.getActiveIncreased());
            canvas.drawBitmap(bitmap, 0,0, null);
        }
    }

    @Override
    public void onValueChanged(int value) {
        replacementColor = value;
        // Each color change also shows the user a hint about the tool.
        ToastUtil.showToastResource(pane.getContext(), false, R.string.flood_fill_note);
    }

    @Override
    void drawShape(Canvas canvas, DrawAction action, float x, float y, Paint strokePaint) {
        if (action == DrawAction.POINTER_UP) {
            // Touches outside the pane are rejected with a message instead of being sampled.
            if (x < 0 || x >= pane.getWidth() || y < 0 || y >= pane.getHeight()) {
                ToastUtil.showToastResource(pane.getContext(), false, R.string.flood_fill_wrong_position);
            } else {
                Bitmap bitmap = pane.getRealImage();
                // The touch is shifted by the image's current position on the pane to get the
                // image pixel under the finger.
                int fillColor = bitmap.getPixel((int)(x - pane.getCurrentPositionXOnPane()), (int)(y - pane.getCurrentPositionYOnPane()));
                new FloodFillTask((int)(x - pane.getCurrentPositionXOnPane()), (int)(y - pane.getCurrentPositionYOnPane()), fillColor, bitmap).execute();
                // execute returns at once, so this refresh does not wait for the fill to finish.
                pane.refreshImageState();
            }
        }
    }

    @Override
    void invalidateState() {}

    @Override
    void drawMirrored(Canvas canvas, boolean horizontal, Paint strokePaint) {}

    @Override
    void drawRotated(Canvas canvas, double angle, Paint strokePaint, DrawAction action) {}
}
