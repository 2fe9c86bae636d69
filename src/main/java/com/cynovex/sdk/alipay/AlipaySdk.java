/*
 * Starts an Alipay payment off the main thread and reports the outcome to the game. pay reads the
 * order string, runs PayTask.payV2 on a new thread and posts the returned map to a static Handler.
 * The handler wraps resultInfo and resultStatus in an "alipay"/"on_pay_result" SdkMessage and
 * sends it through SdkFacade.sendToGame. Only status "9000" gives CODE_OK; every other status
 * gives CODE_FAILED.
 */
package com.cynovex.sdk.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.cynovex.hall.models.messages.SdkMessage;
import com.cynovex.hall.sdk.SdkFacade;

import java.util.Map;

public class AlipaySdk {

    private static final int SDK_PAY_FLAG = 1;
    @SuppressLint("HandlerLeak")
    private static Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    SdkMessage sdkMessage = new SdkMessage("alipay", "on_pay_result");
                    sdkMessage.code = SdkMessage.CODE_FAILED;
                    sdkMessage.raw = new JsonObject();
                    sdkMessage.raw.addProperty("resultInfo", resultInfo);
                    sdkMessage.raw.addProperty("resultStatus", resultStatus);
                    if (TextUtils.equals(resultStatus, "9000")) {
                        sdkMessage.code = SdkMessage.CODE_OK;
                    } else {
                        sdkMessage.code = SdkMessage.CODE_FAILED;
                    }
                    SdkFacade.sendToGame(sdkMessage);
                }
                break;
            }
        }
    };


    public static void pay(Activity activity, JsonObject params) {
        // Gson returns null for a missing "order_info", so a missing key throws here, before any
        // thread is started.
        String orderInfo = params.get("order_info").getAsString();
        // payV2 blocks while the payment runs, so it runs on its own thread and hands its result
        // map back to mHandler rather than returning it.
        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(activity);
            Map<String, String> result = alipay.payV2(orderInfo, true);
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            mHandler.sendMessage(msg);
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
