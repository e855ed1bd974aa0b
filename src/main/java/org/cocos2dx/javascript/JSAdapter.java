/*
 * Declares two native methods that pass a callback name and message text to native code.
 */
package org.cocos2dx.javascript;

public class JSAdapter {
    //保留;安卓平台回调信息到cocos
    public static native void nativeChannelCallback(String callbackName, String msgContent);
    //安卓回调SysUtil类中的函数
    public static native void nativeSysUtilCallback(String callbackName, String msgContent);
}
