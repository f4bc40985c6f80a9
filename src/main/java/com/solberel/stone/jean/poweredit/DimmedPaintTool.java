/*
 * A brush tool that sets its second paint to light gray at that paint's current alpha, and before
 * each stroke applies the inherited mask and color filters and removes any shader.
 */
package com.solberel.stone.jean.poweredit;

import android.graphics.Color;

class DimmedPaintTool extends BrushTool {
    DimmedPaintTool(HostActivity hostActivity, PaneView paneView) {
        super(hostActivity, paneView);
        paint2.setColor(Color.argb(paint2.getAlpha(), 192, 192, 192));
    }

    @Override
    void prepareStroke() {
        paint2.setMaskFilter(blurFilter);
        paint2.setShader(null);
        paint2.setColorFilter(colorFilter);
    }
}
