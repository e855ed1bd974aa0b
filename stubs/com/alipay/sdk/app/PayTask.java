/*
 * Stand-in for Alipay's PayTask (payment service, not rebuilt): payV2 answers that nothing was
 * paid (resultStatus 4000); only a test's own setNextResultStatus call makes it answer another.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String nextResultStatus = "4000";

    public static void setNextResultStatus(String status) {
        nextResultStatus = status;
    }

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", nextResultStatus);
        result.put("result", "");
        result.put("memo", "4000".equals(nextResultStatus) ? "no payment service" : "");
        nextResultStatus = "4000";
        return result;
    }
}
