/*
 * Turns a shape drawn by a delegate tool into a selection that can be moved, scaled from four
 * corner handles, rotated and mirrored. In handleDrawEvent, pointer events let freeCurveHandler
 * draw, and its path is copied into path; on release the bounds are checked against the pane and
 * the handles placed. Transforms apply a Matrix to path (the shape) and usually to tempPath (the
 * outline box). When selectionBitmap exists they also update boundsPath and the bitmap or its
 * position, and most then copy the paths into savedPath and savedOutlinePath, which
 * restoreSnapshot reloads along with snapshotBitmap.
 */
package com.solberel.stone.jean.poweredit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

class ShapeTransformTool extends TransformSelectionTool {
   /**
    * Starts as the rectangle of the selection box and is transformed alongside a present
    * selectionBitmap; after rotate, scale and restore, its bounds give the centre at which the
    * bitmap is drawn.
    */
   Path boundsPath = new Path();
   /**
    * Tool that draws the shape during the gesture; its class chooses shapeType, and a
    * FreeCurveTool handler gets unclamped points, no minimum size and a closed path.
    */
   BaseTool freeCurveHandler;
   /**
    * Copies of path and tempPath taken when the selection is created and after transforms that
    * carry a bitmap; restoreSnapshot reloads them.
    */
   Path savedOutlinePath;
   Path savedPath = new Path();

   /**
    * The shape handler comes from the view here and can later be swapped with setFreeCurveHandler.
    */
   ShapeTransformTool(HostActivity activity, PaneView view) {
      super(activity, view);
      this.savedOutlinePath = new Path();
      this.freeCurveHandler = view.getFreeCurveHandler();
   }

   /**
    * Empty override: no corner adjustment runs for this tool.
    */
   @Override
   void adjustCorners() {
   }

   /**
    * Does nothing for an empty path. Otherwise, after the inherited setup, it sets shapeType from
    * the handler's class, takes the box from the path's bounds, snapshots path and tempPath,
    * places the handles and resets boundsPath to that box.
    */
   @Override
   void createSelection(boolean showOverlay) {
      if(!this.path.isEmpty()) {
         super.createSelection(showOverlay);
         // If the handler matches none of these classes, shapeType keeps its previous value.
         if(this.freeCurveHandler instanceof FreeCurveTool) {
            shapeType = TransformSelectionTool.ShapeType.LASSO;
         } else if(this.freeCurveHandler instanceof EllipseTool) {
            shapeType = TransformSelectionTool.ShapeType.OVAL;
         } else if(this.freeCurveHandler instanceof StarShapeTool) {
            shapeType = TransformSelectionTool.ShapeType.STAR;
         } else if(this.freeCurveHandler instanceof DropletShape) {
            shapeType = TransformSelectionTool.ShapeType.HEART;
         } else if(this.freeCurveHandler instanceof PieShapeTool) {
            shapeType = TransformSelectionTool.ShapeType.PIE;
         }

         // The box is the path's exact bounds, e.g. a path spanning x 20 to 120 gives left 20 and
         // right 120.
         this.path.computeBounds(this.bounds2, true);
         this.left = this.bounds2.left;
         this.right = this.bounds2.right;
         this.top = this.bounds2.top;
         this.bottom = this.bounds2.bottom;
         // Copies rather than shared objects, so later in-place transforms of path and tempPath
         // leave the snapshot unchanged.
         this.savedPath = new Path(this.path);
         this.savedOutlinePath = new Path(this.tempPath);
         this.updateHandles();
         this.boundsPath.reset();
         this.boundsPath.addRect(this.left, this.top, this.right, this.bottom, Path.Direction.CW);
      }

   }

   /**
    * Draws only the four corner handles 0, 2, 5 and 7 (north-west, south-west, north-east and
    * south-east, as selectPoint maps them) as circles of radius handleSize around each point.
    */
   @Override
   void drawHandles(Canvas canvas) {
      this.paint.setColor(Color.rgb(90, 90, 90));
      canvas.drawArc(new RectF(this.handlePoints[0][0] - this.handleSize, this.handlePoints[0][1] - this.handleSize, this.handlePoints[0][0] + this.handleSize, this.handlePoints[0][1] + this.handleSize), 0.0F, 360.0F, false, this.paint);
      canvas.drawArc(new RectF(this.handlePoints[2][0] - this.handleSize, this.handlePoints[2][1] - this.handleSize, this.handlePoints[2][0] + this.handleSize, this.handlePoints[2][1] + this.handleSize), 0.0F, 360.0F, false, this.paint);
      canvas.drawArc(new RectF(this.handlePoints[5][0] - this.handleSize, this.handlePoints[5][1] - this.handleSize, this.handlePoints[5][0] + this.handleSize, this.handlePoints[5][1] + this.handleSize), 0.0F, 360.0F, false, this.paint);
      canvas.drawArc(new RectF(this.handlePoints[7][0] - this.handleSize, this.handlePoints[7][1] - this.handleSize, this.handlePoints[7][0] + this.handleSize, this.handlePoints[7][1] + this.handleSize), 0.0F, 360.0F, false, this.paint);
      // Second pass in white with the radius reduced by scale, drawn over the grey one at the same
      // centres.
      this.paint.setColor(Color.rgb(255, 255, 255));
      canvas.drawArc(new RectF(this.handlePoints[0][0] - this.handleSize + this.scale, this.handlePoints[0][1] - this.handleSize + this.scale, this.handlePoints[0][0] + this.handleSize - this.scale, this.handlePoints[0][1] + this.handleSize - this.scale), 0.0F, 360.0F, false, this.paint);
      canvas.drawArc(new RectF(this.handlePoints[2][0] - this.handleSize + this.scale, this.handlePoints[2][1] - this.handleSize + this.scale, this.handlePoints[2][0] + this.handleSize - this.scale, this.handlePoints[2][1] + this.handleSize - this.scale), 0.0F, 360.0F, false, this.paint);
      canvas.drawArc(new RectF(this.handlePoints[5][0] - this.handleSize + this.scale, this.handlePoints[5][1] - this.handleSize + this.scale, this.handlePoints[5][0] + this.handleSize - this.scale, this.handlePoints[5][1] + this.handleSize - this.scale), 0.0F, 360.0F, false, this.paint);
      canvas.drawArc(new RectF(this.handlePoints[7][0] - this.handleSize + this.scale, this.handlePoints[7][1] - this.handleSize + this.scale, this.handlePoints[7][0] + this.handleSize - this.scale, this.handlePoints[7][1] + this.handleSize - this.scale), 0.0F, 360.0F, false, this.paint);
   }

   /**
    * Centre of the box as the midpoint of the north-west and south-east handles, e.g. (10, 20) and
    * (110, 80) give (60, 50).
    */
   @Override
   float[] getPoints() {
      return new float[]{(this.handlePoints[0][0] + this.handlePoints[7][0]) / 2.0F, (this.handlePoints[0][1] + this.handlePoints[7][1]) / 2.0F};
   }

   /**
    * Same class-to-shapeType mapping as createSelection, without touching any geometry.
    */
   void refreshSelection() {
      if(this.freeCurveHandler instanceof FreeCurveTool) {
         shapeType = TransformSelectionTool.ShapeType.LASSO;
      } else if(this.freeCurveHandler instanceof EllipseTool) {
         shapeType = TransformSelectionTool.ShapeType.OVAL;
      } else if(this.freeCurveHandler instanceof StarShapeTool) {
         shapeType = TransformSelectionTool.ShapeType.STAR;
      } else if(this.freeCurveHandler instanceof DropletShape) {
         shapeType = TransformSelectionTool.ShapeType.HEART;
      } else if(this.freeCurveHandler instanceof PieShapeTool) {
         shapeType = TransformSelectionTool.ShapeType.PIE;
      }
   }

   BaseTool getFreeCurveHandler() {
      return this.freeCurveHandler;
   }

   /**
    * Builds the shape while the pointer is down, then on release turns it into a visible selection
    * if it has non-zero width and height and fits in the pane.
    */
   @Override
   void handleDrawEvent(Canvas canvas, DrawAction action, float x, float y, Paint paint) {
      // In right-hand mode, for any handler but FreeCurveTool and only in normal append mode, a
      // plain pointer release does not finish the shape. DRAW_REGION_BY_NUMBER finishes it
      // instead: it asks the handler to finish, copies its path, enables the tool and then
      // continues as POINTER_UP.
      if(this.activity.isRightHandMode() && !(this.freeCurveHandler instanceof FreeCurveTool) && this.pane.getAppendHandler().getAppendMode() == AppendPathHandler.AppendMode.APPEND_NORMAL) {
         if(action == DrawAction.DRAW_REGION_BY_NUMBER) {
            this.freeCurveHandler.onRelease();
            this.path = new Path(this.freeCurveHandler.getPath());
            this.enabled = true;
            action = DrawAction.POINTER_UP;
         } else if(action == DrawAction.POINTER_UP) {
            // Shows a dialog and leaves the shape unfinished.
            this.activity.showDialog(16);
            return;
         }
      }

      switch(action) {
      // The handler draws first, so its path is current before it is copied.
      case POINTER_DOWN:
         this.freeCurveHandler.drawOverlay(canvas, paint, x, y, false);
         this.path = new Path(this.freeCurveHandler.getPath());
         this.drawOverlay(canvas, paint, x, y, false);
         return;
      case POINTER_MOVE:
         // Non-freehand points are clamped through clampX and clampY before use; freehand points
         // pass as they are.
         if(!(this.freeCurveHandler instanceof FreeCurveTool)) {
            x = this.clampX(x);
            y = this.clampY(y);
         }

         // The pointer becomes the moving corner, so hasValidSize measures from left and top as
         // they stand to this point.
         this.right = x;
         this.bottom = y;
         if(this.hasValidSize()) {
            this.enabled = true;
            this.freeCurveHandler.drawHandles(canvas, paint, x, y, false);
            // path gets a fresh copy on each move instead of sharing the handler's object.
            this.path = new Path(this.freeCurveHandler.getPath());
            canvas.drawPath(this.path, this.strokePaint);
            return;
         }
      // A move that fails hasValidSize falls through to here and draws nothing.
      default:
         return;
      case POINTER_UP:
         // The handler's path is cleared only after path holds its own copy.
         this.freeCurveHandler.clearPath();
         // The box is re-derived from path's bounds, replacing the pointer-based right and bottom
         // set during moves.
         this.path.computeBounds(this.bounds2, true);
         this.left = this.bounds2.left;
         this.top = this.bounds2.top;
         this.right = this.bounds2.right;
         this.bottom = this.bounds2.bottom;
         if(this.enabled) {
            // Both sides must be non-zero here, which is stricter than hasValidSize, since that
            // accepts one. A path with a zero side leaves enabled true and reaches the empty check
            // below.
            if(Math.abs(this.left - this.right) > 0.0F && Math.abs(this.bottom - this.top) > 0.0F) {
               this.enabled = false;
               this.visible = true;
               this.setNormalizedBounds(this.left, this.top, this.right, this.bottom);
               // The whole normalized selection must lie within the pane, 0 to width and 0 to
               // height. Otherwise it is hidden and the toast is shown.
               if(!(this.minX < 0.0F) && !(this.minY < 0.0F) && !(this.maxX > this.pane.getWidth()) && !(this.maxY > this.pane.getHeight())) {
                  // Only freehand paths are closed, joining the last point back to the first.
                  if(this.freeCurveHandler instanceof FreeCurveTool) {
                     this.path.close();
                  }

                  canvas.drawPath(this.path, this.strokePaint);
                  this.pane.refreshImageState();
                  this.updateHandles();
                  // tempPath becomes the outline rectangle that later transforms move and scale
                  // and read bounds from.
                  this.tempPath.reset();
                  this.tempPath.addRect(this.left, this.top, this.right, this.bottom, Path.Direction.CW);
                  this.drawHandles(canvas);
                  // handleOffset and angleDegrees record where the north-east handle sits relative
                  // to the centre: its distance plus 50 times scale, and its angle.
                  // positionOverlayForLayer then runs.
                  this.handleOffset = Geometry.distance(this.handlePoints[5][0], this.handlePoints[5][1], this.getPoints()[0], this.getPoints()[1]);
                  this.handleOffset += this.scale * 50.0F;
                  this.angleDegrees = Geometry.angleDegrees(this.handlePoints[5][0], this.handlePoints[5][1], this.getPoints()[0], this.getPoints()[1]);
                  this.activity.positionOverlayForLayer(this, true);
                  return;
               }

               ToastUtil.showToastResource(this.pane.getContext(), false, R.string.toast_selection_outside);
               this.visible = false;
               return;
            }

            // Reached with zero width or height; only an empty path shows the toast, otherwise
            // nothing happens.
            if(this.path.isEmpty()) {
               ToastUtil.showToastResource(this.pane.getContext(), false, R.string.toast_selection_outside);
               return;
            }
         }
      }

   }

   /**
    * Freehand always passes; other shapes need at least 1 in either direction. E.g. left 10, right
    * 10.5, top 5, bottom 20 passes on height alone.
    */
   boolean hasValidSize() {
      return this.freeCurveHandler instanceof FreeCurveTool || Math.abs(this.right - this.left) >= 1.0F || Math.abs(this.bottom - this.top) >= 1.0F;
   }

   /**
    * Moves shape and outline by (startX, startY), re-derives the box from tempPath and places the
    * handles. With a bitmap it also moves boundsPath and recentres the bitmap on the box.
    */
   @Override
   void moveRect(Canvas canvas, Paint paint) {
      this.matrix.reset();
      this.matrix.postTranslate(this.startX, this.startY);
      this.path.transform(this.matrix);
      this.tempPath.transform(this.matrix);
      // Bounds come from tempPath, the outline, not from the shape.
      this.tempPath.computeBounds(this.bounds2, true);
      this.left = this.bounds2.left;
      this.right = this.bounds2.right;
      this.top = this.bounds2.top;
      this.bottom = this.bounds2.bottom;
      this.updateHandles();
      if(selectionBitmap != null) {
         this.boundsPath.transform(this.matrix);
         // The bitmap is centred on the box: left 100, right 300 and bitmap width 180 give minX
         // 200 − 90 = 110.
         this.minX = (this.left + this.right) / 2.0F - selectionBitmap.getWidth() / 2.0F;
         this.minY = (this.top + this.bottom) / 2.0F - selectionBitmap.getHeight() / 2.0F;
         this.savedPath = new Path(this.path);
         this.savedOutlinePath = new Path(this.tempPath);
      }

      this.drawShapeAndHandles(canvas, paint);
      this.activity.positionOverlayForLayer(this, false);
   }

   void setFreeCurveHandler(BaseTool handler) {
      this.freeCurveHandler = handler;
   }

   @Override
   void setPosition(int x, int y) {
      this.freeCurveHandler.setPosition(x, y);
   }

   @Override
   void translateCorners() {
   }

   @Override
   void updateRotationCenter() {
      this.handleOffset = Geometry.distance(this.handlePoints[5][0], this.handlePoints[5][1], (this.handlePoints[0][0] + this.handlePoints[7][0]) / 2.0F, (this.handlePoints[0][1] + this.handlePoints[7][1]) / 2.0F);
      this.handleOffset += this.scale * 50.0F;
      this.angleDegrees = Geometry.angleDegrees(this.handlePoints[5][0], this.handlePoints[5][1], (this.handlePoints[0][0] + this.handlePoints[7][0]) / 2.0F, (this.handlePoints[0][1] + this.handlePoints[7][1]) / 2.0F);
      this.activity.positionOverlayForLayer(this, false);
   }

   /**
    * Mirrors the shape about the box centre; only path is mirrored, while tempPath and the box
    * stay as they are.
    */
   @Override
   void drawMirrored(Canvas canvas, boolean horizontal, Paint paint) {
      Matrix matrix = new Matrix();
      matrix.reset();
      float centerX = (this.left + this.right) / 2.0F;
      float centerY = (this.top + this.bottom) / 2.0F;
      if(horizontal) {
         matrix.preScale(-1.0F, 1.0F, centerX, centerY);
      } else {
         matrix.preScale(1.0F, -1.0F, centerX, centerY);
      }

      this.path.transform(matrix);
      if(selectionBitmap != null) {
         this.boundsPath.transform(matrix);
         if(horizontal) {
            // The flip is appended to transformMatrix without a pivot, so later regeneration from
            // sourceBitmap keeps it.
            this.transformMatrix.postScale(-1.0F, 1.0F);
         } else {
            this.transformMatrix.postScale(1.0F, -1.0F);
         }

         // Flips the current bitmap instead of regenerating it from sourceBitmap; createBitmap
         // sizes the result to the mapped bounds, so the pivot in matrix only shifts the pixels
         // and does not change them.
         selectionBitmap = Bitmap.createBitmap(selectionBitmap, 0, 0, selectionBitmap.getWidth(), selectionBitmap.getHeight(), matrix, true);
         snapshotBitmap = selectionBitmap;
         this.savedPath = new Path(this.path);
         this.savedOutlinePath = new Path(this.tempPath);
      }

      this.drawShapeAndHandles(canvas, paint);
   }

   /**
    * Rotates the selection by radians about the box centre and rebuilds the box as the
    * axis-aligned bounds of the result.
    */
   @Override
   void drawRotated(Canvas canvas, double radians, Paint paint, DrawAction action) {
      // Any value above 2π skips rotation and only redraws and recomputes the handle offset and
      // angle.
      if(radians > Math.PI * 2) {
         this.drawShapeAndHandles(canvas, paint);
         this.updateRotationCenter();
      } else {
         Matrix matrix = new Matrix();
         matrix.reset();
         // E.g. π/2 radians gives 90 degrees.
         float degrees = (float)(radians / Math.PI * 180.0D);
         matrix.setRotate(degrees, (this.handlePoints[0][0] + this.handlePoints[7][0]) / 2.0F, (this.handlePoints[0][1] + this.handlePoints[7][1]) / 2.0F);
         this.path.transform(matrix);
         if(selectionBitmap != null) {
            this.boundsPath.transform(matrix);
            this.boundsPath.computeBounds(this.bounds2, true);
            this.transformMatrix.postRotate(degrees);
            // The bitmap is rebuilt from sourceBitmap through the accumulated transformMatrix, so
            // each step resamples the source and not the previous result. It is then cropped to
            // boundsPath's bounds.
            selectionBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), this.transformMatrix, true);
            selectionBitmap = cropToRect(selectionBitmap, this.bounds2);
            this.left = this.bounds2.left;
            this.right = this.bounds2.right;
            this.top = this.bounds2.top;
            this.bottom = this.bounds2.bottom;
            // tempPath is replaced by the axis-aligned box of the rotated bounds, so the outline
            // box itself does not tilt with the shape.
            this.tempPath.reset();
            this.tempPath.addRect(this.bounds2, Path.Direction.CW);
            snapshotBitmap = selectionBitmap;
            this.savedPath = new Path(this.path);
            this.savedOutlinePath = new Path(this.tempPath);
            this.updateHandles();
            this.minX = (this.bounds2.left + this.bounds2.right) / 2.0F - selectionBitmap.getWidth() / 2.0F;
            this.minY = (this.bounds2.top + this.bounds2.bottom) / 2.0F - selectionBitmap.getHeight() / 2.0F;
         } else {
            this.path.computeBounds(this.bounds2, true);
            this.left = this.bounds2.left;
            this.right = this.bounds2.right;
            this.top = this.bounds2.top;
            this.bottom = this.bounds2.bottom;
            this.tempPath.reset();
            this.tempPath.addRect(this.bounds2, Path.Direction.CW);
            this.updateHandles();
         }

         this.drawShapeAndHandles(canvas, paint);
         if(action == DrawAction.ROTATE_ANY_ANGLE) {
            // Normalizes the step into [0, 360): −π/2 gives (360 − 90) % 360 = 270. The
            // accumulated angleDegrees itself is not wrapped.
            double delta = (360.0D + radians * 180.0D / Math.PI) % 360.0D;
            this.angleDegrees = (float)(this.angleDegrees + delta);
         } else {
            this.activeIndex = 5;
            this.extremeEdge = RotatableRectTool.ExtremeEdge.MAX_X;
            this.handleOffset = Geometry.distance(this.handlePoints[5][0], this.handlePoints[5][1], this.getPoints()[0], this.getPoints()[1]);
            this.handleOffset += this.scale * 50.0F;
            this.angleDegrees = Geometry.angleDegrees(this.handlePoints[5][0], this.handlePoints[5][1], this.getPoints()[0], this.getPoints()[1]);
         }

         this.activity.positionOverlayForLayer(this, false);
      }
   }

   /**
    * Draws the bitmap with its top-left at minX/minY, then the shape with a moving dash, then the
    * outline box with borderPaint.
    */
   @Override
   void drawShape(Canvas canvas, float x1, float y1, float x2, float y2, Paint paint) {
      if(selectionBitmap != null) {
         canvas.drawBitmap(selectionBitmap, this.minX, this.minY, null);
      }

      // Advance the dash phase so the outline appears to move
      this.dashPhase += 0.3F;
      // Dashes are 7 on and 5 off; the phase grows by 0.3 per draw until restoreSnapshot resets
      // it.
      this.dashEffect = new DashPathEffect(new float[]{7.0F, 5.0F}, this.dashPhase);
      this.strokePaint.setPathEffect(this.dashEffect);
      canvas.drawPath(this.path, this.strokePaint);
      canvas.drawPath(this.tempPath, this.borderPaint);
   }

   /**
    * Each drag moves the dragged corner by the pointer's change since lastX/lastY and moves its
    * two neighbours along the shared side; here SW takes the x change and NE the y change. The
    * change is kept in startX/startY, which scaleSelection and moveRect read, e.g. lastX 100 and x
    * 110 give startX 10. lastX/lastY are not updated here.
    */
   @Override
   void dragNorthWest(float x, float y) {
      this.handlePoints[0][0] += x - this.lastX;
      this.handlePoints[0][1] += y - this.lastY;
      this.handlePoints[2][0] += x - this.lastX;
      this.handlePoints[5][1] += y - this.lastY;
      this.activeHandle = 0;
      this.startX = x - this.lastX;
      this.startY = y - this.lastY;
   }

   /**
    * South-east: NE takes the x change and SW the y change.
    */
   @Override
   void dragSouthEast(float x, float y) {
      this.handlePoints[7][0] += x - this.lastX;
      this.handlePoints[7][1] += y - this.lastY;
      this.handlePoints[2][1] += y - this.lastY;
      this.handlePoints[5][0] += x - this.lastX;
      this.activeHandle = 7;
      this.startX = x - this.lastX;
      this.startY = y - this.lastY;
   }

   @Override
   void dragSouthWest(float x, float y) {
      this.handlePoints[2][0] += x - this.lastX;
      this.handlePoints[2][1] += y - this.lastY;
      this.handlePoints[0][0] += x - this.lastX;
      this.handlePoints[7][1] += y - this.lastY;
      this.activeHandle = 2;
      this.startX = x - this.lastX;
      this.startY = y - this.lastY;
   }

   @Override
   void dragNorthEast(float x, float y) {
      this.handlePoints[5][0] += x - this.lastX;
      this.handlePoints[5][1] += y - this.lastY;
      this.handlePoints[0][1] += y - this.lastY;
      this.handlePoints[7][0] += x - this.lastX;
      this.activeHandle = 5;
      this.startX = x - this.lastX;
      this.startY = y - this.lastY;
   }

   /**
    * Scales about the corner opposite the dragged one by the ratio of the new to the old diagonal
    * span; the old span is recovered from startX/startY.
    */
   @Override
   void scaleSelection(Canvas canvas, BaseTool.ControlPoint point, Paint paint) {
      float dx;
      float dy;
      // dx, dy is the span from the dragged corner to the opposite one after the drag; other
      // handle indices give zero.
      switch(this.activeHandle) {
      case 0:
         dx = this.handlePoints[7][0] - this.handlePoints[0][0];
         dy = this.handlePoints[7][1] - this.handlePoints[0][1];
         break;
      case 1:
      case 3:
      case 4:
      case 6:
      default:
         dx = 0.0F;
         dy = 0.0F;
         break;
      case 2:
         dx = this.handlePoints[5][0] - this.handlePoints[2][0];
         dy = this.handlePoints[5][1] - this.handlePoints[2][1];
         break;
      case 5:
         dx = this.handlePoints[2][0] - this.handlePoints[5][0];
         dy = this.handlePoints[2][1] - this.handlePoints[5][1];
         break;
      case 7:
         dx = this.handlePoints[0][0] - this.handlePoints[7][0];
         dy = this.handlePoints[0][1] - this.handlePoints[7][1];
      }

      // startX + dx is the span before the drag. With an old width of 200, dragging NW right by 20
      // gives dx 180 and scaleX 180 / 200 = 0.9. For SE the spans are negative, so dragging it
      // outward by 20 gives −220 / −200 = 1.1.
      float scaleX = dx / (this.startX + dx);
      float scaleY = dy / (this.startY + dy);
      // The anchor is the opposite corner, or 0 for any other handle.
      int anchor;
      if(this.activeHandle == 0) {
         anchor = 7;
      } else if(this.activeHandle == 2) {
         anchor = 5;
      } else if(this.activeHandle == 5) {
         anchor = 2;
      } else {
         anchor = 0;
      }

      this.tempPath.computeBounds(this.bounds2, true);
      // Right and bottom are exclusive, so the sizes are the plain differences; their ratio scales
      // the bitmap.
      float oldWidth = this.bounds2.right - this.bounds2.left;
      float oldHeight = this.bounds2.bottom - this.bounds2.top;
      Matrix matrix = new Matrix();
      matrix.reset();
      // postScale with the anchor as pivot keeps that corner fixed while path and tempPath scale.
      matrix.postScale(scaleX, scaleY, this.handlePoints[anchor][0], this.handlePoints[anchor][1]);
      this.path.transform(matrix);
      this.tempPath.transform(matrix);
      this.tempPath.computeBounds(this.bounds2, true);
      float newWidth = this.bounds2.right - this.bounds2.left;
      float newHeight = this.bounds2.bottom - this.bounds2.top;
      if(selectionBitmap != null) {
         this.boundsPath.transform(matrix);
         // Mirror the bitmap when the dragged corner has crossed its opposite corner
         this.flipMatrix.reset();
         // For NW, crossing means its x passes SE's x or its y passes SE's y. Crossing both flips
         // both axes, and no crossing leaves flipMatrix as identity.
         if(this.activeHandle == 0) {
            if(this.handlePoints[0][0] > this.handlePoints[7][0] && this.handlePoints[0][1] > this.handlePoints[7][1]) {
               this.flipMatrix.setScale(-1.0F, -1.0F);
            } else if(this.handlePoints[0][0] > this.handlePoints[7][0]) {
               this.flipMatrix.setScale(-1.0F, 1.0F);
            } else if(this.handlePoints[0][1] > this.handlePoints[7][1]) {
               this.flipMatrix.setScale(1.0F, -1.0F);
            }
         } else if(this.activeHandle == 2) {
            if(this.handlePoints[2][0] > this.handlePoints[5][0] && this.handlePoints[2][1] < this.handlePoints[5][1]) {
               this.flipMatrix.setScale(-1.0F, -1.0F);
            } else if(this.handlePoints[2][0] > this.handlePoints[5][0]) {
               this.flipMatrix.setScale(-1.0F, 1.0F);
            } else if(this.handlePoints[2][1] < this.handlePoints[5][1]) {
               this.flipMatrix.setScale(1.0F, -1.0F);
            }
         } else if(this.activeHandle == 5) {
            if(this.handlePoints[5][0] < this.handlePoints[2][0] && this.handlePoints[5][1] > this.handlePoints[2][1]) {
               this.flipMatrix.setScale(-1.0F, -1.0F);
            } else if(this.handlePoints[5][0] < this.handlePoints[2][0]) {
               this.flipMatrix.setScale(-1.0F, 1.0F);
            } else if(this.handlePoints[5][1] > this.handlePoints[2][1]) {
               this.flipMatrix.setScale(1.0F, -1.0F);
            }
         } else if(this.activeHandle == 7) {
            if(this.handlePoints[7][0] < this.handlePoints[0][0] && this.handlePoints[7][1] < this.handlePoints[0][1]) {
               this.flipMatrix.setScale(-1.0F, -1.0F);
            } else if(this.handlePoints[7][0] < this.handlePoints[0][0]) {
               this.flipMatrix.setScale(-1.0F, 1.0F);
            } else if(this.handlePoints[7][1] < this.handlePoints[0][1]) {
               this.flipMatrix.setScale(1.0F, -1.0F);
            }
         }

         // The bitmap is rebuilt from sourceBitmap through transformMatrix as it stood before this
         // step. It is then scaled by the outline's size ratio, which is also appended to
         // transformMatrix; e.g. a width going from 200 to 180 gives 0.9.
         selectionBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), this.transformMatrix, true);
         this.scaleMatrix.reset();
         this.scaleMatrix.setScale(newWidth / oldWidth, newHeight / oldHeight);
         this.transformMatrix.postConcat(this.scaleMatrix);
         selectionBitmap = Bitmap.createBitmap(selectionBitmap, 0, 0, selectionBitmap.getWidth(), selectionBitmap.getHeight(), this.scaleMatrix, true);
         // The flip is applied to the bitmap but not added to transformMatrix; finishTransform
         // appends the last flipMatrix.
         selectionBitmap = Bitmap.createBitmap(selectionBitmap, 0, 0, selectionBitmap.getWidth(), selectionBitmap.getHeight(), this.flipMatrix, true);
         snapshotBitmap = selectionBitmap;
         this.dirty = true;
         // boundsPath's bounds recentre the bitmap and stay in bounds2 for the offset below.
         this.boundsPath.computeBounds(this.bounds2, true);
         this.minX = (this.bounds2.left + this.bounds2.right) / 2.0F - selectionBitmap.getWidth() / 2.0F;
         this.minY = (this.bounds2.top + this.bounds2.bottom) / 2.0F - selectionBitmap.getHeight() / 2.0F;
         this.savedPath = new Path(this.path);
         this.savedOutlinePath = new Path(this.tempPath);
      }

      this.drawShapeAndHandles(canvas, paint);
      // bounds2 holds boundsPath's bounds when a bitmap exists and tempPath's otherwise; its
      // top-right corner takes the place of handle 5 as the reference here.
      this.handleOffset = Geometry.distance(this.bounds2.right, this.bounds2.top, this.getPoints()[0], this.getPoints()[1]);
      this.handleOffset += this.scale * 50.0F;
      this.angleDegrees = Geometry.angleDegrees(this.bounds2.right, this.bounds2.top, this.getPoints()[0], this.getPoints()[1]);
      this.activity.positionOverlayForLayer(this, false);
   }

   /**
    * Corners are tested in the order NW, SW, NE, SE, so the first hit wins when handles overlap;
    * no hit leaves NONE_POINT.
    */
   @Override
   void selectPoint(float x, float y) {
      this.activePoint = BaseTool.ControlPoint.NONE_POINT;
      if(this.hitTest(this.handlePoints[0][0], this.handlePoints[0][1], x, y)) {
         this.activePoint = BaseTool.ControlPoint.NORTHWEST_POINT;
      } else if(this.hitTest(this.handlePoints[2][0], this.handlePoints[2][1], x, y)) {
         this.activePoint = BaseTool.ControlPoint.SOUTHWEST_POINT;
      } else if(this.hitTest(this.handlePoints[5][0], this.handlePoints[5][1], x, y)) {
         this.activePoint = BaseTool.ControlPoint.NORTHEAST_POINT;
      } else if(this.hitTest(this.handlePoints[7][0], this.handlePoints[7][1], x, y)) {
         this.activePoint = BaseTool.ControlPoint.SOUTHEAST_POINT;
      }

   }

   /**
    * Returns a new path holding source mapped through matrix; source itself is not modified.
    */
   Path transformPath(Path source, Matrix matrix) {
      Path result = new Path();
      result.addPath(source, matrix);
      return result;
   }

   /**
    * Settles the box from tempPath, normalises it and places the handles. With a bitmap it also
    * commits the pending flip and recentres the bitmap.
    */
   @Override
   void finishTransform(Canvas canvas, BaseTool.ControlPoint point, Paint paint) {
      this.tempPath.computeBounds(this.bounds2, true);
      this.left = this.bounds2.left;
      this.top = this.bounds2.top;
      this.right = this.bounds2.right;
      this.bottom = this.bounds2.bottom;
      this.setNormalizedBounds(this.left, this.top, this.right, this.bottom);
      this.updateHandles();
      if(selectionBitmap != null) {
         // Commits the flip that scaleSelection only applied to the bitmap, so later regeneration
         // from sourceBitmap keeps it.
         this.transformMatrix.postConcat(this.flipMatrix);
         this.dirty = true;
         this.minX = (this.left + this.right) / 2.0F - selectionBitmap.getWidth() / 2.0F;
         this.minY = (this.top + this.bottom) / 2.0F - selectionBitmap.getHeight() / 2.0F;
      }

      this.drawShapeAndHandles(canvas, paint);
   }

   /**
    * Runs only with hasSnapshot set and a snapshot bitmap. It reloads the saved bitmap and paths,
    * shifts them to the origin, then resets the dash, the append mode and the handle reference.
    */
   @Override
   void restoreSnapshot() {
      if(hasSnapshot && snapshotBitmap != null) {
         selectionBitmap = snapshotBitmap;
         // sourceBitmap is rebuilt from the snapshot and transformMatrix is cleared, so later
         // transforms start from the snapshot as it is.
         sourceBitmap = Bitmap.createBitmap(selectionBitmap);
         this.transformMatrix.reset();
         this.path = this.savedPath;
         this.tempPath = this.savedOutlinePath;
         this.path.computeBounds(this.bounds2, true);
         // Move the restored paths so they start at the origin
         Matrix matrix = new Matrix();
         // E.g. path bounds with left 40 and top 60 translate everything by (−40, −60).
         matrix.setTranslate(-this.bounds2.left, -this.bounds2.top);
         this.path = this.transformPath(this.path, matrix);
         this.tempPath = this.transformPath(this.tempPath, matrix);
         this.savedPath = new Path(this.path);
         this.savedOutlinePath = new Path(this.tempPath);
         // boundsPath moves by the path's offset, not by its own bounds, which keeps the two
         // aligned.
         this.boundsPath = this.transformPath(this.boundsPath, matrix);
         this.boundsPath.computeBounds(this.bounds2, true);
         this.left = this.bounds2.left;
         this.right = this.bounds2.right;
         this.top = this.bounds2.top;
         this.bottom = this.bounds2.bottom;
         this.updateHandles();
         this.minX = (this.bounds2.left + this.bounds2.right) / 2.0F - selectionBitmap.getWidth() / 2.0F;
         this.minY = (this.bounds2.top + this.bounds2.bottom) / 2.0F - selectionBitmap.getHeight() / 2.0F;
         this.visible = true;
         this.dirty = true;
         this.pane.refreshImageState();
         this.pane.invalidate();
         // The dash restarts and append mode returns to normal.
         this.dashPhase = 0.0F;
         this.pane.getAppendHandler().setAppendMode(AppendPathHandler.AppendMode.APPEND_NORMAL);
         // Handle 5 on the MAX_X edge becomes the rotation reference again, as after a rotation by
         // an action other than ROTATE_ANY_ANGLE.
         this.activeIndex = 5;
         this.extremeEdge = RotatableRectTool.ExtremeEdge.MAX_X;
         this.handleOffset = Geometry.distance(this.handlePoints[5][0], this.handlePoints[5][1], this.getPoints()[0], this.getPoints()[1]);
         this.handleOffset += this.scale * 50.0F;
         this.angleDegrees = Geometry.angleDegrees(this.handlePoints[5][0], this.handlePoints[5][1], this.getPoints()[0], this.getPoints()[1]);
         this.activity.positionOverlayForLayer(this, true);
      }
   }
}
