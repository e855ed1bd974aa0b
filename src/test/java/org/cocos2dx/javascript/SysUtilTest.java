/*
 * Drives SysUtil's static methods under Robolectric: each test sets up device state through
 * shadows (settings, Wi‑Fi, StatFs, ActivityManager, ConnectivityManager, PackageManager,
 * permissions) or real files, then checks the strings, JSON or int codes SysUtil returns. Results
 * that arrive only through a native callback are collected with ShadowJSAdapter.settle(), and HTTP
 * is checked against local HttpServer instances. Tests that change process-wide state (default
 * Locale, MyLog debug mode) restore it in finally, so the order in which tests run does not
 * matter.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

public class SysUtilTest extends ScriptCase {

    @Test
    public void testPreferencesRoundTripAndRefuseEmptyFields() {
        // savePreferences returns 1 on success and 0 for an empty value, a missing key or input
        // that is not JSON. The three refused saves below leave the stored "3" in place, which the
        // second read confirms. getPreferences gives "" when fileName is missing or the key is
        // unknown.
        assertEquals(1, SysUtil.savePreferences("{\"fileName\":\"game\",\"key\":\"level\",\"value\":\"3\"}"));
        assertEquals("3", SysUtil.getPreferences("{\"fileName\":\"game\",\"key\":\"level\"}"));
        assertEquals(0, SysUtil.savePreferences("{\"fileName\":\"game\",\"key\":\"level\",\"value\":\"\"}"));
        assertEquals(0, SysUtil.savePreferences("{\"fileName\":\"game\",\"value\":\"4\"}"));
        assertEquals(0, SysUtil.savePreferences("not json"));
        assertEquals("3", SysUtil.getPreferences("{\"fileName\":\"game\",\"key\":\"level\"}"));
        assertEquals("", SysUtil.getPreferences("{\"key\":\"level\"}"));
        assertEquals("", SysUtil.getPreferences("{\"fileName\":\"game\",\"key\":\"none\"}"));
    }

    @Test
    public void testCopyFileReturnsTargetOrEmpty() throws Exception {
        File from = new File(activity.getCacheDir(), "from.txt");
        // 20000 zero bytes are written so that the length check on the target proves the whole
        // content was copied, not just its first part.
        Files.write(from.toPath(), new byte[20000]);
        File to = new File(activity.getCacheDir(), "to.txt");
        String json = "{\"filePath\":\"" + from + "\",\"targetPath\":\"" + to + "\"}";
        assertEquals(to.getPath(), SysUtil.copyFile(json));
        assertEquals(20000, to.length());
        // A source path that does not exist and a request without targetPath both give "" instead
        // of a path.
        assertEquals("", SysUtil.copyFile("{\"filePath\":\"/no/such\",\"targetPath\":\"" + to + "\"}"));
        assertEquals("", SysUtil.copyFile("{\"filePath\":\"" + from + "\"}"));
    }

    @Test
    public void testDeviceIds() {
        // The ANDROID_ID written through the Settings provider is what getDevicesId reports;
        // getDevicesId2 must match Build.SERIAL.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", SysUtil.getDevicesId());
        assertEquals(android.os.Build.SERIAL, SysUtil.getDevicesId2());
    }

    @Test
    public void testDevicesIpFromWifiInNetworkOrder() throws Exception {
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // With Wi‑Fi enabled, the address comes from the shadowed connection info. Once Wi‑Fi is
        // disabled, the address has to come from elsewhere, and the test only requires that it is
        // not a 127.x loopback address.
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf(wifi).setConnectionInfo(info);
        wifi.setWifiEnabled(true);
        assertEquals("192.168.1.23", SysUtil.getDevicesIP());
        wifi.setWifiEnabled(false);
        assertFalse(SysUtil.getDevicesIP().startsWith("127."));
    }

    @Test
    public void testStorageAndMemoryFigures() throws Exception {
        // registerStats takes total, free and available block counts. The ROM figures are block
        // counts times ShadowStatFs.BLOCK_SIZE, and availableROM uses the available count
        // (250000), not the free one (400000).
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 400000, 250000);
        JSONObject rom = new JSONObject(SysUtil.getROMInfo());
        assertEquals(1000000L * ShadowStatFs.BLOCK_SIZE, rom.getLong("totalROM"));
        assertEquals(250000L * ShadowStatFs.BLOCK_SIZE, rom.getLong("availableROM"));

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // Only availMem is set. totalRAM is read with getString and then parsed, so it may be
        // stored as text, and it is only checked to be positive.
        mi.availMem = 123456789L;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
        JSONObject ram = new JSONObject(SysUtil.getRAMInfo());
        assertEquals(123456789L, ram.getLong("availableRAM"));
        assertTrue(Long.parseLong(ram.getString("totalRAM")) > 0);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The same rule as for ROM applies here: 800 total and 200 available blocks, with the 300
        // free blocks ignored. Once the storage state is MEDIA_REMOVED, getSDCardInfo returns "".
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 800, 300, 200);
        JSONObject sd = new JSONObject(SysUtil.getSDCardInfo());
        assertEquals(800L * ShadowStatFs.BLOCK_SIZE, sd.getLong("totalSDCard"));
        assertEquals(200L * ShadowStatFs.BLOCK_SIZE, sd.getLong("availableSDCard"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals("", SysUtil.getSDCardInfo());
    }

    @Test
    public void testDisplayAndLocale() throws Exception {
        JSONObject display = new JSONObject(SysUtil.getDisplayInfo());
        // The screen width must match the default display; the height is only required to be
        // positive.
        assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), display.getInt("screenWidth"));
        assertTrue(display.getInt("screenHeight") > 0);
        Locale before = Locale.getDefault();
        // The default locale is shared by the whole JVM, so it is restored in finally to keep
        // other tests unaffected. Locale.TAIWAN gives country "TW" and language "zh".
        Locale.setDefault(Locale.TAIWAN);
        try {
            assertEquals("TW", SysUtil.getCountryCode());
            assertEquals("zh", SysUtil.getLanguageCode());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void testClipboardRoundTripThroughTheCallback() throws Exception {
        // The clipboard text is not checked through a return value but as the first callback kept
        // by ShadowJSAdapter. settle() runs the AsyncTask queue, the main looper and the GL thread
        // until callbacks stop arriving.
        SysUtil.transContentToClipboard("invite-42");
        SysUtil.getContentFromClipboard();
        String[] call = ShadowJSAdapter.settle().get(0);
        assertEquals("getContentFromClipboardCallback", call[0]);
        assertEquals("invite-42", call[1]);
    }

    @Test
    public void testHyperLinkAndStoreCommentStartViewIntents() {
        // hyperLink starts an ACTION_VIEW intent carrying the URL unchanged.
        SysUtil.hyperLink("http://example.com/page");
        ShadowActivity shadow = shadowOf(activity);
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/page", view.getDataString());

        assertEquals(1, SysUtil.goAppComment("com.android.vending"));
        Intent store = shadow.getNextStartedActivity();
        assertEquals("market://details?id=com.tencent.tmgp.paishi", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void testPackageAndSystemFacts() throws Exception {
        // The expected package, version "1.0", version code "1" (returned as a string) and SDK 35
        // come from the test app's Robolectric setup. The manufacturer field follows ShadowBuild.
        assertEquals("com.tencent.tmgp.paishi", SysUtil.getPackageName());
        assertEquals("1.0", SysUtil.getVersionName());
        assertEquals("1", SysUtil.getVersionCode());
        assertEquals(android.os.Build.VERSION.RELEASE, SysUtil.getSystemVersion());
        assertEquals(35, SysUtil.getSystemVersionCode());
        ShadowBuild.setManufacturer("Maker");
        JSONObject model = new JSONObject(SysUtil.getPhoneModel());
        assertEquals("Maker", model.getString("manufacturer"));
        assertEquals(android.os.Build.ID, model.getString("id"));
    }

    @Test
    public void testNetworkState() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each row is {connection type, expected code}: Wi‑Fi gives 1, mobile gives 2, and
        // ethernet, which is not mapped, gives -1.
        int[][] cases = {{ConnectivityManager.TYPE_WIFI, 1}, {ConnectivityManager.TYPE_MOBILE, 2}, {ConnectivityManager.TYPE_ETHERNET, -1}};
        for (int[] c : cases) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, c[0], 0, true, NetworkInfo.State.CONNECTED));
            assertEquals(c[1], SysUtil.getNetworkState());
        }
        // A disconnected network and a missing active network both give -1, the same as an
        // unmapped type.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(-1, SysUtil.getNetworkState());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(-1, SysUtil.getNetworkState());
    }

    @Test
    public void testFeaturesAndInstalledApps() {
        shadowOf(activity.getPackageManager()).setSystemFeature("android.hardware.nfc", true);
        assertTrue(SysUtil.hasSystemFeature("android.hardware.nfc"));
        assertFalse(SysUtil.hasSystemFeature("android.hardware.none"));

        // hasInstalledApp returns 1 or 0, while the QQ and WeChat helpers return booleans.
        // Installing only the QQ package turns both QQ checks true and leaves WeChat false.
        assertEquals(0, SysUtil.hasInstalledApp("com.tencent.mobileqq"));
        assertFalse(SysUtil.getQQIsInstalled());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(activity.getPackageManager()).installPackage(qq);
        assertEquals(1, SysUtil.hasInstalledApp("com.tencent.mobileqq"));
        assertTrue(SysUtil.getQQIsInstalled());
        assertFalse(SysUtil.getWeixinIsInstalled());
    }

    @Test
    public void testRunningAppInfo() throws Exception {
        // getRunningAppInfo returns a JSON array. Its first entry must carry the process name, pid
        // 321 and uid 10001 set here.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo("com.tencent.tmgp.paishi", 321, null);
        info.uid = 10001;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(info));
        JSONObject item = new JSONArray(SysUtil.getRunningAppInfo()).getJSONObject(0);
        assertEquals("com.tencent.tmgp.paishi", item.getString("name"));
        assertEquals(321, item.getInt("pid"));
        assertEquals(10001, item.getInt("uid"));
    }

    @Test
    public void testHttpPostReturnsBodyOnlyOn200() throws Exception {
        // The reply from the 200 server must equal the JSON that was sent. A 500 reply and an
        // empty URL both make httpPost return null rather than throw.
        HttpServer ok = serve(200, null);
        HttpServer failing = serve(500, "boom".getBytes());
        try {
            // the body goes out as UTF-8, so Chinese text comes back whole
            String json = "{\"name\":\"\u724c\u5e08\",\"a\":1}";
            assertEquals(json, new String(SysUtil.httpPost(url(ok), json), "UTF-8"));
            assertNull(SysUtil.httpPost(url(failing), "{}"));
            assertNull(SysUtil.httpPost("", "{}"));
        } finally {
            ok.stop(0);
            failing.stop(0);
        }
    }

    @Test
    public void testLoginPlatform() throws Exception {
        // Before any sign-in, getLoginPlatform returns "". After each signIn it reports that
        // platform number as a string, with the later sign-in replacing the earlier one.
        assertEquals("", SysUtil.getLoginPlatform());
        signIn(1);
        assertEquals("1", SysUtil.getLoginPlatform());
        signIn(2);
        assertEquals("2", SysUtil.getLoginPlatform());
    }

    @Test
    public void testPermissionChecksRequestsAndSettings() throws Exception {
        // checkPermission maps short names to permissions and returns 0 when the permission is
        // granted and -1 otherwise. batchCheckPermissions answers each input key with that code,
        // and gives "{}" for input that is not JSON.
        assertEquals(-1, SysUtil.checkPermission("storage"));
        assertEquals(-1, SysUtil.checkPermission("camera"));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(0, SysUtil.checkPermission("storage"));
        assertEquals("{\"storage\":0,\"camera\":-1}", SysUtil.batchCheckPermissions("{\"storage\":1,\"camera\":1}"));
        assertEquals("{}", SysUtil.batchCheckPermissions("not json"));

        // lacksPermission is true as soon as any listed permission is missing; a list that is not
        // JSON gives false.
        assertFalse(SysUtil.lacksPermission("[\"" + Manifest.permission.WRITE_EXTERNAL_STORAGE + "\"]"));
        assertTrue(SysUtil.lacksPermission("[\"" + Manifest.permission.WRITE_EXTERNAL_STORAGE + "\",\"" + Manifest.permission.CAMERA + "\"]"));
        assertFalse(SysUtil.lacksPermission("not json"));

        // requestPermission hands both the permission array and the code (7 here) to the
        // activity's permission request.
        assertTrue(SysUtil.requestPermission("{\"permissions\":[\"" + Manifest.permission.CAMERA + "\"],\"code\":7}"));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);

        // openSetting opens the app-details settings screen for the package:<name> URI, started
        // for result with PERMISSION_WRITE_CODE.
        SysUtil.openSetting();
        ShadowActivity.IntentForResult setting = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SysUtil.PERMISSION_WRITE_CODE, setting.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, setting.intent.getAction());
        assertEquals("package:com.tencent.tmgp.paishi", setting.intent.getDataString());
    }

    @Test
    public void testSignInfoIsTheCertificatesMd5() {
        // Without signatures, getSignInfo gives "". Once one Signature built from the hex string
        // "00" is set on the package info, it must return this fixed lowercase hex digest.
        assertEquals("", SysUtil.getSignInfo());
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.tencent.tmgp.paishi").signatures =
                new Signature[] {new Signature("00")};
        assertEquals("93b885adfe0da089cdf634904fd59f71", SysUtil.getSignInfo());
    }

    @Test
    public void testNicNameNotchLogAndExit() {
        SysUtil.setNicName("hero");
        assertEquals("hero", SysUtil.getNicName());
        SysUtil.setIsNotchScreen(true);
        assertTrue(SysUtil.isNotchScreen());
        // The test turns MyLog's debug mode on around the call and back off in finally; the
        // message is expected under the tag "taojinLog".
        MyLog.setDebugMode(true);
        try {
            SysUtil.AndroidLog("from script");
            assertEquals("from script", ShadowLog.getLogsForTag("taojinLog").get(0).msg);
        } finally {
            MyLog.setDebugMode(false);
        }
        // exit kills the current process. ShadowProcess only records that, so the test JVM keeps
        // running and can check it.
        SysUtil.exit();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
