/*
 * Checks that MeetingNotifyManager, built with KMeeting's notification config, moves a running
 * service to the foreground with a notification the user cannot swipe away and whose tap opens
 * MeetingActivity. After onDestroy the same manager refuses to show a notification again.
 */
package cn.norvavio.yun.meetingsdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.norvavio.yun.meetingsdk.KMeeting;
import cn.norvavio.yun.meetingsdk.ui.activity.MeetingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MeetingNotifyManagerTest {

    /**
     * A bare service, just enough to receive the foreground notification; nothing binds to it, so
     * onBind returns null.
     */
    public static class MeetingService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    @Test
    public void meetingNotificationKeepsTheServiceInFrontAndLeadsBackToTheMeeting() {
        Service service = Robolectric.setupService(MeetingService.class);
        MeetingNotifyManager manager = new MeetingNotifyManager(RuntimeEnvironment.getApplication(),
                KMeeting.getInstance().getNotificationConfig());
        assertTrue(manager.createAndShowNotification(service));
        Notification shown = shadowOf(service).getLastForegroundNotification();
        // 100021 is the notification id in KMeeting's default config.
        assertEquals(100021, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("会议进行中，点击返回会议", shown.extras.getString(Notification.EXTRA_TEXT));
        // FLAG_NO_CLEAR keeps the notification from being cleared.
        assertTrue((shown.flags & Notification.FLAG_NO_CLEAR) != 0);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MeetingActivity.class.getName(), tap.getComponent().getClassName());

        manager.onDestroy();
        // After onDestroy, createAndShowNotification returns false.
        assertFalse(manager.createAndShowNotification(service));
    }
}
