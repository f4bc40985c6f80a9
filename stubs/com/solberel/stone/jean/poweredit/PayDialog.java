// Stand-in for the billing service's pay dialog: shows the given layout only; paying is not possible.
package com.solberel.stone.jean.poweredit;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

public class PayDialog {

    private final Activity activity;
    private final int layoutResId;

    public PayDialog(Activity activity, int layoutResId) {
        this.activity = activity;
        this.layoutResId = layoutResId;
    }

    /** The plan, price and sign-in need are ignored: no payment can be made here. */
    public Dialog create(int whichPlan, int price, boolean needLogin) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutResId);
        return dialog;
    }
}
