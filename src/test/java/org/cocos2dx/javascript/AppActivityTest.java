/*
 * Checks, through the script's request path, the echoing test action and how AppActivity handles
 * wakeup intents, both at launch and when a new intent arrives.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AppActivityTest extends ScriptCase {

    @Test
    public void testTestActionEchoesOnlyWithStatusOne() throws Exception {
        // Action 100000 is echoed back as sent when status is 1; with status 0 no reply reaches
        // JSAdapter.
        List<JSONObject> replies = request("{\"action\":100000,\"status\":1}");
        assertEquals("{\"action\":100000,\"status\":1}", replies.get(0).toString());
        assertTrue(request("{\"action\":100000,\"status\":0}").isEmpty());
    }

    @Test
    public void testWakeupIntentIsStoredAndReported() throws Exception {
        Intent intent = new Intent().putExtra("platform", "qq").putExtra("openid", "o1").putExtra("desc", "from qq");
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
        // This second activity replaces the one ScriptCase started as SysUtil's activity.
        assertSame(controller.get(), SysUtil.getActivity());
        JSONObject reply = replies().get(0);
        assertEquals(SDKAction.SDK_WAKEUP_LOGIN, reply.getInt("action"));
        assertEquals(1, reply.getInt("status"));
        assertEquals(0, SysUtil.getWakeupFlag());
        // The intent's openid extra is stored under the key open_id.
        assertEquals("o1", SysUtil.getWakeupInfoForKey("open_id"));
        assertEquals("from qq", SysUtil.getWakeupInfoForKey("desc"));

        controller.newIntent(new Intent().putExtra("platform", "weixin").putExtra("openid", "o2"));
        // A weixin wakeup reports platform 1 and replaces the stored open id.
        assertEquals(1, replies().get(0).getInt("platform"));
        assertEquals("o2", SysUtil.getWakeupInfoForKey("open_id"));

        // Clearing resets the flag to -100 and the stored keys to empty strings.
        SysUtil.clearWakeupInfo();
        assertEquals(-100, SysUtil.getWakeupFlag());
        assertEquals("", SysUtil.getWakeupInfoForKey("open_id"));
    }
}
