/*
 * Runs app updates as one shared instance. Callers call init first, then start one of three flows:
 * check only (checkAppUpdate), check and update by package name (startAppUpdateByPkg), or update
 * from existing info objects (startAppUpdate). Checks and patch merges go through
 * SelfUpdateDownloader. Downloads go through an SDKDownloadClient loaded by reflection and keyed
 * by "selfUpdateSDK_client_sdkupdate". A finished download is merged from a patch into a new APK
 * or installed directly, sometimes after the installed APK's archive comment is copied into it.
 * Events go to weakly held listeners: ITMSelfUpdateListener hears about this app's own package and
 * ITMAppUpdateListener hears about any package.
 */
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
  /**
   * Created on the first getInstance call and reused for the life of the process.
   */
  private static AppUpdateManager instance = null;
  /**
   * Set from the context in init; compared with requested packages to set isSelfUpdate and to
   * choose which listener type gets an event.
   */
  String packageName;
  String appKey;
  String channelId;
  HashMap<String, TMAppUpdateInfo> updateInfoMap = new HashMap();
  /**
   * Set true by startAppUpdateByPkg and false by checkAppUpdate, so it records which of the two
   * started the latest check.
   */
  boolean isPkgUpdate = false;
  /**
   * True only when a request names exactly one package and it is this app's;
   * notifyCheckUpdateFailed reads it to choose the self-listener failure form.
   */
  private boolean isSelfUpdate = true;
  /**
   * Registered with the download client on every getDownloadClient call, under the shared client
   * key.
   */
  private IDownloadStateListener downloadStateListener = new DownloadStateListener(this);
  /**
   * Handed to SelfUpdateDownloader in init, so the downloader's results are sent to this manager.
   */
  private AppUpdateCallback appDownloadCallback = new AppDownloadCallback(this);
  /**
   * Set as the ApkPatchManager callback each time startAppUpdateByPkg or startAppUpdate runs.
   */
  private ApkPatchListener patchCallback = new PatchCallback(this);
  private Context context;
  /**
   * Filled lazily by getDownloadClient; stays null if the reflective lookup fails, so every use
   * checks for null or is wrapped in a catch.
   */
  private SDKDownloadClient downloadClient;
  /**
   * Wall-clock milliseconds taken just before a merge is handed to SelfUpdateDownloader.
   */
  long mergeStartTime;
  /**
   * Collects listener references whose targets were garbage collected; addListener drains it to
   * prune the list.
   */
  private ReferenceQueue<Object> listenerQueue = new ReferenceQueue();
  /**
   * Listeners are held weakly, so registering does not keep an object alive. The list object is
   * the lock for every add, remove, clear and notify loop.
   */
  private volatile ArrayList<WeakReference<Object>> listeners = new ArrayList();
  
  /**
   * Double-checked creation. The outer check skips locking once an instance exists. The inner
   * check, made under the class lock, stops two racing first calls from each building one.
   */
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
  
  /**
   * Must run before the other methods: later paths use the stored context, and the notify methods
   * call equals on packageName. The downloader is given the context, then this manager's callback.
   */
  public void init(Context context, String appKey, String channelId)
  {
    this.context = context;
    this.packageName = this.context.getPackageName();
    SelfUpdateDownloader.getInstance().init(this.context);
    SelfUpdateDownloader.getInstance().setCallback(this.appDownloadCallback);
    this.appKey = appKey;
    this.channelId = channelId;
  }
  
  /**
   * Check only. Null or empty input is logged and nothing is started. Example: with packageName
   * "com.a", the list ["com.a"] sets isSelfUpdate true, but ["com.a", "com.b"] sets it false even
   * though it includes the app itself.
   */
  public void checkAppUpdate(ArrayList<String> packageNames)
  {
    LogUtil.debug("AppUpdate", "checkAppUpdate..");
    this.isPkgUpdate = false;
    if ((packageNames == null) || (packageNames.isEmpty()))
    {
      LogUtil.error("AppUpdate", "checkAppUpdate error! 包名不能为空.");
      return;
    }
    if ((packageNames.size() == 1) && (packageNames.get(0).equals(this.packageName))) {
      this.isSelfUpdate = true;
    } else {
      this.isSelfUpdate = false;
    }
    // No result is returned here; the check result comes back through the callback set in init.
    SelfUpdateDownloader.getInstance().checkUpdate(packageNames);
    ReportUtil.reportEvent("checkAppUpdateStart");
  }
  
  /**
   * Marks isPkgUpdate and starts a check. packageNames must be non-null, since its size is read
   * without a test. An empty list gives isSelfUpdate false and is still passed to the downloader.
   */
  public void startAppUpdateByPkg(ArrayList<String> packageNames)
  {
    LogUtil.debug("AppUpdate", "startAppUpdateByPkg enter..");
    this.isPkgUpdate = true;
    if ((packageNames.size() == 1) && (packageNames.get(0).equals(this.packageName))) {
      this.isSelfUpdate = true;
    } else {
      this.isSelfUpdate = false;
    }
    LogUtil.debug("AppUpdate", "isSelfUpdate=" + this.isSelfUpdate + ". packageNames.size=" + packageNames.size());
    // The patch callback is set before the check starts, so any merge that follows reports to this
    // manager.
    com.tencent.yybsdk.apkpatch.ApkPatchManager.getInstance().setCallback(this.patchCallback);
    SelfUpdateDownloader.getInstance().checkUpdate(packageNames);
  }
  
  /**
   * Starts one update per info object by posting each to the shared handler through updateApk, so
   * it returns before any download begins. Null or empty input is logged and ignored. The first
   * entry's packageName must be non-null, because equals is called on it.
   */
  public void startAppUpdate(ArrayList<TMAppUpdateInfo> updateInfos)
  {
    LogUtil.debug("AppUpdate", "startAppUpdate enter..");
    if ((updateInfos == null) || (updateInfos.size() == 0))
    {
      LogUtil.error("AppUpdate", "更新应用接口传入的参数有误，更新信息为空，请检查！");
      return;
    }
    if ((updateInfos.size() == 1) && (updateInfos.get(0).packageName.equals(this.packageName))) {
      this.isSelfUpdate = true;
    } else {
      this.isSelfUpdate = false;
    }
    LogUtil.debug("AppUpdate", "isSelfUpdate=" + this.isSelfUpdate + ". updateInfos.size=" + updateInfos.size());
    com.tencent.yybsdk.apkpatch.ApkPatchManager.getInstance().setCallback(this.patchCallback);
    Iterator localIterator = updateInfos.iterator();
    while (localIterator.hasNext())
    {
      TMAppUpdateInfo localTMAppUpdateInfo = (TMAppUpdateInfo)localIterator.next();
      updateApk(localTMAppUpdateInfo);
    }
    LogUtil.debug("AppUpdate", "startAppUpdate exit..");
  }
  
  /**
   * Runs PauseUpdateTask on a new thread named "pauseDownload", so this returns at once. Null or
   * empty input does nothing.
   */
  public void pauseAppUpdate(ArrayList<TMAppUpdateInfo> updateInfos)
  {
    LogUtil.debug("AppUpdate", "pauseAppUpdate start.. ");
    if ((updateInfos == null) || (updateInfos.isEmpty())) {
      return;
    }
    new Thread(new PauseUpdateTask(this, updateInfos), "pauseDownload").start();
  }
  
  /**
   * Looks up the task by the info's updateDownloadUrl under the shared client key. Returns null
   * when no task exists, and also when the client is null or the lookup throws, since the
   * Throwable catch covers both.
   */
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
  
  /**
   * The real work is in UpdateApkTask, run later on the HandlerUtil handler rather than on the
   * caller's stack.
   */
  private void updateApk(TMAppUpdateInfo paramTMAppUpdateInfo)
  {
    LogUtil.debug("AppUpdate", "updateApk enter..");
    HandlerUtil.getHandler().post(new UpdateApkTask(this, paramTMAppUpdateInfo));
  }
  
  /**
   * Starts the diff download: download type 3, MIME "application/tm.android.apkdiff", file_size
   * set to patchSize. On result 4 it merges the existing patch at once instead of waiting for a
   * download event. A null client is reported as state 102 with error -18.
   */
  private void downloadPatchApk(Bundle paramBundle, TMAppUpdateInfo paramTMAppUpdateInfo)
    throws InterruptedException
  {
    LogUtil.debug("AppUpdate", "downloadPatchApk enter");
    if (getDownloadClient() != null)
    {
      paramBundle.putString(TMAssistantDownloadConst.PARAM_TASK_PACKNAME, paramTMAppUpdateInfo.packageName);
      paramBundle.putByte(TMAssistantDownloadConst.PARAM_DOWNLOADTYPE, (byte)3);
      paramBundle.putLong("file_size", paramTMAppUpdateInfo.patchSize);
      int result = getDownloadClient().startDownloadTaskInternal("selfUpdateSDK_client_sdkupdate", paramTMAppUpdateInfo.updateDownloadUrl, 2, "application/tm.android.apkdiff", null, null, paramBundle);
      
      LogUtil.debug("AppUpdate", "apkPatch start download Result :" + result);
      ReportUtil.report("doUpdateDownloadStart", true, new String[] { paramTMAppUpdateInfo.packageName, "patch", String.valueOf(result) });
      // 4: the patch file has already been downloaded
      if (4 == result)
      {
        TMAssistantDownloadTaskInfo taskInfo = getDownloadClient().getDownloadTaskStateInternal("selfUpdateSDK_client_sdkupdate", paramTMAppUpdateInfo.updateDownloadUrl);
        // If the task lookup returns null, no merge starts and no state is reported from here.
        if (taskInfo != null)
        {
          String patchPath = taskInfo.mSavePath;
          LogUtil.debug("AppUpdate", "apkPatch has yet exists：url:" + paramTMAppUpdateInfo.updateDownloadUrl + ";  patchPath:" + patchPath);
          
          // mergePatchApk returns without action when the save path is empty.
          mergePatchApk(paramTMAppUpdateInfo, patchPath);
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
  
  /**
   * Same steps as downloadPatchApk for a full APK: download type 1, the package-archive MIME type
   * and newApkSize. On result 4 it installs the existing file at once and reports 100 with code 0.
   * A null task or empty save path gives 102 with -19; a null client gives 102 with -18.
   */
  private void downloadFullApk(Bundle paramBundle, TMAppUpdateInfo paramTMAppUpdateInfo)
    throws InterruptedException
  {
    if (getDownloadClient() != null)
    {
      paramBundle.putString(TMAssistantDownloadConst.PARAM_TASK_PACKNAME, paramTMAppUpdateInfo.packageName);
      paramBundle.putByte(TMAssistantDownloadConst.PARAM_DOWNLOADTYPE, (byte)1);
      paramBundle.putLong("file_size", paramTMAppUpdateInfo.newApkSize);
      int result = getDownloadClient().startDownloadTaskInternal("selfUpdateSDK_client_sdkupdate", paramTMAppUpdateInfo.updateDownloadUrl, 2, "application/vnd.android.package-archive", null, null, paramBundle);
      
      LogUtil.debug("AppUpdate", "newapk start download Result :" + result);
      ReportUtil.report("doUpdateDownloadStart", true, new String[] { paramTMAppUpdateInfo.packageName, "full", String.valueOf(result) });
      // 4: the apk has already been downloaded
      if (4 == result)
      {
        TMAssistantDownloadTaskInfo taskInfo = getDownloadClient().getDownloadTaskStateInternal("selfUpdateSDK_client_sdkupdate", paramTMAppUpdateInfo.updateDownloadUrl);
        if (taskInfo != null)
        {
          String apkPath = taskInfo.mSavePath;
          LogUtil.debug("AppUpdate", "newapk has yet exists：url:" + paramTMAppUpdateInfo.updateDownloadUrl + "; apkPath:" + apkPath);
          if (!TextUtils.isEmpty(apkPath))
          {
            LogUtil.debug("AppUpdate", "downloadUpdateApk overwriteChannelid = " + paramTMAppUpdateInfo.overwriteChannelid);
            // When overwriteChannelid is 1, the installed APK's comment is copied into the new
            // file before install.
            if (paramTMAppUpdateInfo.overwriteChannelid == 1) {
              writeChannelId(paramTMAppUpdateInfo.packageName, apkPath);
            }
            installDownloadedApk(paramTMAppUpdateInfo.packageName, apkPath);
            // Success 100 is sent whether or not installDownloadedApk actually started an install.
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
  
  /**
   * In both skip cases it returns without any report or listener event. ApkUtil must return
   * exactly packageName; a null from it fails the equals test.
   */
  private void installDownloadedApk(String packageName, String apkPath)
  {
    // Only install when the archive's package name matches the expected one
    if ((!TextUtils.isEmpty(apkPath)) && (packageName.equals(ApkUtil.getApkPackageName(this.context, apkPath))))
    {
      ReportUtil.report("doAppUpdateInstallStart", true, packageName);
      
      ApkUtil.installApk(this.context, apkPath);
    }
  }
  
  /**
   * Finds the installed APK for packageName through PackageManager and copies its archive comment
   * into newApkPath. Any exception, such as the package not being installed, is only logged, so
   * the caller goes on to install anyway.
   */
  protected void writeChannelId(String packageName, String newApkPath)
  {
    LogUtil.debug("AppUpdate", "writeChannelIdPath: " + newApkPath);
    try
    {
      PackageInfo localPackageInfo = this.context.getPackageManager().getPackageInfo(packageName, 0);
      if (localPackageInfo != null)
      {
        String oldApkPath = localPackageInfo.applicationInfo.sourceDir;
        boolean written = ApkCommentUtil.writeOldCommentToNewFile(oldApkPath, newApkPath);
        LogUtil.debug("AppUpdate", "writeOldCommentToNewFile; result=" + written + "; packageName=" + packageName + "; oldApk=" + oldApkPath + "; newGenApkPath=" + newApkPath);
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      LogUtil.debug("AppUpdate", "exception: ", localException);
    }
    LogUtil.debug("AppUpdate", "exit");
  }
  
  /**
   * The client is loaded once by reflectively calling get on TMSDKDownload; a ReflectException is
   * logged and leaves it null. While a client exists, every call runs initDownloaderInternal again
   * and registers downloadStateListener again under the shared key.
   */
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
      // Uses the GlobalUtil context here, not the context given to init.
      this.downloadClient.initDownloaderInternal(GlobalUtil.getInstance().getContext(), "selfUpdateSDK_client_sdkupdate");
      this.downloadClient.registerDownloadStateListenerInternal("selfUpdateSDK_client_sdkupdate", this.downloadStateListener);
    }
    LogUtil.debug("AppUpdate", "get selfUpdateSDK_client_sdkupdate");
    LogUtil.debug("AppUpdate", "exit");
    return this.downloadClient;
  }
  
  /**
   * Acts on a finished download by updateMethod. 2 merges the patch. 1 may write the channel
   * comment, then installs and reports 100 with code 0. 0 reports 100 with -15. Any other value
   * reports 102 with -20. A null info is logged and ignored.
   */
  private void onUpdateDownloadSuccess(TMAppUpdateInfo paramTMAppUpdateInfo, String filePath)
  {
    if (paramTMAppUpdateInfo == null)
    {
      LogUtil.error("AppUpdate", "doOnUpdateDownloadSuccess.. updateInfo is null!!!");
      return;
    }
    String packageName = paramTMAppUpdateInfo.packageName;
    if (paramTMAppUpdateInfo.updateMethod == 2) {
      mergePatchApk(paramTMAppUpdateInfo, filePath);
    } else if (paramTMAppUpdateInfo.updateMethod == 1)
    {
      LogUtil.debug("AppUpdate", "onDownloadStateChanged download finished overwriteChannelid = " + paramTMAppUpdateInfo.overwriteChannelid);
      if (paramTMAppUpdateInfo.overwriteChannelid == 1) {
        writeChannelId(packageName, filePath);
      }
      installDownloadedApk(packageName, filePath);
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
  
  /**
   * The output path is built from the patch path: patch "/d/p" for package "com.a" gives
   * "/d/p_com.a_new.apk". Null info or an empty path returns at once.
   */
  private void mergePatchApk(TMAppUpdateInfo paramTMAppUpdateInfo, String patchPath)
  {
    LogUtil.debug("AppUpdate", "<patchGenInstallNew> enter ");
    if ((paramTMAppUpdateInfo == null) || (TextUtils.isEmpty(patchPath))) {
      return;
    }
    String newApkPath = patchPath + "_" + paramTMAppUpdateInfo.packageName + "_new.apk";
    File localFile = new File(newApkPath);
    if (localFile.exists()) {
      // Flag 1 is PackageManager.GET_ACTIVITIES. A non-null result means the file parses as an
      // APK, so it is installed and reported as 100 with -14 without merging again.
      if (this.context.getPackageManager().getPackageArchiveInfo(newApkPath, 1) != null)
      {
        LogUtil.debug("AppUpdate", "new apk has yet exists：url:" + paramTMAppUpdateInfo.updateDownloadUrl + ";  newPath:" + newApkPath);
        installDownloadedApk(paramTMAppUpdateInfo.packageName, newApkPath);
        notifyDownloadAppStateChanged(paramTMAppUpdateInfo.packageName, 100, -14, "SelfUpdate success,New Pakage is exists!");
        ReportUtil.report("doAppUpdateMergeSuccess", true, new String[] { paramTMAppUpdateInfo.packageName, String.valueOf(paramTMAppUpdateInfo.patchAlgorithm) });
        LogUtil.debug("AppUpdate", "exit");
        return;
      }
    }
    // Reached when the output is missing or does not parse. Deleting it first lets the merge write
    // a fresh file; deleting a missing file has no effect.
    localFile.delete();
    
    EventReporter.getInstance().report("doAppUpdateMergeStart", true, new String[] { paramTMAppUpdateInfo.packageName, String.valueOf(paramTMAppUpdateInfo.patchAlgorithm) });
    LogUtil.debug("AppUpdate", "<patchGenInstallNew> new apk dont exit or illegal, begin patch new apk ");
    this.mergeStartTime = System.currentTimeMillis();
    // The merge runs in SelfUpdateDownloader; this method reports no merge result itself.
    SelfUpdateDownloader.getInstance().mergePatch(paramTMAppUpdateInfo.packageName, patchPath, newApkPath, paramTMAppUpdateInfo);
  }
  
  /**
   * Returns at once for a null list. If the first entry is this app's package, an
   * ITMSelfUpdateListener gets that one entry converted; in every other case an
   * ITMAppUpdateListener gets the whole list. An empty list therefore reaches only app listeners.
   */
  final void notifyCheckUpdateSuccess(ArrayList<TMAppUpdateInfo> updateInfos)
  {
    LogUtil.debug("AppUpdate", "notifyCheckUpdateSucess.. ");
    if (updateInfos == null) {
      return;
    }
    synchronized (this.listeners)
    {
      if ((this.listeners != null) && (this.listeners.size() > 0))
      {
        Iterator localIterator = this.listeners.iterator();
        while (localIterator.hasNext())
        {
          // Collected listeners are logged and skipped here but stay in the list until addListener
          // drains the queue.
          WeakReference localWeakReference = (WeakReference)localIterator.next();
          Object listener = localWeakReference.get();
          if (listener == null) {
            LogUtil.error("AppUpdate", "notifyCheckUpdateSucess listener = null");
          } else if ((updateInfos != null) && (!updateInfos.isEmpty()) && (this.packageName.equals(updateInfos.get(0).packageName)) && ((listener instanceof ITMSelfUpdateListener)))
          {
            ((ITMSelfUpdateListener)listener).onUpdateInfoReceived(toSelfUpdateInfo(updateInfos.get(0)));
          }
          else if ((listener instanceof ITMAppUpdateListener))
          {
            ((ITMAppUpdateListener)listener).onUpdateInfoReceived(updateInfos);
          }
        }
      }
    }
  }
  
  /**
   * Copies the update fields into the single-app form with 0 as the first argument;
   * notifyCheckUpdateFailed passes 1 there, with all other fields zero or empty.
   */
  private TMSelfUpdateUpdateInfo toSelfUpdateInfo(TMAppUpdateInfo paramTMAppUpdateInfo)
  {
    return new TMSelfUpdateUpdateInfo(0, paramTMAppUpdateInfo.updateMethod, paramTMAppUpdateInfo.newApkSize, paramTMAppUpdateInfo.patchSize, paramTMAppUpdateInfo.newFeature, paramTMAppUpdateInfo.updateDownloadUrl, paramTMAppUpdateInfo.overwriteChannelid, paramTMAppUpdateInfo.versionname, paramTMAppUpdateInfo.versioncode);
  }
  
  /**
   * In a self update, an ITMSelfUpdateListener gets a zeroed info object whose first argument is 1
   * rather than a failure call. An ITMAppUpdateListener gets onCheckUpdateFailed with the message.
   * During a multi-package update, a listener that is only a self listener hears nothing.
   */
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
          Object listener = localWeakReference.get();
          if (listener == null) {
            LogUtil.error("AppUpdate", "notifyCheckUpdateSucess listener = null");
          } else if (((listener instanceof ITMSelfUpdateListener)) && (this.isSelfUpdate)) {
            ((ITMSelfUpdateListener)listener).onUpdateInfoReceived(new TMSelfUpdateUpdateInfo(1, 0, 0L, 0L, "", "", (byte)0, "", 0));
          } else if ((listener instanceof ITMAppUpdateListener)) {
            ((ITMAppUpdateListener)listener).onCheckUpdateFailed(paramString);
          }
        }
      }
      return;
    }
  }
  
  /**
   * The codes used in this file are 100 for success and 102 for failure, with errorCode giving the
   * detail. The self-listener form drops the package name and is used only for this app's package;
   * other packages go only to ITMAppUpdateListener.
   */
  final void notifyDownloadAppStateChanged(String packageName, int state, int errorCode, String errorMsg)
  {
    synchronized (this.listeners)
    {
      if ((this.listeners != null) && (this.listeners.size() > 0))
      {
        Iterator localIterator = this.listeners.iterator();
        while (localIterator.hasNext())
        {
          WeakReference localWeakReference = (WeakReference)localIterator.next();
          Object listener = localWeakReference.get();
          if (listener == null)
          {
            LogUtil.error("AppUpdate", "notifyCheckUpdateSucess listener = null");
          }
          else if ((this.packageName.equals(packageName)) && ((listener instanceof ITMSelfUpdateListener))) {
            ((ITMSelfUpdateListener)listener).onDownloadAppStateChanged(state, errorCode, errorMsg);
          } else if ((listener instanceof ITMAppUpdateListener)) {
            ((ITMAppUpdateListener)listener).onDownloadAppStateChanged(packageName, state, errorCode, errorMsg);
          }
        }
      }
    }
  }
  
  /**
   * Same routing as notifyDownloadAppStateChanged; the two progress counts are passed through
   * unchanged.
   */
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
          Object listener = localWeakReference.get();
          if (listener == null) {
            LogUtil.error("AppUpdate", "notifyCheckUpdateSucess listener = null");
          } else if ((this.packageName.equals(paramString)) && ((listener instanceof ITMSelfUpdateListener))) {
            ((ITMSelfUpdateListener)listener).onDownloadAppProgressChanged(paramLong1, paramLong2);
          } else if ((listener instanceof ITMAppUpdateListener)) {
            ((ITMAppUpdateListener)listener).onDownloadAppProgressChanged(paramString, paramLong1, paramLong2);
          }
        }
      }
    }
  }
  
  /**
   * Ignores null. Each add first prunes references whose targets were collected, then returns if
   * the same object is already registered, so adding twice leaves one entry.
   */
  public void addListener(Object listener)
  {
    if (listener == null) {
      return;
    }
    synchronized (this.listeners)
    {
      // Drop references whose listeners have been garbage collected
      Reference localReference1;
      while ((localReference1 = this.listenerQueue.poll()) != null) {
        // ArrayList.remove matches with equals, which for a Reference is identity, so only the
        // queued reference is removed.
        this.listeners.remove(localReference1);
      }
      Iterator localIterator = this.listeners.iterator();
      while (localIterator.hasNext())
      {
        WeakReference localWeakReference = (WeakReference)localIterator.next();
        if (localWeakReference.get() == listener) {
          return;
        }
      }
      // Registering with listenerQueue lets a later add see that this listener was collected.
      WeakReference localWeakReference1 = new WeakReference(listener, this.listenerQueue);
      this.listeners.add(localWeakReference1);
    }
  }
  
  /**
   * Removes the first entry holding the same object. It returns right after the removal, so the
   * iterator is never advanced over the changed list.
   */
  public void removeListener(Object listener)
  {
    if (listener == null) {
      return;
    }
    synchronized (this.listeners)
    {
      Iterator localIterator = this.listeners.iterator();
      while (localIterator.hasNext())
      {
        WeakReference localWeakReference = (WeakReference)localIterator.next();
        if (localWeakReference.get() == listener)
        {
          this.listeners.remove(localWeakReference);
          return;
        }
      }
    }
  }
  
  /**
   * Takes the same lock as the notify loops, so a clear from another thread waits for any
   * notification in progress.
   */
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
