/*
 * Drives ChannelSDK through the script's JSON requests and checks its replies and what the
 * platform SDK classes log: login, logout, picture sharing, reward ads, Midas init and pay, pay
 * info, Alipay results and the script callbacks. Each test starts from ScriptCase's fresh
 * AppActivity with nobody signed in. Many sign in with signIn(1) or signIn(2) first, because
 * routing and reply fields depend on the platform signed in.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.alipay.sdk.app.PayTask;
import com.qq.e.tg.rewardAD.TangramRewardAD;
import com.sun.net.httpserver.HttpServer;
import com.tencent.midas.api.APMidasPayAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class ChannelSDKTest extends ScriptCase {

    /**
     * The newest message logged under the tag, or an empty string when there is none.
     */
    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void testLoginSignsInAndAutoLoginAnswersTheKeptRecord() throws Exception {
        // Type 1 signs in with WeChat; the reply reports platform 1 and not auto-login.
        JSONObject reply = request("{\"action\":210100,\"type\":1}").get(0);
        assertEquals(SDKAction.SDK_LOGIN, reply.getInt("action"));
        assertEquals(1, reply.getInt("status"));
        assertEquals(1, reply.getInt("platform"));
        assertFalse(reply.getBoolean("isAutologin"));

        String openId = signIn(2);
        assertFalse(openId.isEmpty());
        // Type 3 auto-logs in from the kept record: platform 2, the same open id as the QQ
        // sign-in, flagged as auto-login.
        reply = request("{\"action\":210100,\"type\":3}").get(0);
        assertEquals(2, reply.getInt("platform"));
        assertEquals(openId, reply.getString("openId"));
        assertTrue(reply.getBoolean("isAutologin"));

        // Logout drops the record, so auto-login now replies status -1; a request without a type
        // replies with an error memo.
        request("{\"action\":210200}");
        reply = request("{\"action\":210100,\"type\":3}").get(0);
        assertEquals(-1, reply.getInt("status"));
        assertEquals("no login record", reply.getString("memo"));
        assertEquals("SDK_LOGIN error:undefind loginType", request("{\"action\":210100}").get(0).getString("memo"));
    }

    @Test
    public void testWeChatLoginFallsBackToQrCodeWithoutTheApp() throws Exception {
        request("{\"action\":210100,\"type\":1}");
        // Without the WeChat package the login falls back to a QR code; once com.tencent.mm is
        // installed it logs an ordinary WeChat login.
        assertTrue(ShadowLog.getLogsForTag("WGPlatform").get(0).msg.startsWith("qr code login"));
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(wx);
        request("{\"action\":210100,\"type\":1}");
        assertEquals("login ePlatform_Weixin overtime 20", lastLog("WGPlatform"));
    }

    @Test
    public void testLogoutSignsOutClearsWakeupAndEchoes() throws Exception {
        signIn(2);
        // The flag is set to 0 directly in its preferences so that the logout's reset to -100 can
        // be seen.
        activity.getSharedPreferences("wakeup_flag", 0).edit().putInt("wakeup_flag", 0).commit();
        assertEquals("{\"action\":210200}", request("{\"action\":210200}").get(0).toString());
        assertEquals("", SysUtil.getLoginPlatform());
        assertEquals(-100, SysUtil.getWakeupFlag());
    }

    /**
     * Writes a blank PNG of the given size to one fixed cache file, overwritten on each call.
     */
    private String picture(int width, int height) throws Exception {
        File file = new File(activity.getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void testLocalPictureShareRoutesByTypeLoginAndScene() throws Exception {
        String path = picture(400, 300);
        // Before any sign-in, a local picture (type 2) goes to WeChat: scene "2" to a chat session
        // as an invite, no scene to the timeline.
        request("{\"action\":230100,\"type\":2,\"scene\":\"2\",\"url\":\"" + path + "\"}");
        assertTrue(lastLog("WGPlatform").startsWith("share to weixin WechatScene_Session MSG_INVITE"));
        request("{\"action\":230100,\"type\":2,\"url\":\"" + path + "\"}");
        assertTrue(lastLog("WGPlatform").startsWith("share to weixin WechatScene_Timeline"));

        signIn(2);
        request("{\"action\":230100,\"type\":2,\"scene\":\"2\",\"url\":\"" + path + "\"}");
        // Signed in with QQ, scene "2" saves the picture to this path on external storage and
        // shares it to a QQ session.
        String saved = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.tencent.paishi.png";
        assertEquals("share to qq QQScene_Session " + saved, lastLog("WGPlatform"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved, bounds);
        // The 400 by 300 source is saved as 750 by 1334, read back from the header alone with
        // inJustDecodeBounds.
        assertEquals(750, bounds.outWidth);
        assertEquals(1334, bounds.outHeight);
        request("{\"action\":230100,\"type\":2,\"url\":\"" + path + "\"}");
        assertTrue(lastLog("WGPlatform").startsWith("share to qq QQScene_QZone"));
        request("{\"action\":230100,\"type\":3,\"url\":\"" + path + "\"}");
        assertTrue(lastLog("WGPlatform").startsWith("share to weixin WechatScene_Timeline"));

        // A path that doesn't exist replies status 3 for types 3 and 2 alike; an unknown type 9
        // replies an error memo.
        JSONObject missing = request("{\"action\":230100,\"type\":3,\"url\":\"/no/such.png\"}").get(0);
        assertEquals(230100, missing.getInt("action"));
        assertEquals(3, missing.getInt("status"));
        assertEquals(3, request("{\"action\":230100,\"type\":2,\"url\":\"/no/such.png\"}").get(0).getInt("status"));
        assertEquals("SDK_SHARE error:undefind loginType", request("{\"action\":230100,\"type\":9}").get(0).getString("memo"));
    }

    @Test
    public void testUrlPictureShareDownloadsOrSharesTheBundledOne() throws Exception {
        // A 30 by 20 PNG served with status 200, and a 404 whose body is not a picture.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer ok = serve(200, png.toByteArray());
        HttpServer missing = serve(404, "gone".getBytes());
        try {
            request("{\"action\":230100,\"type\":1,\"scene\":\"2\",\"url\":\"" + url(ok) + "\"}");
            assertTrue(lastLog("WGPlatform").startsWith("share to weixin WechatScene_Session"));

            // Cleared so that the share line read below can only come from this request.
            ShadowLog.clear();
            // The download fails with 404, yet a share still goes out: to the WeChat timeline, or
            // to QZone once signed in with QQ.
            request("{\"action\":230100,\"type\":1,\"url\":\"" + url(missing) + "\"}");
            assertTrue(lastLog("WGPlatform").startsWith("share to weixin WechatScene_Timeline"));

            signIn(2);
            request("{\"action\":230100,\"type\":1,\"url\":\"" + url(missing) + "\"}");
            assertTrue(lastLog("WGPlatform").startsWith("share to qq QQScene_QZone"));
        } finally {
            ok.stop(0);
            missing.stop(0);
        }
    }

    @Test
    public void testRewardAdRepliesRewardThenCloseOrError() throws Exception {
        // With appID and posID the ad replies twice: result 0, then result 3.
        List<JSONObject> replies = request("{\"action\":140100,\"appID\":\"app\",\"posID\":\"pos\"}");
        assertEquals(2, replies.size());
        assertEquals(140100, replies.get(0).getInt("action"));
        assertEquals(0, replies.get(0).getInt("result"));
        assertEquals(3, replies.get(1).getInt("result"));

        // Without appID there is a single reply, result 1 with code 4001.
        JSONObject error = request("{\"action\":140100,\"posID\":\"pos\"}").get(0);
        assertEquals(1, error.getInt("result"));
        assertEquals(4001, error.getInt("code"));
    }

    @Test
    public void testAdExpiryReloadsUntilTheRetryCap() throws Exception {
        // Ads now expire after 500 ms instead of 30 minutes, so the loaded ad expires and is
        // reloaded.
        TangramRewardAD.setExpireMillis(500);
        try {
            ShadowLog.clear();
            List<JSONObject> replies = request("{\"action\":140100,\"appID\":\"app\",\"posID\":\"pos\"}");
            assertEquals(1, replies.size());
            // One reply, result 2, with two messages under the TangramRewardAD tag before the
            // retry cap stops reloading.
            assertEquals(2, replies.get(0).getInt("result"));
            assertEquals(2, ShadowLog.getLogsForTag("TangramRewardAD").size());
        } finally {
            // The expiry is static, so it is put back to 30 minutes (1,800,000 ms) for later
            // tests.
            TangramRewardAD.setExpireMillis(30 * 60 * 1000);
        }
    }

    @Test
    public void testShownAdIsReloadedNotShownAgain() throws Exception {
        TencentAD ad = TencentAD.getInstance();
        request("{\"action\":140100,\"appID\":\"app\",\"posID\":\"pos\"}");
        // An ad already shown, put into TencentAD's private rewardVideoAD and adLoaded fields by
        // reflection so onADCached sees a loaded, shown ad.
        TangramRewardAD shown = new TangramRewardAD(activity, "app", "pos", ad);
        shown.showAD();
        replies();
        Field field = TencentAD.class.getDeclaredField("rewardVideoAD");
        field.setAccessible(true);
        field.set(ad, shown);
        Field loaded = TencentAD.class.getDeclaredField("adLoaded");
        loaded.setAccessible(true);
        loaded.set(ad, true);
        ShadowLog.clear();
        ad.onADCached();
        // One message on the ad tag, a reload rather than a second show, and a reply with result
        // 0.
        assertEquals(1, ShadowLog.getLogsForTag("TangramRewardAD").size());
        assertEquals(0, replies().get(0).getInt("result"));
    }

    @Test
    public void testAdLoadCarriesLoginTypeOpenIdAndPersonalization() throws Exception {
        String openId = signIn(1);
        // Midas init with WeChat signed in, then st "1"; the load message carries
        // loginType=WeiXin, the open id and nord=1.
        request("{\"action\":220200}");
        request("{\"action\":140200,\"st\":\"1\"}");
        request("{\"action\":140100,\"appID\":\"app\",\"posID\":\"pos\"}");
        String load = ShadowLog.getLogsForTag("TangramRewardAD").get(0).msg;
        assertTrue(load, load.contains("loginType=WeiXin") && load.contains("openid=" + openId) && load.contains("nord=1"));

        ShadowLog.clear();
        // A QQ sign-in with st "0" changes the load to loginType=QQ and nord=0.
        request("{\"action\":210100,\"type\":2}");
        request("{\"action\":140200,\"st\":\"0\"}");
        request("{\"action\":140100,\"appID\":\"app\",\"posID\":\"pos\"}");
        load = ShadowLog.getLogsForTag("TangramRewardAD").get(0).msg;
        assertTrue(load, load.contains("loginType=QQ") && load.contains("nord=0"));
    }

    @Test
    public void testMidasInitPicksEnvironment() throws Exception {
        String openId = signIn(2);
        request("{\"action\":220200}");
        // Without env the init is the release one, with ChannelSDK.offerId and the open id; env 1
        // selects test.
        assertEquals("init release offerId " + ChannelSDK.offerId + " openId " + openId, lastLog("APMidasPayAPI"));
        request("{\"action\":220200,\"env\":1}");
        assertTrue(lastLog("APMidasPayAPI").startsWith("init test"));
    }

    @Test
    public void testPayInfoCarriesThePlatformsToken() throws Exception {
        String openId = signIn(2);
        // Pay info carries the QQ open id and a non-empty open key with empty pf and pfKey; a
        // WeChat sign-in gives an open key too.
        JSONObject info = request("{\"action\":240100}").get(0);
        assertEquals(240100, info.getInt("action"));
        assertEquals(openId, info.getString("openId"));
        assertFalse(info.getString("openKey").isEmpty());
        assertEquals("", info.getString("pf"));
        assertEquals("", info.getString("pfKey"));
        signIn(1);
        assertFalse(request("{\"action\":240100}").get(0).getString("openKey").isEmpty());
    }

    @Test
    public void testMidasPayRepliesResultWithRequestFieldsOrNeedLogin() throws Exception {
        JSONObject needLogin = request("{\"action\":220100,\"gemNum\":\"60\",\"zid\":\"1\"}").get(0);
        assertEquals(220100, needLogin.getInt("action"));
        assertEquals(-999, needLogin.getInt("resultCode"));

        String openId = signIn(2);
        // The default result is -1; the reply echoes open id, open key, offerId as appid and zid
        // as zoneId, with QQ's session type and id.
        JSONObject unpaid = request("{\"action\":220100,\"gemNum\":\"60\",\"zid\":\"7\"}").get(0);
        assertEquals(-1, unpaid.getInt("resultCode"));
        assertEquals(openId, unpaid.getString("openId"));
        assertFalse(unpaid.getString("openKey").isEmpty());
        assertEquals(ChannelSDK.offerId, unpaid.getString("appid"));
        assertEquals("7", unpaid.getString("zoneId"));
        assertEquals("kp_actoken", unpaid.getString("sessionType"));
        assertEquals("openid", unpaid.getString("sessionId"));

        signIn(1);
        // The next pay result is set to 0; with WeChat signed in, session type and id become
        // wc_actoken and hy_gameid.
        APMidasPayAPI.setNextResultCode(0);
        JSONObject paid = request("{\"action\":220100,\"gemNum\":\"60\",\"zid\":\"7\"}").get(0);
        assertEquals(0, paid.getInt("resultCode"));
        assertFalse(paid.getString("openKey").isEmpty());
        assertEquals("wc_actoken", paid.getString("sessionType"));
        assertEquals("hy_gameid", paid.getString("sessionId"));
    }

    @Test
    public void testUnknownActionEchoesWithMemo() throws Exception {
        // An unknown action echoes with a memo; text that isn't JSON gets no reply.
        assertEquals("SDKAction error!", request("{\"action\":999}").get(0).getString("memo"));
        assertTrue(request("not json").isEmpty());
    }

    @Test
    public void testCommonPlatformRet() {
        // The synchronous call returns status -1 for action 1, and "{}" for text that isn't JSON.
        assertEquals("{\"status\":-1}", ChannelSDK.callCommonPlatformRet("{\"action\":1}"));
        assertEquals("{}", ChannelSDK.callCommonPlatformRet("not json"));
    }

    @Test
    public void testAlipayStatusMapping() throws Exception {
        // Alipay resultStatus paired with the status the reply reports: 9000 to 1, 4000 to -1,
        // 6001 to 0, 8000 to -2.
        String[][] cases = {{"9000", "1"}, {"4000", "-1"}, {"6001", "0"}, {"8000", "-2"}};
        for (String[] c : cases) {
            PayTask.setNextResultStatus(c[0]);
            ChannelSDK.startPay("{\"order\":\"app_id=1\"}");
            JSONObject reply = replies().get(0);
            assertEquals(220100, reply.getInt("action"));
            assertEquals(2, reply.getInt("type"));
            assertEquals(Integer.parseInt(c[1]), reply.getInt("status"));
        }
        // Status 8000 also puts the raw code in the memo as "Alipay error:8000".
        PayTask.setNextResultStatus("8000");
        ChannelSDK.startPay("{\"order\":\"app_id=1\"}");
        assertEquals("Alipay error:8000", replies().get(0).getString("memo"));

        // A request without an order gets no reply.
        ChannelSDK.startPay("{\"amount\":1}");
        assertTrue(replies().isEmpty());
    }

    @Test
    public void testStartAuthStartsWeChatLogin() throws Exception {
        // Auth starts a login whose reply reports platform 0.
        ChannelSDK.startAuth("{}");
        List<JSONObject> replies = replies();
        assertEquals(SDKAction.SDK_LOGIN, replies.get(0).getInt("action"));
        assertEquals(0, replies.get(0).getInt("platform"));
    }

    @Test
    public void testAuthAndPayCallbacksReachTheScript() throws Exception {
        // Each callback reaches JSAdapter under its own method name, with its argument, in call
        // order.
        ChannelSDK.authCallback("a");
        ChannelSDK.payCallback("p");
        List<String[]> calls = ShadowJSAdapter.settle();
        assertEquals("authCallback", calls.get(0)[0]);
        assertEquals("a", calls.get(0)[1]);
        assertEquals("payCallback", calls.get(1)[0]);
        assertEquals("p", calls.get(1)[1]);
    }
}
