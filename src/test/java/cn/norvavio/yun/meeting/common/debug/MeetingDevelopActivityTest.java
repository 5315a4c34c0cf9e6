/*
 * Drives MeetingDevelopActivity, the developer settings page, through its navigation graph and
 * checks that its choices reach the state the meeting reads. open starts the page through
 * actionStart, builds it from the intent that was started and idles the main looper. nav and
 * current then give the NavController and the page shown now. Each test changes a preference, a
 * page or the log folder and checks DevelopDataHelper, the HTTP cookie jar or the views it lands
 * on. The main looper is idled after every navigation or change so that the posted work runs.
 */
package cn.norvavio.yun.meeting.common.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCCameraConfig;
import cn.norvavio.yun.meeting.common.debug.ui.activity.MeetingDevelopActivity;
import cn.norvavio.yun.meeting.common.debug.viewmodel.DevelopDataHelper;
import cn.norvavio.yun.meeting.common.net.http.request.MeetingCommonHttpManager;
import cn.norvavio.yun.meeting.common.net.privatization.PrivatizationConfig;
import cn.norvavio.yun.meetingsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.Cookie;

@RunWith(RobolectricTestRunner.class)
public class MeetingDevelopActivityTest {
    /**
     * Builds the activity from the intent that actionStart sent rather than from a new one, so the
     * launch path is covered too.
     */
    private ActivityController<MeetingDevelopActivity> open() {
        MeetingDevelopActivity.actionStart(RuntimeEnvironment.getApplication(), false);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MeetingDevelopActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<MeetingDevelopActivity> controller = Robolectric.buildActivity(MeetingDevelopActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private NavController nav(MeetingDevelopActivity activity) {
        return Navigation.findNavController(activity, R.id.dev_nav_host_fragment);
    }

    /**
     * The page shown now is the nav host's primary navigation fragment.
     */
    private androidx.fragment.app.Fragment current(MeetingDevelopActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.dev_nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void theSettingsSwitchesReachTheStateTheMeetingReads() {
        MeetingDevelopActivity activity = open().get();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) current(activity);
        SwitchPreferenceCompat fileLog = settings.findPreference(activity.getString(R.string.meetingcommon_debug_key_log_file_enable));
        // The file log starts switched on; one click on the switch must turn it off in
        // DevelopDataHelper.
        assertTrue(DevelopDataHelper.getInstance().getLogConfigModel().sdkLogFileEnable());

        fileLog.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DevelopDataHelper.getInstance().getLogConfigModel().sdkLogFileEnable());
        assertTrue(DevelopDataHelper.getInstance().isDebuggable());
    }

    @Test
    public void aServerBranchGoesAsACookieOnMeetingRequestsAndShowsOnTheCookiePage() {
        PrivatizationConfig.INSTANCE.init();
        MeetingDevelopActivity activity = open().get();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) current(activity);
        EditTextPreference branch = settings.findPreference(activity.getString(R.string.meetingcommon_debug_key_branch_edit));
        // A user edit runs the change listener first and stores the text only if the listener
        // accepts it; the test does the same.
        if (branch.callChangeListener("feature-x")) {
            branch.setText("feature-x");
        }
        shadowOf(Looper.getMainLooper()).idle();
        boolean sent = false;
        // The branch must be among the cookies for the "meeting" host, as server_branch=feature-x.
        for (Cookie cookie : MeetingCommonHttpManager.getInstance().getCookieManager().getCookies("meeting")) {
            sent |= cookie.name().equals("server_branch") && cookie.value().equals("feature-x");
        }
        assertTrue(sent);

        // The http config page shows the cookie jar as text, so the same cookie must appear there.
        nav(activity).navigate(R.id.action_settingFragment_to_httpConfigFragment);
        shadowOf(Looper.getMainLooper()).idle();
        TextView cookies = current(activity).getView().findViewById(R.id.tv_cookie_info);
        assertTrue(cookies.getText().toString().contains("server_branch=feature-x"));
    }

    @Test
    public void theLogViewerListsTheLogFolderAndOpensAFile() throws Exception {
        // The file is written under the app's external files directory before the page opens, so
        // the list can find it.
        File logDir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "meetingsdk_log");
        logDir.mkdirs();
        File log = new File(logDir, "sdk_20261216.log");
        Files.write(log.toPath(), "first line\nsecond line\n".getBytes(StandardCharsets.UTF_8));
        MeetingDevelopActivity activity = open().get();

        nav(activity).navigate(R.id.action_settingFragment_to_logConfigFragment);
        shadowOf(Looper.getMainLooper()).idle();
        nav(activity).navigate(R.id.action_logConfigFragment_to_logFileDirFragment);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView files = current(activity).getView().findViewById(R.id.rv_log_file);
        // Measuring and laying out makes the RecyclerView create its rows.
        files.measure(0, 0);
        files.layout(0, 0, 1080, 1920);
        int row = -1;
        for (int i = 0; i < files.getChildCount(); i++) {
            TextView name = files.getChildAt(i).findViewById(R.id.tv_file_name);
            // Rows are matched by a name prefix; row stays -1 if no row matches.
            if (name.getText().toString().startsWith("sdk_20261216.log")) {
                row = i;
            }
        }
        assertTrue(row >= 0);

        files.getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.logFileDetailFragment, nav(activity).getCurrentDestination().getId());
        TextView detail = current(activity).getView().findViewById(R.id.tv_log_detail);
        // The contents arrive asynchronously, so the loop sleeps and idles the looper for up to 60
        // s until the second line shows.
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && !detail.getText().toString().contains("second line"); ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(detail.getText().toString().contains("second line"));
    }

    @Test
    public void theVideoPageHandsTheEncoderAndCaptureChoicesToTheMeetingOnDone() {
        MeetingDevelopActivity activity = open().get();
        nav(activity).navigate(R.id.action_settingFragment_to_videoEncoderFragment);
        shadowOf(Looper.getMainLooper()).idle();
        // The indexes pick entries from each list's own values, and the capture choice ends up in
        // the camera capture config.
        PreferenceFragmentCompat video = (PreferenceFragmentCompat) current(activity);
        ((ListPreference) video.findPreference(activity.getString(R.string.meetingcommon_debug_key_local_video_res))).setValueIndex(2);
        ((ListPreference) video.findPreference(activity.getString(R.string.meetingcommon_debug_key_local_video_res_capture))).setValueIndex(1);

        // Done returns to the settings page and applies the choices, so the capture format becomes
        // 640 by 360.
        shadowOf(activity).clickMenuItem(R.id.action_done);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.settingFragment, nav(activity).getCurrentDestination().getId());
        KSRTCCameraConfig capture = DevelopDataHelper.getInstance().getVideoConfigModel().getCameraCaptureConfig();
        assertEquals(640, capture.captureFormat.width);
        assertEquals(360, capture.captureFormat.height);
    }

    @Test
    public void theAudioPageChangesTheAudioConfigTheMeetingReads() {
        MeetingDevelopActivity activity = open().get();
        nav(activity).navigate(R.id.action_settingFragment_to_audioConfigFragment);
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat audio = (PreferenceFragmentCompat) current(activity);
        // AI noise suppression starts enabled.
        assertTrue(DevelopDataHelper.getInstance().getAudioConfigModel().getAudioConfig().getAiNoiseEnable());

        ListPreference aiNoise = audio.findPreference(activity.getString(R.string.meetingcommon_debug_key_local_audio_ai_noise_enable));
        // Only the change listener runs, yet that alone changes the audio config: "1" turns AI
        // noise off.
        aiNoise.callChangeListener("1");
        assertFalse(DevelopDataHelper.getInstance().getAudioConfigModel().getAudioConfig().getAiNoiseEnable());
    }

    @Test
    public void turningDeveloperModeOffClosesThePage() {
        ActivityController<MeetingDevelopActivity> controller = open();
        // resetData(true) turns developer mode off, and once the looper runs, the open page
        // finishes itself.
        DevelopDataHelper.getInstance().resetData(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
    }
}
