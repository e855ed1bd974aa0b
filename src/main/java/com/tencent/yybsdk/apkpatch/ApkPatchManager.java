/*
 * Runs APK patch tasks on a three-thread pool, keeps one registered run per task id, and relays
 * progress and state steps to one outer callback. startPatch builds a PatchTaskRunner with this
 * manager as its callback, wraps it in a PatchFutureTask and records it in runningTasks. The
 * runner's steps come back through onPatchStateChanged, which drops the entry on step 4, 6, 7 or
 * 8. A start for an id whose run is stopping is parked until that run ends. init must run before
 * startPatch, because it creates the store handed to each runner.
 */
package com.tencent.yybsdk.apkpatch;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.yybsdk.apkpatch.data.db.PatchTaskStore;
import com.tencent.yybsdk.apkpatch.log.PatchLog;
import com.tencent.yybsdk.apkpatch.model.ApkPatchTaskInfo;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

public class ApkPatchManager implements ApkPatchCallback
{
    private static final String TAG = ApkPatchManager.class.getSimpleName();
    /**
     * Created lazily by the first getInstance call.
     */
    private static ApkPatchManager sInstance = null;
    private Context appContext;
    private PatchPathManager patchStorage = new PatchPathManager();
   private ApkPatchCallback callback;
    /**
     * Holds tasks that asked to start while a run with the same id was stopping. Each is started
     * once that run reports step 4, 6, 7 or 8.
     */
    private final ConcurrentHashMap<String, ApkPatchTask> pendingTasks = new ConcurrentHashMap<String, ApkPatchTask>();
    /**
     * Holds one entry per task id, from registration in startPatch until the run reports step 4,
     * 6, 7 or 8 or the pool rejects it.
     */
    private final ConcurrentHashMap<String, PatchFutureTask> runningTasks = new ConcurrentHashMap<String, PatchFutureTask>();
    private PatchThreadPoolExecutor threadPool = new PatchThreadPoolExecutor(3, 3, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    /**
     * Null until init runs; startPatch hands it to every new runner.
     */
    private PatchTaskStore taskCleaner;

    private ApkPatchManager() {
    }

    public static ApkPatchManager getInstance() {
        if (sInstance == null) {
            sInstance = new ApkPatchManager();

            PatchLog.debug(TAG, "this: " + sInstance);
        }

        return sInstance;
    }

    public void setCallback(ApkPatchCallback callback) {
        this.callback = callback;
    }

    public void setContext(Context context) {
        appContext = context;
    }

    public void startPatch(ApkPatchTask task) {
        boolean startSucc = false;
      if (task == null) {
            PatchLog.error(TAG, "startPatch param task == null");
            return;
        }


        PatchLog.debug(TAG, "startPatch called with param " + task.toString());

        PatchFutureTask taskRunner = this.runningTasks.get(task.getTaskId());
      if (taskRunner != null) {
            // Only a run flagged as stopping lets a new task with the same id wait; otherwise the
            // new task is refused and its data closed below.
            if (taskRunner.stopping) {
                PatchLog.debug(TAG, "waiting last Task for stopping");
                // The run read above is stopped even if it has just ended and left the map.
                taskRunner.runner.state.taskInfo.stop();
                // putIfAbsent keeps only the first task parked per id; a later one leaves
                // startSucc false, so its data is closed.
                if (this.pendingTasks.putIfAbsent(task.getTaskId(), task) == null)
                    startSucc = true;
                // A run that ended before the task was parked will not start it, so it starts here.
                if (this.runningTasks.get(task.getTaskId()) != taskRunner && this.pendingTasks.remove(task.getTaskId(), task))
                    startPatch(task);
            } else {
                PatchLog.warn(TAG, "Task has existed1");
            }

        } else {
            PatchTaskRunner taskHandler = new PatchTaskRunner(task, this, taskCleaner);
            PatchFutureTask runner = new PatchFutureTask(taskHandler);
            // Registered before execute so that a worker which ends at once removes this entry,
            // instead of the insert landing after the removal and leaving a stale entry.
            runningTasks.put(task.getTaskId(), runner);
            try {
                threadPool.execute(runner);

                startSucc = true;
            } catch (RejectedExecutionException e) {
                PatchLog.error(TAG, "mApkPatchThreadPool is full.");
                // A rejected run is withdrawn and reported straight to the outer callback as end
                // step 8 with code -32.
                runningTasks.remove(task.getTaskId());
                callback.onPatchStateChanged(task, 8, -32, null);
            }
        }


        // The manager owns task.data: when a task is neither started nor parked its stream is
        // closed here, and an IOException is only printed.
        if ( !( startSucc ))
        {
            try {
                task.data.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPatchProgress(ApkPatchTask task, int status, int progress)
    {
        if (this.callback != null)
            this.callback.onPatchProgress(task, status, progress);
    }

    @Override
    public void onPatchStateChanged(ApkPatchTask task, int step, int errorcode, String errorMsg) {
        PatchLog.debug(TAG, "onApkPatchState, state = " + step + " errorCode = " + errorcode + " errorMsg = " + errorMsg + "\n task = " + task.toString());

        // Steps 7 and 8 end the task: the entry is dropped, the step is forwarded and a parked
        // task is started.
        if ((step == 7) || (step == 8)) {
            PatchLog.info(TAG, "remove future task from mApkFutureTaskMap as the task end");
            this.runningTasks.remove(task.data.getTaskId());

            if (this.callback != null)
                this.callback.onPatchStateChanged(task, step, errorcode, errorMsg);
            // A task parked while this run was stopping starts now that it has ended.
            ApkPatchTask waitingTask = this.pendingTasks.remove(task.data.getTaskId());
            if (waitingTask != null)
                startPatch(waitingTask);
        } else if ((step == 4) || (step == 6)) {
            // Removing the entry before starting the parked task lets startPatch find no run for
            // the id and build a new one. When a task was parked the pause or cancel step is not
            // forwarded, otherwise it is; any step other than 4, 6, 7 or 8 is only logged.
            PatchLog.info(TAG, "remove future task from mApkFutureTaskMap as the task pause|cancel");
            this.runningTasks.remove(task.data.getTaskId());

            ApkPatchTask waitingTask = this.pendingTasks.remove(task.data.getTaskId());
            if (waitingTask != null) {
                PatchLog.debug(TAG, "start a waiting task");
                startPatch(waitingTask);
            } else {
                this.callback.onPatchStateChanged(task, step, errorcode, errorMsg);
            }
        }
    }

    public void addPath(String path)
    {
        this.patchStorage.addPath(path);
    }

    /**
     * These are static PatchLog flags, so they affect all logging, not just this manager.
     */
    public void setDebugFlags(boolean debugEnabled, boolean logEnabled) {
        PatchLog.debugEnabled = debugEnabled; PatchLog.logEnabled = logEnabled;
    }

    public Context getContext()
    {
        return this.appContext;
    }

    public void init(Context context) {
        setContext(context);
        this.patchStorage.setContext(this.appContext);
        this.taskCleaner = new PatchTaskStore(this.appContext);
        boolean result = this.taskCleaner.deleteFinishedOrExpiredTasks();
        PatchLog.debug(TAG, "delete finished or expired apk patch task, result = " + result);
    }

    public void removePath(String path) {
        this.patchStorage.removePath(path);
    }

    /**
     * Returns null for a null or empty id, and for an id whose run has already reported step 4, 6,
     * 7 or 8 or never started.
     */
    public ApkPatchTaskInfo getTaskInfo(String taskId) {
        ApkPatchTaskInfo taskInfo = null;

        if (!TextUtils.isEmpty(taskId)) {
            PatchFutureTask future = this.runningTasks.get(taskId);
            if (future != null) {
                taskInfo = future.runner.state.taskInfo;
            }
        }
        return taskInfo;
    }
}
