package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the script engine's side of JSAdapter: keeps each (name, content) that reaches the
 * natives until settle() hands them over.
 */
@Implements(JSAdapter.class)
public class ShadowJSAdapter {
    private static final List<String[]> calls = new ArrayList<String[]>();

    @Implementation
    protected static void nativeChannelCallback(String callbackName, String msgContent) {
        keep(callbackName, msgContent);
    }

    @Implementation
    protected static void nativeSysUtilCallback(String callbackName, String msgContent) {
        keep(callbackName, msgContent);
    }

    private static void keep(String name, String content) {
        synchronized (calls) {
            calls.add(new String[] {name, content});
        }
    }

    /**
     * Waits on AsyncTask's queue, runs the main looper and waits on the GL thread until no callback
     * has come for a while, then returns and forgets the callbacks kept so far. Call it from the
     * main (test) thread.
     */
    public static List<String[]> settle() throws InterruptedException {
        int seen = -1;
        for (int quiet = 0, round = 0; quiet < 5 && round < 200; round++) {
            CountDownLatch tasks = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(tasks::countDown);
            tasks.await(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch gl = new CountDownLatch(1);
            SysUtil.runOnGLThread(gl::countDown);
            gl.await(2, TimeUnit.SECONDS);
            Thread.sleep(40);
            synchronized (calls) {
                quiet = calls.size() == seen ? quiet + 1 : 0;
                seen = calls.size();
            }
        }
        synchronized (calls) {
            List<String[]> out = new ArrayList<String[]>(calls);
            calls.clear();
            return out;
        }
    }
}
