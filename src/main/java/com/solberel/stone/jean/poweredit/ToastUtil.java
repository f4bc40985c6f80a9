/*
 * Shows a toast in the middle of the screen, built either from a string resource id or from
 * literal text, with the longDuration flag choosing between the long and short display times.
 */
package com.solberel.stone.jean.poweredit;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

class ToastUtil {
    static void showToastResource(Context context, boolean longDuration, int resId) {
        Toast toast = Toast.makeText(context, resId, longDuration ? Toast.LENGTH_LONG
                                                                 : Toast.LENGTH_SHORT);
        // Gravity.CENTER with zero offsets places the toast at the screen's center instead of its
        // default position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    static void showToastText(Context context, boolean longDuration, String text) {
        Toast toast = Toast.makeText(context, text, longDuration ? Toast.LENGTH_LONG
                                                                 : Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
