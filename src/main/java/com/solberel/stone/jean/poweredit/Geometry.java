/*
 * Static planar helpers for angles, distances, point reflection and rotation on float coordinates.
 * All of them return new values except rotatePoint, which overwrites the array passed in.
 */
package com.solberel.stone.jean.poweredit;

class Geometry {

    static double toRadians(final float angle) {
        return angle * (Math.PI / 180);
    }

    /**
     * Returns the direction from the second point to the first in degrees, from 0 to 360. The
     * signs of the differences choose the offset added to atan. For example, (0,0) against (1,1)
     * gives both differences as -1, so the slope is 1, atan gives 45, and adding 180 gives 225.
     */
    static float angleDegrees(float x1, float y1, float x2, float y2) {

        final float difX = x1 - x2;
        final float difY = y1 - y2;
        float angleDeg = 0.f;

        if (difX == 0) {

            if (difY > 0) {
                angleDeg = 90.f;
            } else {
                angleDeg = 270.f;
            }
        } else {

            double slope = difY / difX;

            if (difY < 0 && difX < 0) {    // third quadrant
                angleDeg = (float) ((180 * (Math.atan(slope) + Math.PI)) / Math.PI);
            } else if (difY >= 0 && difX < 0) { // second quadrant
                angleDeg = (float) ((180 * (Math.atan(slope) + Math.PI)) / Math.PI);
            }

            if (difY >= 0 && difX > 0) {  // fourth quadrant
                angleDeg = (float) ((180 * Math.atan(slope)) / Math.PI);
            }

            if (difY < 0 && difX > 0) {     // first quadrant
                angleDeg = (float) ((180 * (2 * Math.PI + Math.atan(slope))) / Math.PI);
            }
        }

        return angleDeg;
    }

    static float distance(float x1, float y1, float x2, float y2) {

        final float dx = x1 - x2;
        final float dy = y1 - y2;

        return (float) Math.sqrt( dx*dx + dy*dy);
    }

    static float[] reflectX(float x1,float y1, float x2){
        // Mirrors x1 about x2: x1 = 3 and x2 = 5 give 7.
        return new float[] {x2 - (x1 - x2), y1};
    }

    static float[] reflectY(float x1,float y1, float y2){
        return new float[] {x1, y2 - (y1 - y2)};
    }

    /**
     * Rotates coords in place about (offsetX, offsetY) by multiplying the row vector (x, y, 1) by
     * an affine matrix. coords2 keeps the original x while the new y is computed. At PI/2 about
     * the origin, (1, 0) becomes (0, 1).
     */
    static void rotatePoint(double radians, float offsetX, float offsetY, float[] coords) {

        // coords to form, matrix multiplication, value back to point-array and to caller as ref

        double[]  coords2 = { coords[0], coords[1], 1};

        // Needs converting to 3D matrix first
        double mat3[][] = new double[3][3];
        mat3[0][0] = Math.cos(radians);
        mat3[0][1] = Math.sin(radians);
        mat3[0][2] = 0;
        mat3[1][0] =  -Math.sin(radians);
        mat3[1][1] =  Math.cos(radians);
        mat3[1][2] =  0;
        mat3[2][0] =  (1 - Math.cos(radians)) * offsetX + Math.sin(radians) * offsetY;
        mat3[2][1] =  (1 - Math.cos(radians)) * offsetY - Math.sin(radians) * offsetX;
        mat3[2][2] =  1;

        // Calculate
        for(int i=0; i < 2; i++) {
            coords[i] = 0;

            for(int j=0; j < 3; j++) {
                coords[i] += coords2[j] * mat3[j][i];
            }
        }
    }
}
