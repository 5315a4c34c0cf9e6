/*
 * Runs small checks of meeting base utilities: SDK logging to a file with a level filter and an
 * on/off switch, tagged main-thread tasks, app start and exit detection from the activity count,
 * and reading the docs server from manifest meta-data. Each test drives the Robolectric
 * application or main looper directly. The logging config and lifecycle observer are singletons
 * shared with the rest of the process.
 */
package cn.norvavio.yun.meetingbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import cn.norvavio.yun.meeting.common.debug.LogHelper;
import cn.norvavio.yun.meetingbase.app.AppLifeCycleObserver;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingbase.util.log.MeetingSDKLogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeetingBaseMiscTest {

    @Test
    public void logLinesGoToTheSdkLogFileAndRefreshBitsGetNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MeetingSDKLogUtils.init(true, app);
        MeetingSDKLogUtils.Config config = MeetingSDKLogUtils.Config.getInstance(app);
        // Turns on file output and the level filter; with the filter on, the debug line below is
        // dropped and the info line is kept.
        config.setLog2FileSwitch(true).setLogFilter(true);

        LogUtil.d("Tag", "dropped by the filter");
        LogUtil.i("Tag", "kept line");
        // Turning the local log switch off afterwards keeps the error line out of the file.
        config.setLocalLogSwitch(false);
        LogUtil.e("Tag", "log switched off");

        String text = new String(Files.readAllBytes(config.getLogFile().toPath()));
        assertTrue(text.contains("Tag: kept line"));
        assertFalse(text.contains("dropped by the filter"));
        assertFalse(text.contains("log switched off"));
        // getRefreshType names the bits set in its argument; only the substring expected for 5 is
        // checked.
        assertTrue(LogHelper.INSTANCE.getRefreshType(5).contains("|video||info|"));
    }

    @Test
    public void taggedTasksCanBeRemovedBeforeTheyRun() {
        List<String> ran = new ArrayList<>();
        MeetingHandler.postTaskByTag(() -> ran.add("tagged"), 7, 100);
        MeetingHandler.postTaskByTag(() -> ran.add("other"), 8, 100);
        MeetingHandler.postTask(() -> ran.add("plain"));
        // Removing tag 7 before the looper runs cancels only that task, so the expected order is
        // the plain task, then tag 8.
        MeetingHandler.removeTaskByTag(7);

        // 200 ms of looper time covers the 100 given with each tagged task.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(List.of("plain", "other"), ran);
    }

    @Test
    public void appStartsWithTheFirstActivityAndExitsWithTheLast() {
        List<String> events = new ArrayList<>();
        AppLifeCycleObserver observer = AppLifeCycleObserver.getInstance();
        // Registers the observer's activity callbacks on the application so created and destroyed
        // activities are counted.
        observer.registerLifecycleCallback(RuntimeEnvironment.getApplication());
        observer.addObserver(new AppLifeCycleObserver.AppLifeCycleListener() {
            @Override
            public void onAppStart() {
                events.add("start");
            }

            @Override
            public void onAppExit() {
                events.add("exit");
            }
        });

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create();
        first.destroy();
        // One of two activities is still alive, so the count is above zero and no exit fires;
        // start fired once, on the first create.
        assertEquals(List.of("start"), events);
        second.destroy();
        assertEquals(List.of("start", "exit"), events);
        assertEquals(0, observer.getActivityCount());
    }

    @Test
    public void docsServerComesFromManifestMetaData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("DOCS_SERVER", " https://docs.test ");
        metaData.putString("AGORA_APP_ID", "00");
        // Writes the meta-data into Robolectric's package info for the app, where
        // MeetingConst.init reads it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;

        MeetingConst.init(app);
        // The surrounding spaces are trimmed, and the meeting URL prefix is the trimmed server
        // plus /office/meeting/.
        assertEquals("https://docs.test", MeetingConst.DOCS_SERVER);
        assertEquals("https://docs.test/office/meeting/", MeetingConst.MEETING_URL_PREFIX);
    }
}
