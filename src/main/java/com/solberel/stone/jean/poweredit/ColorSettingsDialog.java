/*
 * Builds a dialog for the shared brush settings and keeps those settings in sync as the user
 * edits. createDialog inflates the layout, seeds the stroke-width and opacity bars and labels from
 * BrushTool's static values, and wires the colour button. onProgressChanged sends each change to
 * both BrushTool and BitmapChainTool. The colour button registers this object as the fill panel's
 * callback, so onValueChanged later receives the chosen colour. dialogLayout is set only by
 * createDialog, so every listener depends on it having run first.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

class ColorSettingsDialog implements SeekBar.OnSeekBarChangeListener, IntCallback {

    private RelativeLayout dialogLayout;
    private Bitmap previewBitmap;

    private final int layoutResId;

    private final HostActivity activity;

    @SuppressLint({"ObsoleteSdkInt", "SetTextI18n", "CutPasteId"})
    public Dialog createDialog() {
        dialogLayout = (RelativeLayout) activity.getLayoutInflater().
            inflate(layoutResId, null);
        Dialog dialog;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            dialog = DialogFactory.createTranslucentDialog(activity, dialogLayout);
        } else {
            dialog = DialogFactory.createThemedDialog(activity, dialogLayout);
        }
        SeekBar seekBar = dialogLayout.findViewById(R.id.seekBar3);
        // The bar starts at 0 while stroke width starts at 1, so width 5 shows as progress 4;
        // onProgressChanged adds the 1 back.
        seekBar.setProgress(BrushTool.getStrokeWidth() - 1);
        seekBar.setOnSeekBarChangeListener(this);
        TextView textView = dialogLayout.findViewById(R.id.stroke_width_text);
        textView.setText(((Integer) BrushTool.getStrokeWidth()).toString());

        seekBar = dialogLayout.findViewById(R.id.seekBarOpacity);
        seekBar.setProgress(BrushTool.getAlpha());
        seekBar.setOnSeekBarChangeListener(this);
        textView = dialogLayout.findViewById(R.id.opacity_text);
        textView.setText(((Integer) BrushTool.getAlpha()).toString());

        final ImageButton imageButton = dialogLayout.findViewById(R.id.buttonColor);
        imageButton.setBackgroundColor(BrushTool.getColor());
        imageButton.setOnClickListener(view -> ColorSettingsDialog.this.onButtonClicked(view));

        dialog.setOnShowListener(di -> ColorSettingsDialog.this.onDialogShown(di));

        return dialog;
    }

    ColorSettingsDialog(HostActivity activity, int layoutResId) {
        this.activity = activity;
        this.layoutResId = layoutResId;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int id = seekBar.getId();
        TextView textView;
        // One listener serves both bars, and the view id selects which setting changes.
        if (id == R.id.seekBar3) {
            textView =  dialogLayout.findViewById(R.id.stroke_width_text);
            textView.setText((progress + 1 ) + "");
            BrushTool.setStrokeWidth(progress + 1);
            BitmapChainTool.setStrokeWidth(progress + 1);
        } else if (id == R.id.seekBarOpacity) {
            textView =  dialogLayout.findViewById(R.id.opacity_text);
            textView.setText(progress + "");
            BrushTool.setAlpha2(progress);
            BitmapChainTool.setAlpha2(progress);
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onValueChanged(int color) {
        ImageButton imageButton = dialogLayout.findViewById(R.id.buttonColor);
        // previewBitmap exists only after the dialog has been shown once, because onDialogShown
        // creates it.
        previewBitmap.eraseColor(color);
        imageButton.setBackground(new BitmapDrawable(activity.getResources(), previewBitmap));
        BrushTool.setColor(color);
    }

    private void onButtonClicked(View v) {
        activity.getFillPanel().setCallback(this);
        activity.showDialog(6);
    }


    private void onDialogShown(DialogInterface dialog) {
        ImageButton imageButton = dialogLayout.findViewById(R.id.buttonColor);
        // The bitmap is sized from the button, which has real dimensions only after layout. It is
        // therefore created on the first show and reused after that.
        if (previewBitmap == null) {
            previewBitmap = Bitmap.createBitmap(imageButton.getWidth(), imageButton.getHeight(),
                Bitmap.Config.ARGB_8888);
        }
        int color = BrushTool.getColor();
        // Alpha is forced to 255 so the swatch shows the colour at full opacity; for example,
        // 0x80FF0000 is drawn as 0xFFFF0000. The opacity bar holds alpha separately.
        color = Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
        previewBitmap.eraseColor(color);
        imageButton.setBackground(new BitmapDrawable(activity.getResources(), previewBitmap));

    }

}
