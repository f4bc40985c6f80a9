/*
 * Builds a menu dialog over a HostActivity and routes each button to an action on the activity's
 * PaneView. The actions cover adding, picking or creating images, saving, renaming, editing and
 * sharing, and opening the help, protocol and privacy screens. createDialog inflates the layout,
 * stores it in menuLayout and wires every button. setButtonsEnabled and updateButtonColors read
 * menuLayout, so they work only after createDialog has run. Each time the dialog is shown, its
 * show listener enables and colors five image-dependent buttons according to whether the pane has
 * an active image. Many handlers remove dialog 8 before acting, and several open further numbered
 * dialogs through the activity's showDialog.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;

/**
 * Keeps no image state of its own. Every handler reads the pane through activity.getPaneView() at
 * click time.
 */
class MainMenuDialog {

    private final HostActivity activity;
    
    /**
     * The root of this layout must be a LinearLayout holding every button id that createDialog and
     * the two update methods look up.
     */
    private final int layoutResId;
    /**
     * Null until createDialog runs. Each later createDialog call replaces it with a freshly
     * inflated layout.
     */
    private LinearLayout menuLayout;
    
    MainMenuDialog(HostActivity parent, int layoutResource) {
        this.activity = parent;
        this.layoutResId = layoutResource;
    }

    /**
     * Without an active image it returns and the menu stays open. Otherwise it closes the menu,
     * ends the handle with false, then shows dialog 11 for a modified slot or finishes a saved one
     * directly.
     */
    private void onEditClicked(View v) {

        if (!activity.getPaneView().hasActiveImage()) {
            return;
        }
        activity.removeDialog(8);
        PaneView view = activity.getPaneView();
        if (view.getActiveImage() == null) {
            return;
        }
        ImageSlot info = view.findImageInfoByBitmap(view.getActiveImage());
        // Passes false here, as the share handler does, while the save handler is the only one
        // that passes true.
        view.endHandle(false);
        if (info.isModified()) {
            activity.showDialog(11);
        } else {
            view.finishImage(info);
        }
    }

    /**
     * Opens the help screen with its collapsible sections. No extras are passed.
     */
    private void onHelpClicked(View v) {
        Intent intent = new Intent(activity, HelpActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Opens the same activity as the privacy handler. The boolean extra ProtocolPrivacyFlag is
     * false here and true there, so that activity has to read it to tell the two apart.
     */
    private void onProtocolClicked(View v) {

        Intent intent = new Intent(activity, ProtocolAndPrivacyActivity.class);
        intent.putExtra("ProtocolPrivacyFlag", false);
        activity.startActivity(intent);
    }

    /**
     * The menu is not removed here. It ends the handle, then runs ShareExportTask on a fixed
     * file, sharetemp.png, in the .ImageShare folder of external storage, so each share reuses
     * that path.
     */
    private void onShareClicked(View v) {
        if (!activity.getPaneView().hasActiveImage()) {
            return;
        }
        // The handle is ended before the task is created, so the task starts from the pane as it
        // stands after endHandle(false).
        activity.getPaneView().endHandle(false);
        String fullPath = Environment.getExternalStorageDirectory()
                + "/.ImageShare/sharetemp.png";

        // Uri.fromFile builds a file-scheme Uri for the fixed path, and the task receives it along
        // with the pane.
        ShareExportTask mediaTask = new ShareExportTask(
                activity.getPaneView(),
                Uri.fromFile(new File(fullPath)));
        mediaTask.execute();
    }

    /**
     * Called by the show listener each time the dialog appears. It checks hasActiveImage twice,
     * once for enabling and once for coloring, so both methods see the pane's current state.
     */
    private void onDialogShown(DialogInterface dialog) {
        setButtonsEnabled(activity.getPaneView().hasActiveImage());
        updateButtonColors(activity.getPaneView().hasActiveImage());
    }
    
    private void onPrivacyClicked(View v) {
        Intent intent = new Intent(activity, ProtocolAndPrivacyActivity.class);
        intent.putExtra("ProtocolPrivacyFlag", true);
        activity.startActivity(intent);
    }
    
    /**
     * Dialog 8 is removed before the free-slot check. So when no slot is free, dialog 8 is already
     * gone when the toast appears.
     */
    private void onAddImageClicked(View v) {

        activity.removeDialog(8);
        if (activity.getPaneView().getFreeImageInfo() == null) {
            String msg = activity.getString(R.string.string_expression_permitted_for);
            // The int 2 is joined as text between the two strings. For example, "A " and " B" give
            // "A 2 B".
            String msg2 = msg + 2 + activity.getString(R.string.string_image_limited2);
            ToastUtil.showToastText(activity, false, msg2);
            return;
        } else {
            activity.showDialog(2);
        }

    }

    /**
     * Has the same free-slot guard as the add handler. It then starts a chooser over an
     * ACTION_PICK intent on external MediaStore images, with request code 1, so the result reaches
     * the activity's onActivityResult tagged with 1.
     */
    private void onPickImageClicked(View v) {
        activity.removeDialog(8);
        if (activity.getPaneView().getFreeImageInfo() == null) {
            String msg = activity.getString(R.string.string_expression_permitted_for);
            String msg2 = msg + 2 + activity.getString(R.string.string_image_limited2);
            ToastUtil.showToastText(activity, false, msg2);
            return;
        } else {
            Intent chooser = new Intent();

            // Only the data Uri is set, so the intent carries no MIME type, unlike the typed
            // variant below.
            chooser.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            chooser.setAction(Intent.ACTION_PICK);

            activity.startActivityForResult(
                    Intent.createChooser(chooser,
                            activity.getResources().getString(R.string.chooser_type)),
                    1);
        }
    }

    /**
     * Unlike the plain pick, this variant has no free-slot check and uses request code 2. Its
     * button is enabled only while an image is active.
     */
    private void onPickImageTypedClicked(View v) {

        activity.removeDialog(8);
        Intent chooser = new Intent();

        chooser.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        chooser.setAction(Intent.ACTION_PICK);

        activity.startActivityForResult(
                Intent.createChooser(chooser,
                        activity.getResources().getString(R.string.chooser_type)),
                2);
    }

    /**
     * Same guard and message as the add handler, but when a slot is free it shows dialog 9.
     */
    private void onNewImageClicked(View v) {
        activity.removeDialog(8);
        if (activity.getPaneView().getFreeImageInfo() == null) {
            String msg = activity.getString(R.string.string_expression_permitted_for);
            String msg2 = msg + 2 + activity.getString(R.string.string_image_limited2);
            ToastUtil.showToastText(activity, false, msg2);
            return;
        } else {
            activity.showDialog(9);
        }
    }

    /**
     * The handle is ended with true before the save task is built. The task is then configured
     * with the slot found for the active bitmap and runs asynchronously on execute.
     */
    private void onSaveClicked(View v) {
        if (!activity.getPaneView().hasActiveImage()) {
            return;
        }
        activity.removeDialog(8);
        activity.getPaneView().endHandle(true);
        BitmapSaveTask saveTask = new BitmapSaveTask(
                activity.getPaneView());
        saveTask.configure(false, activity.getPaneView().findImageInfoByBitmap(
                activity.getPaneView().getActiveImage()), null);
        saveTask.execute();
    }

    /**
     * The save_as button is wired to this handler. With an active image it removes dialog 8 and
     * shows dialog 13.
     */
    private void onRenameClicked(View v) {
        if (!activity.getPaneView().hasActiveImage()) {
            return;
        }
        activity.removeDialog(8);
        activity.showDialog(13);
    }

    /**
     * Colors the same five buttons that setButtonsEnabled covers: green_light when isActive is
     * true, light_gray otherwise. It dereferences menuLayout, so createDialog must have run first.
     */
    void updateButtonColors(boolean isActive) {
        if (isActive) {
            ((Button) menuLayout
                    .findViewById(R.id.dialog_main_menu_main_save)).setTextColor(
                    activity.getResources().getColor(
                            R.color.green_light));
            ((Button) menuLayout.findViewById(R.id.dialog_main_menu_main_save_as)).setTextColor(
                    activity.getResources().getColor(
                            R.color.green_light));
            ((Button) menuLayout.findViewById(R.id.dialog_main_menu_main_edit))
                    .setTextColor(activity.getResources().getColor(
                            R.color.green_light));
            ((Button) menuLayout.findViewById(R.id.dialog_main_menu_main_pick_typed))
                    .setTextColor(activity.getResources().getColor(
                            R.color.green_light));
            ((Button) menuLayout.findViewById(R.id.dialog_main_menu_main_share)).setTextColor(
                    activity.getResources().getColor(
                            R.color.green_light));

        } else {
            ((Button) menuLayout
                    .findViewById(R.id.dialog_main_menu_main_save)).setTextColor(
                    activity.getResources().getColor(
                            R.color.light_gray));
            ((Button) menuLayout.findViewById(R.id.dialog_main_menu_main_save_as)).setTextColor(
                    activity.getResources().getColor(
                            R.color.light_gray));
            ((Button) menuLayout.findViewById(R.id.dialog_main_menu_main_edit))
                    .setTextColor(activity.getResources().getColor(
                            R.color.light_gray));
            ((Button) menuLayout.findViewById(R.id.dialog_main_menu_main_pick_typed))
                    .setTextColor(activity.getResources().getColor(
                            R.color.light_gray));
            ((Button) menuLayout.findViewById(R.id.dialog_main_menu_main_share)).setTextColor(
                    activity.getResources().getColor(
                            R.color.light_gray));

        }
    }

    /**
     * Help, protocol, privacy, add, pick and new are never changed here, so they stay enabled.
     * Save, save_as, edit, pick_typed and share can be pressed only while an image is active.
     */
    void setButtonsEnabled(boolean isActive) {
        ((Button) menuLayout.findViewById(R.id.dialog_main_menu_main_save)).setEnabled(isActive);
        ((Button) menuLayout.findViewById(R.id.dialog_main_menu_main_save_as)).setEnabled(isActive);
        ((Button) menuLayout.findViewById(R.id.dialog_main_menu_main_edit)).setEnabled(isActive);
        ((Button) menuLayout
                .findViewById(R.id.dialog_main_menu_main_pick_typed)).setEnabled(isActive);
        ((Button) menuLayout
                .findViewById(R.id.dialog_main_menu_main_share)).setEnabled(isActive);
    }

    /**
     * Below Honeycomb (API 11) a translucent dialog wraps menuLayout. Otherwise a themed dialog
     * does. Every button is wired the same way in both cases.
     */
    @SuppressLint("ObsoleteSdkInt")
    public Dialog createDialog() {
        // Inflating with a null parent means the root's layout params aren't taken from a
        // container. menuLayout must be set here before any button lookup below.
        this.menuLayout = (LinearLayout) activity
                .getLayoutInflater().inflate(layoutResId, null);
        
        Dialog returnDialog;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            returnDialog = DialogFactory.createTranslucentDialog(this.activity, menuLayout);
        } else {

            returnDialog = DialogFactory.createThemedDialog(this.activity, menuLayout);
        }
        
        ((Button) menuLayout.findViewById(R.id.dialog_main_menu_help))
                .setOnClickListener((view) -> onHelpClicked(view));

        ((Button) menuLayout.findViewById(R.id.dialog_main_menu_protocol))
                .setOnClickListener((view) -> onProtocolClicked(view));
        
        ((Button) menuLayout.findViewById(R.id.dialog_main_menu_privacy))
                .setOnClickListener((view) -> onPrivacyClicked(view));

        ((Button) menuLayout.findViewById(R.id.dialog_main_menu_main_add))
                .setOnClickListener((view) -> onAddImageClicked(view));

        ((Button) menuLayout.findViewById(R.id.dialog_main_menu_main_pick))
                .setOnClickListener((view) -> onPickImageClicked(view));

        ((Button) menuLayout.findViewById(R.id.dialog_main_menu_main_pick_typed))
                .setOnClickListener((view) -> onPickImageTypedClicked(view));

        ((Button) menuLayout.findViewById(R.id.dialog_main_menu_main_new))
                .setOnClickListener((view) -> onNewImageClicked(view));

        ((Button) menuLayout.findViewById(R.id.dialog_main_menu_main_save))
                .setOnClickListener((view) -> onSaveClicked(view));
        ((Button) menuLayout
                .findViewById(R.id.dialog_main_menu_main_save_as))
                .setOnClickListener((view) -> onRenameClicked(view));
        ((Button) menuLayout.findViewById(R.id.dialog_main_menu_main_edit))
                .setOnClickListener((view) -> onEditClicked(view));

        
        ((Button) menuLayout
                .findViewById(R.id.dialog_main_menu_main_share))
                .setOnClickListener((view) -> onShareClicked(view));

        // The listener fires on every showing, so button state is recomputed each time the dialog
        // opens, not just the first time.
        returnDialog.setOnShowListener((dialog) -> onDialogShown(dialog));
        return returnDialog;
    }
}
