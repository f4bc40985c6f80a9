// Stand-in for the MMU ad SDK's welcome-ad settings. Only the listener is kept; the look is
// ignored, since the stand-in shows nothing.
package com.telnenor.mobile.sdk.config;

import android.app.Activity;
import android.view.ViewGroup;

import com.telnenor.listener.MMUWelcomeListener;

public class WelcomeProperties extends MmuProperties {

    private final MMUWelcomeListener listener;

    public WelcomeProperties(Activity activity, String slotId, long minShowMillis, long maxShowMillis,
                             MMUWelcomeListener listener) {
        this.listener = listener;
    }

    /** Read by the stand-in SDK to close the welcome ad. */
    public MMUWelcomeListener getListener() {
        return listener;
    }

    public void setStyle(int styleResId) {
    }

    public void setAnimations(int animationStyleResId) {
    }

    public void setWelcomeContainer(ViewGroup container) {
    }
}
