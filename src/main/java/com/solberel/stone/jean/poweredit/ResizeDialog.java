/*
 * Builds the dialog that rescales the pane's active image, in either pixel or percent units.
 * createDialog inflates the layout, checks the unit remembered in a static flag, fills both fields
 * with that unit's defaults, then wires the mode radio group, the aspect checkbox and the buttons.
 * While the aspect lock is on, editing one field rewrites the other, by the image's aspect ratio
 * in pixel mode or by copying the value in percent mode. onConfirm validates the values for the
 * chosen mode and, on success, turns percentages into pixels and calls scaleImage on the pane.
 * Mode and lock are static, so they carry over to later dialog instances.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

public class ResizeDialog {

    /**
     * ResizeDialog constructor
     *
     * @param a Reference to the hosting activity.
     * @param layoutId Layout used.
     */
    ResizeDialog(HostActivity a, int layoutId) {

        activity = a;
        this.layoutId = layoutId;
    }

      /* OnFocusChangedListener methods */

    /**
     * Handle the focus changing within the Width/Height EditTexts
     *
     * @param view The view whose state has changed.
     * @param hasFocus The new focus state of the view.
     */
    private void attachWidthWatcher(EditText wText, EditText hText, View view, boolean hasFocus) {

        // The watcher lives only while the width field has focus: attached on gain, removed on
        // loss. Because the height watcher is likewise attached only while height has focus, the
        // setText on the height field below does not bounce back into width.
        if (hasFocus) {
            // A new watcher object is made on each focus gain and stored in the field, so the
            // removal on focus loss takes out exactly the one added last.
            widthWatcher = new TextWatcher() {
                public final void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
                }
                public final void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
                }
                @SuppressLint("SetTextI18n")
                public void afterTextChanged(Editable s) {
                    // Mode and lock are read on every edit, so changing them while typing takes
                    // effect at once.
                    RadioGroup valueType = layout.findViewById(R.id.fix_type_radio);

                    // With the lock off the height field is left untouched.
                    if (!unlinked) {
                        if (valueType.getCheckedRadioButtonId() == R.id.pixel) {
                            String value = s.toString();
                            // Skip parsing an empty value
                            if (value.length() > 0) {
                                // Ratio is the active image's width over height; e.g. 800x600
                                // gives about 1.333, so typing 400 sets height to (int)(400 /
                                // 1.333) = 300, with any fraction cut off.
                                Float ratio =
                                        (float)
                                                activity
														.getPaneView()
														.getActiveImage()
														.getWidth()
                                                        /
                                                activity
														    .getPaneView()
														    .getActiveImage()
														    .getHeight();
                                int nHeight = (int) (Integer.parseInt(value) / ratio);
                                hText.setText(Integer.toString(nHeight));
                            } else {
                                // An emptied width empties the height too, without calling
                                // parseInt on an empty string.
                                hText.setText(value);
                            }
                        } else {
                            // In percent mode both sides share one factor, so the text is copied
                            // as is, e.g. 50 becomes 50.
                            hText.setText(s.toString());
                        };
                    };
                }
            };
            wText.addTextChangedListener(widthWatcher);
        } else {
            wText.removeTextChangedListener(widthWatcher);
        };
    };

    /**
     * Mirror of attachWidthWatcher for the height field: attaches only while height has focus and
     * detaches on focus loss.
     */
    private void attachHeightWatcher(EditText hText, EditText wText, View view, boolean hasFocus) {

        if (hasFocus) {
            heightWatcher = new TextWatcher() {
                public final void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
                }
                public final void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
                }
                @SuppressLint("SetTextI18n")
                public void afterTextChanged(Editable s) {
                    RadioGroup valueType = layout.findViewById(R.id.fix_type_radio);

                    if (!unlinked) {
                        if (valueType.getCheckedRadioButtonId() == R.id.pixel) {
                            String value = s.toString();
                            // Skip parsing an empty value
                            if (value.length() > 0) {

                                float ratio =
                                        (float)
                                                activity
														.getPaneView()
														.getActiveImage()
														.getWidth()
                                                        /
                                                activity
														.getPaneView()
														.getActiveImage()
														.getHeight();
                                // Same ratio as the width watcher but multiplied: with an 800x600
                                // image, height 300 gives width (int)(300 * 1.333) = 400.
                                int nWidth = (int) (Integer.parseInt(value) * ratio);
                                wText.setText(Integer.toString(nWidth));
                            } else {
                                wText.setText(value);
                            };
                        } else {
                            wText.setText(s.toString());
                        };
                    };
                }
            };
            hText.addTextChangedListener(heightWatcher);
        } else {
            hText.removeTextChangedListener(heightWatcher);
        };
    };

    /* OnToggleChangedListeners */
    @SuppressLint("SetTextI18n")
    private void onModeChanged(RadioGroup g, int id) {

        boolean percentMode = false;

        if (id == R.id.percent) {
            percentMode = true;
        } else if (id == R.id.pixel) {
            percentMode = false;
        } else {
            // Any id other than percent or pixel leaves the fields and the remembered mode
            // untouched.
            return;
        };

        // Switching mode resets both fields to that mode's defaults and stores the mode so the
        // next createDialog opens in it.
        setDefaultValues(percentMode);
        defaultToPercent = percentMode;
    };

    /**
     * Static because the flag it sets is static; the lock state carries over to later dialogs, and
     * createDialog sets the checkbox from it.
     */
    private static void onAspectToggled(CompoundButton b, boolean maintain) {
        unlinked = !maintain;
    };

    /* OnClick methods */
    private void onCancel(View v) {
        activity.removeDialog(14);
    };

    /**
     * Validates by mode: percent strings go to checkResizeValues, pixel strings to
     * validateResizeValues. If neither button is checked nothing is validated, and the dialog
     * closes without scaling.
     */
    private void onConfirm(View v) {
        // Validate input size values
        String sizeError = null;

        EditText newImgWidth = layout.findViewById(R.id.width);
        EditText newImgHeight = layout.findViewById(R.id.height);

        RadioGroup valueType = layout.findViewById(R.id.fix_type_radio);

        try {
            if (valueType.getCheckedRadioButtonId() == R.id.percent) {

                activity
                        .getPaneView()
                        .checkResizeValues(
                                newImgWidth.getText().toString(), newImgHeight.getText().toString());
            } else if (valueType.getCheckedRadioButtonId() == R.id.pixel) {

                activity
                        .getPaneView()
                        .validateResizeValues(
                                newImgWidth.getText().toString(), newImgHeight.getText().toString());
            };
        } catch (SelectionException e) {
            // Over-limit values give a toast ending in the pane's max width and height joined by
            // an asterisk.
            sizeError =
                    activity.getString(R.string.toast_maxWidth) +
                            activity.getString(R.string.max_size_label) +
                            activity.getPaneView().getBitmapMaxWidth() +
                            "*" +
                            activity.getPaneView().getBitmapMaxHeight();
        } catch (ImageLoadException e) {
            sizeError = activity.getString(R.string.toast_LoadErrorBitmap) +
                    activity.getString(R.string.max_size_label) +
                    activity
							.getPaneView()
							.getBitmapMaxWidth() +
                    "*" +
                    activity
							.getPaneView()
							.getBitmapMaxHeight();
        } finally {

            // Handled in finally, so it runs after either catch; on error the dialog is removed
            // and shown again.
            if (sizeError != null) {
                ToastUtil.showToastText(activity, true, sizeError);
                activity.removeDialog(14);
                activity.showDialog(14);
            } else {
                activity.removeDialog(14);
                // endHandle(false) is called on each accepted confirm, before any scaling.
                activity.getPaneView().endHandle(false);

                int nWidth = Integer.parseInt(newImgWidth.getText().toString());
                int nHeight = Integer.parseInt(newImgHeight.getText().toString());

                Bitmap image = activity.getPaneView().getActiveImage();

                if (valueType.getCheckedRadioButtonId() == R.id.percent) {

                    // 100% on both sides changes nothing, so scaling is skipped; the dialog is
                    // already closed by this point.
                    if (nWidth == 100 && nHeight == 100) {
                        return;
                    };

                    // Percent becomes pixels of the current image, truncated: 50% of a width of
                    // 801 gives (int)(0.5 * 801) = 400.
                    nWidth = (int) ((nWidth / 100f) * image.getWidth());
                    nHeight = (int) ((nHeight / 100f) * image.getHeight());

                    activity.getPaneView().scaleImage(nWidth, nHeight);
                } else if (valueType.getCheckedRadioButtonId() == R.id.pixel) {

                    // Pixel values go to scaleImage unchanged.
                    activity.getPaneView().scaleImage(nWidth, nHeight);

                };
            };
        };
    };

    /* Instance methods */
    @SuppressLint("ObsoleteSdkInt")
    Dialog createDialog() {

        Dialog dialog;
        // Each call inflates a new layout into the field that every handler and setDefaultValues
        // read.
        layout = (RelativeLayout) activity.getLayoutInflater().inflate(layoutId, null);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            dialog = DialogFactory.createTranslucentDialog(activity, layout);
        } else {
            dialog = DialogFactory.createThemedDialog(activity, layout);
        }

        // The radio button is checked before the group listener is attached, so this setChecked
        // does not reach onModeChanged; setDefaultValues fills the fields directly instead.
        if (defaultToPercent) {
            RadioButton rButton = layout.findViewById(R.id.percent);
            rButton.setChecked(true);
            setDefaultValues(true);
        } else {
            RadioButton rButton = layout.findViewById(R.id.pixel);
            rButton.setChecked(true);
            setDefaultValues(false);
        };

        RadioGroup valueType = layout.findViewById(R.id.fix_type_radio);
        valueType.setOnCheckedChangeListener((g, id) ->
                onModeChanged(g, id));

        EditText newImgWidth = layout.findViewById(R.id.width);
        EditText newImgHeight = layout.findViewById(R.id.height);

        // Prevent aspect ratio input from effecting external values

        newImgWidth.setOnFocusChangeListener((view, hasFocus) ->
                attachWidthWatcher(newImgWidth, newImgHeight, view, hasFocus));

        // Linking through focus listeners rather than fixed watchers means text set by
        // setDefaultValues or by the other field's watcher starts no chain of updates.
        newImgHeight.setOnFocusChangeListener((view, hasFocus) ->
                attachHeightWatcher(newImgHeight, newImgWidth, view, hasFocus));

        CheckBox aspectCheck = layout.findViewById(R.id.aspect_lock);
        // The checkbox shows the remembered lock state, checked meaning the fields are linked.
        aspectCheck.setChecked(!unlinked);
        aspectCheck.setOnCheckedChangeListener((b, maintain) ->
                onAspectToggled(b, maintain));

        Button discardButton = layout.findViewById(R.id.cancel_button);
        discardButton.setOnClickListener(v -> onCancel(v));

        Button resizeButton = layout.findViewById(R.id.resize_button);
        resizeButton.setOnClickListener(v -> onConfirm(v));

        return dialog;
    };

    /**
     * Set the resize dialog values
     *
     * @param usePercent Flag marking if percentage values should be used.
     */
    @SuppressLint("SetTextI18n")
    void setDefaultValues(boolean usePercent) {

        EditText newImgWidth = layout.findViewById(R.id.width);
        EditText newImgHeight = layout.findViewById(R.id.height);

        // Percent defaults are 100 for both sides; pixel defaults are the active image's current
        // size, e.g. 800 and 600.
        if (usePercent) {
            newImgWidth.setText("100");
            newImgHeight.setText("100");
        } else {
            newImgWidth.setText(
                    Integer
							.toString(activity.getPaneView().getActiveImage().getWidth()));
            newImgHeight.setText(
                    Integer
							.toString(activity.getPaneView().getActiveImage().getHeight()));
        };
    };

    /* Instance variables */
    TextWatcher widthWatcher;
    TextWatcher heightWatcher;
    HostActivity activity;
    int layoutId;
    /**
     * Replaced on each createDialog; read by every handler.
     */
    RelativeLayout layout;
    /**
     * Static and shared by all instances: true lets the fields change independently; starts
     * linked.
     */
    static boolean unlinked = false;
    /**
     * Static memory of the unit, starting in percent; onModeChanged updates it.
     */
    static boolean defaultToPercent = true;
}
