/*
 * Renders a window's decor view into an ARGB bitmap and writes it as a PNG under target/screens, a
 * path relative to the working directory. Activities and dialogs both pass through the View
 * overload.
 */
package com.solberel.stone.jean.poweredit;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/** Test helper: writes what a window shows to target/screens/NAME.png. */
final class Screens {
    static void save(Activity activity, String name) {
        save(activity.getWindow().getDecorView(), name);
    }

    static void save(Dialog dialog, String name) {
        save(dialog.getWindow().getDecorView(), name);
    }

    static void save(View view, String name) {
        // A view that was never laid out has zero width, and createBitmap rejects a zero size.
        // Such a view is measured to at most 1080x1920 and laid out at its measured size first.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // Any I/O failure becomes an AssertionError, so the test fails instead of going on
            // without the picture.
            throw new AssertionError(e);
        }
    }
}
