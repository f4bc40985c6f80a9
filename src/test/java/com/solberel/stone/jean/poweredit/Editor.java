/*
 * Starts HostActivity under Robolectric the way the splash does, then replays user steps on it.
 * Every step that clicks calls idle afterwards, so work posted to the main looper has run before
 * the next check. dialog always takes the most recently shown dialog, so steps must follow the
 * order in which the screens appear.
 */
package com.solberel.stone.jean.poweredit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Executor;

/** Test helper: the editor as the start opens it, and the user's steps on it. */
final class Editor {
    private Editor() {
    }

    /** HostActivity started as the splash starts it, with storage present and allowed. */
    static HostActivity start() {
        // Storage is mounted and both permissions are granted before the activity is built,
        // because setup runs its creation at once.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Background work runs on the calling thread, so each task ends before the next step.
        Executor direct = Runnable::run;
        ShadowPausedAsyncTask.overrideExecutor(direct);
        // setup drives the activity from creation to resume, and idle then runs whatever those
        // steps posted to the main looper.
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        idle();
        return host;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test unless the latest dialog is still showing, so a step never acts on a
        // dismissed one.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    static void click(Dialog dialog, int id) {
        // performClick returns true only when a click listener ran, so a view without one fails
        // the test here.
        assertTrue(dialog.findViewById(id).performClick());
        idle();
    }

    /** Main menu → New image → dialog 2 with this name and size → Create. */
    static void newImage(HostActivity host, String name, int width, int height) {
        Dialog latest = ShadowDialog.getLatestDialog();
        // Reuses the main menu when it is already up, as it is right after start; otherwise the
        // menu button opens it first.
        if (latest == null || !latest.isShowing() || latest.findViewById(R.id.dialog_main_menu_main_add) == null) {
            host.findViewById(R.id.btnMainMenu).performClick();
            idle();
        }
        click(dialog(), R.id.dialog_main_menu_main_add);
        Dialog create = dialog();
        ((EditText) create.findViewById(R.id.input_file)).setText(name);
        ((EditText) create.findViewById(R.id.width)).setText(String.valueOf(width));
        ((EditText) create.findViewById(R.id.height)).setText(String.valueOf(height));
        click(create, R.id.confirm_create);
    }
}
