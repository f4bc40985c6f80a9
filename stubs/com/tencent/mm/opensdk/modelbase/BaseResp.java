// Stand-in for the WeChat open SDK's answer base: the command type it answers and an error code.
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        /**
         * The WeChat SDK has ERR_USER_CANCEL as -2 and ERR_AUTH_DENIED as -4, unlike these.
         */
        int ERR_USER_CANCEL = -1;
        int ERR_AUTH_DENIED = -2;
    }

    public int errCode;
    private final int type;

    public BaseResp(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
