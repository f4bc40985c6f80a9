/*
 * Brush that paints with a texture image instead of a flat colour. The texture is decoded once.
 * prepareStroke rescales it to the current stroke width and installs it as the paint's shader.
 */
package com.solberel.stone.jean.poweredit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Shader;

class TexturePaintTool extends BrushTool{

    BitmapShader patternShader;


    TexturePaintTool(HostActivity activity, PaneView pane) {
        super(activity, pane);
        secondBitmap = BitmapFactory.decodeResource(pane.getResources(), R.drawable.sample_texture1);
        bitmap = secondBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    @Override
    void prepareStroke() {
        // The scale is width divided by 10, plus one pixel so the size never reaches 0. For
        // example, a 64-pixel texture at width 5 becomes 33 pixels.
        bitmap = Bitmap.createScaledBitmap(secondBitmap,
                (int) (secondBitmap.getWidth() * (getStrokeWidth() / 10F)) + 1,
                (int) (secondBitmap.getHeight() * (getStrokeWidth() / 10F)) + 1,
                true);
        paint2.setMaskFilter(null);
        // The texture repeats horizontally and mirrors vertically.
        patternShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.MIRROR);
        paint2.setShader(patternShader);
        paint2.setColorFilter(colorFilter);
    }
}
