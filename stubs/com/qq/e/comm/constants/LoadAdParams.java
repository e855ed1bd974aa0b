/* Stand-in for Tangram ads' load parameters (ad service, not rebuilt). */
package com.qq.e.comm.constants;

import java.util.Map;

/**
 * Keeps the login and pass-through values it is given, and only toString reads them back.
 */
public class LoadAdParams {
    private LoginType loginType;
    private String loginAppId;
    private String loginOpenid;
    private Map passThroughInfo;

    public void setLoginType(LoginType type) {
        loginType = type;
    }

    public void setLoginAppId(String appId) {
        loginAppId = appId;
    }

    public void setLoginOpenid(String openid) {
        loginOpenid = openid;
    }

    public void setPassThroughInfo(Map info) {
        passThroughInfo = info;
    }

    @Override
    public String toString() {
        return "loginType=" + loginType + " appId=" + loginAppId + " openid=" + loginOpenid + " passThrough=" + passThroughInfo;
    }
}
