/*
 * Keeps an Activity in one shared instance and starts an MSDK login. init must be called before
 * wxLogin, because wxLogin reads the package manager from the saved Activity.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.consts.EPlatform;

import java.util.List;

public class WxSDK {
	private Activity _activity;
	
	private static WxSDK _Instance = null;
		
	public static WxSDK getInstance()
	{
		if(_Instance == null)
		{
			_Instance = new WxSDK();
		}
		
		return _Instance;
	}
	
	/**
	 * Scans the installed packages first, then makes the two WGPlatform login calls in that order,
	 * with no return value or callback of its own.
	 */
	public void wxLogin(){
		PackageManager packageManager = _activity.getPackageManager();

		//检测微信是否安装（结果未被使用）
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		if(pinfo != null){
			for(int i = 0; i < pinfo.size(); i++)
			{
				pinfo.get(i).packageName.equals("com.tencent.mm");
			}
		}
		WGPlatform.WGLogin(EPlatform.ePlatform_None);
		WGPlatform.WGLoginOpt(EPlatform.ePlatform_None, 20);
	}
	
	public void init(Activity a)
	{
		_activity = a;
	}
}
