/*
 * Forwards each focus change to CornerDialog's static handler, together with the eight fields it
 * was built with, the view and the new focus state.
 */
package com.solberel.stone.jean.poweredit;

import android.view.View;
import android.widget.EditText;

/**
 * Focus listener of CornerDialog's first field; hands the event to the dialog's static handler.
 */
class FocusListener implements View.OnFocusChangeListener {
    private final CornerDialog dialog;
    private final EditText[] fields;

    FocusListener(CornerDialog dialog, EditText... fields) {
        this.dialog = dialog;
        this.fields = fields;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Reads fields[0] to fields[7] on every event, so fewer than eight fields throws
        // ArrayIndexOutOfBoundsException at the first focus change, not when the listener is
        // built.
        CornerDialog.onFirstFieldFocusChanged(dialog, fields[0], fields[1], fields[2], fields[3], fields[4], fields[5], fields[6], fields[7], view, hasFocus);
    }
}
