/*
 * Receives WeChat's callback intents and turns auth and share results into SdkMessages for the
 * game. onCreate and onNewIntent pass each intent to IWXAPI.handleIntent, which calls back onReq
 * or onResp. onResp sends SendAuth responses to handleSendAuth and SendMessageToWX responses to
 * handleSendMessageToWX, then finishes the activity. mApi is built with WeChatSdk.AppId, so
 * WeChatSdk.init has to have run before WeChat opens this activity.
 */
package com.cynovex.sdk.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.JsonObject;
import com.cynovex.hall.models.messages.SdkMessage;
import com.cynovex.hall.sdk.SdkFacade;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI mApi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.i("WXEntryActivity", "onCreate");
        super.onCreate(savedInstanceState);
        // AppId comes from the static field that WeChatSdk.init sets; mApi is created here once
        // and reused by onNewIntent.
        mApi = WXAPIFactory.createWXAPI(this, WeChatSdk.AppId, true);
        // An exception while handling the launching intent is printed and otherwise ignored.
        try {
            mApi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i("WXEntryActivity", "onNewIntent");
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent instead of the one the
        // activity was started with.
        setIntent(intent);
        mApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.i("WXEntryActivity", "onReq: " + baseReq.toString());
    }


    @Override
    public void onResp(BaseResp baseResp) {
        Log.i("WXEntryActivity", "onResp: " + baseResp.toString());

        // This switch only logs; whether the game sees success is decided separately by isOk
        // inside each handler.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Log.i("WXEntryActivity", "onResp ERR_OK");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.i("WXEntryActivity", "onResp ERR_USER_CANCEL");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.i("WXEntryActivity", "onResp ERR_AUTH_DENIED");
                break;
            default:
                break;
        }

        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            String extra = ((WXLaunchMiniProgram.Resp) baseResp).extMsg;
        }
        // Only auth and share responses are reported to the game; any other response type is
        // logged and then just closes the activity.
        if (baseResp instanceof SendAuth.Resp) {
            handleSendAuth((SendAuth.Resp) baseResp);
        } else if (baseResp instanceof SendMessageToWX.Resp) {
            handleSendMessageToWX((SendMessageToWX.Resp) baseResp);
        }
        // Finishing after every response returns control to the app once WeChat has delivered its
        // result.
        finish();
    }


    private boolean isOk(BaseResp resp) {
        return resp.errCode == BaseResp.ErrCode.ERR_OK;
    }

    /**
     * Copies every SendAuth field into raw, so the game gets errCode, errStr and state even on
     * failure; only ERR_OK counts as success, so cancel and denial become CODE_FAILED.
     */
    private void handleSendAuth(SendAuth.Resp resp) {

        SdkMessage sdkMsg = new SdkMessage("wechat", "on_auth_result");
        sdkMsg.raw = new JsonObject();
        sdkMsg.raw.addProperty("code", resp.code);
        sdkMsg.raw.addProperty("authResult", resp.authResult);
        sdkMsg.raw.addProperty("country", resp.country);
        sdkMsg.raw.addProperty("errCode", resp.errCode);
        sdkMsg.raw.addProperty("errStr", resp.errStr);
        sdkMsg.raw.addProperty("lang", resp.lang);
        sdkMsg.raw.addProperty("openId", resp.openId);
        sdkMsg.raw.addProperty("state", resp.state);
        sdkMsg.raw.addProperty("transaction", resp.transaction);
        sdkMsg.raw.addProperty("url", resp.url);
        if (isOk(resp)) {
            Log.d("WXEntryActivity", "code=" + resp.code);
            sdkMsg.code = SdkMessage.CODE_OK;
        } else {
            Log.d("WXEntryActivity", "code fail. errCode=" + resp.errCode + " errStr=" + resp.errStr);
            sdkMsg.code = SdkMessage.CODE_FAILED;
        }
        SdkFacade.sendToGame(sdkMsg);
    }

    /**
     * Reports a share result under "on_share_result", the same event name that
     * WeChatSdk.checkInstall uses for share calls; only ERR_OK maps to CODE_OK.
     */
    private void handleSendMessageToWX(SendMessageToWX.Resp resp) {
        SdkMessage sdkMsg = new SdkMessage("wechat", "on_share_result");
        sdkMsg.raw = new JsonObject();
        sdkMsg.raw.addProperty("errCode", resp.errCode);
        sdkMsg.raw.addProperty("errStr", resp.errStr);
        sdkMsg.raw.addProperty("openId", resp.openId);
        sdkMsg.raw.addProperty("transaction", resp.transaction);
        if (isOk(resp)) {
            Log.d("WXEntryActivity", "share ok");
            sdkMsg.code = SdkMessage.CODE_OK;
        } else {
            Log.d("WXEntryActivity", "share fail. errCode=" + resp.errCode + " errStr=" + resp.errStr);
            sdkMsg.code = SdkMessage.CODE_FAILED;
        }
        SdkFacade.sendToGame(sdkMsg);
    }
}
