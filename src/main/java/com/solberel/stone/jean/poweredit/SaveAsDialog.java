/*
 * Builds the save-as dialog and runs the checks that decide whether an export starts. quality is
 * static. The field's watcher writes it on every edit and onDismissed writes it again, while
 * onCreateClicked reads it, so create always sees the latest typed value. onCreateClicked checks
 * quality, then name and format, then rejects a file that already exists or an image that is
 * already open. Only after that does it remove dialog 13 and start an ImageExportTask for the new
 * file uri. Browse replaces this dialog with dialog 0, and cancel only removes it.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

/**
 * Dialog that creates a new image file in the save directory from a typed name and a quality
 * value.
 */
public class SaveAsDialog {

    /**
     * Set only after every check in onCreateClicked passes, just before the export starts.
     */
    Uri imageUri = null;
    HostActivity activity;
    int layoutResId;
    /**
     * Static, so the value outlives each dialog and the next dialog opens with it. -1 means the
     * field was empty. The watcher keeps other values within 0 to 100.
     */
    static Integer quality = 100;
    /**
     * Set by createDialog. The handlers read their views from it, so they must not run before
     * createDialog.
     */
    RelativeLayout dialogLayout;

    SaveAsDialog(HostActivity parent, int layoutResource) {
        this.activity = parent;
        this.layoutResId = layoutResource;
    }

    /**
     * Fires on any dismissal, including cancel and back. It re-reads the field, and empty text
     * stores -1 so the next dialog shows an empty field.
     */
    private void onDismissed(DialogInterface dialog) {
        EditText qualityText = (EditText) dialogLayout.findViewById(R.id.dialog_new_image_quality);
        // The watcher has already reset out-of-range text to "100", so the field here is either
        // empty or holds a value from 0 to 100.
        quality = qualityText.getText().toString() != null &&
                qualityText.getText().toString().length() > 0 ?
                Integer.parseInt(qualityText.getText().toString()) : -1;
    }
    /**
     * This dialog is removed before dialog 0 is shown.
     */
    private void onBrowseClicked(View view) {
        activity.removeDialog(13);
        activity.showDialog(0);
    }

    private void onCancelClicked(View view) {
        activity.removeDialog(13);
    }
    
    /**
     * Checks run in order: quality, name and format, existing file, already-open image. Any
     * failure shows a toast and leaves the dialog open.
     */
    private void onCreateClicked(View view) {
        // The name is read when the button is clicked, not cached, so every edit made up to the
        // click counts.
        EditText nameText = (EditText) dialogLayout.findViewById(R.id.dialog_new_image_name);
        String fileName = nameText.getText().toString();
        
        // An empty quality field (-1) stops creation here.
        if (quality < 0) {
            ToastUtil.showToastResource(activity, false, R.string.input_error_quality);
            return;
        }
        
        String label = null;
        
        try {
            // checkImageFileName runs first, so when a name fails both checks, its exception
            // decides which toast is shown.
            ImageFileValidator.checkImageFileName(fileName);
            // image format
            validateFileName(fileName);
        } catch (FileAccessException e) {
            // Resources.getString returns a non-null string, so each catch in this chain shows its
            // toast and returns before any file work.
            label = activity.getResources().getString(R.string.file_type_not_supported);
            if (label != null) {
                ToastUtil.showToastText(activity, false, label);
                return;
            }
        } catch (ImageWriteException e) {
            // The webp message depends only on the API level. Below API 17, a gif or bmp name gets
            // the webp message too, because it also throws ImageWriteException.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
                label = activity.getResources().getString(R.string.function_not_supported_webp);
            } else {
                label = activity.getResources().getString(R.string.function_not_supported_error);
            }
            
            if (label != null) {
                ToastUtil.showToastText(activity, false, label);
                return;
            }

        } catch (InvalidNameException e) {
            label = activity.getResources().getString(R.string.invalid_name_file);
            if (label != null) {
                ToastUtil.showToastText(activity, false, label);
                return;
            }
        } catch (ImageException e) {
            label = activity.getResources().getString(R.string.string_support_never);
            if (label != null) {
                ToastUtil.showToastText(activity, false, label);
                return;
            }
        } catch (ImageReadException e) {
            label = activity.getResources().getString(R.string.invalid_image_error);
            if (label != null) {
                ToastUtil.showToastText(activity, false, label);
                return;
            }
        } catch (InvalidSizeException e) {
            label = activity.getResources().getString(R.string.invalid_size_image);
            if (label != null) {
                ToastUtil.showToastText(activity, false, label);
                return;
            }
        } catch (EditException e) {
            label = activity.getResources().getString(R.string.invalid_quality_image);
            if (label != null) {
                ToastUtil.showToastText(activity, false, label);
                return;
            }
        }
        // For example, the name "a.png" gives the save directory, then the separator, then
        // "a.png".
        String fullPath = activity.getAppContext().getImageDir().toString()
                + File.separator + fileName;
        // An existing file is never overwritten. The user must choose another name, and the dialog
        // stays open.
        if (new File(fullPath).exists()) {
            ToastUtil.showToastResource(activity, false, R.string.same_name);
            return;
        }
        
        boolean isImageOpen = activity.getPaneView().isImageOpen(fullPath);
        if (isImageOpen) {
            ToastUtil.showToastResource(activity, false, R.string.file_is_open_error);
            return;
        }
        imageUri = Uri.fromFile(new File(fullPath));

        // Only after every check passes is the dialog removed. The handle is then ended with false
        // and the export runs with the current quality.
        activity.removeDialog(13);

        activity.getPaneView().endHandle(false);

        // quality is between 0 and 100 here, because a negative value already returned at the
        // first check.
        ImageExportTask exportTask = new ImageExportTask(activity.getPaneView(),
                imageUri, quality, false);
        exportTask.execute();
    }
    
    /**
     * The name must end in one of six listed extensions, and the match is case-sensitive, so
     * "a.PNG" throws FileAccessException. A gif or bmp name passes the first test but always ends
     * in ImageWriteException. A webp name does too below API 17.
     */
    @SuppressLint("ObsoleteSdkInt")
    void validateFileName(String fileName) throws FileAccessException, ImageWriteException {
        if (!(fileName.endsWith(".bmp") || fileName.endsWith(".gif")
                || fileName.endsWith(".jpg") || fileName.endsWith(".jpeg")
                || fileName.endsWith(".png") || fileName.endsWith(".webp"))) {
            throw new FileAccessException();
        }
        
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
                if (fileName.endsWith(".webp")) {
                    throw new ImageWriteException();
                }
        }
        if (fileName.endsWith(".gif") || fileName.endsWith(".bmp")) {
            throw new ImageWriteException();
        }
    }

    @SuppressLint({"ObsoleteSdkInt", "CutPasteId", "SetTextI18n"})
    Dialog createDialog() {

        // Each call inflates a fresh layout and replaces dialogLayout, so the handlers act on the
        // views of the most recently built dialog.
        this.dialogLayout = (RelativeLayout) activity.getLayoutInflater()
                .inflate(layoutResId, null);

        Dialog returnDialog;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            returnDialog = DialogFactory.createTranslucentDialog(this.activity, dialogLayout);
        } else {
            returnDialog = DialogFactory.createThemedDialog(this.activity, dialogLayout);
        }
        
        // A dismiss listener, not the create button, copies the field into quality. The value is
        // therefore saved even when the dialog is cancelled.
        returnDialog.setOnDismissListener((dialog) -> onDismissed(dialog));

        final EditText qualityText = (EditText) dialogLayout.findViewById(R.id.dialog_new_image_quality);
        // Shows the stored quality, or an empty field when it is -1.
        qualityText.setText(quality >= 0 ? quality.toString() : "");
        // Because the watcher writes to the static quality on every edit, quality follows the
        // field before create is pressed or the dialog is dismissed.
        qualityText.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
              
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
            }
            
            // Empty text stores -1, and a value from 0 to 100 is stored as typed. Typing "150"
            // resets the field to "100". That setText runs this callback again, and both passes
            // store 100.
            @Override
            public void afterTextChanged(Editable s) {
                int temp_quality = 100;
                String text = s.toString();

                if (text != null && text.length() > 0) {
                    int parsed = Integer.parseInt(text);
                    if (parsed > 100 || parsed < 0) {
                        qualityText.setText("100");
                    } else {
                        temp_quality = parsed;
                    }
                } else {
                    temp_quality = -1;
                }
                
                quality = temp_quality;
            }
        });
        
        EditText name = (EditText) dialogLayout.findViewById(R.id.dialog_new_image_name);
        TextView dir = (TextView) dialogLayout.findViewById(R.id.dialog_new_image_dir);
        Button browse = (Button) dialogLayout.findViewById(R.id.dialog_new_image_browse);
        name.setText(activity.getPaneView().makeUniqueFileName("newimage", ".png"));
        // The label and the directory are joined with no separator.
        dir.setText(activity.getResources().getString(R.string.dir)
                +  activity.getAppContext().getImageDir().toString());
        
        browse.setOnClickListener((view) -> onBrowseClicked(view));

        Button cancelButton = (Button) dialogLayout.findViewById(R.id.dialog_new_image_cancel);
        cancelButton.setOnClickListener((view) -> onCancelClicked(view));

        Button createButton = (Button) dialogLayout.findViewById(R.id.dialog_new_image_create);
        createButton.setOnClickListener((view) -> onCreateClicked(view));

        return returnDialog;
    }
}
