package com.solberel.stone.jean.poweredit;

/**
 * Dismiss callback interface
 */
interface DismissListener {
    /**
     * Called when the watched dialog or view is dismissed; takes no arguments.
     */
    void onDismiss();
}
