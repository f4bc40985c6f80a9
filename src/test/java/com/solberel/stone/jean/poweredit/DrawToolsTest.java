/*
 * Robolectric tests that drive the editor the way a user would. Each test opens a new image, taps
 * toolbar entries and popup buttons, sets dialog controls and drags on the pane, then reads pixels
 * of the committed image. Every touch is followed by a frame, because the pane carries out queued
 * touches when it draws, and then by Editor.idle, so posted work finishes before the next step.
 * Native graphics mode gives real drawn pixels to assert on. The pixel helpers match one exact
 * colour, so antialiased edges that are not exactly navy are not counted.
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
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Jobs 25-29: shapes, text, eraser and rubber, brushes, flood fill, drawn by touches on the pane. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawToolsTest {
    private static final int NAVY = Color.rgb(0x08, 0x2e, 0x54);
    private HostActivity host;
    private PaneView pane;

    private void open(int width, int height) {
        host = Editor.start();
        Editor.newImage(host, "draw.png", width, height);
        pane = host.getPaneView();
        frame();
        Editor.idle();
        // The cell and band arithmetic of the tests relies on the pane having exactly the image's
        // width.
        assertEquals(width, pane.getWidth());
    }

    /** What the screen does each frame: the pane draws itself, and so runs the queued touches. */
    private void frame() {
        // A fresh bitmap of the pane's size is used each frame. Only the side effects of draw
        // matter; the pixels are thrown away.
        pane.draw(new Canvas(Bitmap.createBitmap(pane.getWidth(), pane.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, so no timing between touches is modelled.
        pane.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        frame();
        Editor.idle();
    }

    /** Down on the first point, a move to each further point, up on the last. */
    private void drag(float... xy) {
        // Needs at least one x,y pair; a single pair gives a down and an up at the same point. For
        // example, drag(1,2,3,4,5,6) sends a down at (1,2), moves to (3,4) and (5,6), and an up at
        // (5,6).
        touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    /** A tap on a toolbar entry (its touch layout). */
    private void toolbar(int id) {
        View v = host.findViewById(id);
        long t = SystemClock.uptimeMillis();
        // Down and up at (5,5) in the entry's own coordinates, with no pane frame between them.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        Editor.idle();
    }

    private void popupButton(int id) {
        // Clicks inside whichever popup Robolectric saw shown last, so this must follow the
        // toolbar tap that opened that popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        Editor.idle();
    }

    /** From a dialog's colour button: dialog 6 opens, a preset is tapped, the panel is closed. */
    private void pickColour(Dialog owner, int button, int preset) {
        Editor.click(owner, button);
        Dialog picker = Editor.dialog();
        // Editor.dialog returns the newest dialog, so this check proves the picker really opened
        // on top of its owner.
        assertNotSame(owner, picker);
        Editor.click(picker, preset);
        picker.dismiss();
        Editor.idle();
    }

    /**
     * Calling setProgress from code runs the seekbar's change listener with fromUser false, which
     * is how the dialogs receive the value.
     */
    private static void progress(Dialog dialog, int id, int value) {
        ((SeekBar) dialog.findViewById(id)).setProgress(value);
    }

    private Bitmap image() {
        return pane.getRealImage();
    }

    /**
     * Counts exact matches in the half-open rectangle [left,right) by [top,bottom). For example, a
     * 100 by 75 cell has 7500 candidate pixels.
     */
    private static int count(Bitmap b, int color, int left, int top, int right, int bottom) {
        int n = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (b.getPixel(x, y) == color) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Job 25: every shape of dialog 5 drawn in its own cell and committed; one edited by its handle. */
    @Test
    public void shapesFromDialog5DrawEditAndCommitInTheChosenStyle() {
        open(300, 300);
        toolbar(R.id.selectToolsTouchLayout);
        Dialog strokes = Editor.dialog();
        pickColour(strokes, R.id.colorBtn, R.id.navy);
        progress(strokes, R.id.width_seekbar, 4);
        // Progress 4 gives width 6 here, and progress 0 gives width 2 in
        // dialogsKeepTheirInputRules, so the stroke width is the progress plus 2.
        assertEquals(6, pane.getStrokeWidth());
        assertEquals("6", ((TextView) strokes.findViewById(R.id.width_value)).getText().toString());
        int[] shapes = {R.id.freecurve_indicator, R.id.line_indicator, R.id.arrow_indicator, R.id.rect_indicator,
                R.id.roundrect_indicator, R.id.triangle_indicator, R.id.star_indicator, R.id.oval_indicator,
                R.id.heart_indicator, R.id.bubble_indicator, R.id.pie_indicator};
        for (int i = 0; i < shapes.length; i++) {
            if (i > 0) {
                // Back to the toolbar: the shape on screen is committed, dialog 5 opens again.
                toolbar(R.id.selectToolsTouchLayout);
                strokes = Editor.dialog();
            }
            Editor.click(strokes, shapes[i]);
            strokes.dismiss();
            Editor.idle();
            // Eleven shapes in a grid of 100 by 75 cells, three per row. Shape 4 sits in column 1,
            // row 1, so its drag runs from (115,85) to (185,140).
            int left = (i % 3) * 100 + 15;
            int top = (i / 3) * 75 + 10;
            drag(left, top, left + 30, top + 25, left + 60, top + 40, left + 70, top + 55);
        }
        // A filled rectangle at half opacity, drawn and then widened by its lower right handle.
        toolbar(R.id.selectToolsTouchLayout);
        strokes = Editor.dialog();
        Editor.click(strokes, R.id.rect_indicator);
        progress(strokes, R.id.opacity_seekbar, 128);
        Editor.click(strokes, R.id.style_panel);
        ListView styles = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.scrollPopupList);
        // Item 1 of the style list is the one the label then names Filled.
        styles.performItemClick(styles.getChildAt(1), 1, 1);
        Editor.idle();
        assertEquals("Filled", ((TextView) strokes.findViewById(R.id.style_name)).getText().toString());
        strokes.dismiss();
        Editor.idle();
        // The first drag draws the rectangle from (215,235) to (260,260). The second starts on its
        // lower right corner, grabs that handle and pulls it to (285,290).
        drag(215, 235, 240, 250, 260, 260);
        drag(260, 260, 275, 280, 285, 290);
        Screens.save(host, "25-shapes");
        // A tap at the bottom left, away from every shape, commits the rectangle to the image.
        touch(MotionEvent.ACTION_DOWN, 5, 295);
        touch(MotionEvent.ACTION_UP, 5, 295);
        Bitmap image = image();
        // Widened by the handle, filled, at half opacity: navy over white.
        assertEquals(Color.rgb(0x83, 0x96, 0xa9), image.getPixel(280, 285));
        // (290,285) lies beyond the handle's new edge at x 285, so it stays white.
        assertEquals(Color.WHITE, image.getPixel(290, 285));
        for (int i = 0; i < shapes.length; i++) {
            int left = (i % 3) * 100;
            int top = (i / 3) * 75;
            // Only a lower bound of 50 navy pixels per cell is checked, since each outline has a
            // different size.
            assertTrue("shape " + i, count(image, NAVY, left, top, left + 100, top + 75) > 50);
        }
    }

    /**
     * Opens dialog 5 from the toolbar, picks one shape and closes the dialog without touching the
     * stroke settings.
     */
    private void choose(int shape) {
        toolbar(R.id.selectToolsTouchLayout);
        Dialog strokes = Editor.dialog();
        Editor.click(strokes, shape);
        strokes.dismiss();
        Editor.idle();
    }

    /** Job 25, pie: a start handle led round past 0 degrees, and a release away from the last move. */
    @Test
    public void pieWedgeFollowsItsHandlesAndMovesWhole() {
        open(300, 150);
        // No colour is picked in this test, so strokes come out in the initial colour,
        // rgb(255,69,0).
        int orange = Color.rgb(255, 69, 0);
        choose(R.id.pie_indicator);
        // Centre (75,75), middle handle at about 350 degrees: the wedge spans 305..35 degrees.
        drag(75, 75, 100, 70, 125, 66);
        // The overlay is visible while the wedge can still be edited, and it is gone once the tap
        // commits it.
        assertEquals(View.VISIBLE, host.getOverlayImage().getVisibility());
        // The start handle, half way out at 305 degrees, taken round through 0, 100, 180, 270 and
        // 350 back to 0: the wedge now reaches from 0 round the far side to 35 degrees.
        drag(89.5f, 54f, 100, 75, 70.7f, 99.6f, 50, 75, 75, 50, 99.6f, 70.7f, 100, 75);
        touch(MotionEvent.ACTION_DOWN, 5, 145);
        touch(MotionEvent.ACTION_UP, 5, 145);
        assertEquals(View.GONE, host.getOverlayImage().getVisibility());
        Bitmap image = image();
        // The arc passes 180 degrees, left of the centre at the radius (51).
        assertEquals(orange, image.getPixel(24, 75));
        // (110,84) is about 36 px from the centre at about 14 degrees, between 0 and 35, and the
        // reshaped wedge leaves it white.
        assertEquals(Color.WHITE, image.getPixel(110, 84));

        // A second wedge is grabbed inside, moved (10,5) and released (20,10) further on.
        choose(R.id.pie_indicator);
        drag(180, 40, 200, 60, 230, 80);
        touch(MotionEvent.ACTION_DOWN, 200, 60);
        touch(MotionEvent.ACTION_MOVE, 210, 65);
        touch(MotionEvent.ACTION_UP, 230, 75);
        touch(MotionEvent.ACTION_DOWN, 5, 145);
        touch(MotionEvent.ACTION_UP, 5, 145);
        Screens.save(host, "25-pie");
        image = image();
        // The apex is at the centre moved by (30,15), and nothing stays at the old one.
        assertEquals(orange, image.getPixel(210, 55));
        // (188,43) lies next to the old apex at (180,40).
        assertEquals(Color.WHITE, image.getPixel(188, 43));
    }

    /** Text of dialog 4 in the chosen colour and font, placed at the pane's centre. */
    private void addText(String text, boolean navy) {
        toolbar(R.id.textTouchLayout);
        // The text toolbar entry makes TextSticker the current handler and opens dialog 4.
        assertTrue(pane.getCurrentHandler() instanceof TextSticker);
        Dialog style = Editor.dialog();
        ((android.widget.EditText) style.findViewById(R.id.editText)).setText(text);
        if (navy) {
            pickColour(style, R.id.colorButton, R.id.navy);
            // performClick returns true only when a click listener ran, so this also checks that
            // the second font entry is wired.
            assertTrue(((android.view.ViewGroup) style.findViewById(R.id.fontList)).getChildAt(1).performClick());
            style.findViewById(R.id.boldCheck).performClick();
        }
        Editor.click(style, R.id.doneButton);
        // Visibility shows that non-empty text was placed. With empty text, as in
        // dialogsKeepTheirInputRules, it stays false.
        assertTrue(pane.getTextHandler().isVisible());
        // Done calls removeDialog(4), which on Android dismisses it; Robolectric's only forgets it.
        style.dismiss();
        // A frame so the placed text is drawn before the next touch reaches the pane.
        frame();
    }

    private static int[] box(Bitmap b, int color, int left, int right) {
        // Starts inverted, with the minimums at the image size and the maximums at −1, so the
        // first match sets all four. Only columns [left,right) are scanned, but every row is.
        int[] box = {b.getWidth(), b.getHeight(), -1, -1};
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = left; x < right; x++) {
                if (b.getPixel(x, y) == color) {
                    box[0] = Math.min(box[0], x);
                    box[1] = Math.min(box[1], y);
                    box[2] = Math.max(box[2], x);
                    box[3] = Math.max(box[3], y);
                }
            }
        }
        return box;
    }

    /** Job 26: text from dialog 4 is placed, moved, enlarged by its handle, and committed. */
    @Test
    public void textIsPlacedMovedResizedAndCommitted() {
        open(300, 150);
        addText("Hi", true);
        // Dragging from the centre (150,75) to (60,50) moves the first text into columns below
        // 100, where the first box looks for it.
        drag(150, 75, 100, 60, 60, 50);
        // A tap in the bottom right corner, clear of the text, commits it.
        touch(MotionEvent.ACTION_DOWN, 290, 140);
        touch(MotionEvent.ACTION_UP, 290, 140);
        // The dialog opens with the last style: the second text is navy too, enlarged by its handle.
        addText("Hi", false);
        float[] handle = pane.getTextHandler().corners[7];
        // Handle 7 is pulled 30 px right and 30 px down in two moves.
        drag(handle[0], handle[1], handle[0] + 15, handle[1] + 15, handle[0] + 30, handle[1] + 30);
        Screens.save(host, "26-text");
        touch(MotionEvent.ACTION_DOWN, 5, 140);
        touch(MotionEvent.ACTION_UP, 5, 140);
        Bitmap image = image();
        int[] moved = box(image, NAVY, 0, 100);
        int[] big = box(image, NAVY, 100, 300);
        // The first text moved by (-90,-25) from the centre (150,75).
        assertEquals(60, (moved[0] + moved[2]) / 2, 4);
        assertEquals(50, (moved[1] + moved[3]) / 2, 4);
        assertEquals(150, (big[0] + big[2]) / 2, 15);
        // The enlarged text must be more than twice as tall as the moved one.
        assertTrue(big[3] - big[1] > 2 * (moved[3] - moved[1]));
    }

    /** Job 27: a stroke, then the eraser clears across it and the rubber paints white across it. */
    @Test
    public void eraserClearsAndRubberPaintsTheBackgroundColour() {
        open(200, 150);
        choose(R.id.freecurve_indicator);
        // A free curve along y 75, from x 20 to x 180, in the initial colour.
        drag(20, 75, 60, 76, 100, 75, 140, 76, 180, 75);
        toolbar(R.id.pencilTouchLayout);
        popupButton(R.id.eraseButton);
        // The eraser crosses the line vertically at x 60 and the rubber later does the same at x
        // 140. The line's middle at x 100 stays untouched.
        drag(60, 20, 60, 60, 61, 100, 60, 130);
        toolbar(R.id.pencilTouchLayout);
        popupButton(R.id.rubberButton);
        drag(140, 20, 140, 60, 141, 100, 140, 130);
        Screens.save(host, "27-erase");
        Bitmap image = image();
        Bitmap layer = pane.getActiveIncreased();
        int orange = Color.rgb(255, 69, 0);
        assertEquals(orange, image.getPixel(100, 75));
        assertEquals(Color.WHITE, image.getPixel(60, 75));
        // In the composed image both cuts look white, so only the drawing layer tells the eraser
        // and the rubber apart.
        assertEquals(Color.WHITE, image.getPixel(140, 75));
        // The eraser leaves the drawing layer clear; the rubber paints the white background on it.
        assertEquals(Color.TRANSPARENT, layer.getPixel(60, 75));
        assertEquals(Color.WHITE, layer.getPixel(140, 75));
        // At y 40, off the line, the same difference holds: the rubber paints white even where
        // nothing was drawn, and the eraser leaves the layer clear.
        assertEquals(Color.WHITE, layer.getPixel(140, 40));
        assertEquals(Color.TRANSPARENT, layer.getPixel(60, 40));
    }

    /** Job 28: dialog 7 sets width and colour; each brush of the toolbar draws its stroke with them. */
    @Test
    public void brushesDrawInTheSettingsOfDialog7() {
        open(300, 200);
        toolbar(R.id.rotateTouchLayout);
        // Dialog 7 opens from the brush button in the rotate entry's popup.
        popupButton(R.id.brushButton);
        Dialog settings = Editor.dialog();
        // Progress 0 gives width 1 in dialogsKeepTheirInputRules, so progress 9 gives width 10.
        progress(settings, R.id.seekBar3, 9);
        // Full opacity, so navy is not thinned toward white.
        progress(settings, R.id.seekBarOpacity, 255);
        pickColour(settings, R.id.buttonColor, R.id.navy);
        settings.dismiss();
        Editor.idle();
        int[] brushes = {R.id.crayonButton, R.id.pencilButton, R.id.inkButton, R.id.watercolorButton};
        for (int i = 0; i < brushes.length; i++) {
            toolbar(R.id.rotateTouchLayout);
            popupButton(brushes[i]);
            // Each brush gets its own 50 px band and zigzags between y = 25 + 50i and 8 px below
            // that. For example, brush 2 runs between y 125 and y 133.
            int y = 25 + i * 50;
            drag(20, y, 70, y + 8, 120, y, 170, y + 8, 220, y, 270, y + 8);
        }
        Screens.save(host, "28-brushes");
        Bitmap image = image();
        for (int i = 0; i < brushes.length; i++) {
            // In each brush's band: navy-tinted pixels, and a stroke 30 px wide (width 10, tripled).
            int tinted = 0;
            int top = 999;
            int bottom = -1;
            for (int y = i * 50; y < i * 50 + 50; y++) {
                for (int x = 0; x < 300; x++) {
                    int c = image.getPixel(x, y);
                    // Tinted means not white and blue at least 21 above red. Navy passes with blue
                    // 84 against red 8.
                    if (c != Color.WHITE && Color.blue(c) > Color.red(c) + 20) {
                        tinted++;
                        // Height is measured only in column 145, which every stroke crosses. Top
                        // and bottom are the outermost tinted rows in that column.
                        top = x == 145 ? Math.min(top, y) : top;
                        bottom = x == 145 ? Math.max(bottom, y) : bottom;
                    }
                }
            }
            assertTrue("brush " + i, tinted > 3000);
            // The check allows 3 px less than the 30 px the tripled width gives.
            assertTrue("brush " + i, bottom - top >= 27);
        }
    }

    /** Job 29: dialog 6 picks the colour (hue ring, then a preset); taps fill inside and outside a rectangle. */
    @Test
    public void floodFillFillsTheTappedRegionWithThePickedColour() {
        open(200, 150);
        int orange = Color.rgb(255, 69, 0);
        choose(R.id.rect_indicator);
        // An orange outline from (40,30) to (160,120), committed by the tap at (5,145).
        drag(40, 30, 100, 80, 160, 120);
        touch(MotionEvent.ACTION_DOWN, 5, 145);
        touch(MotionEvent.ACTION_UP, 5, 145);

        toolbar(R.id.fillTouchLayout);
        Dialog picker = Editor.dialog();
        Editor.click(picker, R.id.orangeRed);
        Screens.save(picker, "29-colour");
        // Blue on the hue ring: 240 degrees, half way across the ring.
        ColorPaletteView palette = picker.findViewById(R.id.palette_view);
        // The ring radius r is taken as 0.2825 of the palette width. The offset (−0.5r, −0.866r)
        // equals (r cos 240°, r sin 240°).
        float r = palette.getWidth() * 0.2825f;
        long t = SystemClock.uptimeMillis();
        // A lone ACTION_UP is enough to pick the colour, as the seekbar asserts below show.
        palette.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP,
                palette.getWidth() / 2f - r * 0.5f, palette.getHeight() / 2f - r * 0.866f, 0));
        assertEquals(255, ((SeekBar) picker.findViewById(R.id.blue)).getProgress());
        assertEquals(0, ((SeekBar) picker.findViewById(R.id.red)).getProgress());
        picker.dismiss();
        Editor.idle();
        // Closing the fill tool's picker shows the note toast.
        assertEquals(host.getString(R.string.flood_fill_note), ShadowToast.getTextOfLatestToast());
        // The tap inside the rectangle fills its inside with blue.
        touch(MotionEvent.ACTION_DOWN, 100, 75);
        touch(MotionEvent.ACTION_UP, 100, 75);

        toolbar(R.id.fillTouchLayout);
        picker = Editor.dialog();
        Editor.click(picker, R.id.lawnGreen);
        picker.dismiss();
        Editor.idle();
        // (10,10) is outside the rectangle. The fill spreads around the outline to (190,140) but
        // leaves the orange outline itself alone.
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_UP, 10, 10);
        Screens.save(host, "29-fill");
        Bitmap image = image();
        assertEquals(Color.BLUE, image.getPixel(100, 75));
        assertEquals(Color.rgb(0x7c, 0xfc, 0), image.getPixel(10, 10));
        assertEquals(Color.rgb(0x7c, 0xfc, 0), image.getPixel(190, 140));
        assertEquals(orange, image.getPixel(40, 75));

        // A touch that leaves the image before it lifts fills nothing and says why.
        touch(MotionEvent.ACTION_DOWN, 100, 140);
        // The down at (100,140) is inside the 200-wide image; the up at x 250 is beyond it.
        touch(MotionEvent.ACTION_UP, 250, 140);
        assertEquals(host.getString(R.string.flood_fill_wrong_position), ShadowToast.getTextOfLatestToast());
        assertTrue(image.sameAs(image()));
    }

    /** The dialogs' own input rules: least widths, a touch off the palette, Done with no text. */
    @Test
    public void dialogsKeepTheirInputRules() {
        open(200, 150);
        toolbar(R.id.selectToolsTouchLayout);
        Dialog strokes = Editor.dialog();
        progress(strokes, R.id.width_seekbar, 0);
        // The least progress, 0, gives the least stroke width, 2.
        assertEquals(2, pane.getStrokeWidth());
        strokes.dismiss();

        toolbar(R.id.rotateTouchLayout);
        popupButton(R.id.brushButton);
        Dialog settings = Editor.dialog();
        progress(settings, R.id.seekBar3, 0);
        // Brush settings are read through static BrushTool getters, not from the pane.
        assertEquals(1, BrushTool.getStrokeWidth());
        assertEquals("1", ((TextView) settings.findViewById(R.id.stroke_width_text)).getText().toString());
        // The colour panel ignores a touch outside its ring and square, and reports on closing.
        Editor.click(settings, R.id.buttonColor);
        Dialog picker = Editor.dialog();
        Editor.click(picker, R.id.skyBlue);
        Screens.save(picker, "28-brush-colour");
        long t = SystemClock.uptimeMillis();
        // (1,1) sits in the palette's top-left corner. If that touch had picked a colour, the
        // assert below would not see sky blue.
        picker.findViewById(R.id.palette_view).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        picker.dismiss();
        Editor.idle();
        assertEquals(Color.rgb(0x87, 0xce, 0xeb), BrushTool.getColor());
        settings.dismiss();

        // Done with no text restyles the text tool and places nothing.
        toolbar(R.id.textTouchLayout);
        Dialog style = Editor.dialog();
        // A colour is chosen but the text field is left empty.
        pickColour(style, R.id.colorButton, R.id.lawnGreen);
        Editor.click(style, R.id.doneButton);
        assertFalse(pane.getTextHandler().isVisible());
        assertEquals(Color.rgb(0x7c, 0xfc, 0), pane.getTextHandler().getColor());
    }
}
