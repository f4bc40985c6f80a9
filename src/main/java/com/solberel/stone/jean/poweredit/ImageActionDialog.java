/*
 * Builds a dialog for the active image whose title shows that image's source path, with cancel,
 * apply and reset buttons. Each button first removes dialog 11 from the host activity. Apply then
 * ends the current handle and saves the active image with a BitmapSaveTask, and reset passes the
 * image's info to finishImage.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ImageActionDialog {
    private final HostActivity editor;
    private final int layoutResId;

    ImageActionDialog(HostActivity editor, int layoutResId) {
        this.editor = editor;
        this.layoutResId = layoutResId;
    }

    private void onCancelClicked(View theView) {
        editor.removeDialog(11);
    }

    private void onApplyClicked(View theView) {
        editor.removeDialog(11);
        editor.getPaneView().endHandle(true);
        BitmapSaveTask saveTask = new BitmapSaveTask(editor.getPaneView());
        // findImageInfoByBitmap matches the active bitmap to its image record, which both the save
        // task and finishImage take.
        saveTask.configure(true, editor.getPaneView().findImageInfoByBitmap(editor.getPaneView().getActiveImage()), null);
        saveTask.execute();
    }

    private void onResetClicked( View theView) {
        // apply reset
        editor.removeDialog(11);

        PaneView paneView = editor.getPaneView();
        paneView.finishImage(paneView.findImageInfoByBitmap(paneView.getActiveImage()));
    }

    @SuppressLint("ObsoleteSdkInt")
    Dialog create() {
        // create dialog
        final RelativeLayout contentView =
                (RelativeLayout) editor.getLayoutInflater().inflate(layoutResId, null);

        final Dialog dialog ;
        // Below API 11 the translucent dialog is used, since the themed builder needs API 11.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            dialog = DialogFactory.createTranslucentDialog(editor, contentView);
        } else { // 3.0+
            dialog = DialogFactory.createThemedDialog(editor, contentView);
        }

        TextView textView = contentView.findViewById(R.id.tv_title);
        // The layout's own title text is used as a prefix. Each create call inflates a fresh
        // layout, so the path is appended only once per dialog.
        final String savedText = textView.getText().toString();
        final Bitmap activeImage = editor.getPaneView().getActiveImage();
        textView.setText(savedText + editor.getPaneView().findImageInfoByBitmap(activeImage).getSourcePath());

        // Back-button or outside-touch cancellation goes through the same handler as the cancel
        // button.
        dialog.setOnCancelListener((d) -> onCancelClicked(null));
        // listen to dialog's clicks
        Button cancelButton = contentView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener((v) ->onCancelClicked(v));
        Button applyButton = contentView.findViewById(R.id.apply);
        applyButton.setOnClickListener((v) ->onApplyClicked(v));
        Button resetButton = contentView.findViewById(R.id.reset);
        resetButton.setOnClickListener((v) ->onResetClicked(v));

        return dialog;
    }
}
