// Stand-in for the billing service's redeem-code check: every code is refused and nothing unlocks.
package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;

public class CodeTask extends AsyncTask<Void, Void, Void> {

    public static final String REFUSED_TEXT = "Invalid code";

    @SuppressLint("StaticFieldLeak")
    private final Activity activity;

    public CodeTask(Activity activity, String code) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        ToastUtil.showToastText(activity, false, REFUSED_TEXT);
    }
}
