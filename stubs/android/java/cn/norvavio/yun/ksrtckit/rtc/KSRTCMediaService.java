package cn.norvavio.yun.ksrtckit.rtc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * STAND-IN for the RTC media engine's own service (outside code that no registry serves): the
 * engine starts it while it is in a channel and stops it on leaving, so that the app can put it in
 * front with its meeting notification once its screen goes to the background. It does nothing
 * itself; the running instance is what {@link KSRTCEngine#getForegroundService()} hands out.
 */
public class KSRTCMediaService extends Service {
    private static volatile KSRTCMediaService running;

    static KSRTCMediaService running() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (running == this) {
            running = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
