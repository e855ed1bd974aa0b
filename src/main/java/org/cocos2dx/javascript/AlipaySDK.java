/*
 * Starts an Alipay payment from a JSON order and reports the outcome to the platform callback as
 * JSON. payV2 runs PayTask.payV2 on a new thread, then posts the result map to mHandler. mHandler
 * maps the resultStatus to a status code and passes a JSON message with action SDK_PAY and type 2
 * to ChannelSDK.callCommonPlatformCallback. init must supply the Activity before payV2, since
 * PayTask is built from it.
 */
package org.cocos2dx.javascript;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import org.cocos2dx.javascript.payTool.PayResult;
import org.json.JSONObject;

public class AlipaySDK {
    private static final int SDK_PAY_FLAG = 1;
    private static AlipaySDK _Instance;

    /**
     * Set by init and read by each payment thread when it builds the PayTask.
     */
    private Activity _activity;


    /**
     * A no-argument Handler binds to the looper of the thread that constructs it. Here that is
     * whichever thread first calls getInstance, so that thread must have a Looper, and results are
     * delivered on it.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the map returned by PayTask.payV2, posted by the payment thread.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // Status mapping: 9000 gives 1, 4000 gives -1 and 6001 gives 0. Any other
                    // value, including a missing one, gives -2 with the raw value in memo.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        MyLog.i(">>>AlipaySDK payResult success");
                        // A JSON error is only printed, so no callback is sent in that case.
                        try {
                            JSONObject result = new JSONObject();
                            result.put("action", SDKAction.SDK_PAY);
                            result.put("type", 2);
                            result.put("status", 1);
                            ChannelSDK.callCommonPlatformCallback(result.toString());
                        }catch(Exception e) {
                            e.printStackTrace();
                        }
                    } else if (TextUtils.equals(resultStatus, "4000")) {
                        MyLog.i(">>>AlipaySDK payResult fail");
                        try {
                            JSONObject result = new JSONObject();
                            result.put("action", SDKAction.SDK_PAY);
                            result.put("type", 2);
                            result.put("status", -1);
                            ChannelSDK.callCommonPlatformCallback(result.toString());
                        }catch(Exception e) {
                            e.printStackTrace();
                        }
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        MyLog.i(">>>AlipaySDK payResult user cancel");
                        try {
                            JSONObject result = new JSONObject();
                            result.put("action", SDKAction.SDK_PAY);
                            result.put("type", 2);
                            result.put("status", 0);
                            ChannelSDK.callCommonPlatformCallback(result.toString());
                        }catch(Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        MyLog.i(">>>AlipaySDK payResult unknown error:" + resultStatus);
                        try {
                            JSONObject result = new JSONObject();
                            result.put("action", SDKAction.SDK_PAY);
                            result.put("type", 2);
                            result.put("status", -2);
                            result.put("memo", "Alipay error:" + resultStatus);
                            ChannelSDK.callCommonPlatformCallback(result.toString());
                        }catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    public static AlipaySDK getInstance() {
        if(_Instance == null) {
            _Instance = new AlipaySDK();
        }
        return _Instance;
    }

    public void init(Activity activity) {
        _activity = activity;
    }

    public void payV2(JSONObject payData) {
        // Without an order key nothing is started and no callback is sent.
        if(!payData.has("order")) {
            MyLog.i(">>>AlipaySDK payV2() order is null");
            return;
        }
        final String order = payData.optString("order");
        MyLog.i(">>>Alipay order:" + order);
        // payV2 returns its result map only when the payment flow ends, so it runs off the
        // caller's thread. A fresh Message then carries the map back to mHandler.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(getInstance()._activity);
                Map<String, String> result = alipay.payV2(order, true);
                MyLog.i(">>>AlipaySDK payV2 payRunnable result:" + result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


}
