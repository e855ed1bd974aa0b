package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.msdk.api.LoginRet;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class ChannelSDKTest extends ScriptCase {

    @Test
    public void testLoginOutcomeComesBackFromTheSignInObserver() throws Exception {
        JSONObject reply = request("{\"action\":210100,\"type\":1}").get(0);
        assertEquals(SDKAction.SDK_LOGIN, reply.getInt("action"));
        assertEquals(-1, reply.getInt("status"));
        assertEquals(1, reply.getInt("platform"));
        assertFalse(reply.getBoolean("isAutologin"));

        assertEquals(2, request("{\"action\":210100,\"type\":2}").get(0).getInt("platform"));
        assertTrue(request("{\"action\":210100,\"type\":3}").get(0).getBoolean("isAutologin"));
        assertEquals("SDK_LOGIN error:undefind loginType", request("{\"action\":210100}").get(0).getString("memo"));

        LoginRet ret = new LoginRet();
        ret.flag = 0;
        ret.platform = 1;
        ret.open_id = "wx-open";
        MSDK.getInstance().OnLoginNotify(ret);
        reply = replies().get(0);
        assertEquals(1, reply.getInt("status"));
        assertEquals("wx-open", reply.getString("openId"));
    }

    @Test
    public void testStartPayHandsTheOrderToAlipay() throws Exception {
        ChannelSDK.startPay("{\"order\":\"app_id=1&biz=2\"}");
        JSONObject reply = replies().get(0);
        assertEquals(220100, reply.getInt("action"));
        assertEquals(2, reply.getInt("type"));
        assertEquals(-1, reply.getInt("status"));

        ChannelSDK.startPay("{\"amount\":1}");
        assertTrue(replies().isEmpty());
    }

    @Test
    public void testStartAuthStartsWeChatLogin() throws Exception {
        ChannelSDK.startAuth("{}");
        List<JSONObject> replies = replies();
        assertEquals(SDKAction.SDK_LOGIN, replies.get(0).getInt("action"));
        assertEquals(0, replies.get(0).getInt("platform"));
    }

    @Test
    public void testAdLoadCarriesLoginTypeAndPersonalization() throws Exception {
        request("{\"action\":210100,\"type\":1}");
        request("{\"action\":140200,\"st\":\"1\"}");
        request("{\"action\":140100,\"appID\":\"app\",\"posID\":\"pos\"}");
        String load = ShadowLog.getLogsForTag("TangramRewardAD").get(0).msg;
        assertTrue(load, load.contains("loginType=WeiXin") && load.contains("nord=1"));

        ShadowLog.clear();
        request("{\"action\":210100,\"type\":2}");
        request("{\"action\":140200,\"st\":\"0\"}");
        request("{\"action\":140100,\"appID\":\"app\",\"posID\":\"pos\"}");
        load = ShadowLog.getLogsForTag("TangramRewardAD").get(0).msg;
        assertTrue(load, load.contains("loginType=QQ") && load.contains("nord=0"));
    }
}
