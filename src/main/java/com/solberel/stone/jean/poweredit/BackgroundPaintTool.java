package com.solberel.stone.jean.poweredit;

class BackgroundPaintTool extends EraseTool {

  BackgroundPaintTool(HostActivity activity,
                      PaneView paneView) {

    super(activity, paneView);

    // this code is to repaint the canvas with the current background
    // color, works like erase but with background color.

    strokePaint.setColor(paneView.getPaneBackgroundColor());
    // Drops any transfer mode taken over from the erase tool, so strokes paint the background
    // colour. That colour is read once here; later background changes are not picked up.
    strokePaint.setXfermode(null);

  }

}
