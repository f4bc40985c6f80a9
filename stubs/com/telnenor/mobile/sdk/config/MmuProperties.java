// Stand-in for the MMU ad SDK's base ad settings; only the accounting mode is set by callers.
package com.telnenor.mobile.sdk.config;

public class MmuProperties {

    public enum ACCT {
        VIEW
    }

    /** Ignored: the stand-in shows no ad to account for. */
    public void setAcct(ACCT acct) {
    }
}
