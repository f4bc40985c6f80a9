// Stand-in for the WeChat open SDK's command-type constants.
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {

    /** Type of the answer to a sign-in (auth) request. */
    public static final int COMMAND_SENDAUTH = 1;

    private ConstantsAPI() {
    }
}
