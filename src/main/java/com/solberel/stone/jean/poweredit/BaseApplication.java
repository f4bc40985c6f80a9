/*
 * Holds application-wide state: the loaded typefaces, the id of the dialog to return to, an image
 * folder and a camera capture path. loadFonts fills the typeface list in two steps. It first adds
 * three built-in typefaces, then passes each .ttf file in PowerEdit/Fonts under external storage
 * through forEachTtfFile to loadFont. indexOfFont looks up a typeface in that list by reference.
 * clearFonts leaves the list null, so loadFonts has to run again before getFonts or indexOfFont
 * are used.
 */
package com.solberel.stone.jean.poweredit;

import android.app.Application;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Application-wide holder for the loaded typefaces, the image folder, the camera's target path
 * and the dialog that the folder browser returns to.
 */
public class BaseApplication extends Application {

    private ArrayList<Typeface> fonts;
    private int returnDialogId;
    private File imageDir;
    private String capturePath;
    private Typeface currentTypeface;

    /**
     * A file that Typeface cannot read is caught here and left out of the list, so one bad file
     * does not stop the rest from loading.
     */
    private void loadFont(File file) {

        try {

            currentTypeface = Typeface.createFromFile(file);

        } catch (Exception e) {

            // some font files are not working.

            currentTypeface = null;

        }

        if (currentTypeface != null)
            fonts.add(currentTypeface);

    }

    /**
     * Empties the list and then drops it; loadFonts creates a new list when it finds none.
     */
    void clearFonts() {
        fonts.clear();
        fonts = null;

    }

    void loadFonts() {
        // built-in typefaces plus the TTF fonts in the PowerEdit/Fonts folder.

        if (fonts == null) {

            fonts = new ArrayList<>();

        }

        fonts.add(Typeface.MONOSPACE);

        fonts.add(Typeface.SANS_SERIF);
        fonts.add(Typeface.SERIF);

        File fontDir = new File(Environment.getExternalStorageDirectory()
                + "/PowerEdit/Fonts");

        // listFiles gives null when the folder is missing or unreadable, and forEachTtfFile
        // returns at once on null, so only the built-in typefaces are loaded then.
        forEachTtfFile(fontDir.listFiles(), this::loadFont);

    }

    void forEachTtfFile(File[] files, FileSelectedListener listener) {

        String filename;
        Locale locale = Locale.US;

        if (files == null) {
            return;
        }

        for (File file : files) {
            // Locale.US keeps the lowercasing independent of the device language, so names ending
            // in ".TTF" or ".Ttf" also match.
            filename = file.toString().toLowerCase(locale);

            if (filename.endsWith(".ttf")) {
                // Skips directories whose names happen to end in .ttf.
                if (file.isFile()) {
                    listener.onFileSelected(file);
                }
            }
        }

    }

    /**
     * Compares by reference, not equals. When the typeface is absent the result is fonts.size();
     * with the three built-ins only, a missing typeface gives 3.
     */
    int indexOfFont(Typeface typeface) {

        int i = 0;

        while (i < fonts.size() && typeface != fonts.get(i))
            i++;

        return i;

    }

    String getCapturePath() {

        return capturePath;

    }

    File getImageDir() {

        return imageDir;

    }

    int getReturnDialogId() {

        return returnDialogId;

    }

    void setReturnDialogId(int dialogId) {
        returnDialogId = dialogId;
    }

    ArrayList<Typeface> getFonts() {
        return fonts;
    }

    void setCapturePath(String path) {

        capturePath = path;
    }


    void setImageDir(File dir) {

        imageDir = dir;

    }

    void handleUri(Uri fileUri) {

    }

    @Override
    public void onCreate() {

        super.onCreate();

    }

}
