package com.velberia.kim.core.util;

import android.content.Context;

import com.velberia.kim.core.push.KIMCorePushType;
import com.norvavio.woa.sdk.push.PushToken;
import com.velberia.kim.core.push.KIMCorePushController;

/**
 * The push channel in use: the type of the push token the controller holds (the push plug-in that
 * registered this device), or an empty type while none has arrived.
 */
public final class PushTypeUtil {

    private PushTypeUtil() {
    }

    public static KIMCorePushType getPushType(Context context) {
        PushToken token = KIMCorePushController.getInstance().getPushToken();
        return new KIMCorePushType(token == null ? null : token.type);
    }
}
