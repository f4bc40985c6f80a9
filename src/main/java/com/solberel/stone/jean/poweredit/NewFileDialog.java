/*
 * Builds and drives the dialog that creates a new blank image. createDialog inflates the layout,
 * fills the width, height and name fields, and wires the buttons. Width and height live in static
 * fields, so they outlive each instance until clearSaved nulls them and the next constructor
 * reseeds them from the pane's valid bitmap size; text watchers and the dismiss handler keep them
 * current. onConfirm checks the name, then the target path, then the size, stopping with a toast
 * at the first failure, and on success hands path, Uri and size to the registered NewFileListener.
 * createDialog must run before any handler, since every handler reads its views from the inflated
 * layout.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

class NewFileDialog {

    /**
     * Inflates a fresh layout on every call and stores it in the layout field that saveInputs and
     * onConfirm later search; the dialog flavour depends on the platform level, translucent before
     * Honeycomb and themed from then on.
     */
    @SuppressLint({"ObsoleteSdkInt", "CutPasteId", "SetTextI18n"})
    Dialog createDialog() {

        Dialog dialog;
        layout = (LinearLayout) activity.getLayoutInflater().inflate(layoutId, null);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            dialog = DialogFactory.createTranslucentDialog(activity, layout);
        } else {
            dialog = DialogFactory.createThemedDialog(activity, layout);
        }

        // Listen for dismiss event
        dialog.setOnDismissListener(di -> saveInputs(di));

        // Each size field starts from its persisted static value, and its watcher copies every
        // edit back, so the typed value survives into the next dialog instance.
        EditText newImgWidth = layout.findViewById(R.id.width);
        newImgWidth.setText(savedWidth);
        newImgWidth.addTextChangedListener(new TextWatcher() {

            public final void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
            }

            public void afterTextChanged(Editable s) {
                savedWidth = s.toString();
            }

            public final void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
            }
        });

        EditText newImgHeight = layout.findViewById(R.id.height);
        newImgHeight.setText(savedHeight);
        newImgHeight.addTextChangedListener(new TextWatcher() {

            public final void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
            }

            public void afterTextChanged(Editable s) {
                savedHeight = s.toString();
            }

            public final void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
            }
        });

        EditText newImgPath = layout.findViewById(R.id.input_file);
        TextView savedDirectory = layout.findViewById(R.id.input_text);
        TextView invalidFileText = layout.findViewById(R.id.text_invalid);
        Button locateButton = layout.findViewById(R.id.set_button);

        // The name field starts from the unique name made in the constructor; its watcher keeps
        // defaultName current, but unlike the sizes this value belongs to this instance only.
        newImgPath.setText(defaultName);
        newImgPath
                .addTextChangedListener(new TextWatcher() {

                    public final void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
                    }

                    public void afterTextChanged(Editable s) {
                        defaultName = s.toString();
                    }

                    public final void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
                    }
                });

        // Shows the target folder; onConfirm later joins this same folder and the typed name with
        // a slash to form the new file path.
        savedDirectory.setText(activity.getString(R.string.label_directory) +
                " " +
                activity.getAppContext().getImageDir());
        // Reacts to focus rather than clicks: as soon as the button gains focus, this dialog (id
        // 2) is removed and dialog 0 is shown.
        locateButton.setOnFocusChangeListener((v, hasFocus) ->
                onFocusChanged(v, hasFocus));

        Button cancel = layout.findViewById(R.id.cancel_create);
        cancel.setOnClickListener(v -> onCancel(v));

        Button confirm = layout.findViewById(R.id.confirm_create);
        confirm.setOnClickListener(v -> onConfirm(v));

        return dialog;
    }

    /**
     * Reset saved values
     */
    static void clearSaved() {
        // Nulling both makes the next constructor reseed them from getValidBitmapSize; defaultName
        // is left alone because each instance makes its own.
        savedHeight = null;
        savedWidth = null;
    }

    /* Helper methods */

    /**
     * Save the inputted values
     *
     * @param dialog The dialog screen
     */
    private void saveInputs(DialogInterface dialog) {
        // Reads the fields directly on dismiss, repeating what the watchers store, so the saved
        // size matches the fields at the moment the dialog closes.
        EditText newImgWidth = layout.findViewById(R.id.width);
        savedWidth = newImgWidth.getText().toString();

        EditText newImgHeight = layout.findViewById(R.id.height);
        savedHeight = newImgHeight.getText().toString();
    }

    private void onFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            activity.removeDialog(2);
            activity.showDialog(0);
        }
    }

    private void onCancel(View v) {
        // removeDialog dismisses the dialog, which fires saveInputs, so the typed size is still
        // kept for the next dialog.
        activity.removeDialog(2);
    }

    private void onConfirm(View v) {
        String newFile = "";
        EditText fileToWriteLocation = layout.findViewById(R.id.input_file);
        String error = null;
        // Only the name is checked here; exactly one catch runs on failure and picks its own
        // message, while error stays null when the name passes.
        try {
            ImageFileValidator.checkImageFileName(fileToWriteLocation.getText().toString());
        } catch (InvalidNameException e) {
            error = activity.getString(R.string.toast_fails_invalid_name);
        } catch (InvalidSizeException e) {
            error = activity.getString(R.string.toast_fails_invalid);
        } catch (ImageException e) {
            error = activity.getString(R.string.toast_LoadErrorGeneral);
        } catch (EditException e) {
            // For EditException the message depends on the platform: the generic save error before
            // Jelly Bean MR1, the SD-card save error from then on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                error = activity.getString(R.string.toast_SaveErrorGeneric);
            } else {
                error = activity.getString(R.string.toast_saveErrorsdCard);
            }
        } catch (ImageReadException e) {
            error = activity.getString(R.string.toast_ImageReadError);
        }
        // On a bad name the toast is shown and dialog 2 is removed and shown again, putting the
        // user back in the form.
        if (error != null) {
            ToastUtil.showToastText(activity, false, error);
            activity.removeDialog(2);
            activity.showDialog(2);
        } else {
            // For example, an image folder of /sdcard/Images and the name pic.png give
            // /sdcard/Images/pic.png.
            newFile += activity.getAppContext().getImageDir().toString() +
                    "/" +
                    fileToWriteLocation.getText().toString();

            // Validate the new file is within the external storage directory
            if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT &&
                    !newFile.startsWith(Environment.getExternalStorageDirectory().toString())) {
                // From KitKat on, a path outside the external storage root is refused; earlier
                // levels skip this test. This and the next two failures only toast and leave the
                // dialog as it is.
                ToastUtil.showToastResource(activity, false, R.string.toast_saveErrorExternal);
            } else if (activity.getPaneView().isImageOpen(newFile)) {
                ToastUtil.showToastResource(activity, false, R.string.toast_createErrorFileOpen);
            } else {
                File oFile = new File(newFile);
                if (oFile.exists()) {
                    // An existing file is never overwritten; creation stops here with a toast.
                    ToastUtil.showToastResource(activity, false, R.string.toast_createErrorFileExists);
                } else {
                    // The Uri is made before the size checks so it can be passed to the listener
                    // together with the path.
                    Uri newFileURI = Uri.fromFile(oFile);

                    EditText newImgWidth = layout.findViewById(R.id.width);
                    EditText newImgHeight = layout.findViewById(R.id.height);

                    // Validate input size values
                    String sizeError = null;
                    // validateResizeValues throws on an unusable size; either case builds a toast
                    // whose text ends in the pane's limits, e.g. maximums of 2048 and 2048 end it
                    // with 2048*2048.
                    try {
                        activity
                                .getPaneView()
                                .validateResizeValues(
                                        newImgWidth.getText().toString(),
                                        newImgHeight.getText().toString());
                    } catch (SelectionException e) {
                        sizeError =
                                activity.getString(R.string.toast_maxWidth) +
                                        activity.getString(R.string.max_size_label) +
                                        activity.getPaneView().getBitmapMaxWidth() +
                                        "*" +
                                        activity.getPaneView().getBitmapMaxHeight();
                    } catch (ImageLoadException e) {
                        sizeError = activity.getString(R.string.toast_LoadErrorBitmap) +
                                activity.getString(R.string.max_size_label) +
                                activity.getPaneView().getBitmapMaxWidth() +
                                "*" +
                                activity.getPaneView().getBitmapMaxHeight();
                    } finally {
                        // The outcome is handled in finally, which runs whether or not a catch
                        // fired; sizeError alone decides the branch.
                        if (sizeError != null) {
                            ToastUtil.showToastText(activity, true, sizeError);
                            activity.removeDialog(2);
                            activity.showDialog(2);
                        } else {
                            activity.removeDialog(2);
                            // The dialog is closed and the pane's endHandle(false) called on every
                            // accepted size, before and regardless of any listener.
                            activity.getPaneView().endHandle(false);

                            // The same strings that validateResizeValues accepted are parsed to
                            // ints here.
                            int nWidth = Integer.parseInt(newImgWidth.getText().toString());
                            int nHeight = Integer.parseInt(newImgHeight.getText().toString());

                            // Without a listener the dialog still closes, but no file is reported
                            // and no size warning appears.
                            if (listener != null) {
                                listener.onFileCreated(newFile, newFileURI, nWidth, nHeight);

                                // Warn that the new image will be bigger than the view
                                if (nWidth > activity.getPaneView().getViewWidth() ||
                                        nHeight > activity.getPaneView().getViewHeight()) {
                                    // Warns after the listener has run when either side exceeds
                                    // the view, e.g. width 1200 on a view 1080 wide.
                                    ToastUtil.showToastResource(
                                            activity, true, R.string.toasty_bigger_view);
                                }
                            }
                        }
                    }
                };
            }
        }
    }

    /* Listener interface */
    public interface NewFileListener {

        /**
         * Executed when creating a new file
         *
         * @param newFilePath File path of new file.
         * @param fileUri Uri of the new image.
         * @param nWidth New image width.
         * @param nHeight New image height.
         */
        void onFileCreated(String newFilePath, Uri fileUri, int nWidth, int nHeight);
    }

    /* Listener setters */
    void setListener(NewFileListener l) {
        // Only one listener is kept; a later call replaces the earlier one, and null turns
        // notification off.
        listener = l;
    }

    private final HostActivity activity;
    private final int layoutId;
    /**
     * Set by each createDialog call; every handler reads its views from it.
     */
    private LinearLayout layout;
    private NewFileListener listener;

    // Persistent input fields values
    private static String savedWidth;
    /**
     * Static, so shared by all instances and kept between dialogs; null means not yet seeded.
     */
    private static String savedHeight;
    /**
     * Per-instance suggested file name, made unique in the constructor and updated by the name
     * field's watcher.
     */
    private String defaultName;

    /**
     * Constructor
     *
     * @param a Reference to the hosting activity.
     * @param layoutId Layout used.
     */
    public NewFileDialog(HostActivity a, int layoutId) {

        activity = a;
        this.layoutId = layoutId;

        // Index 0 is the width and index 1 the height; they are used only when no earlier value is
        // stored.
        int[] bounds = a.getPaneView().getValidBitmapSize();

        if (savedWidth == null) {
            savedWidth = Integer.valueOf(bounds[0]).toString();
        }

        if (savedHeight == null) {
            savedHeight = Integer.valueOf(bounds[1]).toString();
        }

        // Asks the pane for a unique name built from the base newfile and the .png suffix, fresh
        // for each instance.
        defaultName = a.getPaneView().makeUniqueFileName("newfile", ".png");
    }
}
