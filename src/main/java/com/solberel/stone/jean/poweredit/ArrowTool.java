package com.solberel.stone.jean.poweredit;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Draws a line as a filled arrow: a rounded tail at the start, a shaft, and a triangular head
 * ending at the end point.
 */
class ArrowTool extends LineTool{

    /**
     * ArrowTool constructor
     *
     * @param a Reference to the hosting activity.
     * @param p Reference to the hosting pane view.
     */
    ArrowTool(HostActivity a, PaneView p) {
        super(a, p);

        // Filled rather than stroked, since the whole arrow is one closed outline.
        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setStrokeWidth(1f);
        // Opt for more realistic line drawing
        strokePaint.setAntiAlias(true);
    }

    /* Method override/re-definition */
    @Override
    void drawLine(Canvas c, float x, float y, float nextX, float nextY, Paint pathPaint) {

        // Colour and alpha follow the caller's paint on every call.
        strokePaint.setColor(pathPaint.getColor());
        strokePaint.setAlpha(pathPaint.getAlpha());

        // Create arrow head
        float arrowLength = Geometry.distance(x, y, nextX, nextY);
        // The head's half-width is 5% of the length: a 200 px line gives 10 px on each side, a 20
        // px base. A zero-length line collapses the head to a point.
        float triDim = arrowLength * 0.05f;

		/* Find angle between points.
		   Use that angle to generate additional points perpendicular to the line
		*/
        float angle = Geometry.angleDegrees(nextX, nextY, x, y);
        // A quarter turn from the line angle gives the direction across the line, where the base
        // corners lie.
        double crossAngle = Geometry.toRadians(angle) - Math.PI / 2;

        // Point three quarters of the way along the line
        float[] startCenter = LineMath.lerpPoint(x, y, nextX, nextY, 0.75f);
        float startX = startCenter[0];
        float startY = startCenter[1];

        // Use the angle to form two points perpendicular to the line
        // First point
        float newX1 = startX + (float) (triDim * Math.cos(crossAngle));
        float newY1 = startY + (float) (triDim * Math.sin(crossAngle));

        // Second point
        float newX2 = startX - (float) (triDim * Math.cos(crossAngle));
        float newY2 = startY - (float) (triDim * Math.sin(crossAngle));

        // Points at 30% and 70% of the base mark where the shaft meets the head, so the shaft is
        // 40% of the base width there.
        float[] p30 = LineMath.lerpPoint(newX1, newY1, newX2, newY2, 0.3f);
        float f30x = p30[0];
        float f30y = p30[1];

        float[] p70 = LineMath.lerpPoint(newX1, newY1, newX2, newY2, 0.7f);
        float f70x = p70[0];
        float f70y = p70[1];

        path.reset();
        // A half circle of radius 2*scale around the start point forms the tail; the outline then
        // runs to the head and closes back.
        path.arcTo(
                new RectF(x - scale * 2, y - scale * 2, x + scale * 2, y + scale * 2),
                angle + 90,
                180);
        path.lineTo(f30x, f30y);
        path.lineTo(newX1, newY1);
        path.lineTo(nextX, nextY);
        path.lineTo(newX2, newY2);
        path.lineTo(f70x, f70y);
        path.close();
        // Render arrow
        c.drawPath(path, strokePaint);
    };

    /* Instance variables */
    private final Paint strokePaint = new Paint();
}
