// Stand-in for the WeChat open SDK's sign-in message; only its answer is used.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendAuth {

    public static class Resp extends BaseResp {
        /** Auth code to trade for an access token; set only when errCode is ERR_OK. */
        public String code;

        public Resp() {
            super(ConstantsAPI.COMMAND_SENDAUTH);
        }
    }

    private SendAuth() {
    }
}
