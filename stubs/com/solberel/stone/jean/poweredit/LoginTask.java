// Stand-in for the sign-in service's login call: it reaches no service and unlocks nothing.
package com.solberel.stone.jean.poweredit;

import android.app.Activity;
import android.os.AsyncTask;

public class LoginTask extends AsyncTask<Void, Void, Void> {

    public LoginTask(Activity activity, String openId) {
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
