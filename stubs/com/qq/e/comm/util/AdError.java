// Stand-in for the GDT ad SDK's error value, handed to SplashADListener.onNoAD.
package com.qq.e.comm.util;

public class AdError {

    /** The only error the stand-in reports: there is no ad to show. */
    public static final int NO_AD = 1;

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    @Override
    public String toString() {
        return "AdError " + errorCode + ": " + errorMsg;
    }
}
