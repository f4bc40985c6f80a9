package com.solberel.stone.jean.poweredit;

/**
 * Scale mode selection callback interface
 */
interface ScaleModeListener {
    /**
     * Called when the user selects a scale mode.
     * @param modeIndex index of the selected mode.
     */
    void onScaleModeChanged(int modeIndex);
}
