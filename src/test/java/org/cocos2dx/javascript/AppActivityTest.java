package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void testActionEchoesThroughTheGlThread() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        ShadowJSAdapter.calls.clear();
        ChannelSDK.callCommonPlatform("{\"action\":100000,\"status\":1}");
        synchronized (ShadowJSAdapter.calls) {
            if (ShadowJSAdapter.calls.isEmpty()) {
                ShadowJSAdapter.calls.wait(5000);
            }
        }
        assertEquals("commonPlatformCallback", ShadowJSAdapter.calls.get(0)[0]);
        assertEquals("{\"action\":100000,\"status\":1}", ShadowJSAdapter.calls.get(0)[1]);
    }
}
