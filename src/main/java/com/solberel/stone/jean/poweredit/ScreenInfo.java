/*
 * Both method pairs return the same shapes, so callers choose a pair by SDK level: the Api30 pair
 * uses window-metrics calls added in API 30, while the other pair uses the default-display calls
 * that are deprecated from that level.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Window size in pixels as {width, height}, and pixels per dp. The Api30 pair reads the window
 * metrics, the other pair the default display.
 */
class ScreenInfo {

    @TargetApi(Build.VERSION_CODES.R)
    static int[] getSizeApi30(Activity activity) {
        Rect bounds = activity.getWindowManager().getCurrentWindowMetrics().getBounds();
        return new int[]{bounds.width(), bounds.height()};
    }

    @TargetApi(Build.VERSION_CODES.R)
    static float getDensityApi30(Activity activity) {
        return activity.getResources().getDisplayMetrics().density;
    }

    static int[] getSize(Activity activity) {
        // Each method fills a fresh DisplayMetrics, so getSize and getDensity each query the
        // display on their own.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    static float getDensity(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.density;
    }
}
