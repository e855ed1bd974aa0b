/* Stand-in for MSDK's QQ share targets (share service, not rebuilt). */
package com.tencent.msdk.api;

public enum eQQScene {
    QQScene_QZone,
    QQScene_Session
}
