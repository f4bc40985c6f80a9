// Stand-in for the WeChat open SDK's API object. The answer the WeChat app would send is read from
// intent extras under the keys below.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

public interface IWXAPI {

    /** int: the command type answered, e.g. ConstantsAPI.COMMAND_SENDAUTH. Marks an answer intent. */
    String EXTRA_COMMAND_TYPE = "wxapi_resp_command_type";
    /** int: a BaseResp.ErrCode value; ERR_OK when absent. */
    String EXTRA_ERR_CODE = "wxapi_resp_err_code";
    /** String: the auth code of a sign-in answer (SendAuth.Resp.code). */
    String EXTRA_AUTH_CODE = "wxapi_resp_auth_code";

    /**
     * Builds the answer carried by the intent and passes it to handler.onResp. Returns false, and
     * calls nothing, when the intent carries no answer.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
