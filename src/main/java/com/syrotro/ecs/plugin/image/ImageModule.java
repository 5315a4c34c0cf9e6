package com.syrotro.ecs.plugin.image;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.syrotro.ecs.plugin.pictureoperation.ui.ViewPagerImageViewZQUI;

/**
 * Weex module that opens the picture gallery on the pictures of an ImagePayload, at its index.
 */
public class ImageModule extends WXModule {

    @JSMethod(uiThread = true)
    public void openImage(JSON params) {
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mWXSDKInstance.getContext();
            activity.startActivity(new Intent(activity, ViewPagerImageViewZQUI.class)
                    .putExtra("imagePayload", params.toJavaObject(ImagePayload.class)));
        }
    }
}
