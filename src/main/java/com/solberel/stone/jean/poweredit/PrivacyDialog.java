/*
 * Shows the privacy-policy consent dialog, or skips straight to consent when the policy text
 * resource is empty. Two character ranges of the text are colored and made clickable, each opening
 * ProtocolAndPrivacyActivity on the agreement or on the policy. Agree stores the choice in shared
 * preferences and calls onConfirm, and disagree calls onCancel. Cancelling the dialog finishes the
 * host activity without calling the listener. The button handlers rely on the dialog field that
 * show assigns.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Note: View::findViewById is only used when listening to inner child of dialog.
 * 这是App的隐私政策对话框类.
 */
public class PrivacyDialog {

    private final Activity activity;

    /**
     * Assigned only in show's non-empty branch; the click handlers dismiss it.
     */
    private AlertDialog dialog;
    private LinearLayout contentLayout;

    PrivacyDialog(Activity activity) {
        this.activity = activity;
    }

    private void openProtocol() {
        Intent intentH5 = new Intent(activity, ProtocolAndPrivacyActivity.class);
        // false selects the agreement page and true selects the privacy page in
        // ProtocolAndPrivacyActivity.
        intentH5.putExtra("ProtocolPrivacyFlag", false);
        activity.startActivity(intentH5);
    }

    private void openPrivacy() {
        Intent intentH5 = new Intent(activity, ProtocolAndPrivacyActivity.class);
        intentH5.putExtra("ProtocolPrivacyFlag", true);
        activity.startActivity(intentH5);
    }

    private void onDisagreeClicked(ActionListener actionListener, View view) {
        dialog.dismiss();
        actionListener.onCancel();
    }

    private void onAgreeClicked(ActionListener actionListener, View view) {
        dialog.dismiss();
        // Stores showDialog as false in the private prefs file. apply writes asynchronously, so
        // onConfirm runs without waiting for the disk write.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("prefs",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("showDialog", false);
        editor.apply();

        actionListener.onConfirm();
    }

    private void onCancelled(DialogInterface dialogInterface) {
        // Back-button or outside-touch cancellation finishes the activity without calling
        // onCancel.
        activity.finish();
    }

    @SuppressLint("InflateParams")
    void show(final ActionListener actionListener) {
        // 检查参数值合法性
        String privacyTip = this.activity.getResources().getString(R.string.privacy_policy_content);
        // With empty text no dialog is built: the listener is confirmed at once, and the method
        // returns before the button setup that needs contentLayout.
        if (privacyTip.length() > 0) {// adjust display only when has data.
            contentLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dialog_privacy, null);

            // 先创建对话框
            dialog = DialogFactory.createThemedDialog(activity, contentLayout);
            // 使协议和隐私政策有可点击的字样，且点击能跳到完整界面.
            TextView textView = contentLayout.findViewById(R.id.tvInfo);

            ColorRange cr = new ColorRange();
            cr.color = Color.BLUE;
            // These offsets index characters of privacyTip, so a change to the string resource
            // means moving them and the click ranges together.
            cr.start = 17;
            cr.end = 23;
            ColorRange cr1 = new ColorRange();
            cr1.color = Color.BLUE;
            cr1.start = 24;
            cr1.end = 30;
            SpannableString ss = SpanUtils.addColorSpans(privacyTip, cr, cr1);

            // The click ranges have the same offsets as the colour ranges. The first opens the
            // agreement, the second the privacy policy.
            ClickRange protocolRange = new ClickRange();
            protocolRange.action = () -> openProtocol();
            protocolRange.start = 17;
            protocolRange.end = 23;
            ClickRange privacyRange = new ClickRange();
            privacyRange.action = () -> openPrivacy();
            privacyRange.start = 24;
            privacyRange.end = 30;

            textView.setText(SpanUtils.addClickableSpans(ss, protocolRange, privacyRange));
            // LinkMovementMethod is needed for the clickable spans to receive taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            actionListener.onConfirm();
            return;
        }

        // 设置按钮的监听器
        Button btnAgree = contentLayout.findViewById(R.id.btnAgree);
        btnAgree.setOnClickListener(v -> onAgreeClicked(actionListener, v)
        );

        Button btnDisagree = contentLayout.findViewById(R.id.btnDisagree);
        btnDisagree.setOnClickListener(v -> onDisagreeClicked(actionListener, v)
        );

        // 设置对话框外部背景透明化
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialog.setOnCancelListener((dialog) -> onCancelled(dialog)
        );

        dialog.show();
    }
}
