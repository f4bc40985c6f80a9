/*
 * Drives the app's start under Robolectric, from the launcher screen through the consent dialog
 * and the storage permission to the editor, and checks each step against saved preferences,
 * started intents and shown dialogs. Each test builds fresh activities. The consent choice is read
 * back from the "prefs" shared preferences under "showDialog", so the agree and disagree tests can
 * check that it carries into a second launch. The main looper is advanced by hand to time the
 * splash, and Screens.save writes a picture at each stage.
 */
package com.solberel.stone.jean.poweredit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The start as a user has it: launcher, consent, permission, splash, editor. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private Application app;

    @Before
    public void setUp() {
        // Mounted storage is the default for every test; editorWithoutStorageSaysSoAndCloses
        // overrides it after this runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the newest dialog Robolectric has recorded and fails unless it is showing, so after
     * ShadowDialog.reset it passes only if a new dialog appeared.
     */
    private Dialog consentDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("consent dialog", dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void launcherShowsConsentThenEditorWithMainMenu() {
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        Screens.save(load, "1-launcher");
        Dialog consent = consentDialog();
        Screens.save(consent, "2-consent");

        consent.findViewById(R.id.btnAgree).performClick();
        // Agreeing stores false under showDialog; the default true in this read means a missing
        // key counts as not yet agreed.
        assertFalse(app.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("showDialog", true));
        // The permission prompt: the user allows storage.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(load).getLastRequestedPermission().requestedPermissions[0]);
        // Drops any activity start queued so far, so the later peek and get see only the start
        // made after the splash wait.
        shadowOf(app).clearNextStartedActivities();
        // The grant is set on the shadow before the result callback is delivered by hand, because
        // Robolectric does not answer the permission request on its own.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        load.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Screens.save(load, "3-splash");

        // No ad: the splash stays two seconds, then opens the editor.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        // At 1900 ms nothing has started yet; the further 200 ms, 2100 in all, passes the
        // two-second mark, so the editor start must land between those two times.
        assertNull(shadowOf(app).peekNextStartedActivity());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HostActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(load.isFinishing());

        // The editor is built from the very intent the splash sent, so any extras in it reach
        // HostActivity as in a real launch.
        HostActivity editor = Robolectric.buildActivity(HostActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.toolbar).getVisibility());
        assertNotNull(editor.findViewById(R.id.paneView));
        // The main menu dialog is expected to open by itself once the editor is set up.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        assertNotNull(menu.findViewById(R.id.dialog_main_menu_main_new));
        Screens.save(editor, "4-editor");
        Screens.save(menu, "5-main-menu");
    }

    @Test
    public void editorWithoutStorageSaysSoAndCloses() {
        // Set before the activity is built, so HostActivity sees unmounted storage during its
        // setup.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        HostActivity editor = Robolectric.buildActivity(HostActivity.class).setup().get();
        assertEquals(app.getString(R.string.toast_storage_unavailable), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void disagreeClosesTheAppAndAsksAgainNextTime() {
        ActivityController<LoadActivity> first = Robolectric.buildActivity(LoadActivity.class).setup();
        consentDialog().findViewById(R.id.btnDisagree).performClick();
        assertTrue(first.get().isFinishing());
        // Still true: disagreeing records no choice, so the next launch asks again, and no
        // permission request is made.
        assertTrue(app.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("showDialog", true));
        assertNull(shadowOf(first.get()).getLastRequestedPermission());

        // Without this reset consentDialog would find the first launch's dialog, and the check
        // would prove nothing about the second launch.
        ShadowDialog.reset();
        Robolectric.buildActivity(LoadActivity.class).setup();
        consentDialog();
    }

    @Test
    public void agreedConsentIsNotAskedAgain() {
        Robolectric.buildActivity(LoadActivity.class).setup();
        consentDialog().findViewById(R.id.btnAgree).performClick();

        ShadowDialog.reset();
        LoadActivity second = Robolectric.buildActivity(LoadActivity.class).setup().get();
        // After agreeing, the second launch shows no dialog and goes straight to the permission
        // request.
        assertNull(ShadowDialog.getLatestDialog());
        assertNotNull(shadowOf(second).getLastRequestedPermission());
    }
}
