package com.cynovex.sdk.alipay;

import java.util.Map;

/**
 * The answer of Alipay's payV2: its result status and result text.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        // A missing key leaves its field null, and the map is read only here, so later changes to
        // it are not seen.
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
