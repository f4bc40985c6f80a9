package com.solberel.stone.jean.poweredit;

import com.qq.e.comm.managers.GDTADManager;

public class SubApplicationContext extends BaseApplication {
    @Override
    public void onCreate() {
        // Base setup runs first; the ad SDK is initialised after it.
        super.onCreate();
        // Initialise the GDT ad SDK with the application id
        GDTADManager.getInstance().initWith(this, "YOUR_GDT_APP_ID");
    }
}
