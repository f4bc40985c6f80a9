/*
 * Builds and immediately shows a styled dialog holding a progress bar and an optional message.
 * showProgress and showProgressSimple forward to createProgress with more defaults fixed, so the
 * returned dialog is already showing and the caller dismisses it.
 */
package com.solberel.stone.jean.poweredit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context) {
        super(context, R.style.ProgressDialogStyle);
    }

    public static ProgressDialog showProgress(Context context, boolean indeterminate,
                                              CharSequence title, CharSequence message) {
        return showProgressSimple(context, indeterminate, title, message, false);
    }

    public static ProgressDialog showProgressSimple(Context context, boolean indeterminate, CharSequence title, CharSequence message, boolean canceledOnTouchOutside) {
        // Fixes cancelable to false with no cancel listener, so back presses do not cancel the
        // dialog and the caller must dismiss it.
        return createProgress(context, indeterminate, title, message, canceledOnTouchOutside, false, null);
    }

    public static ProgressDialog createProgress(Context context, boolean indeterminate,
                                                CharSequence title, CharSequence message,
                                                boolean canceledOnTouchOutside, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setOnCancelListener(cancelListener);

        ProgressBar progBar = new ProgressBar(context);
        if (indeterminate) {
            // An indeterminate request hides the bar, and INVISIBLE keeps its layout space.
            progBar.setVisibility(View.INVISIBLE);
        }
        progBar.setBackgroundResource(R.drawable.progress_background);
        dialog.addContentView(progBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A message, when given, is shown below the bar.
        if (message != null) {
            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setBackgroundResource(R.drawable.progress_background);
            // measure(0, 0) passes unspecified specs, so the measured height is the bar's natural
            // height. That height becomes the top margin that places the message below the bar in
            // the shared content frame.
            progBar.measure(0, 0);
            FrameLayout.LayoutParams below = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            below.topMargin = progBar.getMeasuredHeight();
            dialog.addContentView(messageView, below);
        }
        dialog.show();
        return dialog;
    }
}
