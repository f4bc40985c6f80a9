/*
 * Drives the editor through its main menu, dialogs, pickers and Back, then checks the pane's
 * images and the files written to emulated external storage. Each test starts with editor(), which
 * starts the host through Editor and draws one frame so the pane has a size. Helpers chain these
 * steps: menu opens a main-menu entry and returns the dialog it shows, and pick answers a started
 * picker through receiveResult. png and bmp build input files under the storage root, and read and
 * pixels decode what the editor wrote.
 */
package com.solberel.stone.jean.poweredit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** Jobs 10-20: the editor's files and images, run from the main menu, its dialogs and Back. */
@RunWith(RobolectricTestRunner.class)
public class EditorFilesTest {

    /**
     * Runs before every test. setAccessible lets the reflective read reach the static field
     * whatever its declared access, and clearing the map makes the next uri lookup read the roots
     * again.
     */
    @Before
    public void forgetProviderRoots() throws Exception {
        // FileProvider keeps the roots it read in a static map; each test has its own storage.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    // ---- the user's steps ----

    /** Draws the screen once, as the first frame does: the pane learns its size. */
    private static void draw(Activity host) {
        View decor = host.getWindow().getDecorView();
        // The bitmap is thrown away; only the draw call matters. It needs the decor view to be
        // laid out already, because a zero width or height makes createBitmap throw.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        Editor.idle();
    }

    private static HostActivity editor() {
        // Without the draw in the next step the pane has no size yet, and fit-screen scaling and
        // pasting would have nothing to measure.
        HostActivity host = Editor.start();
        draw(host);
        return host;
    }

    /** A finger down and up on the view (not performClick). */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Both events share the same down time, and the up comes 60 ms later, as a short finger
        // tap would. A real touch can also give the view focus, which performClick does not.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
        // Advancing the clock by 500 ms runs the delayed callbacks the touch posted, such as the
        // click fired after the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void tapRow(ListView list, int row) {
        // getChildAt counts only the rows on screen, so row equals the adapter position only while
        // the list is unscrolled.
        View child = list.getChildAt(row);
        // The child's left and top are in the list's coordinates, so the touch lands 5 px inside
        // the row's top-left corner.
        tap(list, child.getLeft() + 5, child.getTop() + 5);
    }

    private static void back(Dialog dialog) {
        // A full down-and-up pair, so a handler reacting to either half sees a complete key press.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Editor.idle();
    }

    private static Dialog menu(HostActivity host, int button) {
        host.findViewById(R.id.btnMainMenu).performClick();
        Editor.idle();
        Editor.click(Editor.dialog(), button);
        // Returns whatever dialog the button opened. If it opened none, this is the menu itself or
        // an older dialog.
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static String text(Dialog dialog, int id) {
        // The cast to TextView also works for the EditText fields, because EditText extends
        // TextView.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Main menu → New image → dialog 2 with this name and size → Create. */
    private static void create(HostActivity host, String name, int width, int height) {
        // Unlike Editor.newImage, this always opens the main menu first, so it assumes no menu is
        // already showing.
        Dialog dialog = menu(host, R.id.dialog_main_menu_main_add);
        type(dialog, R.id.input_file, name);
        type(dialog, R.id.width, String.valueOf(width));
        type(dialog, R.id.height, String.valueOf(height));
        Editor.click(dialog, R.id.confirm_create);
    }

    /** A menu button that starts a picker; the picker answers with this file. */
    private static void pick(HostActivity host, int button, int request, File file) {
        menu(host, button);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // The request code is checked first, so that an answer is never delivered to the wrong
        // handler.
        assertEquals(request, started.requestCode);
        // Uri.fromFile gives a file-scheme uri, which the editor can map back to the path shown in
        // its dialogs.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Editor.idle();
    }

    /** Gallery → dialog 1 → scale mode row (0 fit screen, 1 max size) → Open. */
    private static void open(HostActivity host, File file, int mode) {
        pick(host, R.id.dialog_main_menu_main_pick, 1, file);
        Dialog dialog = Editor.dialog();
        // Dialog 1 names the picked file before anything is loaded.
        assertEquals(file.getPath(), text(dialog, R.id.scale_mode_path));
        dialog.findViewById(R.id.scale_mode_row).performClick();
        Editor.idle();
        // The mode row opens a popup list, and the row index picks the scale mode from it.
        tapRow(shadowOf(host.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.scrollPopupList), mode);
        Editor.click(dialog, R.id.scale_mode_ok);
    }

    // ---- files ----

    private static File root() {
        return Environment.getExternalStorageDirectory();
    }

    private static File images() {
        // Folder where new, saved-as and closed-then-saved images are expected to land, as the
        // tests below check.
        return new File(root(), "PEImages");
    }

    private static File png(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(root(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect and every pixel is the given
            // color.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A 24-bit BMP, as a gallery may hold. */
    private static File bmp(String name, int width, int height, int rgb) throws Exception {
        // Each row of 24-bit pixels is padded up to a multiple of 4 bytes. Width 40 gives 120
        // bytes, already aligned; width 5 gives 15, and (15 + 3) & ~3 = 16.
        int row = (width * 3 + 3) & ~3;
        // 54 bytes of headers (14 for the file header, 40 for the info header) come before the
        // pixels, and BMP stores every field little-endian.
        ByteBuffer b = ByteBuffer.allocate(54 + row * height).order(ByteOrder.LITTLE_ENDIAN);
        // Header fields in order: the signature, the total size, a reserved zero, the pixel offset
        // 54, the info header size 40, width, height, one plane, 24 bits, no compression, then the
        // image size and the remaining info fields.
        b.put((byte) 'B').put((byte) 'M').putInt(b.capacity()).putInt(0).putInt(54).putInt(40)
                .putInt(width).putInt(height).putShort((short) 1).putShort((short) 24).putInt(0)
                .putInt(row * height).putInt(2835).putInt(2835).putInt(0).putInt(0);
        for (int y = 0; y < height; y++) {
            // A positive height stores the rows bottom-up; with one color everywhere, the order
            // makes no difference. Seeking to each row's start skips the padding bytes, which stay
            // zero from allocate.
            b.position(54 + row * y);
            for (int x = 0; x < width; x++) {
                // Bytes are written in blue, green, red order, taken from the lowest byte upward;
                // 0x00FF00 becomes 00 FF 00.
                b.put((byte) rgb).put((byte) (rgb >> 8)).put((byte) (rgb >> 16));
            }
        }
        File file = new File(root(), name);
        Files.write(file.toPath(), b.array());
        return file;
    }

    private static BitmapFactory.Options read(File file) {
        assertTrue(file + " written", file.exists());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the size and MIME type are filled in; no pixels are allocated, and decodeFile
        // returns null in this mode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options;
    }

    private static Bitmap pixels(File file) {
        assertTrue(file + " written", file.exists());
        // A full decode; the test fails later on a null bitmap if the file cannot be decoded.
        return BitmapFactory.decodeFile(file.getPath());
    }

    private static void assertRgb(int expected, int actual) {
        // Each channel may differ by up to 8, which absorbs JPEG rounding; alpha is not compared.
        assertEquals(Color.red(expected), Color.red(actual), 8);
        assertEquals(Color.green(expected), Color.green(actual), 8);
        assertEquals(Color.blue(expected), Color.blue(actual), 8);
    }

    private static String title(HostActivity host) {
        // The title bar holds the image name without its extension, or the app name when no image
        // is open, as the tests below expect.
        return ((TextView) host.findViewById(R.id.text_filename)).getText().toString();
    }

    // ---- job 10: new blank image ----

    @Test
    public void newImageInAFolderChosenByBrowse() {
        HostActivity host = editor();
        // The folder is made after start, so the browser lists it when it opens.
        new File(images(), "sub").mkdirs();
        // The main menu is already showing after start, so no button press is needed to reach New
        // image.
        Editor.click(Editor.dialog(), R.id.dialog_main_menu_main_add);
        // A tap on Browse gives it focus, which opens the folder browser (dialog 0).
        tap(Editor.dialog().findViewById(R.id.set_button), 5, 5);
        Dialog browser = Editor.dialog();
        ListView list = browser.findViewById(R.id.file_browser_list);
        // The new folder is expected at row 1 of the browser's list.
        assertEquals("sub", list.getAdapter().getItem(1));
        tapRow(list, 1);
        Editor.click(browser, R.id.file_browser_confirm);

        Dialog dialog = Editor.dialog();
        // Confirming the browser fills dialog 2's folder field with the chosen path.
        assertTrue(text(dialog, R.id.input_text).endsWith("/PEImages/sub"));
        Screens.save(dialog, "10-new-image");
        type(dialog, R.id.input_file, "blank.png");
        type(dialog, R.id.width, "120");
        type(dialog, R.id.height, "90");
        Editor.click(dialog, R.id.confirm_create);

        PaneView pane = host.getPaneView();
        Bitmap image = pane.getActiveImage();
        assertEquals(120, image.getWidth());
        assertEquals(90, image.getHeight());
        // A new image is filled white; (60, 45) is the center of 120 by 90.
        assertEquals(Color.WHITE, image.getPixel(60, 45));
        // The source path joins the chosen folder and the typed name, even though nothing has been
        // written yet.
        assertEquals(new File(images(), "sub/blank.png").getPath(),
                pane.findImageInfoByBitmap(image).getSourcePath());
        assertEquals("blank", title(host));
        // Once an image exists, the size button and the drawing layer are enabled.
        assertTrue(host.findViewById(R.id.btnSizeImage).isEnabled());
        assertTrue(host.findViewById(R.id.drawTouchLayout).isEnabled());
    }

    @Test
    public void newImageDialogRefusesBadNameAndSize() {
        HostActivity host = editor();
        // Each row gives a name, a width, a height, and the start of the toast expected: a name
        // with no extension, an empty width, and a height too large to allocate.
        String[][] mistakes = {
                {"blank", "100", "100", host.getString(R.string.toast_fails_invalid_name)},
                {"blank.png", "", "100", host.getString(R.string.toast_maxWidth)},
                {"blank.png", "100", "99999", host.getString(R.string.toast_LoadErrorBitmap)},
        };
        for (String[] mistake : mistakes) {
            Dialog dialog = menu(host, R.id.dialog_main_menu_main_add);
            type(dialog, R.id.input_file, mistake[0]);
            type(dialog, R.id.width, mistake[1]);
            type(dialog, R.id.height, mistake[2]);
            Editor.click(dialog, R.id.confirm_create);
            // startsWith is used because the toast may carry more text after the expected message.
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(mistake[3]));
            // Dialog 2 comes back for another try; no image is made.
            assertNotSame(dialog, Editor.dialog());
            assertNotNull(Editor.dialog().findViewById(R.id.confirm_create));
            assertFalse(host.getPaneView().hasActiveImage());
        }
    }

    // ---- job 11: open from the gallery ----

    @Test
    public void openFromGalleryFitScreenAndMaxSize() throws Exception {
        HostActivity host = editor();
        open(host, png("wide.png", 640, 400, Color.RED), 0);
        PaneView pane = host.getPaneView();
        // The pane is 320 wide: fit screen halves the picture.
        assertEquals(320, pane.getActiveImage().getWidth());
        assertEquals(200, pane.getActiveImage().getHeight());
        assertEquals(Color.RED, pane.getActiveImage().getPixel(100, 100));
        assertEquals("wide", title(host));
        Screens.save(host, "11-open-fit");

        open(host, png("wide2.png", 640, 400, Color.BLUE), 1);
        // Mode 1 keeps the picture at its full 640 by 400.
        assertEquals(640, pane.getActiveImage().getWidth());
        assertEquals(400, pane.getActiveImage().getHeight());
        assertEquals(host.getString(R.string.message_scaled_down), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openRefusesNonImageAndImageAlreadyOpen() throws Exception {
        HostActivity host = editor();
        // A text file with a PNG name, so only decoding can reject it.
        File text = new File(root(), "notes.png");
        Files.write(text.toPath(), "not a picture".getBytes());
        open(host, text, 0);
        assertEquals(host.getString(R.string.not_a_valid_image), ShadowToast.getTextOfLatestToast());
        assertFalse(host.getPaneView().hasActiveImage());

        File red = png("red.png", 40, 30, Color.RED);
        open(host, red, 0);
        // The same path opened twice is refused on the second try.
        open(host, red, 0);
        assertEquals(host.getString(R.string.image_already_open), ShadowToast.getTextOfLatestToast());
        // The second slot stays free.
        assertNull(host.getPaneView().getFreeImageInfo().getSourcePath());
    }

    // ---- job 12: an image sent to the app ----

    @Test
    public void imageSentToTheAppIsLoadedOnFirstDraw() throws Exception {
        // These repeat the setup steps of Editor.start. The activity has to be built with an
        // ACTION_VIEW intent, which start cannot pass.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File sent = png("sent.png", 60, 50, Color.GREEN);
        HostActivity host = Robolectric.buildActivity(HostActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(sent))).setup().get();
        Editor.idle();
        // Nothing is loaded until the pane is first drawn.
        assertFalse(host.getPaneView().hasActiveImage());
        draw(host);
        Bitmap image = host.getPaneView().getActiveImage();
        assertEquals(60, image.getWidth());
        assertEquals(Color.GREEN, image.getPixel(30, 25));
        assertEquals("sent", title(host));

        // A provider's uri, which has no file path, is loaded as it is.
        Uri shared = FileProvider.getUriForFile(host, "com.solberel.stone.jean.poweredit.customfileprovider",
                png("shared.png", 70, 40, Color.BLUE));
        // A new activity on the same storage; its intent carries a content uri from the app's
        // provider.
        host = Robolectric.buildActivity(HostActivity.class, new Intent(Intent.ACTION_VIEW, shared)).setup().get();
        Editor.idle();
        draw(host);
        assertEquals(70, host.getPaneView().getActiveImage().getWidth());
        assertEquals(Color.BLUE, host.getPaneView().getActiveImage().getPixel(35, 20));
        Screens.save(host, "12-shared");
    }

    // ---- job 13: take a photo ----

    @Test
    public void photoFromTheCameraIsLoaded() throws Exception {
        HostActivity host = editor();
        new File(images(), "cam").mkdirs();
        // The main menu's new entry opens the photo dialog, and a tap on its focus button opens
        // the folder browser.
        Editor.click(Editor.dialog(), R.id.dialog_main_menu_main_new);
        tap(Editor.dialog().findViewById(R.id.photoCaptureFocusButton), 5, 5);
        Dialog browser = Editor.dialog();
        tapRow(browser.findViewById(R.id.file_browser_list), 1);
        Editor.click(browser, R.id.file_browser_confirm);

        Dialog dialog = Editor.dialog();
        assertTrue(text(dialog, R.id.photoCaptureFolder).endsWith("/PEImages/cam"));
        type(dialog, R.id.photoCaptureFileName, "snap.jpg");
        Screens.save(dialog, "13-photo");
        Editor.click(dialog, R.id.photoCaptureOK);

        ShadowActivity.IntentForResult camera = shadowOf(host).getNextStartedActivityForResult();
        // The camera is started with request code 0.
        assertEquals(0, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The provider maps the storage root to the "external" path segment, so the uri mirrors
        // the folder and name typed in the dialog.
        assertEquals("content://com.solberel.stone.jean.poweredit.customfileprovider/external/PEImages/cam/snap.jpg",
                output.toString());
        // The camera writes its picture through the uri it was given, then answers OK.
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // Writing through the content resolver puts the bytes in the file behind the provider uri,
        // as a camera app would.
        try (OutputStream out = host.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, so the editor must read the file it named itself.
        shadowOf(host).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Editor.idle();

        Bitmap image = host.getPaneView().getActiveImage();
        assertEquals(200, image.getWidth());
        assertEquals(100, image.getHeight());
        // JPEG is lossy, so the color is compared within tolerance.
        assertRgb(Color.BLUE, image.getPixel(100, 50));
        assertEquals("snap", title(host));
        Screens.save(host, "13-photo-loaded");
    }

    // ---- job 14: paste a picture as a floating selection ----

    @Test
    public void pastedPictureFloatsAsSelection() throws Exception {
        HostActivity host = editor();
        create(host, "base.png", 100, 80);
        // Request code 2 is the typed picker, whose result is pasted into the current image.
        pick(host, R.id.dialog_main_menu_main_pick_typed, 2, png("red.png", 30, 20, Color.RED));
        PaneView pane = host.getPaneView();
        // The paste switches the pane to its select handler, whose selection is visible.
        assertSame(pane.getSelectHandler(), pane.getCurrentHandler());
        assertTrue(pane.getCurrentHandler().isVisible());
        Bitmap screen = Bitmap.createBitmap(pane.getWidth(), pane.getHeight(), Bitmap.Config.ARGB_8888);
        // The pane is drawn into a bitmap the size of its view, so the floating selection appears
        // in the output.
        pane.draw(new Canvas(screen));
        assertEquals(Color.RED, screen.getPixel(15, 10));
        // It floats: the image beneath is untouched until the selection is put down.
        assertEquals(Color.WHITE, pane.getActiveImage().getPixel(15, 10));
        Screens.save(host, "14-paste");
    }

    // ---- job 15: save ----

    @Test
    public void saveWritesNewImageToItsPath() throws Exception {
        HostActivity host = editor();
        // After a paste the image counts as modified, so the save writes it.
        create(host, "pasted.png", 100, 80);
        pick(host, R.id.dialog_main_menu_main_pick_typed, 2, png("red.png", 30, 20, Color.RED));
        menu(host, R.id.dialog_main_menu_main_save);

        File saved = new File(images(), "pasted.png");
        assertEquals("image/png", read(saved).outMimeType);
        Bitmap bitmap = pixels(saved);
        assertEquals(100, bitmap.getWidth());
        assertEquals(80, bitmap.getHeight());
        // (15, 10) lies inside the 30 by 20 paste at the top-left corner; (60, 50) lies outside it
        // and stays white.
        assertEquals(Color.RED, bitmap.getPixel(15, 10));
        assertEquals(Color.WHITE, bitmap.getPixel(60, 50));
        // Saved, so Back no longer asks to save (dialog 12, not 10).
        host.onBackPressed();
        Editor.idle();
        // The warning dialog's reset button is the sign that the save-or-discard dialog was not
        // shown.
        assertNotNull(Editor.dialog().findViewById(R.id.warn_reset_dialog_reset));
    }

    @Test
    public void saveOfOpenedFileWritesSiblingInTheFormatItNames() throws Exception {
        HostActivity host = editor();
        // Green 0x00FF00 decodes as opaque Color.GREEN, so later checks can compare exactly.
        File source = bmp("scan.bmp", 40, 30, 0x00FF00);
        open(host, source, 0);
        File red = png("red.png", 10, 10, Color.RED);
        pick(host, R.id.dialog_main_menu_main_pick_typed, 2, red);
        menu(host, R.id.dialog_main_menu_main_save);

        // The copy is expected beside the source, in the storage root, named scan- followed by
        // digits with a .png extension.
        File[] copies = root().listFiles((dir, name) -> name.startsWith("scan-"));
        assertEquals(1, copies.length);
        assertTrue(copies[0].getName(), copies[0].getName().matches("scan-\\d+\\.png"));
        assertEquals("image/png", read(copies[0]).outMimeType);
        // The 10 by 10 paste covers (5, 5), and (30, 20) still shows the green source.
        assertEquals(Color.RED, pixels(copies[0]).getPixel(5, 5));
        assertEquals(Color.GREEN, pixels(copies[0]).getPixel(30, 20));
        assertTrue(source.exists());
        // The media scan names the file that was written.
        List<Intent> broadcasts = shadowOf(host.getApplication()).getBroadcastIntents();
        // The last broadcast sent is taken as the scan request.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(copies[0]), scan.getData());

        // A second save replaces that copy rather than adding another.
        pick(host, R.id.dialog_main_menu_main_pick_typed, 2, red);
        menu(host, R.id.dialog_main_menu_main_save);
        // File arrays are compared element by element by path, so the second save must leave
        // exactly the same single file.
        assertArrayEquals(copies, root().listFiles((dir, name) -> name.startsWith("scan-")));
    }

    // ---- job 16: save as ----

    @Test
    public void saveAsWritesChosenFormatAndQuality() throws Exception {
        HostActivity host = editor();
        Bitmap noise = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        // A fixed seed gives the same noise on every run. Setting the top byte to 0xFF in the loop
        // makes each noisy pixel opaque.
        Random random = new Random(4);
        noise.eraseColor(Color.rgb(255, 128, 0));
        // Only rows 0 to 47 get noise; rows 48 to 89 stay flat orange, so JPEG keeps a color there
        // that can be checked.
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 120; x++) {
                noise.setPixel(x, y, random.nextInt() | 0xFF000000);
            }
        }
        File source = new File(root(), "noise.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            noise.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        open(host, source, 0);
        // Quality 100 is saved first and 10 second, each under its own name in the images folder.
        for (String quality : new String[]{"100", "10"}) {
            Dialog dialog = menu(host, R.id.dialog_main_menu_main_save_as);
            type(dialog, R.id.dialog_new_image_name, "q" + quality + ".jpg");
            type(dialog, R.id.dialog_new_image_quality, quality);
            Editor.click(dialog, R.id.dialog_new_image_create);
        }
        File best = new File(images(), "q100.jpg");
        File worst = new File(images(), "q10.jpg");
        assertEquals("image/jpeg", read(best).outMimeType);
        assertEquals(120, read(worst).outWidth);
        assertEquals(90, read(worst).outHeight);
        // The noisy rows make quality matter, so the quality 10 file is expected to be less than
        // half the size of the quality 100 one.
        assertTrue(worst.length() * 2 < best.length());
        // y = 70 lies in the flat orange rows, below the noise.
        assertRgb(Color.rgb(255, 128, 0), pixels(best).getPixel(60, 70));
    }

    @Test
    public void saveAsDialogRefusesBadNameAndQuality() {
        HostActivity host = editor();
        create(host, "a.png", 50, 40);
        Dialog dialog = menu(host, R.id.dialog_main_menu_main_save_as);
        Screens.save(dialog, "16-save-as");
        // A name without an extension is refused.
        type(dialog, R.id.dialog_new_image_name, "copy");
        Editor.click(dialog, R.id.dialog_new_image_create);
        assertEquals(host.getString(R.string.invalid_name_file), ShadowToast.getTextOfLatestToast());

        type(dialog, R.id.dialog_new_image_name, "copy.png");
        type(dialog, R.id.dialog_new_image_quality, "");
        Editor.click(dialog, R.id.dialog_new_image_create);
        assertEquals(host.getString(R.string.input_error_quality), ShadowToast.getTextOfLatestToast());
        // An empty quality field is refused, and nothing is written.
        assertFalse(new File(images(), "copy.png").exists());
        // Past 100 the field is put back to 100.
        type(dialog, R.id.dialog_new_image_quality, "150");
        assertEquals("100", text(dialog, R.id.dialog_new_image_quality));
    }

    // ---- job 17: share ----

    @Test
    public void shareWritesTempFileAndStartsChooser() {
        HostActivity host = editor();
        create(host, "a.png", 50, 40);
        menu(host, R.id.dialog_main_menu_main_share);

        // The temporary file sits in a hidden folder under the storage root.
        File temp = new File(root(), ".ImageShare/sharetemp.png");
        Bitmap bitmap = pixels(temp);
        assertEquals(50, bitmap.getWidth());
        assertEquals(Color.WHITE, bitmap.getPixel(25, 20));
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent, whose stream is the provider uri of the
        // temporary file.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content://com.solberel.stone.jean.poweredit.customfileprovider/external/.ImageShare/sharetemp.png",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    // ---- job 18: close an image ----

    @Test
    public void closeImageCancelDiscardOrSave() throws Exception {
        HostActivity host = editor();
        PaneView pane = host.getPaneView();
        create(host, "a.png", 50, 40);
        Dialog dialog = menu(host, R.id.dialog_main_menu_main_edit);
        // The close dialog's title names the image's full path.
        assertTrue(text(dialog, R.id.tv_title).endsWith("/PEImages/a.png"));
        Screens.save(dialog, "18-close");
        Editor.click(dialog, R.id.cancel);
        assertTrue(pane.hasActiveImage());

        Editor.click(menu(host, R.id.dialog_main_menu_main_edit), R.id.reset);
        assertFalse(pane.hasActiveImage());
        // Reset closes the image without writing it, and the title falls back to the app name.
        assertFalse(new File(images(), "a.png").exists());
        assertEquals(host.getString(R.string.app_name), title(host));
        assertFalse(host.findViewById(R.id.btnSizeImage).isEnabled());

        create(host, "b.png", 50, 40);
        // Apply saves b.png and then closes the image.
        Editor.click(menu(host, R.id.dialog_main_menu_main_edit), R.id.apply);
        assertFalse(pane.hasActiveImage());
        assertEquals(50, pixels(new File(images(), "b.png")).getWidth());

        // An image with nothing to save closes at once.
        open(host, png("c.png", 20, 20, Color.RED), 0);
        menu(host, R.id.dialog_main_menu_main_edit);
        assertFalse(pane.hasActiveImage());
        // A dialog is still expected to be showing, but it is not the close dialog, since it has
        // no title field.
        assertNull(Editor.dialog().findViewById(R.id.tv_title));
    }

    // ---- job 19: exit with Back ----

    @Test
    public void exitAsksForEachModifiedImage() {
        HostActivity host = editor();
        create(host, "a.png", 50, 40);
        create(host, "b.png", 60, 40);
        host.onBackPressed();
        Editor.idle();
        Dialog dialog = Editor.dialog();
        // The image on screen, b, is asked about first.
        assertTrue(text(dialog, R.id.dialog_file_save_discard_text).contains("/PEImages/b.png"));
        Screens.save(dialog, "19-exit");
        Editor.click(dialog, R.id.dialog_file_save_discard_save);
        assertEquals(60, pixels(new File(images(), "b.png")).getWidth());

        dialog = Editor.dialog();
        assertTrue(text(dialog, R.id.dialog_file_save_discard_text).contains("/PEImages/a.png"));
        // After the other button, a.png is never written and the activity finishes.
        Editor.click(dialog, R.id.dialog_file_save_discard_open);
        assertFalse(new File(images(), "a.png").exists());
        assertTrue(host.isFinishing());
    }

    @Test
    public void exitSavesModifiedImageThatIsNotShown() throws Exception {
        HostActivity host = editor();
        create(host, "a.png", 50, 40);
        pick(host, R.id.dialog_main_menu_main_pick_typed, 2, png("red.png", 10, 10, Color.RED));
        // a stays modified in the other slot while an unmodified image is shown, so exit still
        // asks about a.
        open(host, png("shown.png", 30, 30, Color.BLUE), 0);
        host.onBackPressed();
        Editor.idle();
        Dialog dialog = Editor.dialog();
        assertTrue(text(dialog, R.id.dialog_file_save_discard_text).contains("/PEImages/a.png"));
        Editor.click(dialog, R.id.dialog_file_save_discard_save);
        Bitmap saved = pixels(new File(images(), "a.png"));
        assertEquals(50, saved.getWidth());
        assertEquals(Color.RED, saved.getPixel(5, 5));
        // The paste covers (5, 5), and (30, 30) still shows the white from the new image.
        assertEquals(Color.WHITE, saved.getPixel(30, 30));
        assertTrue(host.isFinishing());
    }

    @Test
    public void exitWithNothingModifiedAsksToReset() {
        HostActivity host = editor();
        host.onBackPressed();
        Editor.idle();
        // With nothing open, Back shows the reset warning, and reset finishes the activity.
        Editor.click(Editor.dialog(), R.id.warn_reset_dialog_reset);
        assertTrue(host.isFinishing());
    }

    // ---- job 20: switch images ----

    @Test
    public void switchShowsTheOtherImage() {
        HostActivity host = editor();
        PaneView pane = host.getPaneView();
        create(host, "a.png", 50, 40);
        host.findViewById(R.id.btnSwitchImage).performClick();
        // With only one image open there is nothing to switch to, so a toast explains that.
        assertEquals(host.getString(R.string.cannot_have_two_open), ShadowToast.getTextOfLatestToast());
        create(host, "b.png", 60, 40);
        assertEquals("b", title(host));
        host.findViewById(R.id.btnSwitchImage).performClick();
        assertEquals("a", title(host));
        Screens.save(host, "20-switch");
        // Switching restores both the title and the pane's bitmap of the other slot.
        assertEquals(50, pane.getActiveImage().getWidth());
        host.findViewById(R.id.btnSwitchImage).performClick();
        assertEquals(60, pane.getActiveImage().getWidth());
    }

    // ---- managed dialogs left with Back are built again for the image of the moment ----

    @Test
    public void dialogsLeftWithBackShowTheCurrentImageNextTime() throws Exception {
        HostActivity host = editor();
        // Dialog 1 is left with Back; the next pick must show the new path, not the old one.
        pick(host, R.id.dialog_main_menu_main_pick, 1, png("one.png", 40, 30, Color.RED));
        back(Editor.dialog());
        File two = png("two.png", 40, 30, Color.BLUE);
        pick(host, R.id.dialog_main_menu_main_pick, 1, two);
        assertEquals(two.getPath(), text(Editor.dialog(), R.id.scale_mode_path));
        back(Editor.dialog());

        create(host, "a.png", 50, 40);
        create(host, "b.png", 60, 40);
        // The close dialog, and on the next lines the exit dialog, are left with Back while b is
        // shown.
        back(menu(host, R.id.dialog_main_menu_main_edit));
        host.onBackPressed();
        Editor.idle();
        back(Editor.dialog());
        host.findViewById(R.id.btnSwitchImage).performClick();
        // After the switch, the close dialog is built again and names a.
        assertTrue(text(menu(host, R.id.dialog_main_menu_main_edit), R.id.tv_title).endsWith("/a.png"));
        back(Editor.dialog());
        host.onBackPressed();
        Editor.idle();
        // Back now asks about a first, because a is the image shown.
        assertTrue(text(Editor.dialog(), R.id.dialog_file_save_discard_text).contains("/a.png"));
    }
}
