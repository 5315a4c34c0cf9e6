/*
 * Main-thread Handler that, when the app is debuggable, measures how long each message takes to
 * dispatch and logs the milliseconds through WLog. Otherwise it dispatches without timing.
 */
package com.velberia.kim.core.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norvavio.woa.lib.wlog.WLog;

/**
 * 可调试包中记录每条消息的分发耗时
 */
public class DispatchTimingHandler extends Handler {

    public DispatchTimingHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void dispatchMessage(Message msg) {
        // isDebuggable is checked again for every message, not once at construction.
        if (AppRuntime.isDebuggable()) {
            final long start = System.currentTimeMillis();
            super.dispatchMessage(msg);
            long duration = System.currentTimeMillis() - start;
            WLog.debug("dispatchMessage---"
                + "cost: "
                + String.format("%d ms", duration)
            );
        } else {
            super.dispatchMessage(msg);
        }
    }
}
