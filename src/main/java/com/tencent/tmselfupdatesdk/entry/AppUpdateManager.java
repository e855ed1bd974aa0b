package com.tencent.tmselfupdatesdk.entry;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmassistantbase.sdk.client.download.SDKDownloadClient;
import com.tencent.tmassistantbase.stat.report.EventReporter;
import com.tencent.tmassistantbase.util.ApkUtil;
import com.tencent.tmassistantbase.util.GlobalUtil;
import com.tencent.tmassistantbase.util.HandlerUtil;
import com.tencent.tmassistantbase.util.LogUtil;
import com.tencent.tmdownloader.sdkdownload.downloadclient.TMAssistantDownloadConst;
import com.tencent.tmselfupdatesdk.IDownloadStateListener;
import com.tencent.tmselfupdatesdk.ITMAppUpdateListener;
import com.tencent.tmselfupdatesdk.ITMSelfUpdateListener;
import com.tencent.tmselfupdatesdk.core.update.SelfUpdateDownloader;
import com.tencent.tmselfupdatesdk.core.update.AppUpdateCallback;
import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;
import com.tencent.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;
import com.tencent.tmselfupdatesdk.util.ApkCommentUtil;
import com.tencent.tmselfupdatesdk.util.ReflectException;
import com.tencent.tmselfupdatesdk.util.ReflectUtil;
import com.tencent.tmselfupdatesdk.util.ReportUtil;
import com.tencent.yybsdk.apkpatch.ApkPatchManager;
import com.tencent.yybsdk.apkpatch.ApkPatchListener;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class AppUpdateManager
{
  private static AppUpdateManager instance = null;
  String packageName;
  String appKey;
  String channelId;
  HashMap<String, TMAppUpdateInfo> updateInfoMap = new HashMap();
  boolean isPkgUpdate = false;
  private boolean isSelfUpdate = true;
  private IDownloadStateListener downloadStateListener = new DownloadStateListener(this);
  private AppUpdateCallback appDownloadCallback = new AppDownloadCallback(this);
  private ApkPatchListener patchCallback = new PatchCallback(this);
  private Context context;
  private SDKDownloadClient downloadClient;
  long mergeStartTime;
  private ReferenceQueue<Object> listenerQueue = new ReferenceQueue();
  private volatile ArrayList<WeakReference<Object>> listeners = new ArrayList();
  
  public static AppUpdateManager getInstance()
  {
    if (instance == null) {
      synchronized (AppUpdateManager.class)
      {
        if (instance == null) {
          instance = new AppUpdateManager();
        }
      }
    }
    return instance;
  }
  
  private AppUpdateManager() {}
  
  public void init(Context paramContext, String paramString1, String paramString2)
  {
    this.context = paramContext;
    this.packageName = this.context.getPackageName();
    SelfUpdateDownloader.getInstance().init(this.context);
    SelfUpdateDownloader.getInstance().setCallback(this.appDownloadCallback);
    this.appKey = paramString1;
    this.channelId = paramString2;
  }
  
  public void checkAppUpdate(ArrayList<String> paramArrayList)
  {
    LogUtil.debug("AppUpdate", "checkAppUpdate..");
    this.isPkgUpdate = false;
    if ((paramArrayList == null) || (paramArrayList.isEmpty()))
    {
      LogUtil.error("AppUpdate", "checkAppUpdate error! 包名不能为空.");
      return;
    }
    if ((paramArrayList.size() == 1) && (((String)paramArrayList.get(0)).equals(this.packageName))) {
      this.isSelfUpdate = true;
    } else {
      this.isSelfUpdate = false;
    }
    SelfUpdateDownloader.getInstance().checkUpdate(paramArrayList);
    ReportUtil.reportEvent("checkAppUpdateStart");
  }
  
  public void startAppUpdateByPkg(ArrayList<String> paramArrayList)
  {
    LogUtil.debug("AppUpdate", "startAppUpdateByPkg enter..");
    this.isPkgUpdate = true;
    if ((paramArrayList.size() == 1) && (((String)paramArrayList.get(0)).equals(this.packageName))) {
      this.isSelfUpdate = true;
    } else {
      this.isSelfUpdate = false;
    }
    LogUtil.debug("AppUpdate", "isSelfUpdate=" + this.isSelfUpdate + ". packageNames.size=" + paramArrayList.size());
    com.tencent.yybsdk.apkpatch.ApkPatchManager.getInstance().setCallback(this.patchCallback);
    SelfUpdateDownloader.getInstance().checkUpdate(paramArrayList);
  }
  
  public void startAppUpdate(ArrayList<TMAppUpdateInfo> paramArrayList)
  {
    LogUtil.debug("AppUpdate", "startAppUpdate enter..");
    if ((paramArrayList == null) || (paramArrayList.size() == 0))
    {
      LogUtil.error("AppUpdate", "更新应用接口传入的参数有误，更新信息为空，请检查！");
      return;
    }
    if ((paramArrayList.size() == 1) && (((TMAppUpdateInfo)paramArrayList.get(0)).packageName.equals(this.packageName))) {
      this.isSelfUpdate = true;
    } else {
      this.isSelfUpdate = false;
    }
    LogUtil.debug("AppUpdate", "isSelfUpdate=" + this.isSelfUpdate + ". updateInfos.size=" + paramArrayList.size());
    com.tencent.yybsdk.apkpatch.ApkPatchManager.getInstance().setCallback(this.patchCallback);
    Iterator localIterator = paramArrayList.iterator();
    while (localIterator.hasNext())
    {
      TMAppUpdateInfo localTMAppUpdateInfo = (TMAppUpdateInfo)localIterator.next();
      updateApk(localTMAppUpdateInfo);
    }
    LogUtil.debug("AppUpdate", "startAppUpdate exit..");
  }
  
  public void pauseAppUpdate(ArrayList<TMAppUpdateInfo> paramArrayList)
  {
    LogUtil.debug("AppUpdate", "pauseAppUpdate start.. ");
    if ((paramArrayList == null) || (paramArrayList.isEmpty())) {
      return;
    }
    new Thread(new PauseUpdateTask(this, paramArrayList), "pauseDownload").start();
  }
  
  public TMAssistantDownloadTaskInfo getAppUpdateState(TMAppUpdateInfo paramTMAppUpdateInfo)
  {
    TMAssistantDownloadTaskInfo localTMAssistantDownloadTaskInfo = null;
    try
    {
      localTMAssistantDownloadTaskInfo = getDownloadClient().getDownloadTaskStateInternal("selfUpdateSDK_client_sdkupdate", paramTMAppUpdateInfo.updateDownloadUrl);
    }
    catch (Throwable localThrowable)
    {
      LogUtil.error("AppUpdate", "getAppUpdateState exception!");
      localThrowable.printStackTrace();
      localTMAssistantDownloadTaskInfo = null;
    }
    return localTMAssistantDownloadTaskInfo;
  }
  
  private void updateApk(TMAppUpdateInfo paramTMAppUpdateInfo)
  {
    LogUtil.debug("AppUpdate", "updateApk enter..");
    HandlerUtil.getHandler().post(new UpdateApkTask(this, paramTMAppUpdateInfo));
  }
  
  private void downloadPatchApk(Bundle paramBundle, TMAppUpdateInfo paramTMAppUpdateInfo)
    throws InterruptedException
  {
    LogUtil.debug("AppUpdate", "downloadPatchApk enter");
    if (getDownloadClient() != null)
    {
      paramBundle.putString(TMAssistantDownloadConst.PARAM_TASK_PACKNAME, paramTMAppUpdateInfo.packageName);
      paramBundle.putByte(TMAssistantDownloadConst.PARAM_DOWNLOADTYPE, (byte)3);
      paramBundle.putLong("file_size", paramTMAppUpdateInfo.patchSize);
      int i = getDownloadClient().startDownloadTaskInternal("selfUpdateSDK_client_sdkupdate", paramTMAppUpdateInfo.updateDownloadUrl, 2, "application/tm.android.apkdiff", null, null, paramBundle);
      
      LogUtil.debug("AppUpdate", "apkPatch start download Result :" + i);
      ReportUtil.report("doUpdateDownloadStart", true, new String[] { paramTMAppUpdateInfo.packageName, "patch", String.valueOf(i) });
      // 4: the patch file has already been downloaded
      if (4 == i)
      {
        TMAssistantDownloadTaskInfo localTMAssistantDownloadTaskInfo2 = getDownloadClient().getDownloadTaskStateInternal("selfUpdateSDK_client_sdkupdate", paramTMAppUpdateInfo.updateDownloadUrl);
        if (localTMAssistantDownloadTaskInfo2 != null)
        {
          String str = localTMAssistantDownloadTaskInfo2.mSavePath;
          LogUtil.debug("AppUpdate", "apkPatch has yet exists：url:" + paramTMAppUpdateInfo.updateDownloadUrl + ";  patchPath:" + str);
          
          mergePatchApk(paramTMAppUpdateInfo, str);
        }
      }
    }
    else
    {
      LogUtil.error("AppUpdate", "downloadPatchApk enter but getClient return null!");
      ReportUtil.report("doNormalDownloadStartFailed", false, new String[] { paramTMAppUpdateInfo.packageName, "patch", "client null" });
      notifyDownloadAppStateChanged(paramTMAppUpdateInfo.packageName, 102, -18, "SelfUpdate failure, TMAssistantDownloadSDKClient_IS_NULL!");
    }
  }
  
  private void downloadFullApk(Bundle paramBundle, TMAppUpdateInfo paramTMAppUpdateInfo)
    throws InterruptedException
  {
    if (getDownloadClient() != null)
    {
      paramBundle.putString(TMAssistantDownloadConst.PARAM_TASK_PACKNAME, paramTMAppUpdateInfo.packageName);
      paramBundle.putByte(TMAssistantDownloadConst.PARAM_DOWNLOADTYPE, (byte)1);
      paramBundle.putLong("file_size", paramTMAppUpdateInfo.newApkSize);
      int i = getDownloadClient().startDownloadTaskInternal("selfUpdateSDK_client_sdkupdate", paramTMAppUpdateInfo.updateDownloadUrl, 2, "application/vnd.android.package-archive", null, null, paramBundle);
      
      LogUtil.debug("AppUpdate", "newapk start download Result :" + i);
      ReportUtil.report("doUpdateDownloadStart", true, new String[] { paramTMAppUpdateInfo.packageName, "full", String.valueOf(i) });
      // 4: the apk has already been downloaded
      if (4 == i)
      {
        TMAssistantDownloadTaskInfo localTMAssistantDownloadTaskInfo = getDownloadClient().getDownloadTaskStateInternal("selfUpdateSDK_client_sdkupdate", paramTMAppUpdateInfo.updateDownloadUrl);
        if (localTMAssistantDownloadTaskInfo != null)
        {
          String str = localTMAssistantDownloadTaskInfo.mSavePath;
          LogUtil.debug("AppUpdate", "newapk has yet exists：url:" + paramTMAppUpdateInfo.updateDownloadUrl + "; apkPath:" + str);
          if (!TextUtils.isEmpty(str))
          {
            LogUtil.debug("AppUpdate", "downloadUpdateApk overwriteChannelid = " + paramTMAppUpdateInfo.overwriteChannelid);
            if (paramTMAppUpdateInfo.overwriteChannelid == 1) {
              writeChannelId(paramTMAppUpdateInfo.packageName, str);
            }
            installDownloadedApk(paramTMAppUpdateInfo.packageName, str);
            notifyDownloadAppStateChanged(paramTMAppUpdateInfo.packageName, 100, 0, "SelfUpdate success !");
          }
          else
          {
            notifyDownloadAppStateChanged(paramTMAppUpdateInfo.packageName, 102, -19, "SelfUpdate failure, SelfUpdateSDKErrorCode_getSavePath_IS_NULL!");
          }
        }
        else
        {
          notifyDownloadAppStateChanged(paramTMAppUpdateInfo.packageName, 102, -19, "SelfUpdate failure, SelfUpdateSDKErrorCode_GetDownloadTaskState_IS_NULL!");
        }
      }
    }
    else
    {
      ReportUtil.report("doNormalDownloadStartFailed", false, new String[] { paramTMAppUpdateInfo.packageName, "full", "client null" });
      notifyDownloadAppStateChanged(paramTMAppUpdateInfo.packageName, 102, -18, "SelfUpdate failure, TMAssistantDownloadSDKClient_IS_NULL!");
    }
  }
  
  private void installDownloadedApk(String paramString1, String paramString2)
  {
    // Only install when the archive's package name matches the expected one
    if ((!TextUtils.isEmpty(paramString2)) && (paramString1.equals(ApkUtil.getApkPackageName(this.context, paramString2))))
    {
      ReportUtil.report("doAppUpdateInstallStart", true, paramString1);
      
      ApkUtil.installApk(this.context, paramString2);
    }
  }
  
  protected void writeChannelId(String paramString1, String paramString2)
  {
    LogUtil.debug("AppUpdate", "writeChannelIdPath: " + paramString2);
    try
    {
      PackageInfo localPackageInfo = this.context.getPackageManager().getPackageInfo(paramString1, 0);
      if (localPackageInfo != null)
      {
        String str = localPackageInfo.applicationInfo.sourceDir;
        boolean bool = ApkCommentUtil.writeOldCommentToNewFile(str, paramString2);
        LogUtil.debug("AppUpdate", "writeOldCommentToNewFile; result=" + bool + "; packageName=" + paramString1 + "; oldApk=" + str + "; newGenApkPath=" + paramString2);
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      LogUtil.debug("AppUpdate", "exception: ", localException);
    }
    LogUtil.debug("AppUpdate", "exit");
  }
  
  final SDKDownloadClient getDownloadClient()
  {
    LogUtil.debug("AppUpdate", "enter");
    if (this.downloadClient == null) {
      try
      {
        this.downloadClient = ((SDKDownloadClient)ReflectUtil.on("com.tencent.tmdownloader.sdkdownload.TMSDKDownload").call("get").get());
      }
      catch (ReflectException localReflectException)
      {
        Log.e("TMAssistantSDK", "使用应用宝下载模块未加载，请使用包含此模块的SDK！CommonUpdateManager init..");
      }
    }
    if (this.downloadClient != null)
    {
      this.downloadClient.initDownloaderInternal(GlobalUtil.getInstance().getContext(), "selfUpdateSDK_client_sdkupdate");
      this.downloadClient.registerDownloadStateListenerInternal("selfUpdateSDK_client_sdkupdate", this.downloadStateListener);
    }
    LogUtil.debug("AppUpdate", "get selfUpdateSDK_client_sdkupdate");
    LogUtil.debug("AppUpdate", "exit");
    return this.downloadClient;
  }
  
  private void onUpdateDownloadSuccess(TMAppUpdateInfo paramTMAppUpdateInfo, String paramString)
  {
    if (paramTMAppUpdateInfo == null)
    {
      LogUtil.error("AppUpdate", "doOnUpdateDownloadSuccess.. updateInfo is null!!!");
      return;
    }
    String str = paramTMAppUpdateInfo.packageName;
    if (paramTMAppUpdateInfo.updateMethod == 2) {
      mergePatchApk(paramTMAppUpdateInfo, paramString);
    } else if (paramTMAppUpdateInfo.updateMethod == 1)
    {
      LogUtil.debug("AppUpdate", "onDownloadStateChanged download finished overwriteChannelid = " + paramTMAppUpdateInfo.overwriteChannelid);
      if (paramTMAppUpdateInfo.overwriteChannelid == 1) {
        writeChannelId(str, paramString);
      }
      installDownloadedApk(str, paramString);
      notifyDownloadAppStateChanged(paramTMAppUpdateInfo.packageName, 100, 0, "SelfUpdate success !");
    }
    else if (paramTMAppUpdateInfo.updateMethod == 0)
    {
      notifyDownloadAppStateChanged(paramTMAppUpdateInfo.packageName, 100, -15, "SelfUpdate success, NO Update!");
    }
    else
    {
      notifyDownloadAppStateChanged(paramTMAppUpdateInfo.packageName, 102, -20, "onDownloadStateChanged,onDownloadStateChanged,unknown exception!");
    }
  }
  
  private void mergePatchApk(TMAppUpdateInfo paramTMAppUpdateInfo, String paramString)
  {
    LogUtil.debug("AppUpdate", "<patchGenInstallNew> enter ");
    if ((paramTMAppUpdateInfo == null) || (TextUtils.isEmpty(paramString))) {
      return;
    }
    String str = paramString + "_" + paramTMAppUpdateInfo.packageName + "_new.apk";
    File localFile = new File(str);
    if (localFile.exists()) {
      if (this.context.getPackageManager().getPackageArchiveInfo(str, 1) != null)
      {
        LogUtil.debug("AppUpdate", "new apk has yet exists：url:" + paramTMAppUpdateInfo.updateDownloadUrl + ";  newPath:" + str);
        installDownloadedApk(paramTMAppUpdateInfo.packageName, str);
        notifyDownloadAppStateChanged(paramTMAppUpdateInfo.packageName, 100, -14, "SelfUpdate success,New Pakage is exists!");
        ReportUtil.report("doAppUpdateMergeSuccess", true, new String[] { paramTMAppUpdateInfo.packageName, String.valueOf(paramTMAppUpdateInfo.patchAlgorithm) });
        LogUtil.debug("AppUpdate", "exit");
        return;
      }
    }
    localFile.delete();
    
    EventReporter.getInstance().report("doAppUpdateMergeStart", true, new String[] { paramTMAppUpdateInfo.packageName, String.valueOf(paramTMAppUpdateInfo.patchAlgorithm) });
    LogUtil.debug("AppUpdate", "<patchGenInstallNew> new apk dont exit or illegal, begin patch new apk ");
    this.mergeStartTime = System.currentTimeMillis();
    SelfUpdateDownloader.getInstance().mergePatch(paramTMAppUpdateInfo.packageName, paramString, str, paramTMAppUpdateInfo);
  }
  
  final void notifyCheckUpdateSuccess(ArrayList<TMAppUpdateInfo> paramArrayList)
  {
    LogUtil.debug("AppUpdate", "notifyCheckUpdateSucess.. ");
    if (paramArrayList == null) {
      return;
    }
    synchronized (this.listeners)
    {
      if ((this.listeners != null) && (this.listeners.size() > 0))
      {
        Iterator localIterator = this.listeners.iterator();
        while (localIterator.hasNext())
        {
          WeakReference localWeakReference = (WeakReference)localIterator.next();
          Object localObject = localWeakReference.get();
          if (localObject == null) {
            LogUtil.error("AppUpdate", "notifyCheckUpdateSucess listener = null");
          } else if ((paramArrayList != null) && (!paramArrayList.isEmpty()) && (this.packageName.equals(((TMAppUpdateInfo)paramArrayList.get(0)).packageName)) && ((localObject instanceof ITMSelfUpdateListener)))
          {
            ((ITMSelfUpdateListener)localObject).onUpdateInfoReceived(toSelfUpdateInfo((TMAppUpdateInfo)paramArrayList.get(0)));
          }
          else if ((localObject instanceof ITMAppUpdateListener))
          {
            ((ITMAppUpdateListener)localObject).onUpdateInfoReceived(paramArrayList);
          }
        }
      }
    }
  }
  
  private TMSelfUpdateUpdateInfo toSelfUpdateInfo(TMAppUpdateInfo paramTMAppUpdateInfo)
  {
    TMSelfUpdateUpdateInfo localTMSelfUpdateUpdateInfo = new TMSelfUpdateUpdateInfo(0, paramTMAppUpdateInfo.updateMethod, paramTMAppUpdateInfo.newApkSize, paramTMAppUpdateInfo.patchSize, paramTMAppUpdateInfo.newFeature, paramTMAppUpdateInfo.updateDownloadUrl, paramTMAppUpdateInfo.overwriteChannelid, paramTMAppUpdateInfo.versionname, paramTMAppUpdateInfo.versioncode);
    
    return localTMSelfUpdateUpdateInfo;
  }
  
  private void notifyCheckUpdateFailed(String paramString)
  {
    synchronized (this.listeners)
    {
      if ((this.listeners != null) && (this.listeners.size() > 0))
      {
        Iterator localIterator = this.listeners.iterator();
        while (localIterator.hasNext())
        {
          WeakReference localWeakReference = (WeakReference)localIterator.next();
          Object localObject = localWeakReference.get();
          if (localObject == null) {
            LogUtil.error("AppUpdate", "notifyCheckUpdateSucess listener = null");
          } else if (((localObject instanceof ITMSelfUpdateListener)) && (this.isSelfUpdate)) {
            ((ITMSelfUpdateListener)localObject).onUpdateInfoReceived(new TMSelfUpdateUpdateInfo(1, 0, 0L, 0L, "", "", (byte)0, "", 0));
          } else if ((localObject instanceof ITMAppUpdateListener)) {
            ((ITMAppUpdateListener)localObject).onCheckUpdateFailed(paramString);
          }
        }
      }
      return;
    }
  }
  
  final void notifyDownloadAppStateChanged(String paramString1, int paramInt1, int paramInt2, String paramString2)
  {
    synchronized (this.listeners)
    {
      if ((this.listeners != null) && (this.listeners.size() > 0))
      {
        Iterator localIterator = this.listeners.iterator();
        while (localIterator.hasNext())
        {
          WeakReference localWeakReference = (WeakReference)localIterator.next();
          Object localObject = localWeakReference.get();
          if (localObject == null)
          {
            LogUtil.error("AppUpdate", "notifyCheckUpdateSucess listener = null");
          }
          else if ((this.packageName.equals(paramString1)) && ((localObject instanceof ITMSelfUpdateListener))) {
            ((ITMSelfUpdateListener)localObject).onDownloadAppStateChanged(paramInt1, paramInt2, paramString2);
          } else if ((localObject instanceof ITMAppUpdateListener)) {
            ((ITMAppUpdateListener)localObject).onDownloadAppStateChanged(paramString1, paramInt1, paramInt2, paramString2);
          }
        }
      }
    }
  }
  
  private void notifyDownloadAppProgressChanged(String paramString, long paramLong1, long paramLong2)
  {
    synchronized (this.listeners)
    {
      if ((this.listeners != null) && (this.listeners.size() > 0))
      {
        Iterator localIterator = this.listeners.iterator();
        while (localIterator.hasNext())
        {
          WeakReference localWeakReference = (WeakReference)localIterator.next();
          Object localObject = localWeakReference.get();
          if (localObject == null) {
            LogUtil.error("AppUpdate", "notifyCheckUpdateSucess listener = null");
          } else if ((this.packageName.equals(paramString)) && ((localObject instanceof ITMSelfUpdateListener))) {
            ((ITMSelfUpdateListener)localObject).onDownloadAppProgressChanged(paramLong1, paramLong2);
          } else if ((localObject instanceof ITMAppUpdateListener)) {
            ((ITMAppUpdateListener)localObject).onDownloadAppProgressChanged(paramString, paramLong1, paramLong2);
          }
        }
      }
    }
  }
  
  public void addListener(Object paramObject)
  {
    if (paramObject == null) {
      return;
    }
    synchronized (this.listeners)
    {
      // Drop references whose listeners have been garbage collected
      Reference localReference1;
      while ((localReference1 = this.listenerQueue.poll()) != null) {
        this.listeners.remove(localReference1);
      }
      Iterator localIterator = this.listeners.iterator();
      while (localIterator.hasNext())
      {
        WeakReference localWeakReference = (WeakReference)localIterator.next();
        if (localWeakReference.get() == paramObject) {
          return;
        }
      }
      WeakReference localWeakReference1 = new WeakReference(paramObject, this.listenerQueue);
      this.listeners.add(localWeakReference1);
    }
  }
  
  public void removeListener(Object paramObject)
  {
    if (paramObject == null) {
      return;
    }
    synchronized (this.listeners)
    {
      Iterator localIterator = this.listeners.iterator();
      while (localIterator.hasNext())
      {
        WeakReference localWeakReference = (WeakReference)localIterator.next();
        if (localWeakReference.get() == paramObject)
        {
          this.listeners.remove(localWeakReference);
          return;
        }
      }
    }
  }
  
  public void clearListeners()
  {
    synchronized (this.listeners)
    {
      if (this.listeners != null) {
        this.listeners.clear();
      }
      return;
    }
  }
}
