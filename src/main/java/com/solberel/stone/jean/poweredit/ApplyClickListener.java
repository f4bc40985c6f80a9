/*
 * Forwards each apply click to CornerDialog's static handler, together with the eight fields it
 * was built with and the clicked view; it keeps no other state.
 */
package com.solberel.stone.jean.poweredit;

import android.view.View;
import android.widget.EditText;

/**
 * Click listener of CornerDialog's apply button; hands the click to the dialog's static handler.
 */
class ApplyClickListener implements View.OnClickListener {
    private final CornerDialog dialog;
    private final EditText[] fields;

    ApplyClickListener(CornerDialog dialog, EditText... fields) {
        this.dialog = dialog;
        this.fields = fields;
    }

    @Override
    public void onClick(View view) {
        // Reads fields[0] to fields[7] on every click, so a listener built with fewer than eight
        // fields throws ArrayIndexOutOfBoundsException on the first click, not when it is built.
        CornerDialog.onApplyClicked(dialog, fields[0], fields[1], fields[2], fields[3], fields[4], fields[5], fields[6], fields[7], view);
    }
}
