/*
 * Stand-in for Midas, the billing service, which is not rebuilt. launchPay answers "need login"
 * when the request has no open id, and otherwise that nothing was paid (-1); only a test's own
 * setNextResultCode call makes it answer another code.
 */
package com.tencent.midas.api;

import android.app.Activity;
import android.util.Log;

import com.tencent.midas.api.request.APMidasGameRequest;

public class APMidasPayAPI {
    private static final String TAG = "APMidasPayAPI";
    private static String env = "release";
    private static int nextResultCode = -1;

    public static void setNextResultCode(int code) {
        nextResultCode = code;
    }

    public static void setEnv(String e) {
        env = e;
    }

    public static void init(Activity activity, APMidasGameRequest request) {
        Log.i(TAG, "init " + env + " offerId " + request.offerId + " openId " + request.openId);
    }

    public static void launchPay(Activity activity, APMidasGameRequest request, IAPMidasPayCallBack callBack) {
        if (request.openId == null || request.openId.isEmpty()) {
            callBack.MidasPayNeedLogin();
            return;
        }
        APMidasResponse response = new APMidasResponse();
        response.resultCode = nextResultCode;
        response.resultMsg = nextResultCode == -1 ? "no billing service" : "";
        nextResultCode = -1;
        callBack.MidasPayCallBack(response);
    }
}
