/*
 * Builds a confirmation dialog with a close button and a reset button over a HostActivity. Close
 * only removes dialog 12. Reset calls the activity's releaseAndExit and then removes dialog 12.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

class ResetConfirmDialog {

    private final HostActivity activity;
    
    private final int layoutResId;
    
    ResetConfirmDialog(HostActivity parent, int layoutResource) {
        this.activity = parent;
        this.layoutResId = layoutResource;
    }
    
    private void onCloseClicked(View v) {
        activity.removeDialog(12);
    }


    private void onResetClicked(View v) {
        // releaseAndExit runs before the dialog is removed, so dialog 12 is still present while
        // the release happens.
        activity.releaseAndExit();
        activity.removeDialog(12);
    }
    
    /**
     * Uses the same Honeycomb split as the menu dialog. The inflated root must be a RelativeLayout
     * containing both button ids.
     */
    @SuppressLint({"ObsoleteSdkInt"})
    public Dialog createDialog() {
        RelativeLayout dialogLayout = (RelativeLayout) activity
                .getLayoutInflater().inflate(layoutResId, null);
        Dialog returnDialog;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            returnDialog = DialogFactory.createTranslucentDialog(this.activity, dialogLayout);
        } else {
            returnDialog = DialogFactory.createThemedDialog(this.activity, dialogLayout);
        }
        
        Button closeBtn = (Button) dialogLayout.findViewById(R.id.warn_reset_dialog_close);
        closeBtn.setOnClickListener((view) -> onCloseClicked(view));
        Button resetBtn = (Button) dialogLayout.findViewById(R.id.warn_reset_dialog_reset);
        resetBtn.setOnClickListener((view) -> onResetClicked(view));
        
        return returnDialog;
    }
    
}
