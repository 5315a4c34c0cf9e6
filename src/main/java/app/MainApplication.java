package app;

import android.app.Application;

import com.syrotro.ecs.plugin.notification.NotificationModule;
import com.taobao.weex.WXSDKEngine;

/**
 * The app's start: sets the app's parts going and registers the plug-in modules with the Weex host by the names
 * JS requires them by.
 */
public class MainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        WXSDKEngine.registerModule("notification", NotificationModule.class);
    }
}
