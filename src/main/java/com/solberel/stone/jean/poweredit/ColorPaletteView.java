/*
 * Draws a circular HSV picker: a hue ring around a square whose pixels span saturation left to
 * right and value top to bottom at the current hue. Geometry is computed once, on the first
 * onDraw, from the view width and kept in static fields shared by all instances. Each draw
 * rebuilds the square from hsv[0]. Unless a touch just changed the color, it then repositions both
 * indicators from the parent dialog's static RGB through setColorFromRgb. A touch release in the
 * ring or the square updates hsv, moves that indicator to the finger and reports the new RGB to
 * the parent dialog.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 1. shape of picker: round HSV (Hue-Saturation-Value) color picker.
 * 2. draw：
 *    a) create saturation-value panel by Hue's three-primaryColor。
 *       we reset panel's Hue each time(when we complete choice).
 *    b) we draw a hue ring with the saturation-value panel inside it。
 *       One indicator marks the current Hue on the ring，the other marks the current saturation-value on the panel.
 *    c) we can adjust position indicator by touching to change current choice color.
 */
public class ColorPaletteView extends View{
    // paints：
    private final Paint fillPaint = new Paint();
    private final Paint strokePaint = new Paint();

    // computing indicator (Handler) position：
    private static float hueHandleX;   // 色相环上的X坐标
    private static float hueHandleY;  // 色相环上的Y坐标
    private static float svOriginX;  // 饱和-明度板XY坐标
    private static float svOriginY;
    private static float svIndicatorX;  // 当前所选的饱和-明度XY坐标
    private static float svIndicatorY;
    private static float hueIndicatorX;  // 当前所选的色相（在色相环上）的XY坐标
    private static float hueIndicatorY;

    // color panel：
    private SweepGradient hueGradient;
    private Bitmap svBitmap;
    /**
     * Scratch array reused by renderSvBitmap so that no array is allocated per pixel.
     */
    private final float[] hsvBuffer = new float[3];
    /**
     * Starts as hue 0, saturation 0 and value 0, which is black.
     */
    private final float[] hsv = new float[] {0f, 0f, 0f};  // 当前选择的颜色
    private int bitmapWidth;
    private int bitmapHeight;

    // size information：
    private static double step;       // 饱和-明度板两个坐标和颜色之间的步长.
    private static int outerRadius;   // 色相环的外圆半径
    private static int innerRadius;   // 色相环的内圆半径
    private RectF ringBounds;         // 色相环的边框矩形（以便绘制颜色环）

    /**
     * Set by a touch release so that the next onDraw keeps the touched indicator positions instead
     * of recomputing them from the dialog's RGB.
     */
    private boolean pendingUpdate;
    private float density;            // 像素密度
    private ColorPickerDialog dialog;  // parent dialog, used for callback of changing color gradient and Handler's position

    public ColorPaletteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setDither(true);    // 设置防抖动
        fillPaint.setAntiAlias(true); // 设置抗锯齿
        fillPaint.setStrokeWidth(1);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setColor(Color.rgb(0xc8, 0xc8, 0xc8));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1);
    }

    /**
     * Fills the square at the current hue: column x sets saturation to x*step and row y sets value
     * to y*step. With step equal to 1/(side-1), the last column and row reach exactly 1. It runs
     * on every onDraw, with one setPixel call per pixel.
     */
    private void renderSvBitmap() {
        hsvBuffer[0] = hsv[0];
        for (int y = 0; y < bitmapHeight; y++) {
            for (int x = 0; x < bitmapWidth; x++) {
                hsvBuffer[1] = (float)(x * step);
                hsvBuffer[2] = (float)(y * step);
                int argb = Color.HSVToColor(hsvBuffer);
                svBitmap.setPixel(x, y, argb);
            }
        }
    }

    private double distanceFromCenter(float x, float y) {
        return Math.sqrt(
                (x - (getWidth() / 2f)) * (x - (getWidth() / 2f)) +
                        (y - (getHeight() / 2f)) * (y - (getHeight() / 2f)));
    }

    private boolean isInRing(float x, float y) {
        final double distance = distanceFromCenter(x, y);
        // The 3-pixel margin inside each edge keeps touches on the ring's border from counting as
        // hue picks.
        return (distance >= innerRadius + 3) && (distance <= outerRadius - 3);
    }

    private boolean isInSvSquare(float x, float y) {
        // Half-open test against the centered square, matching the bitmap position given by
        // svOriginX and svOriginY.
        return (x >= (getWidth() - bitmapWidth) / 2f)
                && (y >= (getHeight() - bitmapHeight) / 2f)
                && (x < (getWidth() + bitmapWidth) / 2f)
                && (y < (getHeight() + bitmapHeight) / 2f);
    }

    /**
     * update the panel
     * @param r red component
     * @param g green component
     * @param b blue component
     */
    public void setColorFromRgb(int r, int g, int b) {
        // step stays 0 until the first onDraw computes the geometry, so calls made before that are
        // ignored.
        if (step < 1e-16) {
            return;
        }

        Color.RGBToHSV(r, g, b, hsv);

        // update current color's hue
        final float[] hueHandlePos = new float[] {hueHandleX, hueHandleY};
        // Hue degrees are converted to radians. The second and third arguments evaluate to the
        // view center, because hueHandleX is the center x plus the ring's mid radius. hueHandleX
        // and hueHandleY mark the zero-hue point on the ring's middle circle.
        Geometry.rotatePoint((Math.PI * hsv[0]) / 180, hueHandleX - (innerRadius + outerRadius) / 2f,
                hueHandleY, hueHandlePos);
        hueIndicatorX = hueHandlePos[0];
        hueIndicatorY = hueHandlePos[1];

        // update saturation-value panel
        svIndicatorX = (int)(hsv[1] / step) + svOriginX;
        svIndicatorY = (int)(hsv[2] / step) + svOriginY;

        invalidate();
    }

    /**
     * 应是Android系统调用.
     * @param canvas canvas to draw on
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        if (hueGradient == null) {
            // Sizes come from the width only. For example, a width of 500 gives radii 180 and 102,
            // a 128-pixel square and a step of 1/127. The square's side is about 1.26 times the
            // inner radius, so its corners, about 0.89 of that radius from the center, stay inside
            // the dark inner disc.
            outerRadius = (int) (getWidth() * 0.72f / 2f);
            innerRadius = (int) (getWidth() * 0.41f / 2f);
            bitmapHeight = bitmapWidth = (int) (innerRadius * 0.63f * 2f);
            step = 1f / (bitmapWidth - 1d);
            ringBounds = new RectF(
                    (getWidth() / 2f) - outerRadius, (getHeight() / 2f) - outerRadius,
                    (getWidth() / 2f) + outerRadius, (getHeight() / 2f) + outerRadius);
            hueHandleX = (getWidth() / 2f) + (innerRadius + outerRadius) / 2f;
            hueHandleY = getHeight() / 2f;
            svOriginX = (getWidth() - bitmapWidth) / 2f;
            svOriginY = (getHeight() - bitmapHeight) / 2f;
            hueIndicatorX = hueHandleX;
            hueIndicatorY = hueHandleY;
            svIndicatorX = svOriginX;
            svIndicatorY = svOriginY;
            // The color list begins and ends on the same value, so the sweep closes without a seam
            // at 0 degrees.
            hueGradient = new SweepGradient(getWidth() / 2f, getHeight() / 2f, new
                    int[] {0xffff0000, 0xffffff00, 0xff00ff00, 0xff00ffff, 0xff0000ff, 0xffff00ff,
                    0xffff0000 }, null);
            svBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        }

        // 1. draw hue ring
        fillPaint.setShader(hueGradient);
        // With useCenter true over 360 degrees, the whole disc is filled with the gradient. The
        // dark inner circle drawn next covers the middle and leaves only the ring.
        canvas.drawArc(ringBounds, 0f, 360, true, fillPaint);
        fillPaint.setShader(null);

        // 2. 画饱和-明度板边框
        fillPaint.setColor(Color.rgb(0x22, 0x22, 0x22));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, innerRadius, fillPaint);

        // 3. 绘制饱和-明度板并更新位置
        renderSvBitmap();
        if (!pendingUpdate) {
            // 更新色相/当前选择的颜色指示器的位置
            setColorFromRgb(ColorPickerDialog.red, ColorPickerDialog.green, ColorPickerDialog.blue);
        } else {
            pendingUpdate = false;
        }

        // 4. used for drawing color panel
        canvas.drawBitmap(svBitmap, svOriginX, svOriginY, fillPaint);
        canvas.drawCircle(hueIndicatorX, hueIndicatorY, 3f * density, strokePaint);  // 色相指示器 (2)
        canvas.drawCircle(svIndicatorX, svIndicatorY, 3f * density, strokePaint);    // 饱和-明度指示器 (1)
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            final int argb;
            if (isInSvSquare(event.getX(), event.getY())) {  // in saturation-value panel
                // The touch offset in pixels times step gives a value in [0, 1). The indicator
                // goes to the raw touch point, not to the truncated position setColorFromRgb would
                // compute.
                hsv[1] = (float) (step * (event.getX() - svOriginX));
                hsv[2] = (float) (step * (event.getY() - svOriginY));
                svIndicatorX = event.getX();
                svIndicatorY = event.getY();
                argb = Color.HSVToColor(hsv);
            } else if (isInRing(event.getX(), event.getY())) {  // in hue Panel
                hsv[0] = Geometry.angleDegrees(event.getX(), event.getY(), getWidth() / 2f, getHeight() / 2f);
                hueIndicatorX = event.getX();
                hueIndicatorY = event.getY();
                argb = Color.HSVToColor(hsv);
            } else {
                return true;
            }
            // The parent dialog receives the new RGB, so setParentDialog must have been called
            // before any touch release.
            dialog.renderGradients(Color.red(argb), Color.green(argb), Color.blue(argb));
            dialog.setColorProgress(Color.red(argb), Color.green(argb), Color.blue(argb));
            pendingUpdate = true;
            invalidate();
        }

        // Every event is consumed, which keeps ACTION_UP arriving after the down event.
        return true;
    }

    void setDensity(float density) {
        this.density = density;
    }

    void setParentDialog(ColorPickerDialog dialog) {
        this.dialog = dialog;
    }

}
