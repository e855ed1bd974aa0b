/* Stand-in for what MSDK hands its observer when a platform app launches the game (not rebuilt). */
package com.tencent.msdk.api;

public class WakeupRet {
    public int flag = -1;
    public int platform;
    public String open_id = "";
    public String desc = "";
    public String message = "";
}
