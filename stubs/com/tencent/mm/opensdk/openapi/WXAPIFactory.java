// Stand-in for the WeChat open SDK's factory; its API object decodes answers from intent extras.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    /**
     * The context, app id and checkSignature are ignored; with checkSignature true, the real SDK
     * checks the WeChat app's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return WXAPIFactory::handleIntent;
    }

    private static boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(IWXAPI.EXTRA_COMMAND_TYPE)) {
            return false;
        }
        int type = intent.getIntExtra(IWXAPI.EXTRA_COMMAND_TYPE, 0);
        BaseResp resp;
        if (type == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp authResp = new SendAuth.Resp();
            authResp.code = intent.getStringExtra(IWXAPI.EXTRA_AUTH_CODE);
            resp = authResp;
        } else {
            resp = new BaseResp(type);
        }
        resp.errCode = intent.getIntExtra(IWXAPI.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        handler.onResp(resp);
        return true;
    }
}
