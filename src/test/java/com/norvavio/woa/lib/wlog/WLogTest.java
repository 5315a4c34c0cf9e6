/*
 * Initialises WLog with a masking filter, then writes lines through its plain, filtered and error
 * entry points and through the activity-lifecycle and network hooks. It then reads back every file
 * in the log and crash-log directories. The filter masks only the infoFiltered line, since the
 * plain d line keeps its sid.
 */
package com.norvavio.woa.lib.wlog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.norvavio.woa.lib.wlog.util.AppUtil;
import com.norvavio.woa.lib.wlog.util.LogConfigUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import lifecycle.ActivityLifecycleLogger;
import network.NetworkChangeMonitor;

@RunWith(RobolectricTestRunner.class)
public class WLogTest {
    /**
     * Joins all files in dir, read as UTF-8; a missing directory makes listFiles return null and
     * gives an empty string.
     */
    private static String readAll(String dir) throws Exception {
        StringBuilder sb = new StringBuilder();
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File f : files) {
                sb.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            }
        }
        return sb.toString();
    }

    @Test
    public void linesReachTheLogFilesMaskedWhereFiltered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WLog.filters.add(new WLog.Filter() {
            @Override
            public String getPattern() {
                return "sid=\\w+";
            }

            @Override
            public String filter(String text) {
                return "sid=***";
            }
        });
        WLog.init(app);
        WLog.d("Test", "plain sid=abc");
        WLog.infoFiltered("Test", "masked sid=abc");
        if (AppUtil.INSTANCE.getApplication() != app) { // AppUtil keeps the Application of the first init
            // When AppUtil holds another Application, the lifecycle logger is registered on this
            // one so the activity built next is logged.
            app.registerActivityLifecycleCallbacks(ActivityLifecycleLogger.INSTANCE);
        }
        Robolectric.buildActivity(Activity.class).setup();
        // onLost is called directly on the monitor singleton with a shadow network, which writes
        // the lost line.
        NetworkChangeMonitor.INSTANCE.onLost(ShadowNetwork.newInstance(7));
        WLog.error("boom trace");
        // filters is a static list, so it is cleared before the assertions to keep this filter out
        // of other tests.
        WLog.filters.clear();

        String log = readAll(LogConfigUtil.getInstance(app).getLogPath());
        assertTrue(log, log.contains("plain sid=abc"));
        assertTrue(log, log.contains("masked sid=***"));
        assertFalse(log, log.contains("masked sid=abc"));
        assertTrue(log, log.contains("android.app.Activity -> onCreate"));
        assertTrue(log, log.contains("Network Capabilities Change -> lost"));
        // error output goes to the crash-log path, which is read on its own.
        assertTrue(readAll(LogConfigUtil.getInstance(app).getCrashLogPath()).contains("boom trace"));
    }
}
