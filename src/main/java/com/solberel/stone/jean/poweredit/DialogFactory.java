/*
 * Wraps a given content view in one of two dialog styles: an AlertDialog with the Holo Light
 * dialog theme, or a plain Dialog with a translucent, untitled theme. Callers choose between them
 * by API level, as ImageActionDialog does.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.view.View;

/**
 * 1. used to create themed dialog. Android 1.5~2.3 is Translucent style，3.0+ is Holo Light
 */
class DialogFactory {
    /**
     * The builder constructor that takes a theme needs API 11, hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    static AlertDialog createThemedDialog(Activity activity, View contentView) {
        android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(activity,
                android.R.style.Theme_Holo_Light_Dialog);
        dialogBuilder.setView(contentView);

        final android.app.AlertDialog dialog = dialogBuilder.create();

        // remove the padding around contentView
        dialog.setView(contentView, 0, 0, 0, 0);

        return dialog;
    }

    @SuppressWarnings("deprecation")
    static Dialog createTranslucentDialog(Activity activity, View contentView) {
        final Dialog dialog = new Dialog(activity,
                android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(contentView);

        return dialog;
    }
}
