/* Stand-in for Tangram ads' played-ad data (ad service, not rebuilt). */
package com.qq.e.tg.rewardAD;

public class TangramRewardADData {
}
