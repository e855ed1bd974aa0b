/*
 * Stand-in for MSDK's sign-in and share service, which is not rebuilt. It keeps the login record
 * in memory: a WeChat or QQ login (or QR code login) signs the player in on that platform with an
 * open id and one access token made here (random UUIDs; QQ's token type 2, WeChat's 3; pf and pf
 * key empty) and hands the observer that record; an auto login (ePlatform_None) hands it the kept
 * record, or a failed login ("no login record") when nobody is signed in; logout clears it.
 * Installed platform apps are read from the package manager. Shares are logged, not sent.
 * handleCallback turns a platform launch intent (extras "platform" = "weixin" or "qq", "openid",
 * "desc", "message") into a wakeup for the observer.
 */
package com.tencent.msdk.api;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.msdk.consts.EPlatform;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.UUID;

public class WGPlatform {
    private static final String TAG = "WGPlatform";
    private static LoginRet record = new LoginRet();
    private static WGPlatformObserver observer;

    public static void WGSetObserver(WGPlatformObserver o) {
        observer = o;
    }

    public static void WGLogin(EPlatform platform) {
        WGLoginOpt(platform, 0);
    }

    public static void WGLoginOpt(EPlatform platform, int overtime) {
        Log.i(TAG, "login " + platform + " overtime " + overtime);
        signIn(platform);
    }

    public static void WGQrCodeLogin(EPlatform platform) {
        Log.i(TAG, "qr code login " + platform);
        signIn(platform);
    }

    private static void signIn(EPlatform platform) {
        if (platform != EPlatform.ePlatform_None) {
            record = new LoginRet();
            record.flag = 0;
            record.platform = platform.val();
            record.open_id = UUID.randomUUID().toString();
            record.token.add(new TokenRet(platform == EPlatform.ePlatform_QQ ? 2 : 3, UUID.randomUUID().toString()));
        }
        LoginRet ret = new LoginRet();
        WGGetLoginRecord(ret);
        if (ret.flag != 0) {
            ret.desc = "no login record";
        }
        if (observer != null) {
            observer.OnLoginNotify(ret);
        }
    }

    public static int WGGetLoginRecord(LoginRet ret) {
        ret.flag = record.flag;
        ret.desc = record.desc;
        ret.platform = record.platform;
        ret.open_id = record.open_id;
        ret.pf = record.pf;
        ret.pf_key = record.pf_key;
        ret.token = record.token;
        return record.platform;
    }

    public static boolean WGLogout() {
        record = new LoginRet();
        return true;
    }

    public static String WGGetPf(String gameCustomInfo) {
        return record.pf + gameCustomInfo;
    }

    public static String WGGetPfKey() {
        return record.pf_key;
    }

    public static boolean WGIsPlatformInstalled(EPlatform platform) {
        String pkg = platform == EPlatform.ePlatform_Weixin ? "com.tencent.mm"
                : platform == EPlatform.ePlatform_QQ ? "com.tencent.mobileqq" : null;
        try {
            Cocos2dxActivity.getContext().getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return false;
        }
    }

    public static void WGSendToWeixinWithPhoto(eWechatScene scene, String mediaTagName, byte[] imgData, int imgDataLen) {
        Log.i(TAG, "share to weixin " + scene + " " + mediaTagName + " " + imgDataLen + " bytes");
    }

    public static void WGSendToQQWithPhoto(eQQScene scene, String imgFilePath) {
        Log.i(TAG, "share to qq " + scene + " " + imgFilePath);
    }

    public static boolean handleCallback(Intent intent) {
        String platform = intent == null ? null : intent.getStringExtra("platform");
        if (platform == null || observer == null) {
            return false;
        }
        WakeupRet ret = new WakeupRet();
        ret.platform = "qq".equals(platform) ? EPlatform.ePlatform_QQ.val()
                : "weixin".equals(platform) ? EPlatform.ePlatform_Weixin.val() : EPlatform.ePlatform_None.val();
        ret.open_id = extra(intent, "openid");
        ret.desc = extra(intent, "desc");
        ret.message = extra(intent, "message");
        ret.flag = ret.platform != EPlatform.ePlatform_None.val() ? 0 : -1;
        observer.OnWakeupNotify(ret);
        return true;
    }

    private static String extra(Intent intent, String name) {
        String value = intent.getStringExtra(name);
        return value != null ? value : "";
    }
}
