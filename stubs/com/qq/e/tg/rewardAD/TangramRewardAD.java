/*
 * Stand-in for Tangram's reward video ad (ad service, not rebuilt): a blank ad. loadAD reports
 * loaded and cached, with an expiry of expireMillis after SystemClock.elapsedRealtime(); showAD
 * reports shown, exposed, reward and closed. Only a test's own setExpireMillis call changes the
 * expiry; an ad without an app or position id reports an error.
 */
package com.qq.e.tg.rewardAD;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;

public class TangramRewardAD {
    private static final String TAG = "TangramRewardAD";
    private static long expireMillis = 30 * 60 * 1000;

    private final String appId;
    private final String posId;
    private final TangramRewardADListener listener;
    private LoadAdParams loadAdParams;
    private long expireTimestamp;
    private boolean shown;

    public static void setExpireMillis(long millis) {
        expireMillis = millis;
    }

    public TangramRewardAD(Context context, String appId, String posId, TangramRewardADListener listener) {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void setLoadAdParams(LoadAdParams params) {
        loadAdParams = params;
    }

    public void loadAD() {
        Log.i(TAG, "loadAD " + appId + "/" + posId + " " + loadAdParams);
        if (appId.isEmpty() || posId.isEmpty()) {
            listener.onError(new AdError(4001, "no app or position id"));
            return;
        }
        expireTimestamp = SystemClock.elapsedRealtime() + expireMillis;
        listener.onADLoad();
        listener.onADCached();
    }

    public boolean hasShown() {
        return shown;
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public void showAD() {
        shown = true;
        listener.onADShow();
        listener.onADExpose();
        listener.onReward();
        listener.onADClose();
    }
}
