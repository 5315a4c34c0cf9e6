package symeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.syrotro.ecs.plugin.kMeetingImpl.MeetingCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.norvavio.yun.meetingsdk.KMeeting;
import cn.norvavio.yun.meetingsdk.bean.EnterMeetingStateBean;
import cn.norvavio.yun.meetingsdk.ui.activity.MeetingActivity;
import cn.norvavio.yun.meetingsdk.ui.activity.manager.WebMeetingWrapManager;

/** A code the host scanned on the meeting home page, routed by the SDK. */
@RunWith(RobolectricTestRunner.class)
public class ScanCodeParserTest {

    @Test
    public void scansOpenTheWebPageTheSharedPageOrTheMeeting() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> states = new ArrayList<>();
        KMeeting.getInstance().getStartHelper().setContext(host).setWpssid("sid-1").setCallback(new MeetingCallback(host) {
            @Override
            public void callBackEnterMeetingState(EnterMeetingStateBean stateBean) {
                states.add(stateBean.code);
            }
        }).startMeetingHomePage();
        Intent started = shadowOf(host).getNextStartedActivity();
        MeetingActivity screen = Robolectric.buildActivity(MeetingActivity.class, started).setup().get();

        WebMeetingWrapManager.getInstance().getWebMeetingWrap().onScanSuccess("https://meeting.example/m/123");
        WebMeetingWrapManager.getInstance().getWebMeetingWrap().onScanSuccess("https://meeting.example/finder");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("[-1010, -1003]", states.toString());
        assertEquals(2, screen.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(KMeeting.getInstance().isInMeeting());

        WebMeetingWrapManager.getInstance().getWebMeetingWrap().onScanSuccess("https://meeting.example/m/1234567890");
        assertTrue(KMeeting.getInstance().isSameMeeting("1234567890"));
    }
}
