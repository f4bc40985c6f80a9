/*
 * Builds a five-pointed star path inside the tool's rectangle. Five outer points lie at fixed
 * fractions along the rectangle's edges, and the five inner points are where the lines joining the
 * outer points cross. While the shape is edited, rebuildPath works from the transformed corners
 * and then rotates the path about the rectangle's centre. onRelease works from the plain left,
 * top, right and bottom values, with no rotation. In both cases the path alternates outer and
 * inner points, from vertex0 round to vertex9, and closes back on vertex0.
 */
package com.solberel.stone.jean.poweredit;

import android.graphics.Matrix;

class StarShapeTool extends RotatableRectTool {

  /**
   * Even-numbered vertices are outer tips: 0 at the top middle, 2 on the left side, 4 and 6 on the
   * bottom, 8 on the right side. Odd-numbered vertices are the inner corners between them, in
   * drawing order.
   */
  float vertex0X;
  float vertex0Y;
  float vertex1X;
  float vertex1Y;
  float vertex2X;
  float vertex2Y;
  float vertex3X;
  float vertex3Y;
  float vertex4X;
  float vertex4Y;
  float vertex5X;
  float vertex5Y;
  float vertex6X;
  float vertex6Y;
  float vertex7X;
  float vertex7Y;
  float vertex8X;
  float vertex8Y;
  float vertex9X;
  float vertex9Y;

  StarShapeTool(HostActivity activity, PaneView paneView) {

    super(activity, paneView);

  }

  @Override
  void rebuildPath() {

    // The transformed corners must be refreshed before computeFromCorners reads them.
    updateTransformedCorners();

    computeFromCorners();

    path.reset();
    path.moveTo(vertex0X, vertex0Y);
    path.lineTo(vertex1X, vertex1Y);
    path.lineTo(vertex2X, vertex2Y);
    path.lineTo(vertex3X, vertex3Y);
    path.lineTo(vertex4X, vertex4Y);
    path.lineTo(vertex5X, vertex5Y);
    path.lineTo(vertex6X, vertex6Y);
    path.lineTo(vertex7X, vertex7Y);
    path.lineTo(vertex8X, vertex8Y);
    path.lineTo(vertex9X, vertex9Y);
    path.lineTo(vertex0X, vertex0Y);

    // rotate the star around the center of its bounding corners.

    matrix.reset();

    // Rotation is held in radians and postRotate takes degrees, so PI/2 becomes 90. Corners 0 and
    // 7 are opposite corners (top-left and bottom-right as the vertices use them), so the pivot is
    // the rectangle's centre.
    matrix.postRotate((float) ((rotation * 180F) / Math.PI),
        (transformedCorners[0][0] + transformedCorners[7][0]) / 2F,
        (transformedCorners[0][1] + transformedCorners[7][1]) / 2F);

    path.transform(matrix);

  }

  void computeFromBounds() {

    float left, right, top, bottom;

    // get the bounding points for the unrotated rectangle.

    left = this.left < this.right ? this.left : this.right;
    right = this.left < this.right ? this.right : this.left;

    top = this.top < this.bottom ? this.top : this.bottom;
    bottom = this.top < this.bottom ? this.bottom : this.top;

    vertex0X = (left + right) / 2;
    vertex0Y = top;

    // Taking lerpPoint as the point that fraction of the way from the first point to the second, a
    // box from (0,0) to (100,100) gives vertex0 (50,0), vertex2 (0,40), vertex4 (17.5,100),
    // vertex6 (82.5,100) and vertex8 (100,40).
    float[] p = LineMath.lerpPoint(left, top, left, bottom, .4F);

    vertex2X = p[0];
    vertex2Y = p[1];

    p = LineMath.lerpPoint(left, bottom, right, bottom, .175F);

    vertex4X = p[0];
    vertex4Y = p[1];

    p = LineMath.lerpPoint(left, bottom, right, bottom, .825F);

    vertex6X = p[0];
    vertex6Y = p[1];

    p = LineMath.lerpPoint(right, top, right, bottom, .4F);

    vertex8X = p[0];
    vertex8Y = p[1];

    // the five inner vertices are intersections of the star's lines.

    p = lineIntersection(vertex0X, vertex0Y, vertex4X, vertex4Y,
        vertex2X, vertex2Y, vertex8X, vertex8Y);

    vertex1X = p[0];
    vertex1Y = p[1];

    p = lineIntersection(vertex0X, vertex0Y, vertex4X, vertex4Y,
        vertex2X, vertex2Y, vertex6X, vertex6Y);

    vertex3X = p[0];
    vertex3Y = p[1];

    p = lineIntersection(vertex4X, vertex4Y, vertex8X, vertex8Y,
        vertex2X, vertex2Y, vertex6X, vertex6Y);

    vertex5X = p[0];
    vertex5Y = p[1];

    p = lineIntersection(vertex4X, vertex4Y, vertex8X, vertex8Y,
        vertex0X, vertex0Y, vertex6X, vertex6Y);

    vertex7X = p[0];
    vertex7Y = p[1];

    p = lineIntersection(vertex0X, vertex0Y, vertex6X, vertex6Y,
        vertex2X, vertex2Y, vertex8X, vertex8Y);

    vertex9X = p[0];
    vertex9Y = p[1];

  }

  void computeFromCorners() {

    float[] p;

    // Uses the same fractions as computeFromBounds, but on corners 0, 2, 5 and 7. These follow the
    // rectangle's transform, so the star stays in step while it is edited.
    vertex0X = (transformedCorners[0][0] + transformedCorners[5][0]) / 2;
    vertex0Y = (transformedCorners[0][1] + transformedCorners[5][1]) / 2;

    p = LineMath.lerpPoint(transformedCorners[0][0], transformedCorners[0][1],
        transformedCorners[2][0], transformedCorners[2][1], .4F);

    vertex2X = p[0];
    vertex2Y = p[1];

    p = LineMath.lerpPoint(transformedCorners[2][0], transformedCorners[2][1],
        transformedCorners[7][0], transformedCorners[7][1], .175F);

    vertex4X = p[0];
    vertex4Y = p[1];

    p = LineMath.lerpPoint(transformedCorners[2][0], transformedCorners[2][1],
        transformedCorners[7][0], transformedCorners[7][1], .825F);

    vertex6X = p[0];
    vertex6Y = p[1];

    p = LineMath.lerpPoint(transformedCorners[5][0], transformedCorners[5][1],
        transformedCorners[7][0], transformedCorners[7][1], .4F);

    vertex8X = p[0];
    vertex8Y = p[1];

    // the five inner vertices are intersections of the star's lines.

    p = lineIntersection(vertex0X, vertex0Y, vertex4X, vertex4Y,
        vertex2X, vertex2Y, vertex8X, vertex8Y);

    vertex1X = p[0];
    vertex1Y = p[1];

    p = lineIntersection(vertex0X, vertex0Y, vertex4X, vertex4Y,
        vertex2X, vertex2Y, vertex6X, vertex6Y);

    vertex3X = p[0];
    vertex3Y = p[1];

    p = lineIntersection(vertex4X, vertex4Y, vertex8X, vertex8Y,
        vertex2X, vertex2Y, vertex6X, vertex6Y);

    vertex5X = p[0];
    vertex5Y = p[1];

    p = lineIntersection(vertex4X, vertex4Y, vertex8X, vertex8Y,
        vertex0X, vertex0Y, vertex6X, vertex6Y);

    vertex7X = p[0];
    vertex7Y = p[1];

    p = lineIntersection(vertex0X, vertex0Y, vertex6X, vertex6Y,
        vertex2X, vertex2Y, vertex8X, vertex8Y);

    vertex9X = p[0];
    vertex9Y = p[1];

  }

  /**
   * Turns each segment into a slope and a y-intercept and passes both lines to
   * LineMath.intersectLines. For a vertical segment the slope is infinite, so its x coordinate is
   * passed in the intercept slot.
   */
  float[] lineIntersection(float x1, float y1, float x2, float y2,
                           float x3, float y3, float x4, float y4) {

    float slope1 = LineMath.slope(x1, y1, x2, y2);
    float slope2 = LineMath.slope(x3, y3, x4, y4);

    float yInt1 = !Float.isInfinite(slope1) ? y1 - slope1 * x1 : x1;
    float yInt2 = !Float.isInfinite(slope2) ? y3 - slope2 * x3 : x3;

    return (LineMath.intersectLines(slope1, yInt1, slope2, yInt2));

  }


  @Override
  void onRelease() {

    // The final path is built from the unrotated bounds, and no rotation matrix is applied.
    computeFromBounds();
    path.reset();
    path.moveTo(vertex0X, vertex0Y);
    path.lineTo(vertex1X, vertex1Y);
    path.lineTo(vertex2X, vertex2Y);
    path.lineTo(vertex3X, vertex3Y);
    path.lineTo(vertex4X, vertex4Y);
    path.lineTo(vertex5X, vertex5Y);
    path.lineTo(vertex6X, vertex6Y);
    path.lineTo(vertex7X, vertex7Y);
    path.lineTo(vertex8X, vertex8Y);
    path.lineTo(vertex9X, vertex9Y);
    path.lineTo(vertex0X, vertex0Y);
    // Stores the star's bounds in the shared bounds rectangle, which the next check reads.
    path.computeBounds(bounds, true);

    // When these bounds contain the point (-0.5, -0.5), the path is cleared and nothing remains to
    // draw.
    if (bounds.contains(-.5F, -.5F)) {
      path.reset();
    }
  }

}
