/* Stand-in for MSDK's WeChat share targets (share service, not rebuilt). */
package com.tencent.msdk.api;

public enum eWechatScene {
    WechatScene_Session,
    WechatScene_Timeline
}
