/*
 * Shows a dialog where the user edits a photo file name and picks a scale mode, then starts the
 * system camera to save a photo under that name in the app's image directory. The chosen scale
 * mode lives in static fields, so it carries over between dialogs, and getScaleMode exposes it.
 * createDialog must run first, because every click handler finds its views through the inflated
 * layout. Capture validates the name, refuses existing or already open files, stores the target
 * path in the app context and starts the camera with request code 0.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.solberel.stone.jean.poweredit.ImageLoadTask.ScaleMode;

import java.io.File;

/**
 * Photo capture dialog.<br>
 * Lets the user choose a file name and scale mode, then opens the camera
 * activity to capture a photo into that file when the capture button is pressed.
 */
class PhotoCaptureDialog implements ScaleModeListener {
    /**
     * Shared by all instances, this is an index into the scale mode names, and onScaleModeChanged
     * keeps it in step with scaleMode.
     */
    private static int scaleModeIndex = 0;
    private static ScaleMode scaleMode = ScaleMode.FIT_SCREEN;

    private final HostActivity activity;
    private final int layoutResId;

    private LinearLayout dialogLayout;
    /**
     * It starts as a name the pane view makes unique from "photo" and ".jpg", then follows each
     * edit in the text field, and createDialog writes it into that field.
     */
    private String fileName;

    private String[] scaleModeNames;
    private Integer[] scaleModeIcons;

    PhotoCaptureDialog(HostActivity activity, int layoutResId) {
        this.activity = activity;
        this.layoutResId = layoutResId;
        this.fileName = activity.getPaneView().makeUniqueFileName("photo", ".jpg");
    }

    static ScaleMode getScaleMode() {
        return scaleMode;
    }

    // dialog ids: 9 is this dialog, 0 is shown when the focus button gains focus
    private void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus) {
            activity.removeDialog(9);
            activity.showDialog(0);
        }
    }

    private void onCancelClicked(View v) {
        activity.removeDialog(9);
    }

    private void onCaptureClicked(View v) {
        EditText input = (EditText) dialogLayout.findViewById(R.id.photoCaptureFileName);
        // The path is built from the raw field text before validation, but the checks below return
        // before an invalid path is used.
        String path = "".concat(activity.getAppContext().getImageDir().toString())
                        .concat("/").concat(input.getText().toString());

        try {
            ImageFileValidator.checkImageFileName(input.getText().toString());
        } catch (InvalidNameException e) {
            // Each failed check shows its message, removes and reshows dialog 9 so the activity
            // builds it afresh, and returns without capturing.
            String msg = activity.getString(R.string.error_invalild_filename);
            if(msg != null) {
                ToastUtil.showToastText(activity, false, msg);
                activity.removeDialog(9);
                activity.showDialog(9);
                return;
            }
        } catch (InvalidSizeException e) {
            final String msg = activity.getString(R.string.error_image_size_invalid);
            if(msg != null) {
                ToastUtil.showToastText(activity, false, msg);
                activity.removeDialog(9);
                activity.showDialog(9);
                return;
            }
        } catch (ImageException e) {
            final String msg = activity.getString(R.string.error_image_open_failed);
            if(msg != null) {
                ToastUtil.showToastText(activity, false, msg);
                activity.removeDialog(9);
                activity.showDialog(9);
                return;
            }
        } catch (EditException e) {
            String msg;
            // Below API 17 the generic edit failure message is shown, and from API 17 on the
            // locked edit message is used.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                msg = activity.getString(R.string.error_image_edit_failed);
            } else {
                msg = activity.getString(R.string.error_edit_locked);
            }
            if(msg != null) {
                ToastUtil.showToastText(activity, false, msg);
                activity.removeDialog(9);
                activity.showDialog(9);
                return;
            }
        } catch (ImageReadException e) {
            String msg = activity.getString(R.string.error_image_read_failed);
            if(msg != null) {
                ToastUtil.showToastText(activity, false, msg);
                activity.removeDialog(9);
                activity.showDialog(9);
                return;
            }
        }

        // Both checks return early without closing the dialog, so the user can change the name and
        // try again.
        if(FileUtils.fileExists(path)) {
            ToastUtil.showToastResource(activity, false, R.string.error_file_exists);
            return;
        } else if(activity.getPaneView().isImageOpen(path)) {
            ToastUtil.showToastResource(activity, false, R.string.error_image_open);
            return;
        }
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri outputUri;
        // Up to API 22 a plain file URI is passed, while later versions get a content URI from
        // FileProvider, whose authority must match a provider configured for the app.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            outputUri = Uri.fromFile(new File(path));
        } else {
            outputUri = FileProvider.getUriForFile(activity,
                    "com.solberel.stone.jean.poweredit.customfileprovider", new File(path));
        }
        capture.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        // The path is stored in the app context before the camera starts, because this dialog is
        // removed right after.
        activity.getAppContext().setCapturePath(path);
        activity.startActivityForResult(capture, 0);
        activity.removeDialog(9);
    }

    private void onScaleClicked(View v) {
        Resources res = activity.getResources();
        scaleModeNames = res.getStringArray(R.array.scale_mode_names);
        // Icons run parallel to the names: each entry gets the blank icon and only the current
        // index gets the radio icon. For example, with two names and index 1 the array is
        // {img_none, icon_radio}. The popup edits this same array on each selection.
        scaleModeIcons = new Integer[scaleModeNames.length];
        int i;
        for(i = 0; i < scaleModeIcons.length; i++) {
            scaleModeIcons[i] = R.drawable.img_none;
        }
        scaleModeIcons[scaleModeIndex] = R.drawable.icon_radio;
        TextView scaleTextView = (TextView) dialogLayout.findViewById(R.id.photoCaptureScaleModeText);
        ScaleModePopup popup = new ScaleModePopup(activity, scaleModeIndex, scaleTextView,
                scaleModeNames, scaleModeIcons);
        popup.setListener(this);
        // On large screens the popup is anchored to the scale mode image instead of the clicked
        // row.
        if(!activity.isLargeScreen()) {
            popup.show(v);
        } else {
            ImageView imgView = (ImageView) dialogLayout.findViewById(R.id.photoCaptureScaleModeImage);
            popup.show(imgView);
        }
    }

    // on scale mode selected
    @Override
    public void onScaleModeChanged(int position) {
        // Positions other than 0 and 1 change the index but leave scaleMode as it was. For
        // example, picking 1 sets index 1 and MAX_SIZE, and the next dialog shows the second name.
        scaleModeIndex = position;
        switch(position) {
            case 0:
                scaleMode = ScaleMode.FIT_SCREEN;
                break;
            case 1:
                scaleMode = ScaleMode.MAX_SIZE;
                break;
            default:
                break;
        }
    }

    @SuppressLint({"ObsoleteSdkInt", "SetTextI18n"})
    Dialog createDialog() {
        LayoutInflater inflater = activity.getLayoutInflater();
        // The layout is assigned here because the click handlers look up their views through it.
        dialogLayout = (LinearLayout) inflater.inflate(layoutResId, null);

        // Before API 11 a translucent dialog is built, and otherwise a themed one.
        Dialog dialog = (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ?
                DialogFactory.createTranslucentDialog(activity, dialogLayout)
                : DialogFactory.createThemedDialog(activity, dialogLayout);

        final EditText editText = (EditText) dialogLayout.findViewById(R.id.photoCaptureFileName);
        TextView folderText = (TextView) dialogLayout.findViewById(R.id.photoCaptureFolder);
        Button focusButton = (Button) dialogLayout.findViewById(R.id.photoCaptureFocusButton);
        editText.setText(fileName);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                fileName = s.toString();
            }
            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {}

        });
        folderText.setText(activity.getString(R.string.image_capture_folder)
                + " " + activity.getAppContext().getImageDir());
        focusButton.setOnFocusChangeListener((v, hasFocus) -> onFocusChange(v, hasFocus));
        Button cancel = (Button) dialogLayout.findViewById(R.id.photoCaptureCancel);
        cancel.setOnClickListener((v) -> onCancelClicked(v));
        Button capture = (Button) dialogLayout.findViewById(R.id.photoCaptureOK);
        capture.setOnClickListener((v) -> onCaptureClicked(v));
        RelativeLayout scaleModeLayout = (RelativeLayout) dialogLayout.findViewById(R.id.photoCaptureScaleModeView);
        TextView scaleModeText = (TextView) dialogLayout.findViewById(R.id.photoCaptureScaleModeText);
        scaleModeNames = activity.getResources().getStringArray(R.array.scale_mode_names);
        // Shows the remembered mode's name, so a choice made in an earlier dialog reappears when
        // the dialog is reopened.
        scaleModeText.setText(scaleModeNames[scaleModeIndex]);
        scaleModeLayout.setOnClickListener((v) -> onScaleClicked(v));
        return dialog;
    }
}
