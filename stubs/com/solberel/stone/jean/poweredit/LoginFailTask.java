// Stand-in for the sign-in service's report of a failed login: it reaches no service.
package com.solberel.stone.jean.poweredit;

import android.app.Activity;
import android.os.AsyncTask;

public class LoginFailTask extends AsyncTask<Void, Void, Void> {

    public LoginFailTask(Activity activity, String openId) {
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
