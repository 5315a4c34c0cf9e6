// Stand-in for the Weex runtime (com.taobao.weex): base class of a module, given its page instance by the host.
package com.taobao.weex.common;

import android.content.Intent;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onActivityResume() {
    }

    public void onActivityDestroy() {
    }
}
