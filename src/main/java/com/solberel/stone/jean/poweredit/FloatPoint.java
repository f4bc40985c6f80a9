/*
 * Plain mutable holder for one point's float x and y coordinates.
 */
package com.solberel.stone.jean.poweredit;

class FloatPoint {
   float x;
   float y;

   FloatPoint(float x, float y) {
      this.x = x;
      this.y = y;
   }
}
