/* Stand-in for Tangram ads' reward result (ad service, not rebuilt). */
package com.qq.e.tg.rewardAD;

public class RewardResult {
}
