/*
 * Declares the two callbacks for a confirmed or a cancelled action.
 */
package com.solberel.stone.jean.poweredit;

interface ActionListener {
    void onConfirm();
    void onCancel();
}
