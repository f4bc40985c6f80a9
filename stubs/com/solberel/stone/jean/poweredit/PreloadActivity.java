// Stand-in for the sign-in service's waiting screen and the signed-in user's details.
package com.solberel.stone.jean.poweredit;

import android.app.Activity;
import android.graphics.Bitmap;

public class PreloadActivity extends Activity {

    public static class AuthInfo {
        public AuthorizationStatus authorizationStatus;
        public String openId;
        public String unionId;
        public String nickname;
        public Bitmap avatar;
    }

    public static AuthInfo authInfo = new AuthInfo();

    /** Nothing waits on sign-in in the stand-in, so there is nothing to go on with. */
    public void onLoginFinished() {
    }
}
