package app;

import android.app.Application;

import androidx.startup.AppInitializer;

import com.norvavio.woa.lib.wlog.WLog;
import com.norvavio.woa.sdk.entry.EntryInitializer;
import com.syrotro.ecs.plugin.image.ImageModule;
import com.syrotro.ecs.plugin.meeting.MeetingModule;
import com.syrotro.ecs.plugin.notification.NotificationModule;
import com.syrotro.ecs.plugin.pdf.PdfModule;
import com.taobao.weex.WXSDKEngine;
import com.velberia.kim.core.util.CrashHandler;

import config.UnsafeHttpsConfig;
import util.AppContext;

/**
 * The app's start: sets the app's parts going and registers the plug-in modules with the Weex host by the names
 * JS requires them by.
 */
public class MainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        UnsafeHttpsConfig.application = this;
        // file and crash log; registers the activity lifecycle and network change loggers
        WLog.init(this);
        CrashHandler.install();
        // service discovery (assets/entry.json); on a device the manifest's startup provider has run it already
        AppInitializer.getInstance(this).initializeComponent(EntryInitializer.class);
        WXSDKEngine.registerModule("notification", NotificationModule.class);
        WXSDKEngine.registerModule("pdf", PdfModule.class);
        WXSDKEngine.registerModule("meeting", MeetingModule.class);
        WXSDKEngine.registerModule("image", ImageModule.class);
    }
}
