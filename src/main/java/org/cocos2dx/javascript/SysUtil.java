/*
 * A static bridge between the game's script layer and Android, through which it reads device,
 * network and storage facts, stores preferences, handles the clipboard and permissions, and sends
 * HTTP POSTs. Most methods take or return plain strings, often JSON, and catch their own
 * exceptions, falling back to "", 0, -1, false or null instead of throwing. Init has to run first:
 * it stores the activity and GL surface in static fields that runOnUiThread, runOnGLThread and
 * many queries rely on, and it fills permissionMap for checkPermission. Clipboard reading is
 * asynchronous: the work hops to the UI thread, and the result is then queued back on the GL
 * thread for JSAdapter.nativeSysUtilCallback.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.text.ClipboardManager;
import android.view.Display;

import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.consts.EPlatform;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.javascript.process.AndroidProcesses;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state is held in static fields shared across the process, so every caller sees the values
 * from the most recent Init or setter call.
 */
public class SysUtil {
	/**
     * 获取地理位置
     */
    public static final int PERMISSION_LOCATION_CODE = 100;

    /**
     * 写外部存储
     */
    public static final int PERMISSION_WRITE_CODE = 101;
	
	/**
	 * Maps script-facing keys ("device", "wifi", "storage") to manifest permission names. It stays
	 * empty until Init runs, so checkPermission returns -1 for every key before that.
	 */
	public static HashMap<String, String> permissionMap = new HashMap<String, String>();
	
	private static String[] permissions = {
    		Manifest.permission.ACCESS_FINE_LOCATION,
    		Manifest.permission.ACCESS_COARSE_LOCATION,
    		Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
    
	/**
	 * Held only in memory and reset to "" when the process restarts. Nothing here persists it.
	 */
	private static String nicName = "";
	/**
	 * Public, so it can be written directly as well as through setIsNotchScreen. The value comes
	 * only from callers.
	 */
	public static boolean isNotchScrenn = false;
	
	public static String getNicName() {
		return nicName;
	}
	 public static void setNicName(String NicName) {
		 SysUtil.nicName = NicName;
	}
	 
	 public static boolean isNotchScreen() {return isNotchScrenn; }
	 
	 public static void setIsNotchScreen(boolean value) { isNotchScrenn = value;}
	 
	 /**
	  * Hashes the first signing certificate of this app's own package with MD5Tools.hexdigest. Any
	  * failure, such as a missing context or no signature entry, is logged and the method returns
	  * "".
	  */
	 public static String getSignInfo(){ 
		 String signInfo = "";
		 try {
			 	PackageManager manager = AppActivity.getContext().getPackageManager(); 
			 	PackageInfo myInfo = manager.getPackageInfo(AppActivity.getContext().getPackageName(), PackageManager.GET_SIGNATURES); 
	            byte[] publicKey = myInfo.signatures[0].toByteArray(); 
	            signInfo = MD5Tools.hexdigest(publicKey);
		 		
		} catch (Exception e) {
			e.printStackTrace();
		}
         // Covers hexdigest returning null, so callers get "" and never null.
         if (signInfo != null) 
         { 
        	 return signInfo;
         }
         
         return "";
    }
	
	private static Activity _activity;
	private static GLSurfaceView _surfaceView;
	/**
	 * Must be called before the UI, GL, preference and permission methods can work. Calling it
	 * again overwrites the same three map keys, so repeated calls leave no duplicates.
	 */
	public static void Init(Activity activity, GLSurfaceView surfaceView){
		_activity = activity;
		_surfaceView = surfaceView;
		
		permissionMap.put("device", Manifest.permission.READ_PHONE_STATE);
		permissionMap.put("wifi", Manifest.permission.INTERNET);
		permissionMap.put("storage", Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}
	
	public static Activity getActivity(){
		return _activity;
	}
	
	/**
	 * Goes through AppActivity.getContext rather than _activity, so methods that use it do not
	 * depend on Init having stored an activity.
	 */
	public static Context getContext() {
		return AppActivity.getContext();
	}
	
	/**
	 * If Init has not run, the callback is dropped after a log line and never executed.
	 */
	public static void runOnUiThread(Runnable callback){
		if(_activity == null)
		{
			MyLog.i(">>>>>> SysUtil activity is null");
			return;
		}
		_activity.runOnUiThread(callback);
	}
	
	/**
	 * queueEvent runs the callback on the GLSurfaceView's render thread, where results are handed
	 * back to the engine. Without a surface the callback is silently dropped.
	 */
	public static void runOnGLThread(Runnable callback){
		if(_surfaceView == null)
		{
			MyLog.i(">>>>>>SysUtil surfaceView is null");
			return;
		}
		
		_surfaceView.queueEvent(callback);
	}
	
	public static void AndroidLog(String str){
		MyLog.i(str);
	}
	
	public static int savePreferences(String param_tmp)
	{
		// Expects JSON such as {"fileName":"cfg","key":"k","value":"v"}. It returns 1 after a
		// synchronous commit, and 0 when there is no activity, the JSON is malformed, or any field
		// is missing or empty.
		if(SysUtil.getActivity() != null){
			try {
				JSONObject params = new JSONObject(param_tmp);
				String fileName = params.optString("fileName");
				String key = params.optString("key");
				String value = params.optString("value");
				
				// optString yields "" for absent keys, so this one check rejects both missing and
				// empty fields. As a result an empty value can never be stored through this
				// method.
				if("".equals(fileName) || "".equals(key) || "".equals(value)){
					return 0;
				}
				
				SharedPreferences sp = SysUtil.getActivity().getSharedPreferences(fileName, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(key, value);
				editor.commit();
				return 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return 0;
	}
	
	public static String getPreferences(String param_tmp)
	{
		// Uses the same JSON as savePreferences without "value". A missing key, empty fields, a
		// null activity or bad JSON all return "".
		if(SysUtil.getActivity() != null){
			try {
				JSONObject params = new JSONObject(param_tmp);
				String fileName = params.optString("fileName");
				String key = params.optString("key");
				
				if("".equals(fileName) || "".equals(key)){
					return "";
				}
				
				SharedPreferences sp = SysUtil.getActivity().getSharedPreferences(fileName, Context.MODE_PRIVATE);
				String value = sp.getString(key, "");
				return value;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	
	// 拷贝文件
	public static String copyFile(String param_tmp)
	{
		// Expects {"filePath":...,"targetPath":...}. The result comes straight from
		// SDKTools.copyFile; "" is returned here only when parsing or the copy throws.
		try 
		{
			JSONObject params = new JSONObject(param_tmp);
			String oldPathName = params.optString("filePath");
			String newPathName = params.optString("targetPath");
			return SDKTools.copyFile(oldPathName, newPathName);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return "";
	}
	
	public static String getDevicesId()
	{
		try 
		{
			// Reads Settings.Secure.ANDROID_ID from the application context. It does not need
			// Init.
			String android_id = Settings.Secure.getString(SysUtil.getContext().getContentResolver(), Settings.Secure.ANDROID_ID); 
			return android_id;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return "";
	}
	
	
	public static String getDevicesId2()
	{
		try 
		{
			// Build.SERIAL is a static build field; a null value is mapped to "".
			String serialNumber = Build.SERIAL;

			if(serialNumber == null)
				return "";
			else
				return serialNumber;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return "";
	}
	
	
	
	
	public static String getDevicesIP()
	{
		//方法1
		try 
		{
			// Wi-Fi path. getIpAddress packs the IPv4 address into an int, and 0 means not
			// connected. In that case, or if anything throws, the code falls through to interface
			// enumeration.
			WifiManager wifiManager = (WifiManager) SysUtil.getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);  
		    if (wifiManager.isWifiEnabled())//Wi-Fi已开启  
		    {
			    WifiInfo wifiInfo = wifiManager.getConnectionInfo();  
			    int ipAddress = wifiInfo.getIpAddress();  
			    String ip = intToIp(ipAddress);
			    if (ipAddress != 0)// 0 while not connected: method 2 is used
			    	return ip;
		    }
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		   
		//方法2
		try 
		{
	        // Returns the first non-loopback address on any interface, in enumeration order. This
	        // can be an IPv6 address or belong to a non-Wi-Fi interface.
	        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) 
	        {
	            NetworkInterface intf = en.nextElement();
	            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) 
	            {
	                InetAddress inetAddress = enumIpAddr.nextElement();
	                if (!inetAddress.isLoopbackAddress() ) 
	                {
	                    return inetAddress.getHostAddress();
	                }
	            }
	        }
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return "";
	}
	
	private static String intToIp(int i) {         
		   return (i & 0xFF ) + "." +        
		   ((i >> 8 ) & 0xFF) + "." +        
		   ((i >> 16 ) & 0xFF) + "." +        
		   ( i >> 24 & 0xFF) ;
	}
	
	
	/**
	 * Reports the data partition size in bytes as {"totalROM":...,"availableROM":...}. Available
	 * counts only blocks usable by apps.
	 */
	public static String getROMInfo(){
		long totalROM = 0;
		long availableROM = 0;
		try 
		{
			File path = Environment.getDataDirectory(); 
			StatFs stat = new StatFs(path.getPath()); 
			long blockSize = stat.getBlockSize(); 
			long totalBlocks = stat.getBlockCount();
			long availableBlocks = stat.getAvailableBlocks(); 
			// Both factors are long, so large partitions do not overflow. Example: 1,000,000
			// blocks of 4096 bytes gives 4,096,000,000, which is more than an int can hold.
			totalROM = totalBlocks * blockSize;
			availableROM = availableBlocks * blockSize;
			
			JSONObject root = new JSONObject();
			root.put("totalROM", totalROM);
			root.put("availableROM", availableROM);
			return root.toString();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return "";
	}
	
	public static String getRAMInfo(){
		try 
		{
			JSONObject root = new JSONObject();
			
			//1. 得到总内存量
			{
				FileReader localFileReader = new FileReader("/proc/meminfo"); 
				BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
				// The first line of /proc/meminfo looks like "MemTotal:  3891236 kB". Splitting on
				// whitespace gives "3891236", so totalRAM is a string in kB, while availableRAM
				// below is a long in bytes.
				String totalRam = localBufferedReader.readLine().split("\\s+")[1];
				localBufferedReader.close();
				if (totalRam == null) {
					root.put("totalRAM", "");
				}
				else
				{
					root.put("totalRAM", totalRam);
				}
			}
			
			//2. 得到目前可用内存量
			{
				// Needs the activity from Init. If it is null, the resulting exception discards
				// the whole JSON and returns "".
				ActivityManager am = (ActivityManager) SysUtil.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
				ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();  
				am.getMemoryInfo(mi);
				root.put("availableRAM", mi.availMem);
			}
			return root.toString();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return "";
	}
	
	public static String getSDCardInfo(){
		//首先判断Sd Card是否可用
		boolean ret = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		// An unmounted or absent external storage returns "" before any size is computed.
		if (!ret) {
			return "";
		}
		
		long totalSDCard = 0;
		long availableSDCard = 0;
		try 
		{
			File sdcardDir = Environment.getExternalStorageDirectory(); 
			StatFs stat = new StatFs(sdcardDir.getPath()); 
			long blockSize = stat.getBlockSize(); 
			long totalBlocks = stat.getBlockCount(); 
			long availableBlocks = stat.getAvailableBlocks();
			
			// Computed as block count times block size in long, exactly as in getROMInfo.
			totalSDCard = totalBlocks * blockSize;
			availableSDCard = availableBlocks * blockSize;
			JSONObject root = new JSONObject();
			root.put("totalSDCard", totalSDCard);
			root.put("availableSDCard", availableSDCard);
			return root.toString();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return "";
	}
	
	public static String getDisplayInfo(){
		try 
		{
			// Reports the default display's width and height in pixels. Without an activity from
			// Init the call throws and "" is returned.
			Display display = SysUtil.getActivity().getWindowManager().getDefaultDisplay();
			JSONObject root = new JSONObject();
			root.put("screenWidth", display.getWidth());
			root.put("screenHeight", display.getHeight());
			return root.toString();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return "";
	}
	
	public static String getCountryCode(){
		try 
		{
			// Reads from the JVM default locale, for example "CN", or "" when the locale carries
			// no country.
			return Locale.getDefault().getCountry();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return "";
	}
	
	
	public static String getLanguageCode(){
		try 
		{
			// Gives the default locale's language code, for example "zh".
			return Locale.getDefault().getLanguage();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return "";
	}
	
	
	public static void transContentToClipboard(final String content)
	{
		try 
		{
			// Only posts the work to the UI thread, so the method returns before the clipboard is
			// written. Exceptions thrown inside run are not caught by this try block.
			SysUtil.getActivity().runOnUiThread(new Runnable() {
				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					// The system service is android.content.ClipboardManager, which extends the
					// older android.text.ClipboardManager, so this cast holds.
					ClipboardManager cmb = (ClipboardManager) SysUtil.getContext().getSystemService(Context.CLIPBOARD_SERVICE); 
					cmb.setText(content);	
				}
			});
	 	 
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	
	public static void getContentFromClipboard()
	{
		try 
		{
			// Returns nothing directly. The text reaches script later through the
			// "getContentFromClipboardCallback" callback, with "" when the clipboard is empty.
			SysUtil.getActivity().runOnUiThread(new Runnable() {
				
				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					ClipboardManager cmb = (ClipboardManager) SysUtil.getContext().getSystemService(Context.CLIPBOARD_SERVICE); 
					String content = "";
					if(cmb.getText() != null)
					{
						// getText returns a CharSequence; copying it into a String detaches it
						// from the clipboard object before the value crosses threads.
						content = new StringBuffer(cmb.getText()).toString();
					}
					final String finalStr = content;
					// The result is handed to runOnGLThread so the native callback runs on the
					// render thread. If Init stored no surface, the callback is dropped.
					SysUtil.runOnGLThread(new Runnable() {
						public void run() {
							JSAdapter.nativeSysUtilCallback("getContentFromClipboardCallback", finalStr);
						}
					});
				}
			});
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	//传入的参数是标准的uri形式, 即包括http://或者finance://等:例如http://www.taobao.com
	public static void hyperLink(final String uri_tmp)
	{
		try 
		{
			Uri uri = Uri.parse(uri_tmp);
			final Intent it = new Intent(Intent.ACTION_VIEW, uri);
			// Starts from AppActivity's context. A URI that no installed app can open throws
			// ActivityNotFoundException, which is only logged.
			getContext().startActivity(it);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	
	
	public static String getPackageName()
	{
		try 
		{
			String packageName = getContext().getPackageName();
			return packageName;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return "";
	}
	
	
	
	public static String getSystemVersion()
	{
		try 
		{
			// A user-facing release string such as "9"; null becomes "".
			String release = android.os.Build.VERSION.RELEASE;
			if(release == null)
				return "";
			else
				return release;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return "";
	}
	
	public static int getSystemVersionCode()
	{
		try 
		{
			// A plain static field read, for example 28. The fallback 0 is reached only if reading
			// it throws.
			int sdk_int = android.os.Build.VERSION.SDK_INT;
			return sdk_int;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return 0;
	}
	
	public static String getPhoneModel()
	{
		try 
		{
			// Collects manufacturer, Build.ID, bootloader and release name rather than a model
			// string. org.json's put removes the key for a null value, so any null field is simply
			// absent from the output.
			String manufacturer = android.os.Build.MANUFACTURER;
			String id = android.os.Build.ID;
			String bootloader = android.os.Build.BOOTLOADER;
			String releaseName = android.os.Build.VERSION.RELEASE;
			
			JSONObject root = new JSONObject();
			root.put("manufacturer", manufacturer);
			root.put("id", id);
			root.put("bootLoader", bootloader);
			root.put("releaseName", releaseName);
			return root.toString();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return "";
	}
	
	
	public static String getVersionName()
	{
		try 
		{
			String versionName = "";
			PackageManager manager = getContext().getPackageManager();
			// Flag 0 asks for basic package info. A null versionName yields "".
			PackageInfo info = manager.getPackageInfo(getContext().getPackageName(), 0);
			String version = info.versionName;
			if(version != null)
				versionName = version;
			
			return versionName;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return "";
	}
	
	
	public static String getVersionCode()
	{
		try 
		{
			String versionCode = "";
			PackageManager manager = getContext().getPackageManager();
			PackageInfo info = manager.getPackageInfo(getContext().getPackageName(), 0);
			int version = info.versionCode;
			// Appending the int to "" turns it into text, so versionCode 42 becomes "42".
			versionCode += version;
			
			return versionCode;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return "";
	}
	
	public static String getIMEI()
	{
		return "";
	}
	
	
	public static String getWlanMac()
	{
		return "";
	}
	
	/*
	 * 1 wifi
	 * 2 移动网络
	 * -1 deviceError / notReachable
	 * */
	public static int getNetworkState() {
		int connectionState = -1;
		try 
		{
			ConnectivityManager connectivityManager = (ConnectivityManager) getContext()
					.getApplicationContext().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			if (connectivityManager == null) {
				return connectionState;
			}
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			// Only an active network that is both available and CONNECTED counts. Connected types
			// other than mobile and Wi-Fi, such as ethernet, still return -1.
			if ( (activeNetInfo != null) && (activeNetInfo.isAvailable()) && 
					activeNetInfo.getState() == NetworkInfo.State.CONNECTED)
			{
				if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					connectionState = 2;
				} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					connectionState = 1;
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return connectionState;
	}
	
	
	public static void exit()
	{
		try 
		{
			// Kills the current process by its own pid. System.exit(0) runs only if killProcess
			// throws.
			android.os.Process.killProcess(android.os.Process.myPid());
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			System.exit(0);
		}
	}
	
	public static boolean hasSystemFeature(String feature)
	{
		try
		{
			// Takes a feature name such as "android.hardware.camera" and returns false on any
			// exception.
			return getContext().getPackageManager().hasSystemFeature(feature);
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	public static int hasInstalledApp(String packageName)
	{
		if(SysUtil.getActivity() == null)
		{
			return 0;
		}
		try 
		{
			// getApplicationInfo throws NameNotFoundException for an unknown package, which leads
			// to 0. GET_UNINSTALLED_PACKAGES also matches apps that were uninstalled but kept
			// their data.
			SysUtil.getActivity().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return 1;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return 0;
	}
	
	/*
	 * 评论，比如：com.android.vending
	 * */
	public static int goAppComment(String packageName)
	{
		if(SysUtil.getActivity() == null)
		{
			return 0;
		}
		try 
		{
			// The details page always uses this app's own package id. The parameter only picks
			// which store app handles it through setPackage. If that app is missing, startActivity
			// throws and the method returns 0.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setPackage(packageName);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			SysUtil.getActivity().startActivity(intent); 
			return 1;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return 0;
	}
	
	/*
	 * 将当前运行的应用信息返回
	 * */
	public static String getRunningAppInfo()
	{
		try
		{
			final Activity activity = getActivity();
			if(activity == null)
			{
				return "";
			}
			// AndroidProcesses builds the process list. Each entry becomes {"name","pid","uid"},
			// and an empty list gives "[]".
			List<ActivityManager.RunningAppProcessInfo> appInfos = AndroidProcesses.getRunningAppProcessInfo(activity);
			JSONArray infos = new JSONArray();
			for(ActivityManager.RunningAppProcessInfo info :appInfos)
			{
				JSONObject item = new JSONObject();
				item.put("name", info.processName);
				item.put("pid", info.pid);
				item.put("uid", info.uid);
				infos.put(item);
			}
			return infos.toString();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}
	
	public static byte[] httpPost(String url, String params){
		// Returns the raw response body only for status 200. A null or empty URL, any other
		// status, or any exception gives null, including a null params, which StringEntity
		// rejects.
		if (url == null || url.length() == 0){
			MyLog.i("httpPost, url is null");
			return null;
		}
		
		HttpClient httpClient = getNewHttpClient();
		HttpPost httpPost = new HttpPost(url);
		
		try {
			// The body is sent as UTF-8 text, with both Accept and Content-type set to
			// application/json.
			StringEntity entity = new StringEntity(params, HTTP.UTF_8);
			httpPost.setEntity(entity);
			httpPost.setHeader("Accept", "application/json");  
			httpPost.setHeader("Content-type", "application/json");
			
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if(httpResponse.getStatusLine().getStatusCode() == 200)  
			{
				// The entity is read fully into memory before the finally block shuts the
				// connection manager down, so the bytes stay valid afterwards.
				byte[] result = EntityUtils.toByteArray(httpResponse.getEntity());
				return result;
			} 
			else 
			{
				MyLog.i("httpGet fail, status code = " + httpResponse.getStatusLine().getStatusCode());  
			}
		} 
		catch (Exception e) 
		{
			MyLog.i("httpPost exception, e = " + e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			// Runs on every path, including the successful return, and releases this call's
			// connections.
			httpClient.getConnectionManager().shutdown();
		}
		
		return null;
	}
	
	
	private static HttpClient getNewHttpClient() { 
	    try { 
	        // An empty keystore loaded with null arguments exists only to satisfy the
	        // SSLSocketFactory constructor. The sockets themselves come from SSLSocketFactoryEx's
	        // own SSLContext.
	        KeyStore trustStore =  KeyStore.getInstance(KeyStore.getDefaultType()); 
	        trustStore.load(null, null); 

	        SSLSocketFactory sf = new SSLSocketFactoryEx(trustStore); 
	        sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER); 

	        HttpParams params = new BasicHttpParams(); 
	        // HTTP/1.1 with a UTF-8 content charset is applied to every request made by this
	        // client.
	        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1); 
	        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8); 

	        SchemeRegistry registry = new SchemeRegistry(); 
	        // Routes plain http on port 80 and https on port 443 through SSLSocketFactoryEx.
	        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80)); 
	        registry.register(new Scheme("https", sf, 443)); 

	        // A new client and connection manager are built for every httpPost call, which shuts
	        // it down when done.
	        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry); 

	        return new DefaultHttpClient(ccm, params); 
	    } catch (Exception e) { 
	        // If any setup step throws, a default-configured DefaultHttpClient is returned
	        // instead, so httpPost always receives a client.
	        return new DefaultHttpClient(); 
	    } 
	}
	
	
	public static String getLoginPlatform() {
		
		LoginRet loginRe = new LoginRet();
		// WGGetLoginRecord fills loginRe in place. ePlatform_Weixin maps to "1", ePlatform_QQ maps
		// to "2", and anything else, such as no stored login, maps to "". Nothing here catches
		// exceptions.
		WGPlatform.WGGetLoginRecord(loginRe);
		
		if (loginRe.platform == EPlatform.ePlatform_Weixin.val())
			return "1";
		else if (loginRe.platform == EPlatform.ePlatform_QQ.val())
			return "2";
		else
			return "";
	}
	
	
	public static boolean getWeixinIsInstalled()
	{
		// Delegates straight to WGPlatform; there is no exception handling.
		return WGPlatform.WGIsPlatformInstalled(EPlatform.ePlatform_Weixin);
	}
	
	
	public static boolean getQQIsInstalled()
	{
		return  WGPlatform.WGIsPlatformInstalled(EPlatform.ePlatform_QQ);
	}
	
	
	public static int getWakeupFlag()
	{
    	int ret = -1;

    	// Needs the activity from Init and catches nothing. The int default -1 means the key was
    	// never written, while clearWakeupInfo writes -100, so the two values tell "never set"
    	// apart from "cleared".
    	SharedPreferences sp = SysUtil.getActivity().getSharedPreferences("wakeup_flag", Context.MODE_PRIVATE);
    	
    	ret = sp.getInt("wakeup_flag", -1);
    	MyLog.i("sysutil getWakeupFlag =" + ret);
    	
    	return ret;
	}
	
	
	public static String getWakeupInfoForKey(String key)
	{
		SharedPreferences sp = SysUtil.getActivity().getSharedPreferences("wakeup_flag", Context.MODE_PRIVATE);
    	
    	// "-100" is returned when the key is absent from the "wakeup_flag" preferences file.
    	return sp.getString(key, "-100");
	}
	
	public static void clearWakeupInfo() {
		
		// Resets all five wakeup keys in one editor and commits synchronously, so a read that
		// follows sees the cleared values.
		SharedPreferences sp = SysUtil.getActivity().getSharedPreferences("wakeup_flag", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("wakeup_flag", -100);
		edit.putString("message", "");
		edit.putInt("platform", -1);
		edit.putString("open_id", "");
		edit.putString("desc", "");
	    edit.commit();
	}

	/**
	 * 开始动态检查权限
	 *
	 */
	public static int checkPermission(String permissionKey) {
		// Returns PackageManager results: 0 means granted and -1 denied, and an unknown key also
		// gives -1. For example, "storage" checks WRITE_EXTERNAL_STORAGE.
		if(!permissionMap.containsKey(permissionKey)){
			return -1;
		}
		String permission = permissionMap.get(permissionKey);
		MyLog.i(">>>>>check per >>>>>>" + permission);
		// On versions below 6.0, PermissionChecker also takes app-ops into account and can return
		// -2.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)//判断6.0
		{
			return ContextCompat.checkSelfPermission(SysUtil.getContext(), permission);
		}
		else
		{
			return PermissionChecker.checkSelfPermission(SysUtil.getContext(), permission);
		}
	}
	
	public static String batchCheckPermissions(String json){
		String result = "{}";
		try {
			// Only the keys of the input object matter; values are ignored. For example,
			// {"device":1,"camera":1} gives {"device":0,"camera":-1} when phone state is granted.
			// Malformed input returns "{}".
			JSONObject permissions = new JSONObject(json);
			JSONObject r = new JSONObject();
			Iterator<String> iterator =  permissions.keys();
			while(iterator.hasNext()){
				String key = iterator.next();
				int ret = checkPermission(key);
				r.put(key, ret);
			}
			result = r.toString();
			MyLog.i("batch check result " + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static void openSetting(){
		// Opens this app's system details page. PERMISSION_WRITE_CODE is used as the request code,
		// so the activity's onActivityResult receives 101. This needs Init to have run.
		Intent mIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:"+_activity.getPackageName()));
        mIntent.addCategory(Intent.CATEGORY_DEFAULT);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        _activity.startActivityForResult(mIntent, PERMISSION_WRITE_CODE);
	}
	
	public static boolean requestPermission(String json){
		try {
			// Expects {"permissions":[manifest names],"code":n}. A missing code defaults to 0, and
			// a missing array throws, which is caught. The answer arrives later in the activity's
			// onRequestPermissionsResult with that code, and true is returned even when parsing
			// failed.
			final JSONObject jsonObject = new JSONObject(json);
			final JSONArray jsonArray = jsonObject.getJSONArray("permissions");
			final int code = jsonObject.optInt("code");
			MyLog.i( "ghcghc request permission==" + json);
			int len = jsonArray.length();
			final String[] permissions = new String[len];
			for (int i = 0; i < len; i++) {
				permissions[i] = jsonArray.optString(i);
				MyLog.i( "ghcghc request permission==" + permissions[i]);
			}
			MyLog.i( "ghcghc request permission==" + permissions.toString());
			MyLog.i( "ghcghc code==" + code);
			MyLog.i( "ghcghc request permission");
			ActivityCompat.requestPermissions(_activity, permissions, code);
		}catch (Exception e){
			e.printStackTrace();
		}
		return true;
	}
    
    public static boolean lacksPermission(String permissionJstr){
    	try 
    	{
    		// Takes a JSON array of manifest permission names. It returns true at the first one
    		// not granted. It returns false when all are granted, when the array is empty, or when
    		// parsing fails.
    		JSONArray jsonPermissionList = new JSONArray(permissionJstr);
    		
    		MyLog.i("ghcghc permissionJstr"+permissionJstr);
    		
        	for(int s = 0;s < jsonPermissionList.length();s++)
        	{
        		String permissionJstr2 = jsonPermissionList.optString(s);
        		
        		int bHasPermission = ContextCompat.checkSelfPermission(getContext(), permissionJstr2);
        		
        		MyLog.i("ghcghc "+ permissionJstr2 +" result "+bHasPermission);
    			if (bHasPermission != PackageManager.PERMISSION_GRANTED) {
    				
    				return true;
    			}
        	}
        	return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return  false;
    }
    
    public static void getNotchInfo() {
    	
    }
    
    /**
     * Overrides both createSocket paths so that every HTTPS socket comes from a TLS SSLContext
     * rather than from the truststore passed to super.
     */
    private static class SSLSocketFactoryEx extends SSLSocketFactory {
     
        SSLContext sslContext = SSLContext.getInstance("TLS");
     
        /**
         * The field initializer runs before this body, so sslContext exists when it is
         * initialized. Null key managers, trust managers and random source select the platform
         * defaults.
         */
        public SSLSocketFactoryEx(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);
     
            // 使用系统默认的证书校验
            sslContext.init(null, null, null);
        }
     
        /**
         * Layers TLS over an existing socket for the given host and port. autoClose controls
         * whether closing the TLS socket also closes the underlying one.
         */
        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }
     
        /**
         * Returns an unconnected TLS socket, which the connection manager then connects itself.
         */
        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }
}
