/*
 * A singleton facade: each instance method forwards its arguments unchanged to
 * TMAssistantSDKImpl.get() and returns that result, so behavior, threading and return codes all
 * come from that object. getInstance is synchronized, so concurrent first calls still create one
 * instance. The static methods return fixed SDK name, version and build values.
 */
package com.tencent.tmselfupdatesdk.entry;

import android.content.Context;
import android.os.Bundle;

import com.tencent.tmselfupdatesdk.ITMSelfUpdateListener;
import com.tencent.tmselfupdatesdk.YYBDownloadListener;

public class TMSelfUpdateManagerImpl
{
  protected static TMSelfUpdateManagerImpl instance = null;
  
  public static synchronized TMSelfUpdateManagerImpl getInstance()
  {
    if (instance == null) {
      instance = new TMSelfUpdateManagerImpl();
    }
    return instance;
  }
  
  private TMSelfUpdateManagerImpl() {}
  
  public int init(Context context, String yybChannelId, ITMSelfUpdateListener selfUpdateListener, YYBDownloadListener yybDownloadListener, Bundle bundle)
  {
    return TMAssistantSDKImpl.get().initSelfUpdate(context, yybChannelId, selfUpdateListener, yybDownloadListener, bundle);
  }
  
  /**
   * Differs from init only in calling initSelfUpdateDebug on the same object.
   */
  public int initDebug(Context context, String yybChannelId, ITMSelfUpdateListener selfUpdateListener, YYBDownloadListener yybDownloadListener, Bundle bundle)
  {
    return TMAssistantSDKImpl.get().initSelfUpdateDebug(context, yybChannelId, selfUpdateListener, yybDownloadListener, bundle);
  }
  
  public int startSelfUpdate(boolean paramBoolean)
  {
    return TMAssistantSDKImpl.get().startSelfUpdate(paramBoolean);
  }
  
  public int checkYYBInstallState()
  {
    return TMAssistantSDKImpl.get().checkYYBInstallState();
  }
  
  public void checkYYBDownloaded()
  {
    TMAssistantSDKImpl.get().checkYYBDownloaded();
  }
  
  public void startYYBInstallIfDownloaded()
  {
    TMAssistantSDKImpl.get().startYYBInstallIfDownloaded();
  }
  
  public void startPreDownloadYYB(boolean paramBoolean)
  {
    TMAssistantSDKImpl.get().startPreDownloadYYB(paramBoolean);
  }
  
  public void cancelYYBDownload()
  {
    TMAssistantSDKImpl.get().cancelYYBDownload();
  }
  
  public void onActivityResume()
  {
    TMAssistantSDKImpl.get().onActivityResume();
  }
  
  public void destroy()
  {
    TMAssistantSDKImpl.get().destroy();
  }
  
  public void switchLog(boolean enable)
  {
    TMAssistantSDKImpl.get().switchLog(enable);
  }
  
  public void checkSelfUpdate()
  {
    TMAssistantSDKImpl.get().checkSelfUpdate();
  }
  
  public static String getSDKName()
  {
    return "selfUpdate";
  }
  
  public static String getSDKVersionName()
  {
    return "3.0.4";
  }
  
  public static int getSDKVersionCode()
  {
    return 3040;
  }
  
  /**
   * The Throwable catch turns any failure to parse the build string into the value 1000 instead of
   * an exception.
   */
  public static int getSDKBuildNo()
  {
    try
    {
      return Integer.parseInt("67");
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    return 1000;
  }
}
