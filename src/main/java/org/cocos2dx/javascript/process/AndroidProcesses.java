package org.cocos2dx.javascript.process;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AndroidProcesses {

    /**
     * The app processes running now, as the activity manager lists them; an empty list when it has none.
     */
    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcessInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        return infos != null ? infos : new ArrayList<ActivityManager.RunningAppProcessInfo>();
    }
}
