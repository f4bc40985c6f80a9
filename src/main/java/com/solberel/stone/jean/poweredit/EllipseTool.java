/*
 * Builds an ellipse path inside a rotatable rectangle: rebuildPath fits an axis-aligned oval
 * between transformed corners 0 and 7 and rotates it about their midpoint, while onRelease fits
 * one to the stored edges with no rotation.
 */
package com.solberel.stone.jean.poweredit;

import android.graphics.Path;
import android.graphics.RectF;

class EllipseTool extends RotatableRectTool {
   EllipseTool(HostActivity activity, PaneView paneView) {
      super(activity, paneView);
   }

   @Override
   void rebuildPath() {
      this.updateTransformedCorners();
      float minX;
      float maxX;
      // Ordering the corner coordinates keeps the RectF width non-negative, so x values 120 and 30
      // give minX 30 and maxX 120.
      if(this.transformedCorners[0][0] < this.transformedCorners[7][0]) {
         minX = this.transformedCorners[0][0];
         maxX = this.transformedCorners[7][0];
      } else {
         minX = this.transformedCorners[7][0];
         maxX = this.transformedCorners[0][0];
      }

      float minY;
      float maxY;
      if(this.transformedCorners[0][1] < this.transformedCorners[7][1]) {
         minY = this.transformedCorners[0][1];
         maxY = this.transformedCorners[7][1];
      } else {
         minY = this.transformedCorners[7][1];
         maxY = this.transformedCorners[0][1];
      }

      this.path.reset();
      this.path.addOval(new RectF(minX, minY, maxX, maxY), Path.Direction.CW);
      this.matrix.reset();
      // rotation is kept in radians but postRotate takes degrees, so 0.5π turns into 90.
      this.matrix.postRotate((float)(this.rotation * 180.0F / Math.PI), (this.transformedCorners[0][0] + this.transformedCorners[7][0]) / 2.0F, (this.transformedCorners[0][1] + this.transformedCorners[7][1]) / 2.0F);
      this.path.transform(this.matrix);
   }

   @Override
   void onRelease() {
      float minX;
      float maxX;
      // Same ordering on the stored edges, so a box dragged up or left still yields a valid oval.
      if(this.left < this.right) {
         minX = this.left;
         maxX = this.right;
      } else {
         minX = this.right;
         maxX = this.left;
      }

      float minY;
      float maxY;
      if(this.top < this.bottom) {
         minY = this.top;
         maxY = this.bottom;
      } else {
         minY = this.bottom;
         maxY = this.top;
      }

      this.path.reset();
      this.path.addOval(new RectF(minX, minY, maxX, maxY), Path.Direction.CW);
   }
}
