/* Stand-in for Tangram ads' reward-video listener (ad service, not rebuilt). */
package com.qq.e.tg.rewardAD;

import com.qq.e.comm.util.AdError;

public interface TangramRewardADListener {
    void onADLoad();

    void onADShow();

    void onADExpose();

    void onError(AdError error);

    void onADCached();

    void onADClick();

    void onADClose();

    void onReward(RewardResult result);

    void onReward();

    void onADPlay(TangramRewardADData adData);

    void onADComplete();
}
