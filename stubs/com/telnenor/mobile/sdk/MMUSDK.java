// Stand-in for the MMU ad SDK: the welcome ad shows nothing and closes at once.
package com.telnenor.mobile.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telnenor.mobile.sdk.config.WelcomeProperties;

public class MMUSDK {

    public void init(Context context) {
    }

    /**
     * Posts the listener's onClose on the main looper, so it runs after the caller returns.
     */
    public void attach(WelcomeProperties properties) {
        new Handler(Looper.getMainLooper()).post(() -> properties.getListener().onClose());
    }
}
