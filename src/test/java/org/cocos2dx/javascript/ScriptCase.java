package org.cocos2dx.javascript;

import com.tencent.msdk.api.WGPlatform;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts AppActivity with nobody signed in, as Android does; the tests then call the static
 * methods as the script does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScriptCase {
    protected AppActivity activity;

    @Before
    public void start() throws Exception {
        WGPlatform.WGLogout();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowJSAdapter.settle();
    }

    /** The script's callCommonPlatform call, and the replies that reach JSAdapter after it. */
    protected static List<JSONObject> request(String json) throws Exception {
        ChannelSDK.callCommonPlatform(json);
        return replies();
    }

    protected static List<JSONObject> replies() throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (String[] c : ShadowJSAdapter.settle()) {
            out.add(new JSONObject(c[1]));
        }
        return out;
    }
}
