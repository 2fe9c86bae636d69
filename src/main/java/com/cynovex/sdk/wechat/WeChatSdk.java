/*
 * Static entry points the game uses to reach WeChat: login, pay, text, link, image and mini
 * program shares, and mini program launch. init stores the app id in AppId, which every call here
 * and WXEntryActivity reads, so it must run first. Each call builds a freshly registered IWXAPI,
 * checks that WeChat is installed, builds a request from the JSON params and sends it. Results
 * come back later through WXEntryActivity; the only report made here is checkInstall's failure
 * message. Required keys are read with get(...).getAsX(), so a missing key throws.
 */
package com.cynovex.sdk.wechat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.gson.JsonObject;
import com.cynovex.hall.models.messages.SdkMessage;
import com.cynovex.hall.sdk.SdkFacade;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class WeChatSdk
{
    /**
     * Shared with WXEntryActivity, which builds its own IWXAPI from it; it stays null until init
     * is called.
     */
    public static String AppId;

    public static void init(JsonObject params)
    {
        AppId = params.get("app_id").getAsString();
    }

    public static void login(Activity activity, JsonObject params)
    {
        IWXAPI wechat = createWXAPI(activity);
        // checkInstall has already sent the failure message, so returning is enough.
        if (!checkInstall(wechat, "on_auth_result")) return;

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // WeChat echoes state back in SendAuth.Resp, and WXEntryActivity forwards it to the game
        // under "state".
        req.state = "sample_app";
        wechat.sendReq(req);
    }

    public static void pay(Activity activity, JsonObject params)
    {
        IWXAPI wechat = createWXAPI(activity);
        if (!checkInstall(wechat, "on_pay_result")) return;

        // "order_info" must be a JSON object whose string fields use lower-case keys, such as
        // "partnerid" and "prepayid", and the top-level params must also carry "ext".
        JsonObject order = params.getAsJsonObject("order_info");

        PayReq exchangeReq = new PayReq();
        exchangeReq.appId = order.get("appid").getAsString();
        exchangeReq.partnerId = order.get("partnerid").getAsString();
        exchangeReq.prepayId = order.get("prepayid").getAsString();
        exchangeReq.nonceStr = order.get("noncestr").getAsString();
        exchangeReq.timeStamp = order.get("timestamp").getAsString();
        exchangeReq.packageValue = order.get("package").getAsString();
        exchangeReq.sign = order.get("sign").getAsString();
        exchangeReq.transaction = "pay";
        exchangeReq.extData = params.get("ext").getAsString();
        wechat.sendReq(exchangeReq);
    }

    public static void share(Activity activity, String type, JsonObject params)
    {
        // Maps the type name to an internal code, which the second switch then dispatches; for
        // example "url" becomes 1 and calls shareUrl. An unknown type leaves -1, matches no case,
        // and nothing is sent or reported.
        int code = -1;
        switch (type) {
            case "image":
                code = 2;
                break;
            case "mini_program":
                code = 3;
                break;
            case "url":
                code = 1;
                break;
            case "text":
                code = 0;
                break;
        }

        switch (code) {
            case 0:
                shareText(activity, params);
                break;
            case 1:
                shareUrl(activity, params);
                break;
            case 2:
                shareImage(activity, params);
                break;
            case 3:
                shareMiniProgram(activity, params);
                break;
        }
    }

    public static void shareText(Activity activity, JsonObject params)
    {
        IWXAPI wechat = createWXAPI(activity);
        if (!checkInstall(wechat, "on_share_result")) return;
        // The same text is used as both the shared body and the message description.
        String text = params.get("text").getAsString();

        WXTextObject object = new WXTextObject();
        object.text = text;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = object;
        msg.description = text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "text";
        req.message = msg;
        req.scene = params.get("scene").getAsInt();
        wechat.sendReq(req);
    }

    public static void shareUrl(Activity activity, JsonObject params)
    {
        IWXAPI wechat = createWXAPI(activity);
        if (!checkInstall(wechat, "on_share_result")) return;

        String url = params.get("url").getAsString();
        String title = params.get("title").getAsString();
        String description = params.get("desc").getAsString();
        int scene = params.get("scene").getAsInt();
        // "thumb" is optional; it is null when the key is absent and then no thumbnail is set.
        String thumb = params.get("thumb") == null ? null : params.get("thumb").getAsString();

        //初始化一个WXWebpageObject，填写url
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        //用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage webPageMsg = new WXMediaMessage(webpage);
        webPageMsg.title = title;
        webPageMsg.description = description;

        if (thumb != null) {
            //创建选项
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            Bitmap thumbImg = BitmapFactory.decodeFile(thumb, newOpts);
            webPageMsg.setThumbImage(thumbImg);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "share_url";
        //用发送消息Req对象存储WXMediaMessage对象
        req.message = webPageMsg;
        req.scene = scene;

        wechat.sendReq(req);
    }

    public static void shareImage(Activity activity, JsonObject params)
    {
        IWXAPI wechat = createWXAPI(activity);
        if (!checkInstall(wechat, "on_share_result")) return;

        String title = params.get("title").getAsString();
        String description = params.get("desc").getAsString();
        String image = params.get("image").getAsString();
        int scene = params.get("scene").getAsInt();
        // Here "thumb" is only checked for presence; its path is never decoded.
        String thumb = params.get("thumb") == null ? null : params.get("thumb").getAsString();

        // Returns null if the file cannot be decoded; then nothing is shared, as for a missing
        // mini program image.
        Bitmap bmp = BitmapFactory.decodeFile(image);
        if (bmp == null) {
            Log.e("WeChatSdk", "分享图片不存在 -> " + image);
            return;
        }

        // The WXImageObject and, below, the thumbnail are both built from bmp before it is
        // recycled.
        WXImageObject object = new WXImageObject(bmp);

        WXMediaMessage msg = new WXMediaMessage();
        msg.title = title;
        msg.description = description;
        msg.mediaObject = object;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "share_img";
        req.message = msg;
        req.scene = scene;
        // Without "thumb", thumbData is made from the shared image itself, and only then is bmp
        // recycled, so the order of these two lines matters.
        if (thumb == null) {
            msg.thumbData = WeChatUtility.makeShareThumbData(bmp);
            bmp.recycle();
        }

        wechat.sendReq(req);
    }

    public static void shareMiniProgram(Activity activity, JsonObject params)
    {
        IWXAPI wechat = createWXAPI(activity);
        if (!checkInstall(wechat, "on_share_result")) return;
        String title = params.get("title").getAsString();
        String description = params.get("desc").getAsString();
        String webpageUrl = params.get("url").getAsString();
        int miniProgramType = params.get("type").getAsInt();
        String userName = params.get("user").getAsString();
        String path = params.get("path").getAsString();
        int scene = params.get("scene").getAsInt();
        // "image" and "thumb" are optional paths; either one, when present, becomes the card's
        // thumbnail.
        String image = (params.get("image") == null ? null : params.get("image").getAsString());
        String thumb = (params.get("thumb") == null ? null : params.get("thumb").getAsString());

        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = webpageUrl;
        miniProgramObj.miniprogramType = miniProgramType;
        miniProgramObj.userName = userName;//原始ID
        miniProgramObj.path = path;

        //创建分享内容
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = title;
        msg.description = description;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage";
        req.message = msg;
        req.scene = scene;

        // A missing image file stops the share without any message to the game; because "thumb" is
        // applied afterwards, it replaces the image when both are given.
        if (image != null) {
            File f = new File(image);
            if (f.exists()) {
                Bitmap b = BitmapFactory.decodeFile(image);
                msg.setThumbImage(b);
            } else {
                Log.e("WeChatSdk", "分享图片不存在 -> " + image);
                return;
            }
        }
        if (thumb != null) {
            //创建选项
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            Bitmap thumbImg = BitmapFactory.decodeFile(thumb, newOpts);
            msg.setThumbImage(thumbImg);
        }

        wechat.sendReq(req);
    }

    /**
     * A new instance is created and registered with AppId on every call, so nothing is cached
     * between requests.
     */
    private static IWXAPI createWXAPI(Activity activity)
    {
        IWXAPI wechat = WXAPIFactory.createWXAPI(activity, AppId, true);
        wechat.registerApp(AppId);
        return wechat;
    }

    /**
     * name is the event that the real result would use, so an uninstalled WeChat reaches the game
     * under that same event, marked CODE_FAILED with raw.installed set to false.
     */
    private static boolean checkInstall(IWXAPI wechat, String name)
    {
        if (wechat.isWXAppInstalled()) {
            return true;
        }
        SdkMessage sdkMsg = new SdkMessage("wechat", name);
        sdkMsg.code = SdkMessage.CODE_FAILED;
        sdkMsg.raw = new JsonObject();
        sdkMsg.raw.addProperty("installed", false);
        sdkMsg.msg = "未安装微信";
        SdkFacade.sendToGame(sdkMsg);
        return false;
    }

    /**
     * The caller picks the failure event name through "name"; the return value is sendReq's
     * result, or false when WeChat is not installed.
     */
    public static boolean launchMiniProgram(Activity activity, JsonObject params)
    {
        IWXAPI wechat = createWXAPI(activity);
        if (!checkInstall(wechat, params.get("name").getAsString())) return false;

        String userName = params.get("userName").getAsString();
        String path = params.get("path").getAsString();
        Integer miniprogramType = params.get("miniprogramType").getAsInt();

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = path;
        req.miniprogramType = miniprogramType;

        return wechat.sendReq(req);
    }
}
