/*
 * Game-facing implementation of SdkImp that routes JSON requests to the payment, share, login, ad,
 * phone-number auth and utility libraries, answering through SdkFacade.sendToGame with SdkMessage
 * replies. init configures only the WeChat library, and postInit then sets up ads, Umeng and, when
 * configured, phone-number auth. Ad outcomes reach the game only through the listener that initAd
 * registers. In this class, a load or show result is therefore reported only after postInit has
 * run with an "ad" key, apart from synchronous exceptions.
 */
package com.cynovex.hall.official;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.cynovex.hall.models.messages.SdkMessage;
import com.cynovex.hall.sdk.SdkFacade;
import com.cynovex.hall.sdk.SdkImp;
import com.cynovex.sdk.ali_auth_number.AliAuthSdk;
import com.cynovex.sdk.alipay.AlipaySdk;
import com.cynovex.sdk.cmlib.AndroidLib;
import com.cynovex.sdk.umeng.UmengSdk;
import com.cynovex.sdk.wechat.WeChatSdk;
import com.cynovex.togetherad.AdHelper;
import com.cynovex.togetherad.App;
import com.cynovex.togetherad.OrientationType;
import com.cynovex.togetherad.RewardListener;

public class OfficialSdkImp extends SdkImp {
    private final String TAG =  OfficialSdkImp.class.getSimpleName();
    /**
     * Every ad reply carries this provider name, which separates ad events from the replies that
     * use the packet's own provider.
     */
    private final String adProviderName = "togetherad";

    @Override
    public void init(JsonObject payload) {
        Log.i(TAG, "init: ");
        // Only the "wechat" member is passed on. If it is absent, getAsJsonObject returns null and
        // null is passed to WeChatSdk.init.
        WeChatSdk.init(payload.getAsJsonObject("wechat"));
    }

    @Override
    public void postInit(JsonObject payload) {
        Log.e(TAG, "postInit:" + payload.toString());
        // initAd returns early when there is no "ad" key, so Umeng and auth setup still run.
        initAd(payload);
        UmengSdk.init(this.activity);
        // Phone-number auth is set up only when the payload holds an "aliauthnumber" object.
        if(payload.has("aliauthnumber"))
        {
            //初始化阿里通讯sdk
            AliAuthSdk.sdkInit(this.activity,payload.getAsJsonObject("aliauthnumber"));
        }
    }

    @Override
    public void login(JsonObject payload) {
        Log.e(TAG, "login:" + payload.toString());

        // As in init, a missing "wechat" member passes null to the login call.
        JsonObject wechat = payload.getAsJsonObject("wechat");
        WeChatSdk.login(this.activity, wechat);
    }

    @Override
    public void pay(JsonObject packet) {
        // The packet needs "provider" and "payload" members. A missing provider makes get return
        // null, and getAsString then throws a NullPointerException.
        String provider = packet.get("provider").getAsString();
        JsonObject payload = packet.getAsJsonObject("payload");

        // Only "wechat" and "alipay" are routed. Any other provider is logged, and the game gets
        // no reply from this method.
        if(provider.equals("wechat")) {
            WeChatSdk.pay(this.activity, payload);
        } else if(provider.equals("alipay")) {
            AlipaySdk.pay(this.activity, payload);
        } else {
            Log.e("HALL2020", "未定义的支付渠道：" + provider);
        }
    }

    @Override
    public void share(JsonObject packet) {
        String provider = packet.get("provider").getAsString();
        // Share also needs a "type" member, passed unchanged as the share type. Only the "wechat"
        // provider is handled.
        String shareType = packet.get("type").getAsString();
        JsonObject payload = packet.getAsJsonObject("payload");

        if(provider.equals("wechat")) {
            WeChatSdk.share(this.activity, shareType, payload);
        } else {
            Log.e("HALL2020", "不支持的分享渠道：" + provider);
        }
    }

    @Override
    public void loadRewardVideo(JsonObject packet) {
        super.loadRewardVideo(packet);
        // The whole packet is turned back into a JSON string, because AdHelper.simpleLoad takes
        // text.
        String data = packet.toString();
        Log.i(TAG, "loadRewardVideo: " + data);
        // Only exceptions thrown while simpleLoad runs become onLoadAdFailed here. Failures
        // reported later arrive through onAdFailedAll in the listener.
        try {
            AdHelper.simpleLoad(data);
        } catch (Exception e) {
            Log.i(TAG, "loadRewardVideo exception: 加载广告异常:" + e.getMessage());
            SdkMessage message = new SdkMessage(adProviderName, "onLoadAdFailed");
            message.code = SdkMessage.CODE_FAILED;
            message.raw = new JsonObject();
            message.raw.addProperty("msg", e.getMessage());
            SdkFacade.sendToGame(message);
        }
    }

    @Override
    public void showRewardVideo(JsonObject packet) {
        super.showRewardVideo(packet);
        try {
            Log.i(TAG, "showRewardVideo: 显示广告");
            // The try covers posting the lambda to the UI thread. App.show() runs later on that
            // thread, outside this catch.
            this.activity.runOnUiThread(() -> App.show());
        } catch (Exception e) {
            Log.i(TAG, "showRewardVideo exception: 显示广告异常:" + e.getMessage());
            SdkMessage message = new SdkMessage(adProviderName, "onShowAdFailed");
            message.code = SdkMessage.CODE_FAILED;
            message.raw = new JsonObject();
            message.raw.addProperty("msg", e.getMessage());
            SdkFacade.sendToGame(message);
        }
    }

    private void initAd(JsonObject payload) {
        if(!payload.has("ad")) {
            Log.i(TAG, "没有广告配置, 不执行广告初始化");
            return;
        }

        // The full payload string, not just its "ad" member, goes to AdHelper, together with a
        // listener that maps ad callbacks to game messages.
        AdHelper.simpleInit(activity, payload.toString(), new RewardListener() {
            @Override
            public void onAdFailed(@NonNull OrientationType orientationType, @NonNull String providerType, @NonNull String msg) {
                // A failure from a single provider is only logged. The game hears about failure
                // once every provider has failed.
                Log.i(TAG, "onAdFailed: 请求失败, " + providerType);
            }

            @Override
            public void onAdFailedAll(@NonNull OrientationType orientationType, @NonNull String msg) {
                Log.e(TAG, "onAdFailedAll: 全部失败了, " + msg);

                SdkMessage message = new SdkMessage(adProviderName, "onLoadAdFailed");
                message.code = SdkMessage.CODE_FAILED;
                message.raw = new JsonObject();
                message.raw.addProperty("msg", msg);
                SdkFacade.sendToGame(message);
            }

            @Override
            public void onAdShow(@NonNull OrientationType orientationType, @NonNull String providerType) {
                Log.i(TAG, "onAdShow: 展示了, " + providerType);
            }

            @Override
            public void onAdLoaded(@NonNull OrientationType orientationType, @NonNull String providerType) {
                Log.i(TAG, "onAdLoaded: 请求到了, " + providerType);

                // A successful load names the provider that supplied the ad, with an empty msg.
                SdkMessage message = new SdkMessage(adProviderName, "onLoadAdSucceed");
                message.code = SdkMessage.CODE_OK;
                message.raw = new JsonObject();
                message.raw.addProperty("msg", "");
                message.raw.addProperty("providerType", providerType);
                SdkFacade.sendToGame(message);
            }

            @Override
            public void onAdVideoComplete(@NonNull OrientationType orientationType, @NonNull String providerType) {
                Log.i(TAG, "onAdVideoComplete: 视频播放完成, " + providerType);

                // Completion and close are sent as separate messages, so the game can tell a
                // finished video from one that was only closed.
                SdkMessage message = new SdkMessage(adProviderName, "onShowAdCompleted");
                message.code = SdkMessage.CODE_OK;
                message.raw = new JsonObject();
                message.raw.addProperty("msg", "");
                message.raw.addProperty("providerType", providerType);
                SdkFacade.sendToGame(message);
            }

            @Override
            public void onAdClose(@NonNull OrientationType orientationType, @NonNull String providerType) {
                Log.i(TAG, "onAdClose: 关闭了, " + providerType);

                SdkMessage message = new SdkMessage(adProviderName, "onShowAdClosed");
                message.code = SdkMessage.CODE_OK;
                message.raw = new JsonObject();
                message.raw.addProperty("msg", "");
                message.raw.addProperty("providerType", providerType);
                SdkFacade.sendToGame(message);
            }
        });

        Log.i(TAG, "广告初始化完成");
    }

    @Override
    public void launchMiniProgram(JsonObject packet) {
        // The reply reuses the packet's own provider and name, so the game can match it to its
        // request. Its code is OK or FAILED from the returned boolean.
        String provider = packet.get("provider").getAsString();
        String name = packet.get("name").getAsString();
        boolean success = WeChatSdk.launchMiniProgram(this.activity, packet);

        SdkMessage message = new SdkMessage(provider, name);
        message.code = success ? SdkMessage.CODE_OK : SdkMessage.CODE_FAILED;

        SdkFacade.sendToGame(message);
    }

    @Override
    public void install(JsonObject packet) {
        String provider = packet.get("provider").getAsString();
        String name = packet.get("name").getAsString();
        // Same reply pattern as launchMiniProgram: the install outcome becomes OK or FAILED under
        // the request's provider and name.
        boolean success = AndroidLib.install(this.activity, packet);

        SdkMessage message = new SdkMessage(provider, name);
        message.code = success ? SdkMessage.CODE_OK : SdkMessage.CODE_FAILED;

        SdkFacade.sendToGame(message);
    }

    @Override
    public void launchAuthNumberPage(JsonObject packet)
    {
        Log.i(TAG, "launchAuthNumberPage");
        // No SdkMessage is sent from here; any outcome comes from AliAuthSdk.
        AliAuthSdk.launchAuthNumberPage(this.activity,packet);
    }

    @Override
    public void quitLoginPage(JsonObject packet)
    {
        Log.i(TAG, "quitLoginPage");
        AliAuthSdk.quitLoginPage();
    }

    @Override
    public void openBrowser(JsonObject packet)
    {
        Log.i(TAG, "openBrowser");
        // A packet without "url" is ignored, with no browser opened and no reply sent.
        if(packet.has("url"))
        {
            String url=packet.get("url").getAsString();
            AndroidLib.openBrowser(this.activity,url);
        }
    }
}
