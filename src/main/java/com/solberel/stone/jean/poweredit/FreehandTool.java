/*
 * Wraps a freehand path in a rotatable, transformable box and keeps the pane's current handler
 * pointed at the TransformSelectionTool given to startPath. startPath and applyPathMode copy a
 * path, take its bounds as the box edges and place the rotation handle and overlay; undo, commit
 * and confirm then hand control back to that handler. It also writes TransformSelectionTool's
 * static selectionBitmap and shapeType, shared across instances.
 */
package com.solberel.stone.jean.poweredit;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

class FreehandTool extends ShapeTransformTool {
   /**
    * Set only by startPath; until then updateHandler passes null to the pane.
    */
   TransformSelectionTool handler;

   FreehandTool(HostActivity activity, PaneView pane) {
      super(activity, pane);
   }

   @Override
   void commitEdit(Canvas canvas, Paint paint, boolean mergeUndo) {
      super.commitEdit(canvas, paint, mergeUndo);
      this.updateHandler();
   }

   @Override
   void undoEdit() {
      this.visible = false;
      this.rectAction = RotatableRectTool.RectAction.RECT_NONE;
      TransformSelectionTool.selectionBitmap = null;
      this.rotation = 0.0F;
      this.pane.postInvalidate();
      this.updateHandler();
   }

   @Override
   void createSelection(boolean showOverlay) {
      super.createSelection(showOverlay);
      // Set after the superclass call, so this value is the one left in place.
      TransformSelectionTool.shapeType = TransformSelectionTool.ShapeType.REVERSE;
   }

   @Override
   void confirmSelection() {
      super.confirmSelection();
      this.updateHandler();
   }

   @Override
   void eraseSelection() {
      super.eraseSelection();
      TransformSelectionTool.shapeType = TransformSelectionTool.ShapeType.REVERSE;
   }

   @Override
   void applyPathMode() {
      Path outline = this.getOutlinePath();
      // A fresh Path holding a copy of the outline, so later edits do not touch the Path returned
      // by getOutlinePath.
      this.path = new Path();
      this.path.addPath(outline);
      TransformSelectionTool.selectionBitmap = null;
      this.rectAction = RotatableRectTool.RectAction.RECT_NONE;
      this.rotation = 0.0F;
      // An empty outline hides the tool and the overlay and returns control to the handler instead
      // of computing bounds.
      if(this.path.isEmpty()) {
         this.visible = false;
         this.updateHandler();
         this.activity.hideOverlay();
      } else {
         this.path.computeBounds(this.bounds2, true);
         this.left = this.bounds2.left;
         this.top = this.bounds2.top;
         this.right = this.bounds2.right;
         this.bottom = this.bounds2.bottom;
         this.updateHandles();
         this.tempPath.reset();
         this.tempPath.addRect(this.left, this.top, this.right, this.bottom, Path.Direction.CW);
         // The handle sits 50 units times scale beyond the distance from handle point 5 to the
         // first point, so distance 80 at scale 2 gives 180.
         this.handleOffset = Geometry.distance(this.handlePoints[5][0], this.handlePoints[5][1], this.getPoints()[0], this.getPoints()[1]) + this.scale * 50.0F;
         this.angleDegrees = Geometry.angleDegrees(this.handlePoints[5][0], this.handlePoints[5][1], this.getPoints()[0], this.getPoints()[1]);
         this.activity.positionOverlayForLayer(this, true);
      }

   }

   void updateHandler() {
      this.pane.setCurrentHandler(this.handler);
   }

   TransformSelectionTool getHandler() {
      return this.handler;
   }

   void startPath(TransformSelectionTool handler, Path source) {
      this.visible = true;
      this.handler = handler;
      this.path = new Path();
      this.path.addPath(source);
      this.path.computeBounds(this.bounds2, true);
      this.left = this.bounds2.left;
      this.top = this.bounds2.top;
      this.right = this.bounds2.right;
      this.bottom = this.bounds2.bottom;
      // Rotation restarts at zero, so the new box is axis-aligned around the copied path.
      this.rotation = 0.0F;
      this.updateHandles();
      this.tempPath.reset();
      this.tempPath.addRect(this.left, this.top, this.right, this.bottom, Path.Direction.CW);
      this.handleOffset = Geometry.distance(this.handlePoints[5][0], this.handlePoints[5][1], this.getPoints()[0], this.getPoints()[1]) + this.scale * 50.0F;
      this.angleDegrees = Geometry.angleDegrees(this.handlePoints[5][0], this.handlePoints[5][1], this.getPoints()[0], this.getPoints()[1]);
      this.activity.positionOverlayForLayer(this, true);
      this.pane.invalidate();
   }
}
