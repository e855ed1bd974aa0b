/*
 * Bridges the JavaScript game layer and the native login, payment, share and ad helpers. Requests
 * arrive as JSON strings and are handled on the UI thread, either through one fixed call or, in
 * callCommonPlatform, through a switch on the "action" field. Replies go back on the GL thread
 * through JSAdapter.nativeChannelCallback, tagged with a callback name. callCommonPlatformRet is
 * the only path that answers synchronously.
 */
package org.cocos2dx.javascript;

import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.consts.EPlatform;

import org.json.JSONObject;

public class ChannelSDK {

	/**
	 * The same value goes to both initMidas and midasPayForGood, so payment setup and purchases
	 * use one id.
	 */
	public static String offerId = "YOUR_MIDAS_OFFER_ID"; 	// 米大师的offerid

	/**
	 * The JSON is parsed before the login call, so a malformed string throws, is only printed, and
	 * no login starts.
	 */
	public static void startAuth(final String data) {
		MyLog.i(">>>>>> Java startAuth data: " + data);
		SysUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject(data);
					WxSDK.getInstance().wxLogin();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void authCallback(final String data) {
		// Replies are posted with runOnGLThread under the tag "authCallback", which lets the JS
		// side tell them from the other channel callbacks.
		SysUtil.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				MyLog.i(">>>>>>authCallback data:" + data);
				JSAdapter.nativeChannelCallback("authCallback", data);
			}
		});

	}

	/**
	 * 开始支付
	 */

	public static void startPay(final String data) {
		MyLog.i(">>>>>>Java startPay data: " + data);
		SysUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject(data);
					// The whole parsed request goes to payV2; a parse failure is only printed and
					// nothing is sent back.
					AlipaySDK.getInstance().payV2(jsonObject);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
    }

	public static void payCallback(final String data) {
		SysUtil.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				MyLog.i(">>>>>>ChannelSDK payCallback data :" + data);
				JSAdapter.nativeChannelCallback("payCallback", data);
			}
		});
	}

	public static void callCommonPlatform(final String data) {
		MyLog.i(">>>>>> callCommonPlatform:" + data);
		SysUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject(data);
					// optInt gives 0 when "action" is missing or not numeric, and that value is
					// switched on like any other.
					int action = jsonObject.optInt("action");
					switch (action) {
						case SDKAction.Test:
							// The request is echoed back only when status is 1; otherwise nothing
							// is sent.
							if (jsonObject.optInt("status") == 1) {
								callCommonPlatformCallback(jsonObject.toString());
							}
							break;

						case SDKAction.SDK_LOGIN:// 授权
							// type stays 0 when absent, which reaches the error branch; the type
							// is stored in TencentAD before any login call.
							int type = 0;
							if(jsonObject.has("type")){
								type = jsonObject.optInt("type");
							}
							TencentAD.getInstance().setLoginType(type);
							if (type == 1){
								MSDK.getInstance().wxLogin();}
							else if (type == 2) {
								MSDK.getInstance().qqLogin();}
							else if(type == 3){
								MSDK.getInstance().autoLogin();}
							else{
								jsonObject.put("memo", "SDK_LOGIN error:undefind loginType");
								MyLog.i("SDK_LOGIN error:undefind loginType");

								callCommonPlatformCallback(jsonObject.toString());
								}
							break;

						case SDKAction.SDK_LOGOUT:// 退出登录
							MSDK.getInstance().loginOut();
							SysUtil.clearWakeupInfo();

							// 退出登录，下行告知游戏注销成功
							callCommonPlatformCallback(jsonObject.toString());
							break;

						// This code and 140300 below are accepted without work, which keeps them
						// out of the default error reply.
						case 230200:
							break;

						case SDKAction.SDK_SHARE:

							// scene defaults to "1" and shareType to 0. For types 1 and 2 the
							// stored login platform picks the Qzone call on QQ and the Weixin call
							// otherwise; type 3 always uses Weixin.
							String scene = "1";
							int shareType = 0;
							if(jsonObject.has("type")){
								shareType = jsonObject.optInt("type");
							}
							if(jsonObject.has("scene")){
								scene = jsonObject.optString("scene");
							}

							LoginRet ret = new LoginRet();
							WGPlatform.WGGetLoginRecord(ret);

							String url = jsonObject.optString("url");

							if(shareType == 1){
								if (ret.platform == EPlatform.ePlatform_QQ.val())
									MSDK.getInstance().callWGSendToQzoneWithUrlPhoto(url, scene);
								else
									MSDK.getInstance().callWGSendToWeixinWithUrlPhoto(url, scene);
								//微信URL图片
							} else if (shareType == 2){
								//本地图片
								if (ret.platform == EPlatform.ePlatform_QQ.val())
									MSDK.getInstance().callWGSendToQzoneWithPhotoPath(url, scene);
								else
									MSDK.getInstance().callWGSendToWeixinWithPhotoPath(url, scene);
							}
							else if(shareType == 3) {
								//微信 本地图片
								MSDK.getInstance().callWGSendToWeixinWithPhotoPath(url, scene);
							}
							else{
								jsonObject.put("memo", "SDK_SHARE error:undefind loginType");
								MyLog.i("SDK_LOGIN error:undefind loginType");
								callCommonPlatformCallback(jsonObject.toString());
							}
							break;

						case SDKAction.TENCENT_AD_SHOW:
							String appID = jsonObject.optString("appID");
							String posID = jsonObject.optString("posID");

							TencentAD.getInstance().showAD(appID, posID);
							break;
						case 140300:
							break;
						case 140200:
							// optString returns an empty string when "st" is missing, so parseInt
							// throws; the outer catch prints it and no reply is sent.
							String st = jsonObject.optString("st");
							TencentAD.getInstance().persionlizationSwitch(Integer.parseInt(st));
							break;

						case SDKAction.SDK_INIT_MIDAS:
						{
							// optInt returns 0 for a missing env, so it also selects "release";
							// any non-zero value selects "test".
							int env = jsonObject.optInt("env");
							if (env == 0) {
								MSDK.getInstance().initMidas(offerId, "release");
								// 正式环境
								MyLog.i(" init midas:>>>>>> " + "\nrelease");
							}
							else{
								MSDK.getInstance().initMidas(offerId, "test");
								// 测试环境
								MyLog.i(" init midas:>>>>>> " + "\ntest");
							}
						}
						break;

						case SDKAction.SDK_GET_PAY_INFO:{
							JSONObject jsonObjectRet = MSDK.getInstance().midasGetPayInfo();
							// The reply carries the request's action so the JS side can match it
							// to its request.
							jsonObjectRet.put("action", action);
							callCommonPlatformCallback(jsonObjectRet.toString());
						}
							break;

						case SDKAction.SDK_PAY:
						{
							// This branch posts no reply of its own.
							String gemNum = jsonObject.optString("gemNum");
							String zid = jsonObject.optString("zid");
							MSDK.getInstance().midasPayForGood(gemNum,zid, offerId);
						}
						break;


						default:
							// Unknown actions are echoed back with a memo instead of being
							// dropped.
							jsonObject.put("memo", "SDKAction error!");
							MyLog.i("SDKAction error!");
							callCommonPlatformCallback(jsonObject.toString());
					}
				} catch (Exception e) {
					// Any parse or put failure above ends here, and the JS side gets no reply for
					// that request.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Every callCommonPlatform reply goes out under the tag "commonPlatformCallback".
	 */
	public static void callCommonPlatformCallback(final String data) {
		SysUtil.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				MyLog.i(">>>>>> callCommonPlatformCallback: \n" + data);
				JSAdapter.nativeChannelCallback("commonPlatformCallback", data);
			}
		});
	}

	/**
	 * Valid JSON always gives {"status":-1}; unparsable input throws before the put, so the result
	 * is {}.
	 */
	public static String callCommonPlatformRet(String data) {
		MyLog.i(">>>>>> callCommonPlatformRet:" + data);
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject jsonObject_ = new JSONObject(data);

			MyLog.i(">>>>>>callCommonPlatformRet SDKAction error!");
			jsonObject.put("status", -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
}
