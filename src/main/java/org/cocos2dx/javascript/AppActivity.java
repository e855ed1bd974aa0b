package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.msdk.api.WGPlatform;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The activity Android starts: the engine shows its GL view, then the script's bridges and the
 * SDK singletons get this activity; MSDK hears the sign-in service, which reads wakeups from the
 * launch intents.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysUtil.Init(this, getGLSurfaceView());
        MSDK.getInstance().init(this);
        WxSDK.getInstance().init(this);
        AlipaySDK.getInstance().init(this);
        TencentAD.getInstance().init(this);
        WGPlatform.WGSetObserver(MSDK.getInstance());
        WGPlatform.handleCallback(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WGPlatform.handleCallback(intent);
    }
}
