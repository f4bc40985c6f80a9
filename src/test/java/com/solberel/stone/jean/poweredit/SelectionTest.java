/*
 * Exercises the selection tools on a 200x150 picture, red on the left and blue on the right, and
 * checks the results pixel by pixel in the real image. Every action goes through the UI as a user
 * would make it: toolbar buttons get a down and an up touch, popup buttons get a click, and each
 * pane touch is followed by a draw pass, because the pane hands queued touches to the current tool
 * only while drawing. Most checks cut the selection with the edit toolbar button and look for
 * white where it was. The copy, rotate and crop checks instead read the pixels left after the
 * moved or cropped part lands.
 */
package com.solberel.stone.jean.poweredit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Selections (jobs 30-35) on a 200x150 image whose left half (x 0-99) is red and right half blue,
 * driven through the toolbar, the select popup and touches on the pane.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectionTest {
    private static final int RED = Color.RED, BLUE = Color.BLUE, WHITE = Color.WHITE;
    private HostActivity host;
    private PaneView pane;

    @Before
    public void setUp() {
        host = Editor.start();
        Editor.newImage(host, "pic.png", 200, 150);
        pane = host.getPaneView();
        // One draw pass runs before the picture is painted. The colours then go straight onto the
        // active image: the whole image red, then x 100-199 across all 150 rows blue.
        draw();
        Canvas canvas = new Canvas(pane.getActiveImage());
        canvas.drawColor(RED);
        Paint paint = new Paint();
        paint.setColor(BLUE);
        canvas.drawRect(100, 0, 200, 150, paint);
    }

    /** The pane's draw pass, as the screen runs it: queued touches reach the tool here. */
    private void draw() {
        // The bitmap matches the pane's size and is thrown away afterwards; only the pass's effect
        // on the pane matters.
        pane.draw(new Canvas(Bitmap.createBitmap(pane.getWidth(), pane.getHeight(), Bitmap.Config.ARGB_8888)));
        Editor.idle();
    }

    private static MotionEvent event(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime, with no meta state, so every event
        // stands alone.
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    private void toolbar(int id) {
        View view = host.findViewById(id);
        // A down and an up at (1,1) inside the button, the way a finger taps it, rather than
        // performClick.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 1));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 1, 1));
        Editor.idle();
    }

    private View popup(int id) {
        // Looks the id up in the newest popup window the app has shown, so it must follow the
        // toolbar touch that opened that popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** Select toolbar button, then a button of its popup. */
    private void select(int id) {
        toolbar(R.id.drawTouchLayout);
        // performClick returns true only when a click listener ran, so the assert fails if the
        // button has none.
        assertTrue(popup(id).performClick());
        Editor.idle();
    }

    private void appendMode(int position) {
        toolbar(R.id.drawTouchLayout);
        ((Spinner) popup(R.id.shapeListButton)).setSelection(position);
        Editor.idle();
    }

    private void touch(int action, float x, float y) {
        pane.dispatchTouchEvent(event(action, x, y));
        Editor.idle();
        // Each touch is followed by idling and a draw pass, because the tool sees the touch only
        // during drawing.
        draw();
    }

    private void drag(float... xy) {
        touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        // The pairs after the first are moves, and the up repeats the last point, so drag(x, y)
        // with a single pair is a tap with no move.
        for (int i = 2; i < xy.length; i += 2) {
            touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    /** A drag held over 200 ms, as an added or subtracted part needs. */
    private void slowDrag(float x0, float y0, float x1, float y1) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        touch(MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        // Real time passes between the two moves, so the gesture lasts more than 200 ms.
        Thread.sleep(250);
        touch(MotionEvent.ACTION_MOVE, x1, y1);
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    private void tap(float x, float y) {
        drag(x, y);
    }

    private void effect(int id) {
        toolbar(R.id.appendToolsTouchLayout);
        assertTrue(popup(id).performClick());
        Editor.idle();
        draw();
    }

    private void wandTolerance(int tolerance) {
        toolbar(R.id.drawTouchLayout);
        assertTrue(popup(R.id.selectAreaButton).performClick());
        ((SeekBar) popup(R.id.seekBrushSize)).setProgress(tolerance);
    }

    /** Dialog 16: the typed width and height, then OK. */
    private static void typeSize(Dialog size, int width, int height) {
        ((EditText) size.findViewById(R.id.select_size_width)).setText(String.valueOf(width));
        ((EditText) size.findViewById(R.id.select_size_height)).setText(String.valueOf(height));
        Editor.click(size, R.id.select_size_ok);
    }

    private int px(int x, int y) {
        // Pixels are read from the real image, where cuts, pastes and crops show.
        return pane.getRealImage().getPixel(x, y);
    }

    private String toast() {
        // String.valueOf gives the latest toast's text as a String, or "null" when no toast was
        // shown.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachShapeButtonSelectsItsOutline() {
        int[] buttons = {R.id.rectSelectButton, R.id.starSelectButton, R.id.ovalSelectButton,
                R.id.heartSelectButton, R.id.lassoSelectButton};
        for (int i = 0; i < buttons.length; i++) {
            // Each shape gets its own 40-pixel column, with x at 0, 40, 80, 120 and 160. The third
            // box, 85-115, crosses the red-blue edge at 100, and the last two lie in the blue
            // half.
            int x = 40 * i;
            select(buttons[i]);
            if (i < 4) {
                // The four shape tools take a diagonal drag from (x+5,20) to (x+35,70). The lasso
                // goes right along y 20 and then down, which traces a triangle once closed.
                drag(x + 5, 20, x + 20, 45, x + 35, 70);
            } else {
                drag(x + 5, 20, x + 35, 20, x + 35, 70);
            }
            assertTrue(pane.getCurrentHandler().isVisible());
            assertNotNull(host.getOverlayImage());
            if (i == 0) {
                Screens.save(host, "30-rect-selection");
            }
            toolbar(R.id.editTouchLayout); // cut clears what the outline holds
            // (x+20,45) lies on the lasso triangle's slanted side, so the lasso is checked at
            // (x+28,30), well inside it.
            assertEquals(WHITE, i == 4 ? px(x + 28, 30) : px(x + 20, 45));
            // The corner of the dragged box: inside the rectangle only.
            assertEquals(i == 0 ? WHITE : x < 100 ? RED : BLUE, px(x + 6, i == 4 ? 68 : 21));
            // (x+37,45) is two pixels right of every outline, so it keeps its colour. x+36 < 100
            // holds only for the first two columns, which are red.
            assertEquals(x + 36 < 100 ? RED : BLUE, px(x + 37, 45));
        }
        Screens.save(host, "30-shapes-cut");
    }

    @Test
    public void wandSelectsTheColourWithinTheSeekBarTolerance() {
        Canvas canvas = new Canvas(pane.getActiveImage());
        Paint paint = new Paint();
        paint.setColor(Color.rgb(255, 20, 0));
        canvas.drawRect(20, 20, 60, 60, paint);
        paint.setColor(Color.rgb(0, 20, 255));
        canvas.drawRect(130, 20, 170, 60, paint);

        wandTolerance(10);
        // The getter is static, so the tolerance set through the popup is shared with the wand
        // selection that follows.
        assertEquals(10, MagicWandTool.getTolerance());
        select(R.id.wandSelectButton);
        // The seed is in plain red. The fill should stay within the red half and leave the blue
        // half untouched.
        tap(10, 10);
        Screens.save(host, "30-wand");
        toolbar(R.id.editTouchLayout);
        assertEquals(WHITE, px(10, 10));
        assertEquals(Color.rgb(255, 20, 0), px(40, 40)); // 20 away from red: not within 10
        assertEquals(BLUE, px(150, 100));

        // A blue seed: the fill marks what it visited, so it ends.
        wandTolerance(30);
        select(R.id.wandSelectButton);
        // The seed is in plain blue. The rgb(0,20,255) square at 130-169 is cut along with it,
        // while the red-side square stays.
        tap(190, 140);
        toolbar(R.id.editTouchLayout);
        assertEquals(WHITE, px(190, 140));
        assertEquals(WHITE, px(150, 40)); // 20 away from blue: within 30
        assertEquals(Color.rgb(255, 20, 0), px(40, 40));
    }

    @Test
    public void addAndSubtractCombineTheSelections() throws InterruptedException {
        select(R.id.rectSelectButton);
        // The first rectangle covers 10-50 and the added one covers 30-70, so the union reaches
        // (65,65) but not (65,15), which is outside both.
        drag(10, 10, 30, 30, 50, 50);
        appendMode(1);
        // Mode 1 makes AppendPathHandler the current handler, and it takes the next drag as the
        // added part.
        assertTrue(pane.getCurrentHandler() instanceof AppendPathHandler);
        slowDrag(30, 30, 70, 70);
        Screens.save(host, "31-added");
        toolbar(R.id.editTouchLayout);
        assertEquals(WHITE, px(15, 15));
        assertEquals(WHITE, px(65, 65));
        assertEquals(RED, px(65, 15));
        assertEquals(RED, px(75, 120));

        // Mode 0 is set back before the next rectangle, so that rectangle starts a new selection
        // instead of adding to the old one.
        appendMode(0);
        select(R.id.rectSelectButton);
        drag(110, 20, 150, 70, 190, 130);
        appendMode(2);
        select(R.id.ovalSelectButton);
        // The oval from (130,50) to (170,100) is taken out of the rectangle 110-190 by 20-130. Its
        // centre (150,75) survives the cut, the rectangle's corner (115,25) is cleared, and
        // (195,75) lies right of the rectangle.
        slowDrag(130, 50, 170, 100);
        Screens.save(host, "31-subtracted");
        toolbar(R.id.editTouchLayout);
        assertEquals(WHITE, px(115, 25));
        assertEquals(BLUE, px(150, 75));
        assertEquals(BLUE, px(195, 75));
    }

    @Test
    public void invertSelectsTheImageOutsideThePath() {
        select(R.id.rectSelectButton);
        drag(80, 40, 100, 60, 120, 80);
        toolbar(R.id.drawTouchLayout);
        // The finish action in the draw popup turns the selection inside out and hands control
        // back to FreehandTool.
        assertTrue(popup(R.id.finishActionButton).performClick());
        Editor.idle();
        draw();
        assertTrue(pane.getCurrentHandler() instanceof FreehandTool);
        Screens.save(host, "32-inverted");
        toolbar(R.id.editTouchLayout);
        assertEquals(WHITE, px(10, 10));
        assertEquals(WHITE, px(190, 140));
        assertEquals(WHITE, px(199, 60)); // up to the last column and row
        assertEquals(WHITE, px(60, 149));
        assertEquals(RED, px(90, 60));
        assertEquals(BLUE, px(110, 60));
    }

    @Test
    public void rightHandModeSelectsTheTypedSize() {
        toolbar(R.id.drawTouchLayout);
        assertTrue(popup(R.id.selectAreaButton).performClick());
        ((RadioButton) popup(R.id.radioRightBrush)).setChecked(true);
        assertTrue(host.isRightHandMode());
        select(R.id.rectSelectButton);
        tap(50, 50);
        Dialog size = Editor.dialog();
        Screens.save(size, "33-size-dialog");
        typeSize(size, 60, 40);
        assertNull(shadowOf(host).getDialogById(16)); // removed (the shadow does not dismiss it)
        draw();
        toolbar(R.id.editTouchLayout);
        // 60x40 centred on the 200x150 image: x 70-129, y 55-94.
        assertEquals(WHITE, px(70, 55));
        assertEquals(WHITE, px(129, 94));
        // The neighbours one pixel past each edge keep their colours, so the selection is exactly
        // 60 by 40 and not one wider.
        assertEquals(RED, px(69, 55));
        assertEquals(BLUE, px(130, 94));
        assertEquals(BLUE, px(129, 95));

        // The size of the whole picture selects every column and row.
        tap(50, 50);
        // A size equal to the picture is accepted, unlike 201 or 151 in selectionMessages, and the
        // outline stays visible.
        typeSize(Editor.dialog(), 200, 150);
        draw();
        assertTrue(pane.getCurrentHandler().isVisible());
        toolbar(R.id.editTouchLayout);
        assertEquals(WHITE, px(0, 0));
        assertEquals(WHITE, px(199, 149));
    }

    @Test
    public void movedScaledTurnedAndMirroredCopiesLand() {
        // Move the copy of x 80-120 left by 60, then drag its lower right corner 20 further.
        select(R.id.rectSelectButton);
        // Selects x 80-120, y 10-50, half red and half blue.
        drag(80, 10, 100, 30, 120, 50);
        toolbar(R.id.layersTouchLayout);
        // A drag from (100,30) to (40,30) shifts the lifted copy 60 left, so it spans x 20-60 with
        // its red-blue edge at 40.
        drag(100, 30, 70, 30, 40, 30);
        // Moving the corner from (60,50) to (80,70) makes the 40-wide copy 60 wide, a factor of
        // 1.5, so its edge moves to 20+30 = 50.
        drag(60, 50, 80, 70);
        Screens.save(host, "34-moved-scaled");
        // A tap away from the copy drops it into the image.
        tap(5, 140);
        assertEquals(BLUE, px(55, 30)); // moved: blue half now from x 50
        assertEquals(RED, px(45, 30)); // scaled by 1.5: without it blue starts at x 40
        assertEquals(BLUE, px(79, 69)); // up to the dragged corner
        assertEquals(BLUE, px(110, 30)); // a copy leaves the source

        // The overlay handle turns the copy a quarter: red half to the top.
        select(R.id.rectSelectButton);
        drag(80, 60, 100, 80, 120, 100);
        toolbar(R.id.layersTouchLayout);
        ViewGroup main = host.findViewById(R.id.mainLayout);
        // The overlay image is the turning handle and is a child of the main layout, not of the
        // pane, so touches on it are given in screen coordinates.
        View handle = host.getOverlayImage();
        assertSame(main, handle.getParent());
        int[] at = new int[2];
        pane.getLocationOnScreen(at);
        // The selection centre (100,80), shifted by the pane's screen position.
        float cx = at[0] + 100, cy = at[1] + 80;
        // The drag sweeps from 50 right of the centre to 50 below it, which is 90 degrees.
        handle.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, cx + 50, cy));
        handle.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, cx, cy + 50));
        handle.dispatchTouchEvent(event(MotionEvent.ACTION_UP, cx, cy + 50));
        Editor.idle();
        draw();
        Screens.save(host, "34-rotated");
        tap(5, 140);
        assertEquals(View.GONE, handle.getVisibility());
        // Turned, the 40x40 square still spans 80-120 by 60-100, so (115,65) in its upper part is
        // red and (85,95) in its lower part is blue.
        assertEquals(RED, px(115, 65));
        assertEquals(BLUE, px(85, 95));

        // Turn right, then mirror top to bottom: blue half to the top.
        select(R.id.rectSelectButton);
        drag(80, 105, 100, 125, 120, 145);
        toolbar(R.id.layersTouchLayout);
        // Effects act on the lifted copy through the appendTools popup, and each one is followed
        // by a draw pass.
        effect(R.id.plus90Button);
        effect(R.id.vMirrorButton);
        tap(5, 5);
        assertEquals(BLUE, px(85, 108));
        assertEquals(RED, px(115, 142));
        int overlays = 0;
        for (int i = 0; i < main.getChildCount(); i++) {
            // Repeated selections and lifts must not add a second overlay view to the main layout.
            overlays += main.getChildAt(i) == host.getOverlayImage() ? 1 : 0;
        }
        assertEquals(1, overlays);
    }

    @Test
    public void copyCutPasteAndCrop() {
        // A copy dropped where it lies changes no pixel.
        Bitmap before = pane.getRealImage().copy(Bitmap.Config.ARGB_8888, false);
        select(R.id.rectSelectButton);
        drag(80, 10, 100, 30, 120, 50);
        toolbar(R.id.layersTouchLayout);
        tap(5, 140);
        assertTrue(before.sameAs(pane.getRealImage()));

        select(R.id.ovalSelectButton);
        drag(80, 10, 100, 30, 120, 50);
        toolbar(R.id.layersTouchLayout);
        tap(5, 140);
        assertEquals(BLUE, px(110, 30)); // copy leaves the image as it was
        // The crop button here pastes the copied patch at the top left, as the checks show: red at
        // (10,20) and blue at (30,20) within a 40x40 patch.
        toolbar(R.id.cropTouchLayout);
        Screens.save(host, "35-pasted");
        // A tap far from the patch drops it.
        tap(190, 140);
        assertEquals(RED, px(10, 20));
        assertEquals(BLUE, px(30, 20));
        assertEquals(RED, px(1, 1)); // outside the oval: the pasted patch is clear there

        select(R.id.rectSelectButton);
        drag(150, 100, 170, 120, 190, 140);
        toolbar(R.id.editTouchLayout);
        // The cut clears (170,120) inside 150-190 by 100-140, while (145,120), left of the box,
        // stays blue.
        assertEquals(WHITE, px(170, 120));
        assertEquals(BLUE, px(145, 120));
        toolbar(R.id.cropTouchLayout);
        drag(20, 20, 25, 20, 30, 20); // the pasted 40x40 patch moved right by 10
        tap(190, 20);
        // After the 10-pixel move the patch spans 10-50 with its edge at 30. (49,20) is the
        // patch's blue, and (50,20) is the image's own red beyond the patch.
        assertEquals(BLUE, px(49, 20));
        assertEquals(RED, px(50, 20));

        select(R.id.rectSelectButton);
        // The rectangle 90-110 by 60-80 straddles the edge at 100, so the crop is 20x20 with red
        // columns 0-9 and blue columns 10-19.
        drag(90, 60, 100, 70, 110, 80);
        toolbar(R.id.effectsTouchLayout);
        Bitmap cropped = pane.getRealImage();
        assertEquals(20, cropped.getWidth());
        assertEquals(20, cropped.getHeight());
        assertEquals(RED, cropped.getPixel(9, 10));
        assertEquals(BLUE, cropped.getPixel(10, 10));
        assertEquals(BLUE, cropped.getPixel(19, 19)); // opaque to the last column and row
        Screens.save(host, "35-cropped");
        // A second crop, with no selection left after the first, only shows a toast.
        toolbar(R.id.effectsTouchLayout);
        assertEquals(host.getString(R.string.toast_crop_needs_selection), toast());
    }

    @Test
    public void selectionMessages() {
        select(R.id.rectSelectButton);
        // 200.5 lies past the last pixel, 199, of the 200-wide image. The selection is refused and
        // its outline hidden.
        drag(200.5f, 10, 170, 30, 150, 50); // starts past the right edge
        assertEquals(host.getString(R.string.selection_too_large), toast());
        assertFalse(pane.getCurrentHandler().isVisible());

        drag(10, 10, 30, 30, 50, 50);
        // This drag moves the new selection far off the image, so the layers button then refuses
        // to lift it.
        drag(30, 30, -100, -100, -300, -300);
        toolbar(R.id.layersTouchLayout);
        assertEquals(host.getString(R.string.out_of_bounds), toast());

        select(R.id.lassoSelectButton);
        // The lasso path ends at x 250, beyond the image.
        drag(20, 20, 100, 60, 250, 100);
        assertEquals(host.getString(R.string.toast_selection_outside), toast());
        assertFalse(pane.getCurrentHandler().isVisible());

        select(R.id.wandSelectButton);
        // A wand seed at x 250 lies outside the image.
        tap(250, 10);
        assertEquals(host.getString(R.string.cannot_select_here), toast());

        toolbar(R.id.drawTouchLayout);
        assertTrue(popup(R.id.selectAreaButton).performClick());
        ((RadioButton) popup(R.id.radioRightBrush)).setChecked(true);
        select(R.id.starSelectButton);
        tap(50, 50);
        Dialog size = Editor.dialog();
        // 201 is one over the width, and the toast names the limit 200. The dialog stays open, so
        // the same dialog object then takes the 151 height.
        typeSize(size, 201, 40);
        assertEquals(host.getString(R.string.toast_width_limit) + " 200", toast());
        typeSize(size, 50, 151);
        assertEquals(host.getString(R.string.toast_height_limit) + " 150", toast());
        // The refused sizes leave dialog 16 registered, unlike the accepted size in
        // rightHandModeSelectsTheTypedSize.
        assertSame(size, shadowOf(host).getDialogById(16));
    }
}
