/* Stand-in for MSDK's login record (sign-in service, not rebuilt): flag 0 is a signed-in record. */
package com.tencent.msdk.api;

import java.util.ArrayList;
import java.util.List;

public class LoginRet {
    public int flag = -1;
    public String desc = "";
    public int platform;
    public String open_id = "";
    public String pf = "";
    public String pf_key = "";
    public List<TokenRet> token = new ArrayList<TokenRet>();

    public String getTokenByType(int type) {
        for (TokenRet t : token) {
            if (t.type == type) {
                return t.value;
            }
        }
        return "";
    }
}
