/*
 * Robolectric tests of the whole-image edits, run through the editor's buttons, toolbar entries
 * and dialogs on a new 40 by 30 image. No graphics mode is set. Pixels are read from the active
 * image, and the pane is drawn only where the shown preview matters or queued work must run. The
 * touch helpers recycle each event and idle after it, so every step is complete before it is
 * checked. The asserts show that the buttons btnApplySelectedEdit and btnExportImage step backward
 * and forward through the edits.
 */
package com.solberel.stone.jean.poweredit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 21-24: undo and redo, rotate and mirror, resize, round corners, from the editor's controls. */
@RunWith(RobolectricTestRunner.class)
public class EditImageTest {
    private static final int WHITE = Color.WHITE;
    private static final int NAVY = Color.rgb(0x08, 0x2e, 0x54);
    private static final int GOLD = Color.rgb(0xff, 0xd7, 0);
    private static final int ORANGE = Color.rgb(0xff, 0x80, 0);

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        Editor.idle();
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** The pane as the screen draws it: image, then the preview the tools draw into. */
    private static Bitmap screen(PaneView pane) {
        Bitmap bitmap = Bitmap.createBitmap(pane.getWidth(), pane.getHeight(), Bitmap.Config.ARGB_8888);
        pane.draw(new Canvas(bitmap));
        Editor.idle();
        return bitmap;
    }

    /** Fill tool from the toolbar, a preset colour in dialog 6, then a tap on the image. */
    private static void fill(HostActivity host, int preset) {
        // A tap at (1,1) on the fill entry opens dialog 6.
        tap(host.findViewById(R.id.fillTouchLayout), 1, 1);
        Dialog colours = Editor.dialog();
        assertTrue(colours.findViewById(preset).performClick());
        colours.dismiss();
        Editor.idle();
        PaneView pane = host.getPaneView();
        // A fresh image is one uniform region, so a tap at (5,5) recolours all of it. That is why
        // the tests can read any pixel, such as (20,15).
        tap(pane, 5, 5);
        // A frame after the fill, so queued work runs before the asserts.
        screen(pane);
    }

    private static void press(HostActivity host, int button) {
        // performClick is true only if a click listener ran, so this also checks that the button
        // is wired.
        assertTrue(host.findViewById(button).performClick());
        Editor.idle();
    }

    private static void effect(HostActivity host, int button) {
        tap(host.findViewById(R.id.appendToolsTouchLayout), 1, 1);
        // The appended-tools popup must be showing before its button is clicked.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(popup.getContentView().findViewById(button).performClick());
        Editor.idle();
    }

    private static void assertImage(PaneView pane, int width, int height, int x, int y, int colour) {
        Bitmap image = pane.getActiveImage();
        // Sizes and colours are compared as text, so a failure shows, for example, "30x40" against
        // "40x30", or hex colours.
        assertEquals(width + "x" + height, image.getWidth() + "x" + image.getHeight());
        assertEquals(Integer.toHexString(colour), Integer.toHexString(image.getPixel(x, y)));
    }

    /** Types into a field as a user does: the field takes focus first, so its watcher runs. */
    private static void type(Dialog dialog, int field, String text) {
        EditText edit = dialog.findViewById(field);
        assertTrue(edit.requestFocus());
        edit.setText(text);
    }

    /** A radio button or check box: its click changes it and runs its change listener. */
    private static void toggle(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        Editor.idle();
    }

    private static String text(Dialog dialog, int field) {
        return ((EditText) dialog.findViewById(field)).getText().toString();
    }

    @Test
    public void undoGoesBackToTheNewImageAndRedoForwardAgain() {
        HostActivity host = Editor.start();
        Editor.newImage(host, "undo.png", 40, 30);
        PaneView pane = host.getPaneView();
        assertEquals(WHITE, screen(pane).getPixel(20, 15));
        fill(host, R.id.navy);
        // Each fill is one edit, so the history holds the white image, then navy, then gold.
        assertEquals(NAVY, screen(pane).getPixel(20, 15));
        fill(host, R.id.gold);
        assertEquals(GOLD, screen(pane).getPixel(20, 15));

        // Each press steps back one edit: gold to navy, then navy to the new white image.
        press(host, R.id.btnApplySelectedEdit);
        assertEquals(NAVY, screen(pane).getPixel(20, 15));
        press(host, R.id.btnApplySelectedEdit);
        assertEquals("back at the new image", WHITE, screen(pane).getPixel(20, 15));
        press(host, R.id.btnApplySelectedEdit);
        assertEquals("nothing older", WHITE, screen(pane).getPixel(20, 15));
        // Each press steps forward again, up to the newest edit, gold.
        press(host, R.id.btnExportImage);
        assertEquals(NAVY, screen(pane).getPixel(20, 15));
        press(host, R.id.btnExportImage);
        assertEquals(GOLD, screen(pane).getPixel(20, 15));
        press(host, R.id.btnExportImage);
        assertEquals("nothing newer", GOLD, screen(pane).getPixel(20, 15));
        Screens.save(host, "21-undo-redo");

        // A new edit after an undo drops the undone state: redo then has nothing to bring back.
        press(host, R.id.btnApplySelectedEdit);
        fill(host, R.id.orange);
        press(host, R.id.btnExportImage);
        assertEquals(ORANGE, screen(pane).getPixel(20, 15));
        // After undoing to navy and filling orange, redo changed nothing and stayed orange. Undo
        // now returns to navy, which shows gold is gone.
        press(host, R.id.btnApplySelectedEdit);
        assertEquals(NAVY, screen(pane).getPixel(20, 15));
    }

    @Test
    public void rotateAndMirrorTurnTheWholeImage() {
        HostActivity host = Editor.start();
        Editor.newImage(host, "turn.png", 40, 30);
        PaneView pane = host.getPaneView();
        screen(pane);
        // A red marker in the top-left corner tracks each turn.
        pane.getActiveImage().setPixel(0, 0, Color.RED);

        effect(host, R.id.plus90Button);
        // +90 on 40 by 30 gives 30 by 40 and sends (0,0) to (29,0), so the turn is clockwise: the
        // left column becomes the top row.
        assertImage(pane, 30, 40, 29, 0, Color.RED);
        effect(host, R.id.minus90Button);
        assertImage(pane, 40, 30, 0, 0, Color.RED);
        effect(host, R.id.plus180Button);
        // From (0,0), a 180 degree turn sends the marker to (39,29).
        assertImage(pane, 40, 30, 39, 29, Color.RED);
        effect(host, R.id.hMirrorButton);
        // The horizontal mirror maps x to 39 − x, so the marker moves from (39,29) to (0,29).
        assertImage(pane, 40, 30, 0, 29, Color.RED);
        effect(host, R.id.vMirrorButton);
        // The vertical mirror maps y to 29 − y, so the marker moves from (0,29) to (0,0).
        assertImage(pane, 40, 30, 0, 0, Color.RED);
        Screens.save(host, "22-rotate-mirror");

        // Each turn is an edit: undo gives the image as it was before the last one.
        press(host, R.id.btnApplySelectedEdit);
        // Undo drops the vertical mirror, which puts the marker back at (0,29).
        assertImage(pane, 40, 30, 0, 29, Color.RED);
    }

    @Test
    public void resizeScalesByPixelsOrPercentAndRefusesZero() {
        HostActivity host = Editor.start();
        Editor.newImage(host, "size.png", 40, 30);
        PaneView pane = host.getPaneView();
        screen(pane);

        press(host, R.id.btnSizeImage);
        Dialog dialog = Editor.dialog();
        // Pixel mode shows the current size, so the width field reads 40.
        toggle(dialog, R.id.pixel);
        assertEquals("40", text(dialog, R.id.width));
        type(dialog, R.id.width, "20");
        // With the lock on, width 20 gives height 20 × 30 / 40 = 15.
        assertEquals("kept proportions", "15", text(dialog, R.id.height));
        // The lock is cleared here so the next dialog can be checked for keeping that state.
        toggle(dialog, R.id.aspect_lock);
        Editor.click(dialog, R.id.resize_button);
        // (10,7) is the middle of the 20 by 15 result.
        assertImage(pane, 20, 15, 10, 7, WHITE);

        // The next dialog shows the box cleared, as it was left, and the fields stay apart.
        press(host, R.id.btnSizeImage);
        dialog = Editor.dialog();
        assertFalse(((CheckBox) dialog.findViewById(R.id.aspect_lock)).isChecked());
        toggle(dialog, R.id.percent);
        // Percent mode starts at 100. With the lock off, typing 0 for width leaves the height at
        // 100.
        assertEquals("100", text(dialog, R.id.height));
        type(dialog, R.id.width, "0");
        assertEquals("100", text(dialog, R.id.height));
        Editor.click(dialog, R.id.resize_button);
        // Width 0 is refused with a toast that starts with the toast_maxWidth text, and the image
        // stays 20 by 15.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(host.getString(R.string.toast_maxWidth)));
        assertImage(pane, 20, 15, 10, 7, WHITE);

        dialog = Editor.dialog();
        Screens.save(dialog, "23-resize");
        // With the lock on again, width 50 percent makes the height 50 too.
        toggle(dialog, R.id.aspect_lock);
        type(dialog, R.id.width, "50");
        assertEquals("50", text(dialog, R.id.height));
        Editor.click(dialog, R.id.resize_button);
        // 50% of 20 by 15 is 10 by 7.5, and the result is 10 by 7.
        assertImage(pane, 10, 7, 5, 3, WHITE);
    }

    @Test
    public void roundCornersCutsEachCornerToItsRadiiAndNeedsAllFields() {
        HostActivity host = Editor.start();
        Editor.newImage(host, "round.png", 40, 30);
        PaneView pane = host.getPaneView();
        screen(pane);

        press(host, R.id.btnCornerType);
        Dialog dialog = Editor.dialog();
        type(dialog, R.id.corner_field_one, "");
        assertEquals("same for all corners", "", text(dialog, R.id.corner_field_eight));
        Editor.click(dialog, R.id.corner_apply);
        // Apply with empty fields shows the toast, keeps the dialog open and leaves the image
        // unrounded.
        assertEquals(host.getString(R.string.toast_corner_fields_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertImage(pane, 40, 30, 0, 0, WHITE);

        type(dialog, R.id.corner_field_one, "4");
        assertEquals("4", text(dialog, R.id.corner_field_six));
        // The second sync box is toggled before field seven is typed. Field eight, its partner,
        // then follows it while field one keeps 4.
        toggle(dialog, R.id.corner_sync_second);
        type(dialog, R.id.corner_field_seven, "12");
        assertEquals("same X and Y", "12", text(dialog, R.id.corner_field_eight));
        assertEquals("4", text(dialog, R.id.corner_field_one));
        Screens.save(dialog, "24-corners");
        Editor.click(dialog, R.id.corner_apply);
        assertFalse(dialog.isShowing());

        Bitmap image = pane.getActiveImage();
        // Radius 4 makes the very corner nearly clear but leaves (2,2) opaque.
        assertTrue(Color.alpha(image.getPixel(0, 0)) < 0x10);
        assertEquals(0xff, Color.alpha(image.getPixel(2, 2)));
        // With radius 12 at the bottom right, (37,27), 2 px in from each edge, is still cut.
        assertEquals("bottom right radius 12", 0, Color.alpha(image.getPixel(37, 27)));
        assertEquals(0, Color.alpha(image.getPixel(39, 29)));
        assertEquals("last column kept", WHITE, image.getPixel(39, 15));
        assertEquals("last row kept", WHITE, image.getPixel(20, 29));
        // After the cut, the drawing layer has the same width as the image.
        assertEquals(image.getWidth(), pane.getActiveIncreased().getWidth());
        Screens.save(host, "24-rounded");
    }
}
