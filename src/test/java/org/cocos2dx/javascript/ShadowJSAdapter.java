package org.cocos2dx.javascript;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the script engine's side of JSAdapter: prints and keeps each (name, content) that
 * reaches the natives.
 */
@Implements(JSAdapter.class)
public class ShadowJSAdapter {
    public static final List<String[]> calls = new ArrayList<String[]>();

    @Implementation
    protected static void nativeChannelCallback(String callbackName, String msgContent) {
        keep(callbackName, msgContent);
    }

    @Implementation
    protected static void nativeSysUtilCallback(String callbackName, String msgContent) {
        keep(callbackName, msgContent);
    }

    private static void keep(String name, String content) {
        System.out.println("  <- " + name + " " + content);
        synchronized (calls) {
            calls.add(new String[] {name, content});
            calls.notifyAll();
        }
    }
}
