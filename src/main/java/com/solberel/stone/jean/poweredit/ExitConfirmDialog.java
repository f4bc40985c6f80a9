/*
 * Builds the prompt for an image with unsaved changes and connects its three buttons and its
 * cancel event to the host activity. Open passes the modified slot straight to checkImageChanged.
 * Save runs a SaveAndCloseTask, whose refreshPane hands its slot to that same method. Cancel only
 * closes the prompt. The modified slot is looked up again on every click rather than stored, so
 * each button acts on whatever findModifiedImage returns at that moment.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Builds the open, save or cancel prompt for a modified image. Every button first removes dialog
 * 10, so the next showDialog builds it anew.
 */
class ExitConfirmDialog {

    private final HostActivity activity;
    
    private final int layoutResId;
    
    ExitConfirmDialog(HostActivity parent, int layoutResource) {
        this.activity = parent;
        this.layoutResId = layoutResource;
    }

    /**
     * Closes the prompt and passes the modified slot, which may be null, to checkImageChanged
     * without saving it first.
     */
    private void onOpenClicked(View v) {
        activity.removeDialog(10);
        ImageSlot info = activity.getPaneView().findModifiedImage();
        activity.checkImageChanged(info);
    }
    
    /**
     * Steps run in this order: close the prompt, end the handle with true, then set up and run the
     * save task on the modified slot.
     */
    private void onSaveClicked(View v) {
        activity.removeDialog(10);
        activity.getPaneView().endHandle(true);
        SaveAndCloseTask saveTask = new SaveAndCloseTask(activity.getPaneView());
        saveTask.configure(true, activity.getPaneView().findModifiedImage(), null);
        saveTask.execute();
    }

    private void onCancelClicked(View v) {
        activity.removeDialog(10);
    }
    
    @SuppressLint({"SetTextI18n", "ObsoleteSdkInt"})
    public Dialog createDialog() {
        // The layout is inflated with no parent and handed as it is to the dialog factory chosen
        // below.
        RelativeLayout dialogLayout = (RelativeLayout) activity
                .getLayoutInflater().inflate(layoutResId, null);
        Dialog returnDialog;
        // Below API 11 the translucent factory dialog is used, otherwise the themed one, as in the
        // other dialogs here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            returnDialog = DialogFactory.createTranslucentDialog(this.activity, dialogLayout);
        } else {
            returnDialog = DialogFactory.createThemedDialog(this.activity, dialogLayout);
        }
        
        // Cancelling the dialog, for example with back, takes the same path as the cancel button,
        // so dialog 10 is removed either way.
        returnDialog.setOnCancelListener((d) -> onCancelClicked(null));
        Button openBtn = (Button) dialogLayout.findViewById(R.id.dialog_file_save_discard_open);
        openBtn.setOnClickListener((view) -> onOpenClicked(view));
        Button saveBtn = (Button) dialogLayout.findViewById(R.id.dialog_file_save_discard_save);
        saveBtn.setOnClickListener((view) -> onSaveClicked(view));
        Button cancelBtn = (Button) dialogLayout.findViewById(R.id.dialog_file_save_discard_cancel);
        cancelBtn.setOnClickListener((view) -> onCancelClicked(view));
        // This lookup only sets the message. The button handlers repeat it when they are clicked.
        ImageSlot info = activity.getPaneView().findModifiedImage();
        TextView textView = (TextView) dialogLayout.findViewById(R.id.dialog_file_save_discard_text);
        // Without a modified slot the text keeps its layout default. Otherwise the slot's source
        // path is put in front of the message.
        if (info != null) {
            // The path and the message are joined with no separator, so any spacing must come from
            // the string resource.
            textView.setText(info.getSourcePath()
                    + activity.getResources().getString(R.string.file_save_discard_text));
        }
        return returnDialog;
    }
}
