package org.cocos2dx.javascript;

import com.sun.net.httpserver.HttpServer;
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

    /** A login as the script asks for it (type 1 WeChat, 2 QQ): the open id its reply carries. */
    protected static String signIn(int type) throws Exception {
        return request("{\"action\":210100,\"type\":" + type + "}").get(0).getString("openId");
    }

    /** A peer on 127.0.0.1 that answers every request with this status and body; a null body echoes the request's. */
    protected static HttpServer serve(int status, byte[] body) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] request = exchange.getRequestBody().readAllBytes();
            byte[] reply = body == null ? request : body;
            exchange.sendResponseHeaders(status, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        return server;
    }

    protected static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }
}
