/* Stand-in for one MSDK login token (sign-in service, not rebuilt). */
package com.tencent.msdk.api;

public class TokenRet {
    public int type;
    public String value;

    public TokenRet(int type, String value) {
        this.type = type;
        this.value = value;
    }
}
