// Stand-in for the GDT ad SDK's splash ad: it never has an ad, so the listener always hears onNoAD.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {

    private final SplashADListener listener;

    /**
     * Only the listener is kept; the real SDK requests the ad with these ids.
     */
    public SplashAD(Activity activity, View skipContainer, String appId, String posId,
                    SplashADListener listener, int fetchDelay) {
        this.listener = listener;
    }

    /**
     * Shows nothing in the container; onNoAD is posted on the main looper, so it runs after the
     * caller returns.
     */
    public void fetchAndShowIn(ViewGroup container) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onNoAD(new AdError(AdError.NO_AD, "no ad in the stand-in SDK")));
    }
}
