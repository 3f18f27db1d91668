/*
 * Stand-in for the Alipay SDK (billing, which cannot be had here). It pays nothing: payV2 answers
 * as Alipay answers an order that was not paid (resultStatus 4000, never 9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "Alipay not available: order not paid");
        return result;
    }
}
