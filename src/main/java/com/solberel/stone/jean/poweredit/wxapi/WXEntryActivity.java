/*
 * Receives the WeChat SDK's callbacks and turns them into sign-in state on
 * PreloadActivity.authInfo. An approved auth response starts a chain through the static handler:
 * the code is traded for a token (message 1), the token fetches the user profile (message 4), and
 * an avatar may come as message 5. Denied or canceled auth posts a message straight to the
 * handler, and non-auth responses start LoginTask or LoginFailTask with the stored open id. Every
 * handled message then notifies and clears the waiting preloadActivity once and finishes this
 * activity.
 */
package com.solberel.stone.jean.poweredit.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solberel.stone.jean.poweredit.PreloadActivity;
import com.solberel.stone.jean.poweredit.SubscriptionActivity;
import com.solberel.stone.jean.poweredit.LoginFailTask;
import com.solberel.stone.jean.poweredit.AuthorizationStatus;
import com.solberel.stone.jean.poweredit.LoginTask;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;

import network.HttpHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    /**
     * Set by other screens before sign-in starts; each is cleared after its first callback, so it
     * is notified only once.
     */
    public static PreloadActivity preloadActivity = null;
    public static SubscriptionActivity subscriptionActivity = null;
    /**
     * Static so that replies posted by HttpHelper after this activity finishes still reach a
     * handler, which holds the activity only weakly.
     */
    private static WeakActivityHandler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaced on every create, so replies to an earlier request go to the newest instance's
        // handler.
        handler = new WeakActivityHandler(this);

        // The SDK object must exist before handleIntent, which dispatches the launching intent to
        // onReq or onResp.
        api = WXAPIFactory.createWXAPI(this, SubscriptionActivity.wechatAppId, false);
        try {
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so getIntent matches what is handled when the activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only auth responses carry a code; any other response type is treated as the outcome of a
        // separate request.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                String code = ((SendAuth.Resp) baseResp).code;
                String appId = "YOUR_WECHAT_APP_ID";
                String secret = "YOUR_WECHAT_APP_SECRET";
                String url = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", appId, secret, code);
                // The last argument is the what value the reply arrives with, so this reply lands
                // in the message 1 branch.
                HttpHelper.request(handler, url, 1);
                // Marked allowed as soon as the code arrives, before the token exchange; the
                // message 1 branch sets it to denied if the answer cannot be parsed.
                PreloadActivity.authInfo.authorizationStatus = AuthorizationStatus.AUTHORIZATION_STATUS_ALLOWED;
            } else {
                // Messages 6 and 7 match no branch in handleMessage, so they only trigger the
                // finishing steps at its end.
                Message msg = Message.obtain();
                if (baseResp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                    msg.what = 7;
                    PreloadActivity.authInfo.authorizationStatus = AuthorizationStatus.AUTHORIZATION_STATUS_DENIED;
                } else {
                    msg.what = 6;
                    PreloadActivity.authInfo.authorizationStatus = AuthorizationStatus.AUTHORIZATION_STATUS_CANCELED;
                }
                handler.sendMessage(msg);
            }
        } else if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            // Uses the open id stored by an earlier sign-in through the message 1 branch.
            new LoginTask(this, PreloadActivity.authInfo.openId).execute();
        } else {
            new LoginFailTask(this, PreloadActivity.authInfo.openId).execute();
        }
    }

    private static class WeakActivityHandler extends Handler {
        private final WeakReference<WXEntryActivity> activityRef;

        public WeakActivityHandler(WXEntryActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Branches on what; every value then falls through to the shared finishing code below.
            int what = msg.what;
            Bundle data = msg.getData();
            // 1: access token response, 4: user info response, 5: avatar image data
            if (what == 1) {
                try {
                    JSONObject jsonObject = new JSONObject(data.getString("result"));
                    String openId = jsonObject.getString("openid");
                    // An account not linked to an open platform gets no union id.
                    String unionId = jsonObject.optString("unionid", null);
                    String accessToken = jsonObject.getString("access_token");
                    String url = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s", accessToken, openId);
                    // Chains the profile fetch, whose reply comes back as message 4.
                    HttpHelper.request(handler, url, 4);
                    // Both ids are set before message 4 can be handled, because a handler runs one
                    // message to completion before the next.
                    PreloadActivity.authInfo.openId = openId;
                    PreloadActivity.authInfo.unionId = unionId;
                } catch (JSONException e) {
                    // An error answer has no open id: the sign-in did not go through.
                    PreloadActivity.authInfo.authorizationStatus = AuthorizationStatus.AUTHORIZATION_STATUS_DENIED;
                }
            } else if (what == 4) {
                try {
                    JSONObject jsonObject = new JSONObject(data.getString("result"));
                    String nickname = jsonObject.getString("nickname");
                    if (nickname != null) {
                        // The nickname arrives as Latin-1 decoded text; re-decode its bytes as UTF-8
                        byte[] bytes = nickname.getBytes(StandardCharsets.ISO_8859_1);
                        // Example: the text "Ã©" gives the bytes C3 A9, which decode in UTF-8 to
                        // "é".
                        nickname = new String(bytes, StandardCharsets.UTF_8);
                        PreloadActivity.authInfo.nickname = nickname;
                    } else {
                        PreloadActivity.authInfo.nickname = "";
                    }
                    // Reports the sign-in to the waiting subscription screen once, then drops the
                    // reference.
                    if (WXEntryActivity.subscriptionActivity != null) {
                        WXEntryActivity.subscriptionActivity.onLogin(PreloadActivity.authInfo.openId);
                        WXEntryActivity.subscriptionActivity = null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (what == 5) {
                byte[] imgData = data.getByteArray("imgdata");
                // A missing byte array leaves the previous avatar in place.
                if (imgData != null) {
                    PreloadActivity.authInfo.avatar = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
                }
            }
            // Runs after every message, so the preload screen learns of the finish on message 1,
            // before the profile arrives.
            if (WXEntryActivity.preloadActivity != null) {
                WXEntryActivity.preloadActivity.onLoginFinished();
                WXEntryActivity.preloadActivity = null;
            }
            // Null once the activity has been collected; overridePendingTransition(0, 0) makes it
            // close without an animation.
            WXEntryActivity activity = activityRef.get();
            if (activity != null) {
                activity.overridePendingTransition(0, 0);
                activity.finish();
            }
        }
    }
}
