package org.cocos2dx.javascript;

import com.sun.net.httpserver.HttpServer;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WGPlatform;

import java.net.InetSocketAddress;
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

    /** A signed-in record, as only a test may set it: QQ's token is type 2, WeChat's type 3. */
    protected static void signIn(int platform, String openId) {
        LoginRet ret = new LoginRet();
        ret.flag = 0;
        ret.platform = platform;
        ret.open_id = openId;
        ret.pf = "pf_";
        ret.pf_key = "pfkey";
        ret.token.add(new TokenRet(2, "qq-token"));
        ret.token.add(new TokenRet(3, "wx-token"));
        WGPlatform.setLoginRecord(ret);
    }

    /** A peer on 127.0.0.1 that answers every request with this status and body. */
    protected static HttpServer serve(int status, byte[] body) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    protected static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }
}
