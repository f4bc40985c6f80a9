// Stand-in for the MMU ad SDK's factory: hands out the one SDK object.
package com.telnenor.mobile.sdk.config;

import com.telnenor.mobile.sdk.MMUSDK;

public final class MMUSDKFactory {

    private static final MMUSDK SDK = new MMUSDK();

    public static MMUSDK getMMUSDK() {
        return SDK;
    }
}
