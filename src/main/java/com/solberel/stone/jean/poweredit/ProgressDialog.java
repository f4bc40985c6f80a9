package com.solberel.stone.jean.poweredit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context) {
        super(context, 2131755253);
    }

    /**
     * The resulting dialog is not cancelable and has no cancel listener.
     */
    public static ProgressDialog showProgress(Context context, boolean indeterminate,
                                              CharSequence title, CharSequence message) {
        return showProgressSimple(context, indeterminate, title, message, false);
    }

    public static ProgressDialog showProgressSimple(Context context, boolean indeterminate, CharSequence title, CharSequence message, boolean canceledOnTouchOutside) {
        return createProgress(context, indeterminate, title, message, canceledOnTouchOutside, false, null);
    }

    public static ProgressDialog createProgress(Context context, boolean indeterminate,
                                                CharSequence title, CharSequence message,
                                                boolean canceledOnTouchOutside, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);

        ProgressBar progBar = new ProgressBar(context);
        // INVISIBLE hides the bar but keeps its layout space.
        if (indeterminate) {
            progBar.setVisibility(View.INVISIBLE);
        }
        progBar.setBackgroundResource(2131230971);
        dialog.addContentView(progBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The dialog is already showing on return, and the caller must dismiss it.
        dialog.show();
        return dialog;
    }
}
