/*
 * Connects the game to the MSDK sign-in platform, the Midas payment library and Weixin or QQ photo
 * sharing, and reports each outcome to the script side as a JSON string passed to
 * ChannelSDK.callCommonPlatformCallback, tagged with an SDKAction action. One lazily created
 * instance is shared, and init must supply the Activity before wakeup handling, Midas setup or the
 * download fallback runs, because those read it. The login entry points set the static isAutologin
 * flag, which the later, asynchronous OnLoginNotify copies into its report. Midas setup and
 * purchases each rebuild their request from the stored login record, choosing the token type and
 * session fields by platform. Photo shares either shrink a local file or download a URL on a
 * background task, then send the image to a chat or feed scene picked by the position string.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.api.WakeupRet;
import com.tencent.msdk.api.eQQScene;
import com.tencent.msdk.api.eWechatScene;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.tmgp.paishi.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements WGPlatformObserver, so OnLoginNotify and OnWakeupNotify are where the platform
 * delivers login and wakeup results to this object.
 */
public class MSDK implements WGPlatformObserver {
	/**
	 * Null until init is called; OnWakeupNotify, initMidas and the download task's fallback image
	 * all dereference it.
	 */
	private Activity _activity;
	private static MSDK _Instance;
	/**
	 * Static so it survives between a login call and its asynchronous result: wxLogin and qqLogin
	 * clear it, autoLogin sets it, and OnLoginNotify reports its value at that moment.
	 */
	public static boolean isAutologin;

	/**
	 * Creates the instance on first use and returns that same object on every later call.
	 */
	public static MSDK getInstance() {
		if (_Instance == null) {
			_Instance = new MSDK();
		}
		return _Instance;
	}

	/**
	 * Passed as the second argument of WGLoginOpt by wxLogin, qqLogin and autoLogin alike.
	 */
	private static final int LOGIN_OVERTIME = 20;

	/**
	 * Uses the regular Weixin login when the Weixin app is installed and falls back to a QR-code
	 * login otherwise; the result arrives later in OnLoginNotify.
	 */
	public void wxLogin() {
		isAutologin = false;
		if (WGPlatform.WGIsPlatformInstalled(EPlatform.ePlatform_Weixin)) {
			WGPlatform.WGLoginOpt(EPlatform.ePlatform_Weixin, LOGIN_OVERTIME);
		} else {
			WGPlatform.WGQrCodeLogin(EPlatform.ePlatform_Weixin);
		}
	}

	public void qqLogin() {
		isAutologin = false;
		WGPlatform.WGLoginOpt(EPlatform.ePlatform_QQ, LOGIN_OVERTIME);
	}

	/**
	 * Asks for a login with no specific platform and flags it, so the OnLoginNotify report can
	 * tell an automatic login from one the player started.
	 */
	public void autoLogin() {
		isAutologin = true;

		WGPlatform.WGLoginOpt(EPlatform.ePlatform_None, LOGIN_OVERTIME);
	}

	public void init(Activity ac) {
		_activity = ac;
	}

	/**
	 * The sign-in service's login outcome: status 1 for a signed-in player, else -1 with the
	 * service's desc as memo.
	 */
	@Override
	public void OnLoginNotify(LoginRet ret) {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("action", SDKAction.SDK_LOGIN);
			// Only flag 0 counts as success; every other flag value, whatever its meaning, is
			// reported as -1.
			jsonObj.put("status", ret.flag == 0 ? 1 : -1);
			jsonObj.put("platform", ret.platform);
			jsonObj.put("openId", ret.open_id);
			jsonObj.put("isAutologin", isAutologin);
			jsonObj.put("memo", ret.desc);
			ChannelSDK.callCommonPlatformCallback(jsonObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A platform app launched the game: its fields are kept where SysUtil's wakeup getters read
	 * them, then the script is told.
	 */
	@Override
	public void OnWakeupNotify(WakeupRet ret) {
		// commit writes synchronously, so these values are already stored when the script is
		// notified below.
		SharedPreferences.Editor edit = _activity.getSharedPreferences("wakeup_flag", Context.MODE_PRIVATE).edit();
		edit.putInt("wakeup_flag", ret.flag);
		edit.putString("message", ret.message);
		edit.putInt("platform", ret.platform);
		edit.putString("open_id", ret.open_id);
		edit.putString("desc", ret.desc);
		edit.commit();
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("action", SDKAction.SDK_WAKEUP_LOGIN);
			jsonObj.put("status", ret.flag == 0 ? 1 : -1);
			jsonObj.put("platform", ret.platform);
			jsonObj.put("openId", ret.open_id);
			ChannelSDK.callCommonPlatformCallback(jsonObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Collects the payment credentials from the stored login record for the script. If
	 * JSONException is thrown, the keys put before it are still returned.
	 */
	public JSONObject midasGetPayInfo() {
		JSONObject jsonObj = new JSONObject();
		try {
			LoginRet ret = new LoginRet();
			WGPlatform.WGGetLoginRecord(ret);

			String openId = ret.open_id;
			String openKey = "";
			// QQ logins use token type 2 and Weixin logins type 3; any other platform leaves
			// openKey as the empty string.
			if (ret.platform == WeGame.QQPLATID) {
				openKey = ret.getTokenByType(2);
			} else if (ret.platform == WeGame.WXPLATID) {
				openKey = ret.getTokenByType(3);
			}
			String pf = WGPlatform.WGGetPf("");
			String pfKey = WGPlatform.WGGetPfKey();

			jsonObj.put("openId", openId);
			jsonObj.put("openKey", openKey);
			jsonObj.put("pf", pf);
			jsonObj.put("pfKey", pfKey);

		} catch (JSONException e) {

			e.printStackTrace();
		}

		return jsonObj;
	}

	/**
	 * Builds a Midas purchase request from the stored login record and the script's values,
	 * launches the pay screen, and relays its result through the callback below.
	 */
	public void midasPayForGood(String saveValue, String zoneId, String offerId) {
		APMidasGameRequest request = new APMidasGameRequest();

		LoginRet ret = new LoginRet();
		WGPlatform.WGGetLoginRecord(ret);

		request.offerId = offerId;
		request.openId = ret.open_id;
		// Each platform pairs its token with its own sessionId and sessionType; for any other
		// platform openKey and both session fields stay unset.
		if (ret.platform == WeGame.QQPLATID) {
			request.openKey = ret.getTokenByType(2);
			request.sessionId = "openid";
			request.sessionType = "kp_actoken";
		} else if (ret.platform == WeGame.WXPLATID) {
			request.openKey = ret.getTokenByType(3);
			request.sessionId = "hy_gameid";
			request.sessionType = "wc_actoken";
		}

		request.zoneId = zoneId;
		request.isCanChange = false;
		request.pf = WGPlatform.WGGetPf("");
		request.pfKey = WGPlatform.WGGetPfKey();
		request.acctType = "common";
		request.saveValue = saveValue;

		request.resId = R.drawable.unipay_pic_load;// 这里填自己logo的drawable 路径

		// The pay screen needs an Activity, so SysUtil.getContext() must return one here or the
		// cast throws.
		APMidasPayAPI.launchPay((Activity) SysUtil.getContext(), request, new IAPMidasPayCallBack() {

			@Override
			public void MidasPayCallBack(APMidasResponse ret) {
				Log.d("MSDK_PAY", "支付sdk回调应用");
				try {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("action", SDKAction.SDK_PAY);
					jsonObj.put("resultCode", ret.resultCode);
					// Echoes the request's fields alongside the result code, with offerId sent
					// under the key appid.
					jsonObj.put("openId", request.openId);
					jsonObj.put("openKey", request.openKey);
					jsonObj.put("appid", request.offerId);
					jsonObj.put("pf", request.pf);
					jsonObj.put("pfKey", request.pfKey);
					jsonObj.put("zoneId", request.zoneId);
					jsonObj.put("sessionType", request.sessionType);
					jsonObj.put("sessionId", request.sessionId);
					ChannelSDK.callCommonPlatformCallback(jsonObj.toString());

					// Only logs: the script has already received the result code above, and codes
					// other than 0, -1 and 2 are not logged.
					switch (ret.resultCode) {
						case 0: {
							Log.d("MSDK_PAY", "支付成功");
							break;
						}
						case -1: {
							Log.d("MSDK_PAY", "支付出错");
							break;
						}
						case 2: {
							Log.d("MSDK_PAY", "用户取消");
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void MidasPayNeedLogin() {
				Log.d("MSDK_PAY", "登录票据过期，请重新登录");
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("action", SDKAction.SDK_PAY);
					// -999 sets this case apart from the library's own result codes, letting the
					// script prompt for a new login.
					jsonObj.put("resultCode", -999);
					jsonObj.put("meto", "need login");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				ChannelSDK.callCommonPlatformCallback(jsonObj.toString());
			}
		});

	}

	public void loginOut() {
		WGPlatform.WGLogout();
	}

	/**
	 * Prepares Midas with the stored login and also hands the open id to TencentAD, so it should
	 * run after a login has completed.
	 */
	public void initMidas(String appId, String env) {
		APMidasGameRequest request = new APMidasGameRequest();
		LoginRet ret = new LoginRet();
		WGPlatform.WGGetLoginRecord(ret);
		request.offerId = appId;
		request.openId = ret.open_id;
		TencentAD.getInstance().setOpenId(ret.open_id);
		String openKey = "";
		// Takes the value of the last token of type 2 or 3 in the list, whatever the platform.
		// Example: tokens of types 1, 3 and 2 in that order give the type 2 value; with no such
		// token openKey stays empty.
		for (TokenRet r : ret.token) {
			switch (r.type) {
				case 2:
					openKey = r.value;
					break;
				case 3:
					openKey = r.value;
					break;
			}
		}
		request.openKey = openKey;

		if (ret.platform == WeGame.QQPLATID) {
			request.sessionType = "kp_actoken";
			request.sessionId = "openid";
		} else if (ret.platform == WeGame.WXPLATID) {
			request.sessionType = "wc_actoken";
			request.sessionId = "hy_gameid";
		}
		request.pf = WGPlatform.WGGetPf("");
		request.pfKey = WGPlatform.WGGetPfKey();
		// The environment is set before init so that init runs against it.
		APMidasPayAPI.setEnv(env);
		APMidasPayAPI.init(_activity, request);
	}

	/**
	 * Shares a local image with Weixin. A missing file is reported to the script instead; position
	 * must be non-null.
	 */
	public void callWGSendToWeixinWithPhotoPath(String photoPath, String position) {
		File file = new File(photoPath);
		if (!file.exists()) {
			try {
				Log.w("path", photoPath);
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("action", SDKAction.SDK_SHARE);
				// Status 3 tells the script the share failed because the file does not exist.
				jsonObj.put("status", 3);
				ChannelSDK.callCommonPlatformCallback(jsonObj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return;
		}
		// Scaled and cropped to 750 by 1334 before being encoded as full-quality PNG bytes for the
		// SDK.
		Bitmap bitmap = getImageThumbnail(photoPath, 750, 1334);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] photo = baos.toByteArray();
		// Position "2" sends to a chat session; any other value posts to the Timeline.
		if (position.equals("2")) {
			WGPlatform.WGSendToWeixinWithPhoto(eWechatScene.WechatScene_Session, "MSG_INVITE", photo, photo.length);
		} else {
			WGPlatform.WGSendToWeixinWithPhoto(eWechatScene.WechatScene_Timeline, "MSG_INVITE", photo, photo.length);
		}
	}

	/**
	 * Shares a local image with QQ by file path rather than bytes, so the thumbnail is first
	 * written to external storage; "2" targets a QQ chat and anything else QZone.
	 */
	public void callWGSendToQzoneWithPhotoPath(String photoPath, String position) {
		File file = new File(photoPath);
		if (!file.exists()) {
			try {
				Log.w("path", photoPath);
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("action", SDKAction.SDK_SHARE);
				jsonObj.put("status", 3);
				ChannelSDK.callCommonPlatformCallback(jsonObj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return;
		}
		Bitmap bitmap = getImageThumbnail(photoPath, 750, 1334);
		String imagePath = saveBmpToSd(bitmap);
		if (position.equals("2")) {
			WGPlatform.WGSendToQQWithPhoto(eQQScene.QQScene_Session, imagePath);
		} else {
			WGPlatform.WGSendToQQWithPhoto(eQQScene.QQScene_QZone, imagePath);

		}
	}

	public void callWGSendToWeixinWithUrlPhoto(String photoPath, String position) {
		// The URL is downloaded on a background task; the platform value decides in onPostExecute
		// which share call is used.
		new ImageDownloaderTask(EPlatform.ePlatform_Weixin.val(), position).execute(photoPath);
	}

	public void callWGSendToQzoneWithUrlPhoto(String photoPath, String position) {
		new ImageDownloaderTask(EPlatform.ePlatform_QQ.val(), position).execute(photoPath);
	}

	/**
	 * Two-pass decode. Example: a 3000 by 4000 image gives beWidth 4 and beHeight 2, the smaller 2
	 * becomes inSampleSize, and the roughly 1500 by 2000 result is cropped to 750 by 1334.
	 */
	private Bitmap getImageThumbnail(String imagePath, int width, int height) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only pass fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		bitmap = BitmapFactory.decodeFile(imagePath, options);
		options.inJustDecodeBounds = false;
		int h = options.outHeight;
		int w = options.outWidth;
		int beWidth = w / width;
		int beHeight = h / height;
		int be = 1;
		if (beWidth < beHeight) {
			be = beWidth;
		} else {
			be = beHeight;
		}
		// An image smaller than the target on either side gives a ratio of 0, for example 600 by
		// 800 against 750 by 1334, so sampling falls back to 1.
		if (be <= 0) {
			be = 1;
		}
		options.inSampleSize = be;
		bitmap = BitmapFactory.decodeFile(imagePath, options);
		// Scales and centre-crops to exactly width by height, and the recycle option frees the
		// intermediate decoded bitmap.
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	private String saveBmpToSd(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// Every call writes the same file, so each share replaces the previous image. A failed
		// write returns null, not the path of a missing or older image.
		String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.tencent.paishi.png";
		File file = new File(imagePath);
		try {
			file.createNewFile();
			try (OutputStream outputStream = new FileOutputStream(file)) {
				if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream))
					throw new IOException("compress failed: " + imagePath);
				outputStream.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return imagePath;
	}

	/**
	 * Downloads one image URL off the UI thread, then shares it on the platform and scene given at
	 * construction.
	 */
	class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {

		/**
		 * Kept only for the log messages.
		 */
		private String url;
		private int platForm;
		private String scene;
		private static final int IO_BUFFER_SIZE = 4 * 1024;

		ImageDownloaderTask(int platForm, String scene) {
			this.platForm = platForm;
			this.scene = scene;
		}

		/**
		 * Returns the decoded image, a bundled fallback image on a non-200 status, or null when
		 * there is no body, the bytes don't decode or any exception occurs.
		 */
		@Override
		protected Bitmap doInBackground(String... params) {
			final AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
			url = params[0];
			final HttpGet getRequest = new HttpGet(url);
			try {
				HttpResponse response = client.execute(getRequest);
				final int statusCode = response.getStatusLine().getStatusCode();
				// A bad status still yields an image to share: the Weixin picture when
				// SysUtil.getLoginPlatform() is "1", the QQ picture otherwise.
				if (statusCode != HttpStatus.SC_OK) {
					Log.w("ImageDownload", "从" + url + "中下载图片时出错!,错误码:" + statusCode);
					if (SysUtil.getLoginPlatform().equals("1")) {
						return BitmapFactory.decodeResource(_activity.getResources(), R.drawable.cardman_wx);
					} else {
						return BitmapFactory.decodeResource(_activity.getResources(), R.drawable.cardman_qq);
					}
				}
				final HttpEntity entity = response.getEntity();
				Bitmap bitmap = null;
				if (entity != null) {
					InputStream inputStream = null;
					OutputStream outputStream = null;
					try {
						inputStream = entity.getContent();
						final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
						outputStream = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
						copy(inputStream, outputStream);
						outputStream.flush();
						final byte[] data = dataStream.toByteArray();
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					} finally {
						if (inputStream != null) {
							inputStream.close();
						}
						if (outputStream != null) {
							outputStream.close();
						}
						// Inside finally, so the response body is consumed even when reading or
						// decoding throws.
						entity.consumeContent();
					}
				}
				return bitmap;
			} catch (IOException e) {
				// 取消请求

				getRequest.abort();
				// Every failure branch aborts the request, logs and falls through to return null.
				Log.w("ImageDownload", "I/O errorwhile retrieving bitmap from " + url, e);
			} catch (IllegalStateException e) {
				// 取消请求
				getRequest.abort();
				Log.w("ImageDownload", "Incorrect URL:" + url);
			} catch (Exception e) {
				// 取消请求
				getRequest.abort();
				Log.w("ImageDownload", "Error whileretrieving bitmap from " + url, e);
			} finally {
				// Runs on every path, so the client is closed after success, a bad status or an
				// exception.
				if (client != null) {
					// 释放资源

					client.close();
				}
			}
			return null;
		}

		/**
		 * Runs on the UI thread, where the share calls are made.
		 */
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// download failed: nothing to share
			if (bitmap == null) {
				return;
			}
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			final byte[] photo = baos.toByteArray();
			// QQ shares need a file path, so the bitmap is saved to storage; any other platform
			// value takes the Weixin branch and uses the PNG bytes.
			if (platForm == EPlatform.ePlatform_QQ.val()) {
				String imagePath = MSDK.this.saveBmpToSd(bitmap);
				if (scene.equals("2")) {
					WGPlatform.WGSendToQQWithPhoto(eQQScene.QQScene_Session, imagePath);
				} else {
					WGPlatform.WGSendToQQWithPhoto(eQQScene.QQScene_QZone, imagePath);
				}
			} else {
				if (scene.equals("2")) {
					WGPlatform.WGSendToWeixinWithPhoto(eWechatScene.WechatScene_Session, "MSG_INVITE", photo,
							photo.length);
				} else {
					WGPlatform.WGSendToWeixinWithPhoto(eWechatScene.WechatScene_Timeline, "MSG_INVITE", photo,
							photo.length);
				}
			}
		}

		/**
		 * Copies in 2048-byte chunks until read returns -1, leaving both streams open for the
		 * caller to close.
		 */
		private void copy(InputStream in, OutputStream out) throws IOException {
			byte[] b = new byte[2048];
			int read;
			while ((read = in.read(b)) != -1) {
				out.write(b, 0, read);
			}
		}
	}
}// end of class
