package org.cocos2dx.javascript.payTool;

import java.util.Map;

/**
 * Alipay's payment result, read from the map that PayTask.payV2 returns.
 */
public class PayResult {
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
