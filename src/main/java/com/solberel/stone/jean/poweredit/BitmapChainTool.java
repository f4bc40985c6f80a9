/*
 * Draws a watercolour-style stroke into an offscreen buffer that drawFrame previews and
 * commitBuffer copies onto the image when the finger lifts. A stroke starts with a stamped base
 * bitmap and then follows the finger with a bundle of parallel curves, one for each pixel row of a
 * one-pixel column cut from the scaled base. The middle curve is the spine, and the other curves
 * are offset along a cross-section perpendicular to it. A step is kept only if its cross-section
 * box clears the previous one, and a sharp turn closes the segment with a tail bitmap and stamps a
 * new base. The bitmaps, point arrays and paths are static, so all instances share them.
 */
package com.solberel.stone.jean.poweredit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Shader;

class BitmapChainTool extends BrushTool {

    /**
     * Shared by every instance: the constructor decodes the base, tail and pattern bitmaps, the
     * scaled and slice bitmaps are derived from them, and renderBitmap with renderCanvas is the
     * buffer for one stroke.
     */
    static Bitmap baseBitmap;
    static Bitmap scaledBaseBitmap;
    static Bitmap tailBitmap;
    static Bitmap sliceBitmap;
    static Bitmap scaledTailBitmap;
    static Bitmap patternBitmap;
    static Bitmap renderBitmap;
    static Canvas renderCanvas;
    static Paint layerPaint;
    /**
     * leftPoints holds the cross-section at the current spine end and rightPoints the one at a
     * candidate end; each has one entry per curve, and computePoints never writes the middle
     * index, so it stays null.
     */
    static FloatPoint[] leftPoints;
    static FloatPoint[] rightPoints;
    static Path[] curvePaths;
    static PathMeasure pathMeasure;

    /**
     * Scratch output of PathMeasure.getPosTan; angleBetween also overwrites tangentVec with a unit
     * direction, and updateDrag compares it with lastTangentVec.
     */
    float[] tangentPos = new float[2];
    float[] tangentVec = new float[2];

    /**
     * Cross-section angle in degrees, kept at the stroke direction minus 90 and passed through
     * normalizeAngle.
     */
    float currentAngle;
    /**
     * Stroke direction in degrees at the last base stamp.
     */
    float angle;
    boolean dragging;
    /**
     * Tangent of the last accepted step; it differs from tangentVec only after extendCurve rejects
     * a step, which is how updateDrag notices a sharp turn.
     */
    float[] lastTangentVec = new float[2];
    Paint strokePaint;
    ColorFilter colorFilter2;
    Paint fillPaint;
    Paint pathPaint;
    BitmapShader shader;
    /**
     * Set by startNewSegment so the next base is centred on the segment end instead of starting at
     * it; cleared once that base is drawn.
     */
    boolean flipped;
    /**
     * Stroke width in tenths of the decoded size: 10 keeps the resources as decoded and 5 halves
     * them.
     */
    static int scale2;

    BitmapChainTool(HostActivity activity, PaneView pane) {
        super(activity, pane);

        // Integer arithmetic truncates, so a 45-pixel-wide base at stroke width 7 scales to 45 * 7
        // / 10 = 31 pixels.
        BitmapChainTool.scale2 = getStrokeWidth();
        baseBitmap = BitmapFactory.decodeResource(pane.getResources(), R.drawable.watercolor_base);
        BitmapChainTool.scaledBaseBitmap = Bitmap.createScaledBitmap(baseBitmap, baseBitmap.getWidth() * scale2 / 10, BitmapChainTool.baseBitmap.getHeight() * scale2 / 10, true);
        patternBitmap = BitmapFactory.decodeResource(pane.getResources(), R.drawable.watercolor_pattern);
        tailBitmap = BitmapFactory.decodeResource(pane.getResources(), R.drawable.watercolor_tail);
        BitmapChainTool.scaledTailBitmap = Bitmap.createScaledBitmap(tailBitmap, tailBitmap.getWidth() * scale2 / 10, BitmapChainTool.tailBitmap.getHeight() * scale2 / 10, true);
        // The second-to-last column of the scaled base; its height sets how many curves the stroke
        // has, and its pixels colour the outer curves.
        BitmapChainTool.sliceBitmap = Bitmap.createBitmap(BitmapChainTool.scaledBaseBitmap, BitmapChainTool.scaledBaseBitmap.getWidth() - 2, 0, 1, BitmapChainTool.scaledBaseBitmap.getHeight());
        leftPoints = new FloatPoint[sliceBitmap.getHeight()];
        rightPoints = new FloatPoint[sliceBitmap.getHeight()];
        curvePaths = new Path[sliceBitmap.getHeight()];
        pathMeasure = new PathMeasure(curvePaths[curvePaths.length / 2], false);

        // Every path, the spine included, has to exist before moveTo or quadTo is called on it.
        for (int i = 0; i < curvePaths.length; ++i) {
            curvePaths[i] = new Path();
        }

        layerPaint = new Paint();
        // The stroke's alpha lives on layerPaint, so it is applied once to the whole buffer rather
        // than to each curve.
        layerPaint.setAlpha(getAlpha());

        strokePaint = new Paint(Paint.DITHER_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1.0f);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        // This filter serves only until prepareStroke replaces it on all three paints.
        colorFilter2 = new LightingColorFilter(color, 1);
        strokePaint.setColorFilter(colorFilter2);
        fillPaint = new Paint();
        fillPaint.setColorFilter(colorFilter2);
        pathPaint = new Paint(strokePaint); // inherits AA etc.

        // Inner curves are painted with the pattern, repeated along x and mirrored along y.
        shader = new BitmapShader(BitmapChainTool.patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.MIRROR);
        pathPaint.setShader(shader);
    }

    /**
     * layerPaint is shared, so this changes the opacity of every instance's preview and commit.
     */
    static void setAlpha2(int alpha) {
        layerPaint.setAlpha(alpha);
    }

    /**
     * Rebuilds every size-dependent static from the new width; the curve arrays take the new slice
     * height as their length, and any curves built so far are replaced by empty ones.
     */
    static void setStrokeWidth(int stroke) {
        scale2 = stroke;
        scaledBaseBitmap = Bitmap.createScaledBitmap(baseBitmap, baseBitmap.getWidth() * scale2 / 10, baseBitmap.getHeight() * scale2 / 10, true);
        scaledTailBitmap = Bitmap.createScaledBitmap(tailBitmap, tailBitmap.getWidth() * scale2 / 10, tailBitmap.getHeight() * scale2 / 10, true);

        sliceBitmap = Bitmap.createBitmap(scaledBaseBitmap, scaledBaseBitmap.getWidth() - 2, 0, 1, scaledBaseBitmap.getHeight());
        leftPoints = new FloatPoint[sliceBitmap.getHeight()];
        rightPoints = new FloatPoint[sliceBitmap.getHeight()];
        curvePaths = new Path[sliceBitmap.getHeight()];
        pathMeasure = new PathMeasure(curvePaths[curvePaths.length / 2], false);

        for (int i = 0; i < curvePaths.length; ++i) {
            curvePaths[i] = new Path();
        }

    }

    /**
     * Tests moving the spine end from (touchX, touchY) to (x, y) on a copy of the spine. The
     * control point equals the start, so the test segment is straight and its end tangent points
     * at (x, y). The step is accepted only if the bounding boxes of the old and new cross-sections
     * do not overlap. On success it stores the new angle and tangent. Either way, leftPoints and
     * rightPoints are left ready for connectPoints.
     */
    boolean extendCurve(float x, float y) {
        final Path testPath = new Path(curvePaths[curvePaths.length / 2]);
        testPath.quadTo(touchX, touchY, x, y);

        computePoints(touchX, touchY, currentAngle, curvePaths.length, leftPoints);

        pathMeasure.setPath(testPath, false);
        pathMeasure.getPosTan(pathMeasure.getLength(), tangentPos, tangentVec);

        // Subtracting 90 degrees turns the tangent into the cross-section direction: a tangent
        // along +x gives -90, which normalizeAngle turns into 270.
        final float testAngle = normalizeAngle(toDegrees(vectorAngle(tangentVec)) - 90);
        computePoints(x, y, testAngle, curvePaths.length, rightPoints);

        // On rejection, currentAngle and lastTangentVec are kept, but tangentVec already holds the
        // rejected tangent.
        if (!rectsOverlap(leftPoints, rightPoints)) {
            currentAngle = testAngle;
            lastTangentVec[0] = tangentVec[0];
            lastTangentVec[1] = tangentVec[1];
            return true;
        } else
            return false;
    }

    /**
     * Lays the cross-section through (x, y) at currentAngle and starts each side curve on it; the
     * caller moves the spine at the middle index itself.
     */
    void moveCurveStart(float x, float y) {
        computePoints(x, y, currentAngle, curvePaths.length, leftPoints);
        for (int i = 0; i < curvePaths.length; ++i) {
            if (i == curvePaths.length / 2)
                continue;
            curvePaths[i].moveTo(leftPoints[i].x, leftPoints[i].y);
        }
    }

    /**
     * Adds one quadratic segment to each side curve, using the firstPoints entry as the control
     * point and the secondPoints entry as the end; the middle index has no point and is skipped.
     */
    void connectPoints(FloatPoint[] firstPoints, FloatPoint[] secondPoints) {
        for (int i = 0; i < firstPoints.length; ++i) {
            if (i == curvePaths.length / 2)
                continue;
            curvePaths[i].quadTo(firstPoints[i].x, firstPoints[i].y, secondPoints[i].x, secondPoints[i].y);
        }
    }

    /**
     * Clears only the side curves; callers reset the spine separately.
     */
    void resetPaths() {
        for (int i = 0; i < curvePaths.length; ++i) {
            if (i == curvePaths.length / 2)
                continue;
            curvePaths[i].reset();
        }

    }

    float toRadians(float angleInDegrees) {
        return (float) (angleInDegrees / 180.0f * Math.PI);
    }

    float toDegrees(double angle) {
        return (float) (angle / Math.PI * 180.0);
    }

    /**
     * Frees every static bitmap and drops the shared arrays and measure; this affects all
     * instances, and only the constructor decodes the resources again.
     */
    void recycleBitmaps2() {
        if ((baseBitmap != null) && !baseBitmap.isRecycled()) {
            baseBitmap.recycle();
            baseBitmap = null;
        }

        if ((scaledBaseBitmap != null) && !scaledBaseBitmap.isRecycled()) {
            scaledBaseBitmap.recycle();
            scaledBaseBitmap = null;
        }

        if ((tailBitmap != null) && !tailBitmap.isRecycled()) {
            tailBitmap.recycle();
            tailBitmap = null;
        }

        if ((sliceBitmap != null) && !sliceBitmap.isRecycled()) {
            sliceBitmap.recycle();
            sliceBitmap = null;
        }

        if ((scaledTailBitmap != null) && !scaledTailBitmap.isRecycled()) {
            scaledTailBitmap.recycle();
            scaledTailBitmap = null;
        }

        if ((patternBitmap != null) && !patternBitmap.isRecycled()) {
            patternBitmap.recycle();
            patternBitmap = null;
        }

        if ((renderBitmap != null) && !renderBitmap.isRecycled()) {
            renderBitmap.recycle();
            renderBitmap = null;
        }

        renderCanvas = null;
        leftPoints = null;
        rightPoints = null;
        curvePaths = null;
        pathMeasure = null;
    }

    /**
     * True once (x, y) is at least one bitmap width away, so a 20-pixel-wide bitmap needs a move
     * of 20 pixels.
     */
    boolean isFarEnough(float xPos, float yPos, float x, float y, Bitmap bitmap) {
        final float newDistance = distance(xPos, yPos, x, y);

        return (newDistance >= bitmap.getWidth());
    }

    /**
     * Leaves the unit direction in tangentVec as a side effect. stampBitmap calls this only after
     * isFarEnough, so the two points are never equal here.
     */
    float angleBetween(float x1, float y1, float x2, float y2) {

        final float vx = x2 - x1;
        final float vy = y2 - y1;
        double length = Math.sqrt(vx * vx + vy * vy);
        tangentVec[0] = vx / (float) length;
        tangentVec[1] = vy / (float) length;
        return toDegrees(vectorAngle(tangentVec));

    }

    /**
     * Places size - 1 points one pixel apart on a line through (x, y). Indices below size/2 go
     * along the angle, indices above it go the opposite way, and index size/2 is skipped. For size
     * 6, indices 0..2 sit 3, 2 and 1 pixels along the angle, and indices 4 and 5 sit 1 and 2
     * pixels the other way.
     */
    void computePoints(float x, float y, float angle, int size, FloatPoint[] points) {

        for (int i = size / 2 - 1; i >= 0; --i) {
            float px = (float) Math.cos(toRadians(angle));
            px = px * (size / 2.0f - i) + x;
            float py = (float) Math.sin(toRadians(angle));
            py = py * (size / 2.0f - i) + y;

            final FloatPoint point = new FloatPoint(px, py);
            points[i] = point;
        }

        for (int i = size / 2 + 1; i < size; ++i) {
            float px = 180.0f + angle;
            px = (float) Math.cos(toRadians(px));
            px = px * (i - size / 2.0f) + x;
            float py = 180.0f + angle;
            py = (float) Math.sin(toRadians(py));
            py = py * (i - size / 2.0f) + y;
            final FloatPoint point = new FloatPoint(px, py);
            points[i] = point;
        }
    }

    /**
     * Returns the angle in radians in [0, 2π), measured from +x towards +y, which is clockwise on
     * screen because y points down. A zero y with non-positive x, the zero vector included, gives
     * π. For (1, -1), atan gives -π/4, which is lifted to 7π/4.
     */
    float vectorAngle(float[] vector) {
        double realAngle = 0.0;

        if (vector[1] == 0) {
            if (vector[0] > 0) // positive X 
            {
                realAngle = 0.0;
            } else // negative X
            {
                realAngle = Math.PI;
            }
        } else {
            // compute the vector angle (mathematically)

            if ((vector[0] < 0) && (vector[1] < 0) // both negative
                    ) {
                realAngle = Math.PI + Math.atan(vector[1] / vector[0]);
            } else if ((vector[0] < 0) && (vector[1] > 0) // X negative, Y
                    // positive
                    ) {
                realAngle = Math.PI + Math.atan(vector[1] / vector[0]);
            } else {
                // both positive, or X positive and Y negative
                realAngle = Math.atan(vector[1] / vector[0]);
                if (realAngle < 0.0) // positive results only
                {
                    realAngle = 2.0 * Math.PI + realAngle;
                }
            }
        }

        return (float) realAngle;
    }

    /**
     * pivotX and pivotY are the rotation pivot in bitmap coordinates. x and y are where the
     * bitmap's top-left lands.
     */
    void drawRotatedBitmap(Bitmap currentBitmap, float angle, float x, float y,
                                  float pivotX, float pivotY)
    {
        // Rotating first keeps the pivot in bitmap coordinates; translating first would shift the
        // pivot by (x, y).
        final Matrix matrix = new Matrix();
        matrix.reset();
        matrix.setRotate(angle, pivotX, pivotY);
        matrix.postTranslate(x, y);
        drawToBuffer(currentBitmap, matrix, fillPaint); // draw to buffer
    }

    /**
     * Redraws every curve from the start of the current segment. The outer beginCount curves on
     * each side are stroked in the colour of their slice row, and the rest, spine included, use
     * the pattern paint. beginCount is half the stroke width, so width 7 gives 3 coloured curves
     * per side.
     */
    void drawPaths() {
        int beginCount = scale2 * 5 / 10;
        for (int i = 0; i < beginCount; ++i) {
            strokePaint.setColor(sliceBitmap.getPixel(0, i));
            drawPathToBuffer(curvePaths[i], strokePaint);
        }

        for (int i = beginCount; i < curvePaths.length - beginCount; ++i) {
            drawPathToBuffer(curvePaths[i], pathPaint);
        }

        for (int i = curvePaths.length - beginCount; i < curvePaths.length; ++i) {
            strokePaint.setColor(sliceBitmap.getPixel(0, i));
            drawPathToBuffer(curvePaths[i], strokePaint);
        }
    }

    /**
     * Does nothing until the finger is at least the bitmap's width from the last point, and
     * dragging is then left unchanged. Otherwise it draws the base along the finger direction,
     * restarts every curve at a point p beyond the base, and tries a first step to (x, y).
     */
    void stampBitmap(Bitmap currentBitmap, float x, float y) {
        if (isFarEnough(touchX, touchY, x, y, currentBitmap)) {
            angle = angleBetween(touchX, touchY, x, y);
            currentAngle = normalizeAngle(angle - 90);
            lastTangentVec[0] = tangentVec[0];
            lastTangentVec[1] = tangentVec[1];
            float[] p = new float[2];

            // Unflipped, the base's left-edge midpoint sits on the touch point and p starts one
            // width to the right. Flipped, the base is centred there and p starts half a width
            // out. In both cases p then goes through computeRotatedPoint with the stroke angle.
            if (!flipped) {
                p[0] = touchX + currentBitmap.getWidth();
                p[1] = touchY;
                computeRotatedPoint(touchX, touchY, angle, p);
                drawRotatedBitmap(currentBitmap, angle, touchX, (touchY - currentBitmap.getHeight() / 2.0f), 0.0f,
                        currentBitmap.getHeight() / 2.0f);
            } else {
                p[0] = touchX + currentBitmap.getWidth() - currentBitmap.getWidth() / 2.0f;
                p[1] = touchY;
                computeRotatedPoint(touchX, touchY, angle, p);
                drawRotatedBitmap(currentBitmap, angle, (touchX - currentBitmap.getWidth() / 2.0f), touchY - currentBitmap.getHeight() / 2.0f, currentBitmap.getWidth() / 2.0f, currentBitmap.getHeight() / 2.0f);
                flipped = false;
            }

            // The spine and side curves restart at p, with the cross-section through p laid at the
            // new currentAngle.
            curvePaths[curvePaths.length / 2].reset();
            resetPaths();
            curvePaths[curvePaths.length / 2].moveTo(p[0], p[1]);

            moveCurveStart(p[0], p[1]);
            touchX = p[0];
            touchY = p[1];
            dragging = true; // consider as a drag

            // Same first step as extendTo.
            if (extendCurve(x, y)) {
                curvePaths[curvePaths.length / 2].quadTo(touchX,
                        touchY, x, y);
                connectPoints(leftPoints, rightPoints);
                touchX = x;
                touchY = y;
            }
        }
    }

    /**
     * Draws the bitmap along the stroke direction (currentAngle + 90) from the spine end, then
     * moves the end half the bitmap's width along it. A 20-pixel-wide bitmap at currentAngle 270
     * points along +x and moves touchX by 10.
     */
    void advanceEnd(Bitmap currentBitmap) {
        drawRotatedBitmap(currentBitmap, (currentAngle + 90), touchX, (touchY - (currentBitmap.getHeight() / 2.0f)), 0.0f,
                currentBitmap.getHeight() / 2.0f);
        touchX = (float) (touchX + currentBitmap.getWidth() / 2.0f * Math.cos(toRadians(currentAngle + 90.0f)));
        touchY = (float) (touchY + currentBitmap.getWidth() / 2.0f * Math.sin(toRadians(currentAngle + 90.0f)));
    }

    void createBuffer() {
        // Sized to the image canvas and cleared to transparent, so only stroke pixels reach the
        // image on commit.
        renderBitmap = Bitmap.createBitmap(pane.getImageCanvas().getWidth(), pane.getImageCanvas().getHeight(), Bitmap.Config.ARGB_8888);
        renderBitmap.eraseColor(Color.TRANSPARENT);
        renderCanvas = new Canvas();
        renderCanvas.setBitmap(renderBitmap);
    }

    void drawToBuffer(Bitmap currentBitmap, Matrix matrix, Paint paint) {
        // Recreates the buffer when it is absent, for example after commitBuffer, or when the
        // image canvas size changed. drawPathToBuffer has no such check, so each stroke must draw
        // a bitmap first.
        if ((renderBitmap == null) || (renderBitmap.getWidth() != pane.getImageCanvas().getWidth()) ||
                (renderBitmap.getHeight() != pane.getImageCanvas().getHeight()))
            createBuffer();

        renderCanvas.save();
        // Subtracting the image's position on the pane maps stroke coordinates into buffer
        // coordinates; drawFrame adds the same offset back.
        renderCanvas.translate(-pane.getCurrentPositionXOnPane(), -pane.getCurrentPositionYOnPane());
        renderCanvas.drawBitmap(currentBitmap, matrix, paint);
        renderCanvas.restore();
    }

    void drawPathToBuffer(Path path, Paint paint) {
        renderCanvas.save();
        renderCanvas.translate(-pane.getCurrentPositionXOnPane(), -pane.getCurrentPositionYOnPane());
        renderCanvas.drawPath(path, paint);
        renderCanvas.restore();
    }

    float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }

    /**
     * Adds 360 once to a negative angle; the callers pass values from -90 up to below 270, which
     * end up in [0, 360).
     */
    float normalizeAngle(float angle) {
        float normalizedAngle = angle;
        if (angle < 0) {
            normalizedAngle = 360 + normalizedAngle;
        }
        return normalizedAngle;
    }

    /**
     * Uses the acos of the dot product of two unit vectors. If rounding pushes the dot product
     * past 1, acos returns NaN, and the comparison in updateDrag is then false.
     */
    float angleDiffDegrees(float[] vec1, float[] vec2) {
        double dotProduct = vec1[0] * vec2[0] + vec1[1] * vec2[1];
        return toDegrees(Math.acos(dotProduct));
    }

    /**
     * Ends the segment with the tail bitmap and then tries to stamp a centred base at the moved
     * end. If the finger is not yet a base width away, dragging stays false and later moves retry
     * through stampBitmap.
     */
    void startNewSegment(float x, float y) {
        curvePaths[curvePaths.length / 2].reset();
        resetPaths();
        dragging = false;
        advanceEnd(scaledTailBitmap);
        flipped = true;
        stampBitmap(scaledBaseBitmap, x, y);
    }

    void updateDrag(float x, float y) {
        // A turn of more than 40 degrees between the last accepted tangent and the latest tested
        // one starts a new segment.
        if (angleDiffDegrees(lastTangentVec, tangentVec) > 40.0f) {
            startNewSegment(x, y);
        } else {
            extendTo(x, y);
        }
    }

    void extendTo(float x, float y) {
        if (extendCurve(x, y)) {
            curvePaths[curvePaths.length / 2].quadTo(touchX, touchY, x, y);
            connectPoints(leftPoints, rightPoints);
            touchX = x;
            touchY = y;
        }
    }

    /**
     * Finds the point one bitmap width from (x1, y1) toward (x2, y2): from (0, 0) toward (30, 40)
     * with width 10, the distance is 50 and the result is (6, 8).
     */
    void computeOffsetPoint(float x1, float y1, float x2, float y2, Bitmap bitmap, float[] p) {
        float distance = distance(x1, y1, x2, y2);
        p[0] = x1 + (bitmap.getWidth() / distance * (x2 - x1));
        p[1] = y1 + (bitmap.getWidth() / distance * (y2 - y1));
    }

    void computeRotatedPoint(float x, float y, float angle, float[] p) {
        float newAngle = toRadians(angle);
        Geometry.rotatePoint(newAngle, x, y, p);
    }

    boolean greaterThan(float a, float b) {
        return a > b;
    }

    /**
     * Compares the axis-aligned boxes spanned by the first and last point of each cross-section;
     * the x spans [a, b] and [w, x] must meet, and so must the y spans [c, d] and [y, z].
     */
    boolean rectsOverlap(FloatPoint[] r1, FloatPoint[] r2) {
        boolean overlap = false;
        float a, b, c, d;


        if (greaterThan(r1[0].x, r1[r1.length - 1].x)) {
            a = r1[r1.length - 1].x;
            b = r1[0].x;
        } else {
            a = r1[0].x;
            b = r1[r1.length - 1].x;
        }

        if (greaterThan(r1[0].y, r1[r1.length - 1].y)) {
            c = r1[r1.length - 1].y;
            d = r1[0].y;
        } else {
            c = r1[0].y;
            d = r1[r1.length - 1].y;
        }

        float w, x, y, z;

        if (greaterThan(r2[0].x, r2[r2.length - 1].x)) {
            w = r2[r2.length - 1].x;
            x = r2[0].x;
        } else {
            w = r2[0].x;
            x = r2[r2.length - 1].x;
        }

        if (greaterThan(r2[0].y, r2[r2.length - 1].y)) {
            y = r2[r2.length - 1].y;
            z = r2[0].y;
        } else {
            y = r2[0].y;
            z = r2[r2.length - 1].y;
        }

        // The four cases cover containment either way and partial overlap from either side; with
        // <=, touching edges count as overlap.
        if ((((a <= w) && (b >= x)) || ((a >= w) && (b <= x))
                || ((a <= w) && (b >= w) && (b <= x)) || ((a >= w) && (a <= x) && (b >= x)))) {
            if ((((c <= y) && (d >= z)) || ((c >= y) && (d <= z))
                    || ((c <= y) && (d >= y) && (d <= z)) || ((c >= y) && (c <= z) && (d >= z)))) {
                overlap = true;
            }
        }

        return overlap;
    }

    void commitBuffer() {
        // Paints the buffer at the image origin with layerPaint's alpha, then drops it, so
        // drawFrame stops previewing and the next stroke gets a fresh buffer.
        pane.getImageCanvas().drawBitmap(renderBitmap, 0, 0, layerPaint);
        renderBitmap = null;
        renderCanvas = null;
    }

    @Override
    void drawFrame(Canvas canvas) {
        if (renderBitmap != null) {
            canvas.drawBitmap(renderBitmap, pane.getCurrentPositionXOnPane(), pane.getCurrentPositionYOnPane(), layerPaint);
        }
    }

    @Override
    void handleTouch(Canvas canvas, DrawAction action, float checkedX, float checkedY,
                     Paint mainPaint) {
        switch (action) {
            case POINTER_DOWN:
                // A press only records the start point; nothing is drawn until a move gets a base
                // width away.
                resetPaths();
                curvePaths[curvePaths.length / 2].reset();
                touchX = checkedX;
                touchY = checkedY;
                break;
            case POINTER_MOVE:
                // stampBitmap may set dragging, so the second test can run on the same move.
                if (!dragging) {
                    stampBitmap(scaledBaseBitmap, checkedX, checkedY);
                }
                if (dragging) {
                    updateDrag(checkedX, checkedY);
                    // Each call paints all the curves again over the buffer, so partly transparent
                    // and anti-aliased pixels stack three times.
                    drawPaths();
                    drawPaths();
                    drawPaths();
                }
                break;
            case POINTER_UP:
                // On release, the spine is extended one tail width toward the release point if it
                // is far enough; then the curves and the tail are drawn and the buffer is
                // committed.
                if (dragging) {
                    dragging = false;
                    float[] p = new float[2];
                    if (isFarEnough(touchX, touchY, checkedX, checkedY, scaledTailBitmap)) {
                        computeOffsetPoint(touchX, touchY, checkedX, checkedY, scaledTailBitmap, p);
                        if (extendCurve(p[0], p[1])) {
                            curvePaths[curvePaths.length / 2].quadTo(touchX, touchY, p[0], p[1]);
                            connectPoints(leftPoints, rightPoints);
                            touchX = p[0];
                            touchY = p[1];
                        }
                    }
                    drawPaths();
                    drawPaths();
                    drawPaths();
                    drawRotatedBitmap(scaledTailBitmap, (currentAngle + 90), touchX, (touchY - (scaledTailBitmap.getHeight() / 2.0f)), 0.0f,
                            scaledTailBitmap.getHeight() / 2.0f);
                    commitBuffer();
                    pane.refreshImageState();
                    new PaneUpdateTask(pane, pane.findImageInfoByBitmap(pane.getActiveImage()), false).execute();
                }

                // Handles a release after startNewSegment could not stamp its base; the tail is
                // already in the buffer. dragging is true only while flipped is false, so at most
                // one of the two commits runs.
                if (!dragging && flipped) {
                    flipped = false;
                    drawPaths();
                    drawPaths();
                    drawPaths();
                    commitBuffer();
                    pane.refreshImageState();
                    new PaneUpdateTask(pane, pane.findImageInfoByBitmap(pane.getActiveImage()), false).execute();
                }
        }
    }

    @Override
    void prepareStroke() {
        // Replaces the constructor's filter with the inherited colorFilter on all three paints.
        strokePaint.setColorFilter(colorFilter);
        fillPaint.setColorFilter(colorFilter);
        pathPaint.setColorFilter(colorFilter);
    }

}
