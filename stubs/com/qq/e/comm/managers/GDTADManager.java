// Stand-in for the GDT ad SDK's global manager; initialising it does nothing.
package com.qq.e.comm.managers;

import android.content.Context;

public final class GDTADManager {

    private static final GDTADManager INSTANCE = new GDTADManager();

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    /**
     * Empty here; the real SDK sets itself up with the app id.
     */
    public void initWith(Context context, String appId) {
    }
}
