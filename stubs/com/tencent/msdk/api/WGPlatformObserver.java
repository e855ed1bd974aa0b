/* Stand-in for MSDK's observer interface (sign-in service, not rebuilt). */
package com.tencent.msdk.api;

public interface WGPlatformObserver {
    void OnLoginNotify(LoginRet ret);

    void OnWakeupNotify(WakeupRet ret);
}
