/*
 * Loads a Tangram reward video ad through one shared instance and plays it only after it has both
 * loaded and cached. Outcomes go to ChannelSDK.callCommonPlatformCallback as JSON strings with
 * action TENCENT_AD_SHOW and a numeric result: 0 rewarded, 1 SDK error, 2 retry limit reached, 3
 * closed. init must be called before showAD, because the saved context is passed to each new
 * TangramRewardAD. The static login type, openId and personalization value are read again on every
 * load attempt.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.constants.LoginType;
import com.qq.e.comm.util.AdError;
import com.qq.e.tg.rewardAD.RewardResult;
import com.qq.e.tg.rewardAD.TangramRewardAD;
import com.qq.e.tg.rewardAD.TangramRewardADData;
import com.qq.e.tg.rewardAD.TangramRewardADListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The instance registers itself as the listener of every TangramRewardAD it creates, so all load,
 * cache, reward and close callbacks arrive here.
 */
public class TencentAD implements TangramRewardADListener {
    // 唯一实例
    private static TencentAD instance;
    // 当前TangramRewardAD广告实例
    private TangramRewardAD rewardVideoAD;
    // 当前广告是否加载成功
    private boolean adLoaded;
    // 广告是否缓存成功
    private boolean videoCached;

    private Context contextSave = null;
    private String appIDSave = null;
    private String posIDSave = null;

    /**
     * These three fields are static, so a value set through any instance stays in force for every
     * later load.
     */
    private static int loginType = 0;
    private static String openId = null;
    private static int state = 0;

    //对重连次数进行限制
    private int count = 0;
    private static int MAX_COUNT = 3;

    public static TencentAD getInstance() {
        if (instance == null) {
            instance = new TencentAD();
        }

        return instance;
    }

    public void init(Context context) {
        contextSave = context;
    }

    /**
     * Null arguments return silently with no callback. Otherwise the ids are saved for reloads,
     * and count is reset so each public request gets its own retry budget.
     */
    public void showAD(String appID, String posID) {
        if (appID == null || posID == null){
            return;
        }

        appIDSave = appID;
        posIDSave = posID;

        //重置计数器
        count = 0;

        // 创建并加载广告，传入Context、appId、posId、广告监听器
        showAD();
    }

    /**
     * Each call is one load attempt. The public showAD sets count to 0, so the first call here
     * makes it 1 and a reload from onADCached makes it 2. A second reload makes it 3, which
     * reaches MAX_COUNT and reports result 2 instead of loading, so each request gets at most two
     * loads.
     */
    private void showAD(){
        count++;
        if (count >= MAX_COUNT){
            try {
                JSONObject retData = new JSONObject();
                retData.put("action", SDKAction.TENCENT_AD_SHOW);
                retData.put("result", 2);
                retData.put("msg", "more than max count");
                ChannelSDK.callCommonPlatformCallback(retData.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }

        LoadAdParams loadAdParams = new LoadAdParams();

        // 1 maps to WeiXin, 2 to QQ (ChannelSDK's login types), and any other value stays Unknow.
        LoginType loginInfoType = LoginType.Unknow;
        if (loginType == 1) {
            loginInfoType = LoginType.WeiXin;
        }
        else if (loginType == 2) {
            loginInfoType = LoginType.QQ;
        }

        loadAdParams.setLoginType(loginInfoType);
        loadAdParams.setLoginAppId(appIDSave);
        loadAdParams.setLoginOpenid(openId);

        Map map = new HashMap();
        //个性化推荐开关透传
        map.put("nord", state);
        loadAdParams.setPassThroughInfo(map);

        // Each attempt builds a fresh ad object, which replaces the previous one held in
        // rewardVideoAD.
        rewardVideoAD = new TangramRewardAD(contextSave, appIDSave, posIDSave, this);
        rewardVideoAD.setLoadAdParams(loadAdParams);
        rewardVideoAD.loadAD();
    }

    //设置登录类型
    public void setLoginType(int type){
        loginType = type;
    }

    //设置openId
    public void setOpenId(String id){
        openId = id;
    }

    public void persionlizationSwitch(int value){
        state = value;
    }

    @Override
    public void onADLoad() {
        // This only records the load and does not start playback; playback happens when onADCached
        // arrives and sees this flag set.
        adLoaded = true;
    }

    @Override
    public void onADShow() { }

    @Override
    public void onADExpose() { }

    @Override
    public void onError(AdError error) {
        // Errors are reported as result 1 with the SDK's code and message, and no reload is
        // attempted from here.
        Log.v("TencentAD", error.getErrorCode() + " : " + error.getErrorMsg());

        try {
            JSONObject retData = new JSONObject();
            retData.put("action", SDKAction.TENCENT_AD_SHOW);
            retData.put("result", 1);
            retData.put("code", error.getErrorCode());
            retData.put("msg", error.getErrorMsg());
            ChannelSDK.callCommonPlatformCallback(retData.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onADCached() {
        videoCached = true;
        // 加载成功且缓存完成之后展示广告
        if (this.adLoaded && rewardVideoAD != null) {
            if (!rewardVideoAD.hasShown()) {
                // Example: with an expire timestamp of 50000 and elapsedRealtime at 49500, the
                // check 49500 < 49000 fails, so the ad is reloaded rather than shown.
                long delta = 1000; // 给广告过期时间留1秒的buffer
                //广告展示检查1：广告成功加载
                //广告展示检查2：当前广告数据还没有展示过
                //广告展示检查3：展示广告前判断广告数据未过期
                if (SystemClock.elapsedRealtime() < (rewardVideoAD.getExpireTimestamp() - delta)) {
                    rewardVideoAD.showAD();
                } else {
                    // 广告过期，需要重新获取广告资源后才能展示
                    showAD();
                }
            } else {
                // 此条广告已经展示过，无法再次展示，重新拉取
                showAD();
            }
        }
    }

    @Override
    public void onADClick() { }

    @Override
    public void onADClose() {
        try {
            JSONObject retData = new JSONObject();
            retData.put("action", SDKAction.TENCENT_AD_SHOW);
            retData.put("result", 3);
            ChannelSDK.callCommonPlatformCallback(retData.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The reset means the next ad must report onADLoad again before onADCached will show it.
        this.adLoaded = false;
        rewardVideoAD = null;
    }

    @Override
    public void onReward(RewardResult s) { }

    @Override
    public void onReward() {
        try {
            JSONObject retData = new JSONObject();
            retData.put("action", SDKAction.TENCENT_AD_SHOW);
            // Result 0 is sent only from this no-argument onReward; the RewardResult variant above
            // sends nothing.
            retData.put("result", 0);
            ChannelSDK.callCommonPlatformCallback(retData.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onADPlay(TangramRewardADData adData) {}

    @Override
    public void onADComplete() { }
}
