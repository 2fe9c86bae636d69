/*
 * Stand-in for Alipay's PayTask (billing is not rebuilt here): no payment is ever made, so payV2
 * answers unpaid (resultStatus 6001), unless a test's own call to setNextAnswer set another answer
 * for the next payment.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String UNPAID = "6001";
    private static volatile String sNextStatus = UNPAID;
    private static volatile String sNextResult = "";

    public PayTask(Activity activity) {
    }

    /** For tests only: the answer of the next payV2 call. */
    public static void setNextAnswer(String resultStatus, String result) {
        sNextStatus = resultStatus;
        sNextResult = result;
    }

    /**
     * orderInfo and showLoading are ignored here; Alipay's SDK would open its payment page for the
     * order.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", sNextStatus);
        answer.put("result", sNextResult);
        answer.put("memo", UNPAID.equals(sNextStatus) ? "未支付" : "");
        sNextStatus = UNPAID;
        sNextResult = "";
        return answer;
    }
}
