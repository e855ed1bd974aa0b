/*
 * Writes info-level log lines under one fixed tag, but only once debug mode has been switched on;
 * it is off by default.
 */
package org.cocos2dx.javascript;

import android.util.Log;

public class MyLog
{
    private static boolean 	debugMode 	= false;

    public static void setDebugMode(boolean isDebug) {
        MyLog.debugMode = isDebug;
    }

    public static void i(String msg) {
        if(MyLog.debugMode) {
            Log.i("taojinLog",msg);
        }
    }
}
