/*
 * Routes each call of the TMAssistantSDK API either to a downloaded patch, when PatchManager
 * reports one for the stored context, or by reflection to the bundled TMAssistantSDKImpl. Patch
 * calls pass through invokePatchMethod, which sends listener proxies made in the patch's class
 * loader, rebuilds com.tencent Parcelable arguments and results across class loaders, and on any
 * failure marks the patch failed and replays the call on the bundled SDK. The instance keeps the
 * arguments of the last self-update init so that self-update, downloader and YYB calls can each
 * initialize their patch module lazily, tracked by three flags on PatchPlugin. The context comes
 * only from the init methods, so until one of them has run every patch lookup is given a null
 * context.
 */
package com.tencent.tmselfupdatesdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmassistantbase.util.SdkLog;
import com.tencent.tmdownloader.yybdownload.ITMAssistantCallBackListener;
import com.tencent.tmdownloader.yybdownload.TMAssistantCallYYBParamStruct;
import com.tencent.tmdownloader.yybdownload.TMAssistantCallYYBTaskInfo;
import com.tencent.tmselfupdatesdk.patch.PatchManager;
import com.tencent.tmselfupdatesdk.patch.PatchPlugin;
import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;
import com.tencent.tmselfupdatesdk.util.ProxyFactory;
import com.tencent.tmselfupdatesdk.util.ReflectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds per-instance state only: the last init arguments, the proxies handed to the patch and the
 * debug flag, so lazy re-inits and fallbacks replay the same values. The patch itself is looked up
 * afresh on every call and never cached here, so a patch that appears or disappears between calls
 * changes the route of the very next call.
 */
public class TMAssistantSDKProxy extends TMAssistantSDK
{
  /**
   * Names of patch methods whose fallback first initializes the bundled self-update module;
   * invokePatchMethod checks membership by exact method name.
   */
  private static final ArrayList<String> selfUpdateMethodNames = new ArrayList();
  /**
   * Names of patch methods whose fallback first runs initDownloader on the bundled SDK.
   */
  private static final ArrayList<String> downloadMethodNames = new ArrayList();
  /**
   * Names of patch methods whose fallback first runs initTMAssistantCallYYBApi on the bundled SDK.
   */
  private static final ArrayList<String> yybMethodNames = new ArrayList();
  /**
   * Application context set by the init methods; initDownloader and initTMAssistantCallYYBApi only
   * fill it while it is still null, so the context from the first init is kept. Every patch lookup
   * and every replayed init uses it.
   */
  private Context context;
  /**
   * Kept so lazy re-inits and the self-update fallback can pass the caller's own listener again;
   * destroy clears it.
   */
  private ITMSelfUpdateListener selfUpdateListener;
  /**
   * Proxy fields hold the last objects handed to the patch; listenerProxies maps each registered
   * listener to its own proxy, which its unregister call sends.
   */
  private final Map<Object, Object> listenerProxies = new HashMap();
  private Object selfUpdateListenerProxy;
  private YYBDownloadListener yybDownloadListener;
  private Object yybDownloadListenerProxy;
  /**
   * Stored with the listeners and bundle so initSelfUpdate or initSelfUpdateDebug can be replayed
   * later with the same values.
   */
  private String yybChannelId;
  private IDownloadStateListener downloadStateListener;
  private Object downloadStateListenerProxy;
  private ITMAppUpdateListener appUpdateListener;
  private Object appUpdateListenerProxy;
  private ITMAssistantCallBackListener callYYBListener;
  private Object callYYBListenerProxy;
  /**
   * Chooses whether lazy re-inits and fallbacks replay initSelfUpdate or initSelfUpdateDebug; set
   * by whichever of the two ran last.
   */
  private boolean debugMode = false;
  /**
   * Never null once a self-update init has run, because a null argument is replaced with an empty
   * Bundle before it is stored.
   */
  private Bundle bundle;

  @Override
  public int initSelfUpdate(Context context, String yybChannelId, ITMSelfUpdateListener selfUpdateListener, YYBDownloadListener yybDownloadListener, Bundle bundle)
  {
    // The caller's own context is not kept, only its application context; a null context throws
    // NullPointerException here before any field has changed.
    this.context = context.getApplicationContext();
    this.yybChannelId = yybChannelId;
    this.selfUpdateListener = selfUpdateListener;
    this.yybDownloadListener = yybDownloadListener;
    this.bundle = bundle;
    // Replacing null keeps replays from sending a null bundle to the patch; the no-patch call at
    // the end of this method still passes the caller's original, possibly null, bundle.
    if (this.bundle == null)
      this.bundle = new Bundle();
    // Recorded before the patch call, so a lazy re-init triggered later picks the non-debug
    // variant.
    this.debugMode = false;
    // A null plugin means no usable patch, and the call goes straight to the bundled SDK at the
    // end of the method.
    PatchPlugin localPatchPlugin = PatchManager.getInstance().getPatch(this.context);
    if (localPatchPlugin != null)
    {
      SdkLog.info("TMAssistantSDK_Proxy", "TMAssistantSDKProxy initSelfUpdate. has patch.");
      try
      {
        // The listeners are wrapped in proxies built against the patch's class loader, whose
        // interface types differ from the host's; a throw from createProxy also lands in the catch
        // below and ends in the bundled call.
        this.selfUpdateListenerProxy = ProxyFactory.createProxy(localPatchPlugin.dexInfo.classLoader, this.selfUpdateListener);
        this.yybDownloadListenerProxy = ProxyFactory.createProxy(localPatchPlugin.dexInfo.classLoader, this.yybDownloadListener);
        // On failure invokePatchMethod answers from the bundled SDK; when that fails too it returns
        // null, the unboxing throws, and the catch below calls the bundled SDK with the caller's
        // own arguments.
        int result = ((Integer)invokePatchMethod(localPatchPlugin, "initSelfUpdate", new Object[] { this.context, this.yybChannelId, this.selfUpdateListenerProxy, this.yybDownloadListenerProxy, this.bundle })).intValue();
        // Set only after a result came back, so an init that neither the patch nor the bundled
        // SDK answered leaves the flag false and the next call tries again.
        localPatchPlugin.initialized = true;
        return result;
      }
      catch (Throwable localThrowable)
      {
        SdkLog.error("TMAssistantSDK_Proxy", "TMAssistantSDKProxy initSelfUpdate exception");
        localThrowable.printStackTrace();
      }
    }
    // Reached when there is no patch or the patch path threw; the bundled result is unboxed, so a
    // null answer here throws NullPointerException to the caller.
    SdkLog.info("TMAssistantSDK_Proxy", "TMAssistantSDKProxy initSelfUpdate. no patch. just run old version.");
    return ((Integer)invokeSdkMethod("initSelfUpdate", new Object[] { context, yybChannelId, selfUpdateListener, yybDownloadListener, bundle })).intValue();
  }

  /**
   * Same flow as initSelfUpdate, except that debugMode becomes true, the arguments are logged, and
   * the debug method name is called on the patch and on the bundled SDK.
   */
  @Override
  public int initSelfUpdateDebug(Context context, String yybChannelId, ITMSelfUpdateListener selfUpdateListener, YYBDownloadListener yybDownloadListener, Bundle bundle)
  {
    this.context = context.getApplicationContext();
    this.yybChannelId = yybChannelId;
    this.selfUpdateListener = selfUpdateListener;
    this.yybDownloadListener = yybDownloadListener;
    this.bundle = bundle;
    if (this.bundle == null)
      this.bundle = new Bundle();
    // Makes later lazy re-inits and fallbacks replay initSelfUpdateDebug rather than
    // initSelfUpdate.
    this.debugMode = true;
    PatchPlugin localPatchPlugin = PatchManager.getInstance().getPatch(this.context);
    if (localPatchPlugin != null)
    {
      SdkLog.info("TMAssistantSDK_Proxy", "TMAssistantSDKProxy initSelfUpdate. has patch.");
      try
      {
        // Logs the caller's raw context and listeners, not the application context and proxies
        // that are actually sent.
        SdkLog.info("TMAssistantSDK_Proxy", " >> applicationContext: " + context + "; yybchannelId: " + yybChannelId + "; ITMSelfUpdateListener: " + selfUpdateListener + "; YYBDownloadListener: " + yybDownloadListener + ". bundle=" + this.bundle);
        this.selfUpdateListenerProxy = ProxyFactory.createProxy(localPatchPlugin.dexInfo.classLoader, this.selfUpdateListener);
        this.yybDownloadListenerProxy = ProxyFactory.createProxy(localPatchPlugin.dexInfo.classLoader, this.yybDownloadListener);
        int result = ((Integer)invokePatchMethod(localPatchPlugin, "initSelfUpdateDebug", new Object[] { this.context, this.yybChannelId, this.selfUpdateListenerProxy, this.yybDownloadListenerProxy, this.bundle })).intValue();
        // As in initSelfUpdate, the flag is reached only after the result unboxed, so an init that
        // got a null answer leaves it false.
        localPatchPlugin.initialized = true;
        return result;
      }
      catch (Throwable localThrowable)
      {
        SdkLog.error("TMAssistantSDK_Proxy", "TMAssistantSDKProxy initSelfUpdate exception");
        localThrowable.printStackTrace();
      }
    }
    SdkLog.info("TMAssistantSDK_Proxy", "TMAssistantSDKProxy initSelfUpdateDebug. no patch. just run old version.");
    return ((Integer)invokeSdkMethod("initSelfUpdateDebug", new Object[] { context, yybChannelId, selfUpdateListener, yybDownloadListener, bundle })).intValue();
  }

  /**
   * Self-update calls share one pattern: when a patch exists but its self-update module is not
   * initialized, the stored init arguments are replayed in the mode of the last init, then the
   * call goes to the patch. Here a throw from that replay is not caught and reaches the caller.
   */
  @Override
  public void checkSelfUpdate()
  {
    PatchPlugin localPatchPlugin = PatchManager.getInstance().getPatch(this.context);
    if (localPatchPlugin != null)
    {
      // False for a new patch, after destroy, and after an init that got no answer; the replay
      // uses whatever listeners are stored, which are null after destroy.
      if (!localPatchPlugin.initialized)
      {
        if (this.debugMode)
          initSelfUpdateDebug(this.context, this.yybChannelId, this.selfUpdateListener, this.yybDownloadListener, this.bundle);
        else
          initSelfUpdate(this.context, this.yybChannelId, this.selfUpdateListener, this.yybDownloadListener, this.bundle);
      }
      SdkLog.info("TMAssistantSDK_Proxy", "TMAssistantSDKProxy checkSelfUpdate. has patch.");
      // The patch call is made even if the replay left the flag false; invokePatchMethod then
      // falls back on failure instead of throwing.
      invokePatchMethod(localPatchPlugin, "checkSelfUpdate", new Object[0]);
      return;
    }
    // Without a patch no init is replayed; the bundled SDK receives only this call.
    invokeSdkMethod("checkSelfUpdate", new Object[0]);
  }

  /**
   * Forwards the boolean boxed and unboxes the int result, so when the patch and its fallback both
   * yield null the NullPointerException reaches the caller.
   */
  @Override
  public int startSelfUpdate(boolean paramBoolean)
  {
    PatchPlugin localPatchPlugin = PatchManager.getInstance().getPatch(this.context);
    if (localPatchPlugin != null)
    {
      if (!localPatchPlugin.initialized)
      {
        if (this.debugMode)
          initSelfUpdateDebug(this.context, this.yybChannelId, this.selfUpdateListener, this.yybDownloadListener, this.bundle);
        else
          initSelfUpdate(this.context, this.yybChannelId, this.selfUpdateListener, this.yybDownloadListener, this.bundle);
      }
      SdkLog.info("TMAssistantSDK_Proxy", "TMAssistantSDKProxy startSelfUpdate. has patch.");
      return ((Integer)invokePatchMethod(localPatchPlugin, "startSelfUpdate", new Object[] { Boolean.valueOf(paramBoolean) })).intValue();
    }
    return ((Integer)invokeSdkMethod("startSelfUpdate", new Object[] { Boolean.valueOf(paramBoolean) })).intValue();
  }

  /**
   * The listener is stored before the patch check, so it is remembered on the bundled path too;
   * there the caller's own listener is registered and no proxy or map entry is made.
   */
  @Override
  public void registerAppUpdateListener(ITMAppUpdateListener paramITMAppUpdateListener)
  {
    PatchPlugin localPatchPlugin = PatchManager.getInstance().getPatch(this.context);
    this.appUpdateListener = paramITMAppUpdateListener;
    if (localPatchPlugin != null)
    {
      SdkLog.info("TMAssistantSDK_Proxy", "registerAppUpdateListener. has patch.");
      // Unlike most self-update calls, a throw from the replayed init is caught here, so the
      // registration still goes ahead.
      if (!localPatchPlugin.initialized)
        try
        {
          if (this.debugMode)
            initSelfUpdateDebug(this.context, this.yybChannelId, this.selfUpdateListener, this.yybDownloadListener, this.bundle);
          else
            initSelfUpdate(this.context, this.yybChannelId, this.selfUpdateListener, this.yybDownloadListener, this.bundle);
        }
        catch (Throwable localThrowable)
        {
          localThrowable.printStackTrace();
        }
      // Each registration gets a new proxy, which unregister of the same listener later sends.
      this.appUpdateListenerProxy = ProxyFactory.createProxy(localPatchPlugin.dexInfo.classLoader, this.appUpdateListener);
      // Registering the same listener twice replaces its map entry, so only the newest proxy is
      // sent when that listener is unregistered.
      this.listenerProxies.put(paramITMAppUpdateListener, this.appUpdateListenerProxy);
      invokePatchMethod(localPatchPlugin, "registerAppUpdateListener", new Object[] { this.appUpdateListenerProxy });
      return;
    }
    invokeSdkMethod("registerAppUpdateListener", new Object[] { paramITMAppUpdateListener });
  }

  /**
   * Mirrors registerAppUpdateListener: the same guarded replay of init, then the stored proxy
   * rather than the listener goes to the patch.
   */
  @Override
  public void unRegisterAppUpdateListener(ITMAppUpdateListener paramITMAppUpdateListener)
  {
    PatchPlugin localPatchPlugin = PatchManager.getInstance().getPatch(this.context);
    if (localPatchPlugin != null)
    {
      SdkLog.info("TMAssistantSDK_Proxy", "unRegisterAppUpdateListener. has patch.");
      if (!localPatchPlugin.initialized)
        try
        {
          if (this.debugMode)
            initSelfUpdateDebug(this.context, this.yybChannelId, this.selfUpdateListener, this.yybDownloadListener, this.bundle);
          else
            initSelfUpdate(this.context, this.yybChannelId, this.selfUpdateListener, this.yybDownloadListener, this.bundle);
        }
        catch (Throwable localThrowable)
        {
          localThrowable.printStackTrace();
        }
      // The proxy made when this listener was registered is sent, or null if none was; it is
      // forgotten once the call is done, so a fallback can still map it back to the listener.
      invokePatchMethod(localPatchPlugin, "unRegisterAppUpdateListener", new Object[] { this.listenerProxies.get(paramITMAppUpdateListener) });
      // Always runs, since invokePatchMethod never throws; a second unregister of the same
      // listener therefore sends null.
      this.listenerProxies.remove(paramITMAppUpdateListener);
      return;
    }
    // On the bundled path the caller's listener is passed directly, which matches what the bundled
    // registration received.
    invokeSdkMethod("unRegisterAppUpdateListener", new Object[] { paramITMAppUpdateListener });
  }

  /**
   * The package-name list is passed as it is: ArrayList is not Parcelable, so invokePatchMethod
   * copies nothing into the patch's class loader for this call.
   */
  @Override
  public void checkAppUpdate(ArrayList<String> packageNames)
  {
    PatchPlugin localPatchPlugin = PatchManager.getInstance().getPatch(this.context);
    if (localPatchPlugin != null)
    {
      if (!localPatchPlugin.initialized)
      {
        if (this.debugMode)
          initSelfUpdateDebug(this.context, this.yybChannelId, this.selfUpdateListener, this.yybDownloadListener, this.bundle);
        else
          initSelfUpdate(this.context, this.yybChannelId, this.selfUpdateListener, this.yybDownloadListener, this.bundle);
      }
      SdkLog.info("TMAssistantSDK_Proxy", "TMAssistantSDKProxy checkAppUpdate. has patch.");
      invokePatchMethod(localPatchPlugin, "checkAppUpdate", new Object[] { packageNames });
      return;
    }
    invokeSdkMethod("checkAppUpdate", new Object[] { packageNames });
  }

  /**
   * Same replay-then-forward pattern as checkAppUpdate, with the list handed over unchanged.
   */
  @Override
  public void startAppUpdateByPkg(ArrayList<String> packageNames)
  {
    PatchPlugin localPatchPlugin = PatchManager.getInstance().getPatch(this.context);
    if (localPatchPlugin != null)
    {
      if (!localPatchPlugin.initialized)
      {
        if (this.debugMode)
          initSelfUpdateDebug(this.context, this.yybChannelId, this.selfUpdateListener, this.yybDownloadListener, this.bundle);
        else
          initSelfUpdate(this.context, this.yybChannelId, this.selfUpdateListener, this.yybDownloadListener, this.bundle);
      }
      SdkLog.info("TMAssistantSDK_Proxy", "TMAssistantSDKProxy startAppUpdateByPkg. has patch.");
      invokePatchMethod(localPatchPlugin, "startAppUpdateByPkg", new Object[] { packageNames });
      return;
    }
    invokeSdkMethod("startAppUpdateByPkg", new Object[] { packageNames });
  }

  /**
   * The TMAppUpdateInfo objects travel inside the ArrayList, and invokePatchMethod converts only
   * top-level arguments, so these elements reach the patch as instances from the host loader.
   */
  @Override
  public void startAppUpdate(ArrayList<TMAppUpdateInfo> updateInfos)
  {
    PatchPlugin localPatchPlugin = PatchManager.getInstance().getPatch(this.context);
    if (localPatchPlugin != null)
    {
      if (!localPatchPlugin.initialized)
      {
        if (this.debugMode)
          initSelfUpdateDebug(this.context, this.yybChannelId, this.selfUpdateListener, this.yybDownloadListener, this.bundle);
        else
          initSelfUpdate(this.context, this.yybChannelId, this.selfUpdateListener, this.yybDownloadListener, this.bundle);
      }
      SdkLog.info("TMAssistantSDK_Proxy", "TMAssistantSDKProxy startAppUpdate. has patch.");
      invokePatchMethod(localPatchPlugin, "startAppUpdate", new Object[] { updateInfos });
      return;
    }
    invokeSdkMethod("startAppUpdate", new Object[] { updateInfos });
  }

  /**
   * Same pattern as startAppUpdate; the list and its elements are forwarded unconverted.
   */
  @Override
  public void pauseAppUpdate(ArrayList<TMAppUpdateInfo> updateInfos)
  {
    PatchPlugin localPatchPlugin = PatchManager.getInstance().getPatch(this.context);
    if (localPatchPlugin != null)
    {
      if (!localPatchPlugin.initialized)
      {
        if (this.debugMode)
          initSelfUpdateDebug(this.context, this.yybChannelId, this.selfUpdateListener, this.yybDownloadListener, this.bundle);
        else
          initSelfUpdate(this.context, this.yybChannelId, this.selfUpdateListener, this.yybDownloadListener, this.bundle);
      }
      SdkLog.info("TMAssistantSDK_Proxy", "TMAssistantSDKProxy pauseAppUpdate. has patch.");
      invokePatchMethod(localPatchPlugin, "pauseAppUpdate", new Object[] { updateInfos });
      return;
    }
    invokeSdkMethod("pauseAppUpdate", new Object[] { updateInfos });
  }

  /**
   * A single info argument is rebuilt for the patch if it is a com.tencent Parcelable, and a
   * Parcelable result is rebuilt in this class's loader, which lets the cast succeed; null from
   * either path is returned as null.
   */
  @Override
  public TMAssistantDownloadTaskInfo getAppUpdateState(TMAppUpdateInfo paramTMAppUpdateInfo)
  {
    PatchPlugin localPatchPlugin = PatchManager.getInstance().getPatch(this.context);
    if (localPatchPlugin != null)
    {
      if (!localPatchPlugin.initialized)
      {
        if (this.debugMode)
          initSelfUpdateDebug(this.context, this.yybChannelId, this.selfUpdateListener, this.yybDownloadListener, this.bundle);
        else
          initSelfUpdate(this.context, this.yybChannelId, this.selfUpdateListener, this.yybDownloadListener, this.bundle);
      }
      SdkLog.info("TMAssistantSDK_Proxy", "TMAssistantSDKProxy getAppUpdateState. has patch.");
      return (TMAssistantDownloadTaskInfo)invokePatchMethod(localPatchPlugin, "getAppUpdateState", new Object[] { paramTMAppUpdateInfo });
    }
    return (TMAssistantDownloadTaskInfo)invokeSdkMethod("getAppUpdateState", new Object[] { paramTMAppUpdateInfo });
  }

  /**
   * Grouped with self-update: it waits on the initialized flag rather than yybInitialized, and its
   * fallback replays the self-update init.
   */
  @Override
  public void startPreDownloadYYB(boolean paramBoolean)
  {
    PatchPlugin localPatchPlugin = PatchManager.getInstance().getPatch(this.context);
    if (localPatchPlugin != null)
    {
      if (!localPatchPlugin.initialized)
      {
        if (this.debugMode)
          initSelfUpdateDebug(this.context, this.yybChannelId, this.selfUpdateListener, this.yybDownloadListener, this.bundle);
        else
          initSelfUpdate(this.context, this.yybChannelId, this.selfUpdateListener, this.yybDownloadListener, this.bundle);
      }
      SdkLog.info("TMAssistantSDK_Proxy", "TMAssistantSDKProxy startPreDownloadYYB. has patch.");
      invokePatchMethod(localPatchPlugin, "startPreDownloadYYB", new Object[] { Boolean.valueOf(paramBoolean) });
      return;
    }
    invokeSdkMethod("startPreDownloadYYB", new Object[] { Boolean.valueOf(paramBoolean) });
  }

  /**
   * Also gated on the self-update flag; the patch call takes no arguments, and a throw from the
   * replay reaches the caller.
   */
  @Override
  public void cancelYYBDownload()
  {
    PatchPlugin localPatchPlugin = PatchManager.getInstance().getPatch(this.context);
    if (localPatchPlugin != null)
    {
      if (!localPatchPlugin.initialized)
      {
        if (this.debugMode)
          initSelfUpdateDebug(this.context, this.yybChannelId, this.selfUpdateListener, this.yybDownloadListener, this.bundle);
        else
          initSelfUpdate(this.context, this.yybChannelId, this.selfUpdateListener, this.yybDownloadListener, this.bundle);
      }
      SdkLog.info("TMAssistantSDK_Proxy", "TMAssistantSDKProxy cancelYYBDownload. has patch.");
      invokePatchMethod(localPatchPlugin, "cancelYYBDownload", new Object[0]);
      return;
    }
    invokeSdkMethod("cancelYYBDownload", new Object[0]);
  }

  /**
   * Forwards with no arguments after the usual self-update replay; a throw from that replay
   * reaches the caller.
   */
  @Override
  public void onActivityResume()
  {
    PatchPlugin localPatchPlugin = PatchManager.getInstance().getPatch(this.context);
    if (localPatchPlugin != null)
    {
      if (!localPatchPlugin.initialized)
      {
        if (this.debugMode)
          initSelfUpdateDebug(this.context, this.yybChannelId, this.selfUpdateListener, this.yybDownloadListener, this.bundle);
        else
          initSelfUpdate(this.context, this.yybChannelId, this.selfUpdateListener, this.yybDownloadListener, this.bundle);
      }
      SdkLog.info("TMAssistantSDK_Proxy", "TMAssistantSDKProxy onActivityResume. has patch.");
      invokePatchMethod(localPatchPlugin, "onActivityResume", new Object[0]);
      return;
    }
    invokeSdkMethod("onActivityResume", new Object[0]);
  }

  /**
   * Same self-update pattern with no arguments; its name is in the self-update list, so a failed
   * patch call re-inits the bundled self-update module first.
   */
  @Override
  public void checkYYBDownloaded()
  {
    PatchPlugin localPatchPlugin = PatchManager.getInstance().getPatch(this.context);
    if (localPatchPlugin != null)
    {
      if (!localPatchPlugin.initialized)
      {
        if (this.debugMode)
          initSelfUpdateDebug(this.context, this.yybChannelId, this.selfUpdateListener, this.yybDownloadListener, this.bundle);
        else
          initSelfUpdate(this.context, this.yybChannelId, this.selfUpdateListener, this.yybDownloadListener, this.bundle);
      }
      SdkLog.info("TMAssistantSDK_Proxy", "TMAssistantSDKProxy checkYYBDownloaded. has patch.");
      invokePatchMethod(localPatchPlugin, "checkYYBDownloaded", new Object[0]);
      return;
    }
    invokeSdkMethod("checkYYBDownloaded", new Object[0]);
  }

  /**
   * Unlike its neighbours, the replay and the patch call share one try, so any Throwable is only
   * printed and the method returns normally.
   */
  @Override
  public void startYYBInstallIfDownloaded()
  {
    PatchPlugin localPatchPlugin = PatchManager.getInstance().getPatch(this.context);
    if (localPatchPlugin != null)
    {
      try
      {
        if (!localPatchPlugin.initialized)
        {
          if (this.debugMode)
            initSelfUpdateDebug(this.context, this.yybChannelId, this.selfUpdateListener, this.yybDownloadListener, this.bundle);
          else
            initSelfUpdate(this.context, this.yybChannelId, this.selfUpdateListener, this.yybDownloadListener, this.bundle);
        }
        SdkLog.info("TMAssistantSDK_Proxy", "TMAssistantSDKProxy startYYBInstallIfDownloaded. has patch.");
        invokePatchMethod(localPatchPlugin, "startYYBInstallIfDownloaded", new Object[0]);
      }
      catch (Throwable localThrowable)
      {
        localThrowable.printStackTrace();
      }
      return;
    }
    invokeSdkMethod("startYYBInstallIfDownloaded", new Object[0]);
  }

  /**
   * Unboxes the int result; when the patch and its fallback both yield null, NullPointerException
   * reaches the caller.
   */
  @Override
  public int checkYYBInstallState()
  {
    PatchPlugin localPatchPlugin = PatchManager.getInstance().getPatch(this.context);
    if (localPatchPlugin != null)
    {
      if (!localPatchPlugin.initialized)
      {
        if (this.debugMode)
          initSelfUpdateDebug(this.context, this.yybChannelId, this.selfUpdateListener, this.yybDownloadListener, this.bundle);
        else
          initSelfUpdate(this.context, this.yybChannelId, this.selfUpdateListener, this.yybDownloadListener, this.bundle);
      }
      SdkLog.info("TMAssistantSDK_Proxy", "TMAssistantSDKProxy checkYYBInstallState. has patch.");
      return ((Integer)invokePatchMethod(localPatchPlugin, "checkYYBInstallState", new Object[0])).intValue();
    }
    return ((Integer)invokeSdkMethod("checkYYBInstallState", new Object[0])).intValue();
  }

  /**
   * Fills the context only when no init has set it, so a context stored by initSelfUpdate is kept
   * and this argument ignored; with no stored context, a null argument throws.
   */
  @Override
  public void initDownloader(Context paramContext)
  {
    if (this.context == null)
      this.context = paramContext.getApplicationContext();
    PatchPlugin localPatchPlugin = PatchManager.getInstance().getPatch(this.context);
    if (localPatchPlugin != null)
    {
      SdkLog.info("TMAssistantSDK_Proxy", "initDownloader. has patch.");
      invokePatchMethod(localPatchPlugin, "initDownloader", new Object[] { this.context });
      // Set whatever the outcome, since invokePatchMethod never throws; a failed call has already
      // fallen back to the bundled initDownloader, which is in no method list and so needs no
      // extra init.
      localPatchPlugin.downloaderInitialized = true;
      return;
    }
    // The bundled path also receives the stored application context, not the argument.
    invokeSdkMethod("initDownloader", new Object[] { this.context });
  }

  /**
   * Fills the fuller overload with 1 as the int and null for the third string and the map: (a, b,
   * bundle) becomes (a, 1, b, null, null, bundle).
   */
  @Override
  public int startDownloadTask(String paramString1, String paramString2, Bundle paramBundle)
  {
    return startDownloadTask(paramString1, 1, paramString2, null, null, paramBundle);
  }

  /**
   * (a, b, map, bundle) becomes (a, 1, b, null, map, bundle).
   */
  @Override
  public int startDownloadTask(String paramString1, String paramString2, Map<String, String> paramMap, Bundle paramBundle)
  {
    return startDownloadTask(paramString1, 1, paramString2, null, paramMap, paramBundle);
  }

  /**
   * (a, b, c, bundle) becomes (a, 1, b, c, null, bundle).
   */
  @Override
  public int startDownloadTask(String paramString1, String paramString2, String paramString3, Bundle paramBundle)
  {
    return startDownloadTask(paramString1, 1, paramString2, paramString3, null, paramBundle);
  }

  /**
   * Downloader calls share this pattern: when the plugin's downloaderInitialized flag is false,
   * initDownloader runs first with the stored context; no self-update init is needed.
   */
  @Override
  public int startDownloadTask(String paramString1, int paramInt, String paramString2, String paramString3, Map<String, String> paramMap, Bundle paramBundle)
  {
    PatchPlugin localPatchPlugin = PatchManager.getInstance().getPatch(this.context);
    if (localPatchPlugin != null)
    {
      SdkLog.info("TMAssistantSDK_Proxy", "startDownloadTask. has patch.");
      if (!localPatchPlugin.downloaderInitialized)
        initDownloader(this.context);
      // Neither the Map nor the Bundle is converted, since neither class name starts with
      // com.tencent; a null result from both patch and fallback throws on unboxing.
      return ((Integer)invokePatchMethod(localPatchPlugin, "startDownloadTask", new Object[] { paramString1, Integer.valueOf(paramInt), paramString2, paramString3, paramMap, paramBundle })).intValue();
    }
    return ((Integer)invokeSdkMethod("startDownloadTask", new Object[] { paramString1, Integer.valueOf(paramInt), paramString2, paramString3, paramMap, paramBundle })).intValue();
  }

  /**
   * Same downloader pattern; the single string argument is forwarded unchanged.
   */
  @Override
  public void pauseDownloadTask(String paramString)
  {
    PatchPlugin localPatchPlugin = PatchManager.getInstance().getPatch(this.context);
    if (localPatchPlugin != null)
    {
      SdkLog.info("TMAssistantSDK_Proxy", "pauseDownloadTask. has patch.");
      if (!localPatchPlugin.downloaderInitialized)
        initDownloader(this.context);
      invokePatchMethod(localPatchPlugin, "pauseDownloadTask", new Object[] { paramString });
      return;
    }
    invokeSdkMethod("pauseDownloadTask", new Object[] { paramString });
  }

  /**
   * Same downloader pattern as pauseDownloadTask, forwarding the string unchanged.
   */
  @Override
  public void cancelDownloadTask(String paramString)
  {
    PatchPlugin localPatchPlugin = PatchManager.getInstance().getPatch(this.context);
    if (localPatchPlugin != null)
    {
      SdkLog.info("TMAssistantSDK_Proxy", "cancelDownloadTask. has patch.");
      if (!localPatchPlugin.downloaderInitialized)
        initDownloader(this.context);
      invokePatchMethod(localPatchPlugin, "cancelDownloadTask", new Object[] { paramString });
      return;
    }
    invokeSdkMethod("cancelDownloadTask", new Object[] { paramString });
  }

  /**
   * A TMAssistantDownloadTaskInfo result is rebuilt in this class's loader by invokePatchMethod
   * when it is a com.tencent Parcelable, which keeps the cast valid.
   */
  @Override
  public TMAssistantDownloadTaskInfo getDownloadTaskState(String paramString)
  {
    PatchPlugin localPatchPlugin = PatchManager.getInstance().getPatch(this.context);
    if (localPatchPlugin != null)
    {
      SdkLog.info("TMAssistantSDK_Proxy", "getDownloadTaskState. has patch.");
      if (!localPatchPlugin.downloaderInitialized)
        initDownloader(this.context);
      return (TMAssistantDownloadTaskInfo)invokePatchMethod(localPatchPlugin, "getDownloadTaskState", new Object[] { paramString });
    }
    return (TMAssistantDownloadTaskInfo)invokeSdkMethod("getDownloadTaskState", new Object[] { paramString });
  }

  /**
   * Unboxes the int result, so a null answer from both patch and fallback throws.
   */
  @Override
  public int getDownloadServiceVersion()
  {
    PatchPlugin localPatchPlugin = PatchManager.getInstance().getPatch(this.context);
    if (localPatchPlugin != null)
    {
      SdkLog.info("TMAssistantSDK_Proxy", "getDownloadServiceVersion. has patch.");
      if (!localPatchPlugin.downloaderInitialized)
        initDownloader(this.context);
      return ((Integer)invokePatchMethod(localPatchPlugin, "getDownloadServiceVersion", new Object[0])).intValue();
    }
    return ((Integer)invokeSdkMethod("getDownloadServiceVersion", new Object[0])).intValue();
  }

  /**
   * The flag is boxed before the reflective call, on both paths.
   */
  @Override
  public void setDownloadSDKWifiOnly(boolean wifiOnly)
  {
    PatchPlugin localPatchPlugin = PatchManager.getInstance().getPatch(this.context);
    if (localPatchPlugin != null)
    {
      SdkLog.info("TMAssistantSDK_Proxy", "setDownloadSDKWifiOnly. has patch.");
      if (!localPatchPlugin.downloaderInitialized)
        initDownloader(this.context);
      invokePatchMethod(localPatchPlugin, "setDownloadSDKWifiOnly", new Object[] { Boolean.valueOf(wifiOnly) });
      return;
    }
    invokeSdkMethod("setDownloadSDKWifiOnly", new Object[] { Boolean.valueOf(wifiOnly) });
  }

  /**
   * The count is boxed as Integer and forwarded unchanged.
   */
  @Override
  public void setDownloadSDKMaxTaskNum(int maxTaskNum)
  {
    PatchPlugin localPatchPlugin = PatchManager.getInstance().getPatch(this.context);
    if (localPatchPlugin != null)
    {
      SdkLog.info("TMAssistantSDK_Proxy", "setDownloadSDKMaxTaskNum. has patch.");
      if (!localPatchPlugin.downloaderInitialized)
        initDownloader(this.context);
      invokePatchMethod(localPatchPlugin, "setDownloadSDKMaxTaskNum", new Object[] { Integer.valueOf(maxTaskNum) });
      return;
    }
    invokeSdkMethod("setDownloadSDKMaxTaskNum", new Object[] { Integer.valueOf(maxTaskNum) });
  }

  /**
   * Unboxes a Boolean result, so a null answer from both patch and fallback throws.
   */
  @Override
  public boolean isAllDownloadFinished()
  {
    PatchPlugin localPatchPlugin = PatchManager.getInstance().getPatch(this.context);
    if (localPatchPlugin != null)
    {
      SdkLog.info("TMAssistantSDK_Proxy", "isAllDownloadFinished. has patch.");
      if (!localPatchPlugin.downloaderInitialized)
        initDownloader(this.context);
      return ((Boolean)invokePatchMethod(localPatchPlugin, "isAllDownloadFinished", new Object[0])).booleanValue();
    }
    return ((Boolean)invokeSdkMethod("isAllDownloadFinished", new Object[0])).booleanValue();
  }

  /**
   * Works like registerAppUpdateListener, but waits on the downloader flag and returns the patch's
   * boolean answer.
   */
  @Override
  public boolean registerDownloadStateListener(IDownloadStateListener paramIDownloadStateListener)
  {
    PatchPlugin localPatchPlugin = PatchManager.getInstance().getPatch(this.context);
    this.downloadStateListener = paramIDownloadStateListener;
    if (localPatchPlugin != null)
    {
      SdkLog.info("TMAssistantSDK_Proxy", "registerDownloadStateListener. has patch.");
      if (!localPatchPlugin.downloaderInitialized)
        initDownloader(this.context);
      this.downloadStateListenerProxy = ProxyFactory.createProxy(localPatchPlugin.dexInfo.classLoader, this.downloadStateListener);
      this.listenerProxies.put(paramIDownloadStateListener, this.downloadStateListenerProxy);
      return ((Boolean)invokePatchMethod(localPatchPlugin, "registerDownloadStateListener", new Object[] { this.downloadStateListenerProxy })).booleanValue();
    }
    return ((Boolean)invokeSdkMethod("registerDownloadStateListener", new Object[] { paramIDownloadStateListener })).booleanValue();
  }

  /**
   * The name sent to the patch and to the bundled SDK is unRegisterDownloadStateListener, not this
   * method's own name; that name is in the downloader list, so a failed patch call initializes the
   * bundled downloader before retrying.
   */
  @Override
  public boolean unRegisterDownloadTaskListener(IDownloadStateListener paramIDownloadStateListener)
  {
    PatchPlugin localPatchPlugin = PatchManager.getInstance().getPatch(this.context);
    if (localPatchPlugin != null)
    {
      SdkLog.info("TMAssistantSDK_Proxy", "unRegisterDownloadStateListener. has patch.");
      if (!localPatchPlugin.downloaderInitialized)
        initDownloader(this.context);
      // As with app update listeners, the listener's own proxy is sent.
      boolean result = ((Boolean)invokePatchMethod(localPatchPlugin, "unRegisterDownloadStateListener", new Object[] { this.listenerProxies.get(paramIDownloadStateListener) })).booleanValue();
      // Always runs, because invokePatchMethod never throws; the unboxing just above can throw,
      // though, and then the entry is kept.
      this.listenerProxies.remove(paramIDownloadStateListener);
      return result;
    }
    return ((Boolean)invokeSdkMethod("unRegisterDownloadStateListener", new Object[] { paramIDownloadStateListener })).booleanValue();
  }

  /**
   * Like initDownloader it keeps an already stored context; the flag is set only after the result
   * unboxed, so a null answer throws to the caller and leaves yybInitialized false.
   */
  @Override
  public int initTMAssistantCallYYBApi(Context paramContext)
  {
    if (this.context == null)
      this.context = paramContext.getApplicationContext();
    PatchPlugin localPatchPlugin = PatchManager.getInstance().getPatch(this.context);
    if (localPatchPlugin != null)
    {
      SdkLog.info("TMAssistantSDK_Proxy", "initTMAssistantCallYYBApi. has patch.");
      int result = ((Integer)invokePatchMethod(localPatchPlugin, "initTMAssistantCallYYBApi", new Object[] { this.context })).intValue();
      localPatchPlugin.yybInitialized = true;
      return result;
    }
    // The bundled path passes the caller's context, unlike the patch path, which sends the stored
    // application context.
    return ((Integer)invokeSdkMethod("initTMAssistantCallYYBApi", new Object[] { paramContext })).intValue();
  }

  /**
   * YYB calls initialize lazily through initTMAssistantCallYYBApi when yybInitialized is false; a
   * throw from that init is not caught here.
   */
  @Override
  public TMAssistantCallYYBTaskInfo getYYBDownloadTaskState(TMAssistantCallYYBParamStruct paramTMAssistantCallYYBParamStruct)
  {
    PatchPlugin localPatchPlugin = PatchManager.getInstance().getPatch(this.context);
    if (localPatchPlugin != null)
    {
      SdkLog.info("TMAssistantSDK_Proxy", "getYYBDownloadTaskState. has patch.");
      if (!localPatchPlugin.yybInitialized)
        initTMAssistantCallYYBApi(this.context);
      return (TMAssistantCallYYBTaskInfo)invokePatchMethod(localPatchPlugin, "getYYBDownloadTaskState", new Object[] { paramTMAssistantCallYYBParamStruct });
    }
    return (TMAssistantCallYYBTaskInfo)invokeSdkMethod("getYYBDownloadTaskState", new Object[] { paramTMAssistantCallYYBParamStruct });
  }

  /**
   * The caller's context goes through unchanged, not the stored one; the two flags and the int are
   * boxed, and the struct is rebuilt for the patch when it is a com.tencent Parcelable.
   */
  @Override
  public void startToYYBDownloadTaskList(Context paramContext, TMAssistantCallYYBParamStruct paramTMAssistantCallYYBParamStruct, boolean paramBoolean1, boolean paramBoolean2, int paramInt)
  {
    PatchPlugin localPatchPlugin = PatchManager.getInstance().getPatch(this.context);
    if (localPatchPlugin != null)
    {
      SdkLog.info("TMAssistantSDK_Proxy", "startToYYBDownloadTaskList. has patch.");
      if (!localPatchPlugin.yybInitialized)
        initTMAssistantCallYYBApi(this.context);
      invokePatchMethod(localPatchPlugin, "startToYYBDownloadTaskList", new Object[] { paramContext, paramTMAssistantCallYYBParamStruct, Boolean.valueOf(paramBoolean1), Boolean.valueOf(paramBoolean2), Integer.valueOf(paramInt) });
      return;
    }
    invokeSdkMethod("startToYYBDownloadTaskList", new Object[] { paramContext, paramTMAssistantCallYYBParamStruct, Boolean.valueOf(paramBoolean1), Boolean.valueOf(paramBoolean2), Integer.valueOf(paramInt) });
  }

  /**
   * Works like the other register methods, but waits on the YYB flag and returns the patch's
   * boolean answer.
   */
  @Override
  public boolean registerCallYYBListener(ITMAssistantCallBackListener paramITMAssistantCallBackListener)
  {
    PatchPlugin localPatchPlugin = PatchManager.getInstance().getPatch(this.context);
    this.callYYBListener = paramITMAssistantCallBackListener;
    if (localPatchPlugin != null)
    {
      SdkLog.info("TMAssistantSDK_Proxy", "registerCallYYBListener. has patch.");
      if (!localPatchPlugin.yybInitialized)
        initTMAssistantCallYYBApi(this.context);
      this.callYYBListenerProxy = ProxyFactory.createProxy(localPatchPlugin.dexInfo.classLoader, this.callYYBListener);
      this.listenerProxies.put(paramITMAssistantCallBackListener, this.callYYBListenerProxy);
      return ((Boolean)invokePatchMethod(localPatchPlugin, "registerCallYYBListener", new Object[] { this.callYYBListenerProxy })).booleanValue();
    }
    return ((Boolean)invokeSdkMethod("registerCallYYBListener", new Object[] { paramITMAssistantCallBackListener })).booleanValue();
  }

  /**
   * Sends the proxy stored for this listener, or null if none was stored, then drops the entry
   * once a result has unboxed.
   */
  @Override
  public boolean unregisterCallYYBListener(ITMAssistantCallBackListener paramITMAssistantCallBackListener)
  {
    PatchPlugin localPatchPlugin = PatchManager.getInstance().getPatch(this.context);
    if (localPatchPlugin != null)
    {
      SdkLog.info("TMAssistantSDK_Proxy", "unregisterCallYYBListener. has patch.");
      if (!localPatchPlugin.yybInitialized)
        initTMAssistantCallYYBApi(this.context);
      boolean result = ((Boolean)invokePatchMethod(localPatchPlugin, "unregisterCallYYBListener", new Object[] { this.listenerProxies.get(paramITMAssistantCallBackListener) })).booleanValue();
      this.listenerProxies.remove(paramITMAssistantCallBackListener);
      return result;
    }
    return ((Boolean)invokeSdkMethod("unregisterCallYYBListener", new Object[] { paramITMAssistantCallBackListener })).booleanValue();
  }

  /**
   * Same argument handling as startToYYBDownloadTaskList; the caller's context is forwarded as it
   * is.
   */
  @Override
  public void startToAppDetail(Context paramContext, TMAssistantCallYYBParamStruct paramTMAssistantCallYYBParamStruct, boolean paramBoolean1, boolean paramBoolean2, int paramInt)
  {
    PatchPlugin localPatchPlugin = PatchManager.getInstance().getPatch(this.context);
    if (localPatchPlugin != null)
    {
      SdkLog.info("TMAssistantSDK_Proxy", "startToAppDetail. has patch.");
      if (!localPatchPlugin.yybInitialized)
        initTMAssistantCallYYBApi(this.context);
      invokePatchMethod(localPatchPlugin, "startToAppDetail", new Object[] { paramContext, paramTMAssistantCallYYBParamStruct, Boolean.valueOf(paramBoolean1), Boolean.valueOf(paramBoolean2), Integer.valueOf(paramInt) });
      return;
    }
    invokeSdkMethod("startToAppDetail", new Object[] { paramContext, paramTMAssistantCallYYBParamStruct, Boolean.valueOf(paramBoolean1), Boolean.valueOf(paramBoolean2), Integer.valueOf(paramInt) });
  }

  /**
   * Same YYB pattern; the string is forwarded unchanged.
   */
  @Override
  public void startDownloadFileByYYB(String paramString)
  {
    PatchPlugin localPatchPlugin = PatchManager.getInstance().getPatch(this.context);
    if (localPatchPlugin != null)
    {
      SdkLog.info("TMAssistantSDK_Proxy", "startDownloadFileByYYB. has patch.");
      if (!localPatchPlugin.yybInitialized)
        initTMAssistantCallYYBApi(this.context);
      invokePatchMethod(localPatchPlugin, "startDownloadFileByYYB", new Object[] { paramString });
      return;
    }
    invokeSdkMethod("startDownloadFileByYYB", new Object[] { paramString });
  }

  /**
   * Same YYB pattern as startDownloadFileByYYB.
   */
  @Override
  public void pauseFileDownload(String paramString)
  {
    PatchPlugin localPatchPlugin = PatchManager.getInstance().getPatch(this.context);
    if (localPatchPlugin != null)
    {
      SdkLog.info("TMAssistantSDK_Proxy", "pauseFileDownload. has patch.");
      if (!localPatchPlugin.yybInitialized)
        initTMAssistantCallYYBApi(this.context);
      invokePatchMethod(localPatchPlugin, "pauseFileDownload", new Object[] { paramString });
      return;
    }
    invokeSdkMethod("pauseFileDownload", new Object[] { paramString });
  }

  /**
   * Sends the same method name as the struct overload, with a String argument instead, and casts
   * the possibly rebuilt result.
   */
  @Override
  public TMAssistantCallYYBTaskInfo getYYBDownloadTaskState(String paramString)
  {
    PatchPlugin localPatchPlugin = PatchManager.getInstance().getPatch(this.context);
    if (localPatchPlugin != null)
    {
      SdkLog.info("TMAssistantSDK_Proxy", "getYYBDownloadTaskState. has patch.");
      if (!localPatchPlugin.yybInitialized)
        initTMAssistantCallYYBApi(this.context);
      return (TMAssistantCallYYBTaskInfo)invokePatchMethod(localPatchPlugin, "getYYBDownloadTaskState", new Object[] { paramString });
    }
    return (TMAssistantCallYYBTaskInfo)invokeSdkMethod("getYYBDownloadTaskState", new Object[] { paramString });
  }

  /**
   * Unboxes a Boolean result, so a null answer from both patch and fallback throws.
   */
  @Override
  public boolean isYYBSupportFileDownload()
  {
    PatchPlugin localPatchPlugin = PatchManager.getInstance().getPatch(this.context);
    if (localPatchPlugin != null)
    {
      SdkLog.info("TMAssistantSDK_Proxy", "isYYBSupportFileDownload. has patch.");
      if (!localPatchPlugin.yybInitialized)
        initTMAssistantCallYYBApi(this.context);
      return ((Boolean)invokePatchMethod(localPatchPlugin, "isYYBSupportFileDownload", new Object[0])).booleanValue();
    }
    return ((Boolean)invokeSdkMethod("isYYBSupportFileDownload", new Object[0])).booleanValue();
  }

  /**
   * The caller's context and string are forwarded as they are, after the YYB lazy init.
   */
  @Override
  public void startToWebView(Context paramContext, String paramString)
  {
    PatchPlugin localPatchPlugin = PatchManager.getInstance().getPatch(this.context);
    if (localPatchPlugin != null)
    {
      SdkLog.info("TMAssistantSDK_Proxy", "startToWebView. has patch.");
      if (!localPatchPlugin.yybInitialized)
        initTMAssistantCallYYBApi(this.context);
      invokePatchMethod(localPatchPlugin, "startToWebView", new Object[] { paramContext, paramString });
      return;
    }
    invokeSdkMethod("startToWebView", new Object[] { paramContext, paramString });
  }

  /**
   * Clears only the self-update listeners and their proxies; the app-update, download and YYB
   * listeners, the proxy map, and the downloader and YYB flags stay as they are.
   */
  @Override
  public void destroy()
  {
    this.selfUpdateListener = null;
    this.selfUpdateListenerProxy = null;
    this.yybDownloadListener = null;
    this.yybDownloadListenerProxy = null;
    PatchPlugin localPatchPlugin = PatchManager.getInstance().getPatch(this.context);
    if (localPatchPlugin != null)
    {
      try
      {
        SdkLog.info("TMAssistantSDK_Proxy", "TMAssistantSDKProxy destroy. has patch.");
        // Cleared before the call so the next self-update call replays init, now with null
        // listeners; destroy is in no method list, so a failed patch destroy falls back without
        // any init.
        localPatchPlugin.initialized = false;
        invokePatchMethod(localPatchPlugin, "destroy", new Object[0]);
        return;
      }
      catch (Throwable localThrowable)
      {
        localThrowable.printStackTrace();
        return;
      }
    }
    // Without a patch, the bundled SDK's destroy is called and any throw from it reaches the
    // caller.
    invokeSdkMethod("destroy", new Object[0]);
  }

  /**
   * The replay and the patch call share one try, so failures are only printed; the flag is boxed
   * before sending.
   */
  @Override
  public void switchLog(boolean enable)
  {
    PatchPlugin localPatchPlugin = PatchManager.getInstance().getPatch(this.context);
    if (localPatchPlugin != null)
    {
      try
      {
        if (!localPatchPlugin.initialized)
        {
          if (this.debugMode)
            initSelfUpdateDebug(this.context, this.yybChannelId, this.selfUpdateListener, this.yybDownloadListener, this.bundle);
          else
            initSelfUpdate(this.context, this.yybChannelId, this.selfUpdateListener, this.yybDownloadListener, this.bundle);
        }
        SdkLog.info("TMAssistantSDK_Proxy", "TMAssistantSDKProxy switchLog. has patch.");
        invokePatchMethod(localPatchPlugin, "switchLog", new Object[] { Boolean.valueOf(enable) });
      }
      catch (Throwable localThrowable)
      {
        localThrowable.printStackTrace();
      }
      return;
    }
    invokeSdkMethod("switchLog", new Object[] { Boolean.valueOf(enable) });
  }

  /**
   * Same guarded shape as switchLog; neither name is in a method list, so their fallback runs with
   * no module init.
   */
  @Override
  public void switchEnvironment(int environment)
  {
    PatchPlugin localPatchPlugin = PatchManager.getInstance().getPatch(this.context);
    if (localPatchPlugin != null)
    {
      try
      {
        if (!localPatchPlugin.initialized)
        {
          if (this.debugMode)
            initSelfUpdateDebug(this.context, this.yybChannelId, this.selfUpdateListener, this.yybDownloadListener, this.bundle);
          else
            initSelfUpdate(this.context, this.yybChannelId, this.selfUpdateListener, this.yybDownloadListener, this.bundle);
        }
        SdkLog.info("TMAssistantSDK_Proxy", "TMAssistantSDKProxy switchEnvironment. has patch.");
        invokePatchMethod(localPatchPlugin, "switchEnvironment", new Object[] { Integer.valueOf(environment) });
        return;
      }
      catch (Throwable localThrowable)
      {
        localThrowable.printStackTrace();
        return;
      }
    }
    invokeSdkMethod("switchEnvironment", new Object[] { Integer.valueOf(environment) });
  }

  /**
   * Replays the last self-update init with the stored arguments and mode, catching anything
   * thrown; before any init the stored context is null, which throws inside initSelfUpdate and is
   * swallowed here.
   */
  public void reinitSelfUpdate()
  {
    try
    {
      if (this.debugMode)
        initSelfUpdateDebug(this.context, this.yybChannelId, this.selfUpdateListener, this.yybDownloadListener, this.bundle);
      else
        initSelfUpdate(this.context, this.yybChannelId, this.selfUpdateListener, this.yybDownloadListener, this.bundle);
      return;
    }
    catch (Throwable localThrowable)
    {
      localThrowable.printStackTrace();
    }
  }

  /**
   * Calls the named method on the patch's instance, moving Parcelable arguments and results
   * between class loaders. On any Throwable it reports the patch failed, falls back to the bundled
   * SDK, returns the fallback's result and never rethrows.
   */
  private Object invokePatchMethod(PatchPlugin plugin, String methodName, Object[] args)
  {
    // Stays null when both the patch call and its fallback fail, and callers that unbox it then
    // throw.
    Object result = null;
    // The caller's arguments, kept for the fallback before any is copied for the patch.
    Object[] callerArgs = args.clone();
    try
    {
      SdkLog.info("TMAssistantSDK_Proxy", "\u8c03\u7528\u66f4\u65b0\u5305\u7684\u65b9\u6cd5:" + methodName);
      // PatchManager is told of each call before any argument conversion, so it is notified even
      // when the conversion itself fails.
      PatchManager.getInstance().onCallPatchMethod(plugin, methodName);
      if ((args != null) && (args.length > 0))
      {
        // Parcelable arguments are rebuilt through a Parcel so they belong to the patch's class loader
        for (int i = 0; i < args.length; i++)
          if ((args[i] != null) && ((args[i] instanceof Parcelable)) && (args[i].getClass().getName().startsWith("com.tencent")))
          {
            SdkLog.info("TMAssistantSDK_Proxy", "\u5f53\u524d\u53c2\u6570\u9700\u8981\u8fdb\u884c\u5e8f\u5217\u5316\u8f6c\u6362. className=" + args[i].getClass().getName());
            Parcel parcel = Parcel.obtain();
            // writeToParcel is called reflectively with flags 0, filling the Parcel from the host
            // object's own fields.
            ReflectUtil.on(args[i]).call("writeToParcel", new Object[] { parcel, Integer.valueOf(0) });
            // Rewinding to position 0 makes createFromParcel read from the start of what was just
            // written rather than from the end.
            parcel.setDataPosition(0);
            String className = args[i].getClass().getName();
            // A class loaded by two class loaders is two distinct types, so a host object is
            // copied by writing it to a Parcel and reading it back with the CREATOR of the
            // same-named class from the patch loader. The array is changed in place; the fallback
            // call below gets the caller's own objects.
            args[i] = ReflectUtil.on((Object)ReflectUtil.on(plugin.dexInfo.classLoader.loadClass(className)).getFieldValue("CREATOR")).call("createFromParcel", new Object[] { parcel }).get();
          }
      }
      // The patch entry object is fetched through get() on the plugin's instance on every call,
      // then the method is called with the possibly converted arguments.
      result = ReflectUtil.on(plugin.dexInfo.instance).call("get").call(methodName, args).get();
      SdkLog.info("TMAssistantSDK_Proxy", "\u5f53\u524d\u8fd4\u56de\u53c2\u6570 result=" + result);
      // A Parcelable result is rebuilt in this class's own class loader
      if ((result != null) && ((result instanceof Parcelable)) && (result.getClass().getName().startsWith("com.tencent")))
      {
        SdkLog.info("TMAssistantSDK_Proxy", "\u5f53\u524d\u8fd4\u56de\u53c2\u6570\u9700\u8981\u8fdb\u884c\u5e8f\u5217\u5316\u8f6c\u6362. className=" + result.getClass().getName());
        Parcel parcel = Parcel.obtain();
        ReflectUtil.on(result).call("writeToParcel", new Object[] { parcel, Integer.valueOf(0) });
        parcel.setDataPosition(0);
        String className = result.getClass().getName();
        // The reverse conversion uses this class's own loader, so callers can cast the result to
        // their own types.
        result = ReflectUtil.on((Object)ReflectUtil.on(getClass().getClassLoader().loadClass(className)).getFieldValue("CREATOR")).call("createFromParcel", new Object[] { parcel }).get();
      }
    }
    catch (Throwable localThrowable)
    {
      SdkLog.error("TMAssistantSDK_Proxy", "callPatchMethod exception. method:" + methodName);
      localThrowable.printStackTrace();
      // The plugin is reported failed before the fallback runs.
      PatchManager.getInstance().onPatchFailed(plugin);
      // Fall back to the bundled SDK, initializing the matching module first; the result is the
      // fallback's, or null when it fails too.
      result = null;
      try
      {
        // The lists share no name, so at most one module is initialized per failure; for example a
        // failed startDownloadTask runs initDownloader on the bundled SDK, then startDownloadTask.
        // A throw from that init skips the retried call.
        if (selfUpdateMethodNames.contains(methodName))
          invokeSdkMethod(this.debugMode ? "initSelfUpdateDebug" : "initSelfUpdate", new Object[] { this.context, this.yybChannelId, this.selfUpdateListener, this.yybDownloadListener, this.bundle });
        if (downloadMethodNames.contains(methodName))
          invokeSdkMethod("initDownloader", new Object[] { this.context });
        if (yybMethodNames.contains(methodName))
          invokeSdkMethod("initTMAssistantCallYYBApi", new Object[] { this.context });
        // Listener proxies made for the patch are replaced by the caller's listeners they wrap.
        for (Map.Entry<Object, Object> entry : this.listenerProxies.entrySet())
          for (int j = 0; j < callerArgs.length; j++)
            if ((callerArgs[j] != null) && (callerArgs[j] == entry.getValue()))
              callerArgs[j] = entry.getKey();
        // If an init or this call throws, the catch below leaves the result null.
        result = invokeSdkMethod(methodName, callerArgs);
      }
      catch (Throwable fallbackThrowable)
      {
        fallbackThrowable.printStackTrace();
      }
    }
    return result;
  }

  /**
   * Calls the named method on the get() instance of the bundled implementation by reflection;
   * nothing is caught, so any failure reaches the caller, and a missing context is only logged
   * before the call is made anyway.
   */
  private Object invokeSdkMethod(String methodName, Object[] args)
  {
    if (this.context == null)
      Log.e("TMAssistantSDK", "SDK\u5c1a\u672a\u521d\u59cb\u5316\uff0c\u8bf7\u5148\u8c03\u7528\u521d\u59cb\u5316\u65b9\u6cd5\uff0c\u5426\u5219\u4f1a\u51fa\u73b0\u5f02\u5e38\u3002\u8be6\u7ec6\u4f7f\u7528\u65b9\u6cd5\u8bf7\u53c2\u8003\u300a\u817e\u8baf\u5e94\u7528\u5b9d\u81ea\u66f4\u65b0SDK\u4f7f\u7528\u6307\u5357.doc\u300b");
    return ReflectUtil.on("com.tencent.tmselfupdatesdk.entry.TMAssistantSDKImpl").call("get").call(methodName, args).get();
  }

  /**
   * Fills the three name lists that decide which bundled module a failed patch call initializes
   * before it is retried. A method added to the API must be put in the matching list, or its
   * fallback runs without that init.
   */
  static
  {
    selfUpdateMethodNames.add("checkSelfUpdate");
    selfUpdateMethodNames.add("startSelfUpdate");
    selfUpdateMethodNames.add("startPreDownloadYYB");
    selfUpdateMethodNames.add("cancelYYBDownload");
    selfUpdateMethodNames.add("onActivityResume");
    selfUpdateMethodNames.add("checkYYBDownloaded");
    selfUpdateMethodNames.add("startYYBInstallIfDownloaded");
    selfUpdateMethodNames.add("checkYYBInstallState");
    selfUpdateMethodNames.add("registerAppUpdateListener");
    selfUpdateMethodNames.add("unRegisterAppUpdateListener");
    selfUpdateMethodNames.add("checkAppUpdate");
    selfUpdateMethodNames.add("startAppUpdateByPkg");
    selfUpdateMethodNames.add("startAppUpdate");
    selfUpdateMethodNames.add("pauseAppUpdate");
    selfUpdateMethodNames.add("getAppUpdateState");
    // Downloader names; unRegisterDownloadStateListener is the name the proxy sends, which differs
    // from the public unRegisterDownloadTaskListener.
    downloadMethodNames.add("startDownloadTask");
    downloadMethodNames.add("pauseDownloadTask");
    downloadMethodNames.add("cancelDownloadTask");
    downloadMethodNames.add("getDownloadTaskState");
    downloadMethodNames.add("getDownloadServiceVersion");
    downloadMethodNames.add("setDownloadSDKWifiOnly");
    downloadMethodNames.add("setDownloadSDKMaxTaskNum");
    downloadMethodNames.add("isAllDownloadFinished");
    downloadMethodNames.add("registerDownloadStateListener");
    downloadMethodNames.add("unRegisterDownloadStateListener");
    // YYB names; both getYYBDownloadTaskState overloads share this one entry.
    yybMethodNames.add("getYYBDownloadTaskState");
    yybMethodNames.add("startToYYBDownloadTaskList");
    yybMethodNames.add("registerCallYYBListener");
    yybMethodNames.add("unregisterCallYYBListener");
    yybMethodNames.add("startToAppDetail");
    yybMethodNames.add("startDownloadFileByYYB");
    yybMethodNames.add("pauseFileDownload");
    yybMethodNames.add("isYYBSupportFileDownload");
    yybMethodNames.add("startToWebView");
  }
}
