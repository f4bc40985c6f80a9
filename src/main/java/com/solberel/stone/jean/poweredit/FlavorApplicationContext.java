/*
 * Starts the ad SDK with the app ID when the application is created, after base initialization.
 */
package com.solberel.stone.jean.poweredit;

import com.qq.e.comm.managers.GDTADManager;

public class FlavorApplicationContext extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        GDTADManager.getInstance().initWith(this, "GDT_APP_ID_PLACEHOLDER");
    }
}
