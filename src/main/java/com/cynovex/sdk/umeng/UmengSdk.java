/*
 * Asks the Umeng SDK for the device OAID and, in its callback, forwards it to the game as an
 * "umeng"/"on_oaid" message under "oaid", always marked CODE_OK.
 */
package com.cynovex.sdk.umeng;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.cynovex.hall.models.messages.SdkMessage;
import com.cynovex.hall.sdk.SdkFacade;
import com.umeng.commonsdk.UMConfigure;

public class UmengSdk {

    public static void init(Activity activity) {
        UMConfigure.getOaid(activity, (oaid) -> {
            SdkMessage sdkMsg = new SdkMessage("umeng", "on_oaid");
            sdkMsg.code = SdkMessage.CODE_OK;
            sdkMsg.raw = new JsonObject();
            sdkMsg.raw.addProperty("oaid", oaid);
            SdkFacade.sendToGame(sdkMsg);
        });
    }
}
