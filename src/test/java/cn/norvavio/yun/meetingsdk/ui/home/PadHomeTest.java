/*
 * Opens MeetingActivity in a landscape pad configuration (sw800dp, 1280 by 800 dp) against a local
 * HTTP helper, with one front camera registered, and checks the pad home. setUp starts the helper,
 * adds the camera, then builds the activity with a logged-in sid and the home URL. tearDown leaves
 * any meeting, takes the activity down and stops the helper. preview() walks from HomeMainFragment
 * to its pad child to the fragment in fl_preview, returning null while any step is missing, so
 * tests poll it with waitFor. The tests cover the web view moving when a meeting opens, the
 * audio/video switches, camera refusal and the avatar picker.
 */
package cn.norvavio.yun.meetingsdk.ui.home;

import static cn.norvavio.yun.meetingsdk.MeetingStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.norvavio.yun.meetingsdk.MeetingStandIns;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.ui.activity.MeetingActivity;
import cn.norvavio.yun.meetingsdk.ui.home.pad.HomeMainPadViewHolder;
import cn.norvavio.yun.meetingsdk.ui.home.pad.preview.AudioVideoPreviewFragment;
import cn.norvavio.yun.meetingsdk.ui.personal.UserInfoFragment;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.meeting.MeetingHttpStandIn;

/** The home on a pad: the web home in the pad frame beside the audio/video check. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class PadHomeTest {
    /**
     * The first test checks the web view's loaded URL against this page path.
     */
    private static final String HOME = "http://127.0.0.1:18084/meeting/view/homepage";
    private MeetingHttpStandIn http;
    private org.robolectric.android.controller.ActivityController<MeetingActivity> controller;
    private MeetingActivity screen;

    @Before
    public void setUp() throws Exception {
        http = MeetingStandIns.start();
        // A single front-facing camera with id "1" is registered before the activity exists, so
        // the preview has a device and can name it as the front camera.
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf(cameras).addCamera("1", front);
        String sid = MeetingStandIns.loggedInSid(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetingActivity.class)
                .putExtra("INTENT_KEY_WPSSID", sid)
                .putExtra("INTENT_KEY_WEBURL", HOME);
        // setup() takes the activity through create, start and resume, so the home fragments begin
        // loading before any test body runs.
        controller = Robolectric.buildActivity(MeetingActivity.class, intent).setup();
        screen = controller.get();
    }

    @After
    public void tearDown() {
        // Called first, while the activity still exists, because some tests open a meeting.
        MeetingStandIns.leaveMeeting(screen);
        // controller is null only when setUp failed before building the activity.
        if (controller != null) controller.pause().stop().destroy();
        http.stop();
    }

    private AudioVideoPreviewFragment preview() {
        Fragment home = screen.getSupportFragmentManager().findFragmentByTag(HomeMainFragment.TAG);
        Fragment pad = home == null ? null : home.getChildFragmentManager().findFragmentByTag("HomeMainPadFragment");
        // Looked up fresh on every call; the cast expects fl_preview to hold an
        // AudioVideoPreviewFragment.
        return pad == null ? null : (AudioVideoPreviewFragment) pad.getChildFragmentManager().findFragmentById(R.id.fl_preview);
    }

    private String shown(int id) {
        // requireView throws while the preview has no view, so callers first wait for getView() to
        // be non-null.
        return ((TextView) preview().requireView().findViewById(id)).getText().toString();
    }

    @Test
    public void theWebHomeSitsInThePadFrameUntilAMeetingOpens() throws Exception {
        waitFor(() -> preview() != null && preview().getView() != null);
        HomeMainFragment home = (HomeMainFragment) screen.getSupportFragmentManager().findFragmentByTag(HomeMainFragment.TAG);
        // The sw800dp configuration set on the class makes the home use the pad view holder.
        assertTrue(home.viewHolder instanceof HomeMainPadViewHolder);
        View web = screen.findViewById(R.id.fl_web);
        // The web view is the first child of fl_web. The reference is kept to compare after the
        // meeting opens.
        View webView = ((ViewGroup) web).getChildAt(0);
        assertTrue(shadowOf((android.webkit.WebView) webView).getLastLoadedUrl().endsWith("/meeting/view/homepage"));

        // Type 1 with a meeting URL replaces the home. The same WebView instance, not a new one,
        // must end up first in the activity container.
        screen.showFragment(1, "http://127.0.0.1:18084/office/meeting/123456789");
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(HomeMainFragment.TAG) == null);
        assertSame(webView, ((ViewGroup) screen.findViewById(R.id.meetingsdk_activity_container)).getChildAt(0));
    }

    @Test
    public void theCheckShowsTheAccountAndKeepsTheSwitchesForTheMeeting() throws Exception {
        // Granted before the preview loads, so the camera click turns the camera on without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Waits for the preview's view and for the account name auth-1 to be shown.
        waitFor(() -> preview() != null && preview().getView() != null && "auth-1".equals(shown(R.id.tv_user_name)));
        // Scoped to the activity, so this is the same MeetingViewModel the preview writes its
        // switch states into.
        MeetingViewModel shared = new ViewModelProvider(screen).get(MeetingViewModel.class);

        preview().requireView().findViewById(R.id.fl_camera).performClick();
        waitFor(() -> preview().requireView().findViewById(R.id.fl_container_video).getVisibility() == View.VISIBLE);
        assertEquals("前置摄像头", shown(R.id.tv_camera_name));
        preview().requireView().findViewById(R.id.fl_speaker).performClick();
        // In the shared preSwitchConfig map, 1 is on and 0 is off. The camera reads 1 after being
        // turned on, and the speaker reads 0 after its click.
        assertEquals(Integer.valueOf(1), shared.getPreSwitchConfig().getValue().get("camera"));
        assertEquals(Integer.valueOf(0), shared.getPreSwitchConfig().getValue().get("speaker"));
        // no microphone on this device
        preview().requireView().findViewById(R.id.fl_micro).performClick();
        // With no microphone on the device, the click leaves the switch at 0 and the label shows
        // the no-microphone text.
        assertEquals("无可用麦克风", shown(R.id.tv_micro_name));
        assertEquals(Integer.valueOf(0), shared.getPreSwitchConfig().getValue().get("microphone"));
    }

    @Test
    public void aRefusedCameraLeavesThePreviewOff() throws Exception {
        waitFor(() -> preview() != null && preview().getView() != null);
        // Without the camera permission, the click asks for it instead of turning the camera on.
        preview().requireView().findViewById(R.id.fl_camera).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // Answers the request as denied, passing the same request code and permission back through
        // the activity.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        waitFor(() -> "无可用摄像头".equals(shown(R.id.tv_camera_name)));
        // After the refusal, the video frame stays GONE and the camera switch stays at 0.
        assertEquals(View.GONE, preview().requireView().findViewById(R.id.fl_container_video).getVisibility());
        assertEquals(Integer.valueOf(0), new ViewModelProvider(screen).get(MeetingViewModel.class).getPreSwitchConfig().getValue().get("camera"));
    }

    private Fragment userPage() {
        // Searches the activity's top-level fragments by type, since the user page is not looked
        // up by tag; returns null until it has been added.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserInfoFragment) {
                return f;
            }
        }
        return null;
    }

    /** Picks a file from the avatar menu of the user's page, as the picker would answer. */
    private void pickAvatar(byte[] picture) throws Exception {
        // Type 5 opens the user page.
        screen.showFragment(5, null, null);
        waitFor(() -> userPage() != null && userPage().getView() != null);
        // the user page's avatar, not the one in the top bar under it
        userPage().requireView().findViewById(R.id.iv_avatar).performClick();
        // Clicking the avatar opens a popup menu whose first entry is the album choice.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView sources = menu.getContentView().findViewById(R.id.data_list);
        assertEquals("从相册选择", ((TextView) sources.getAdapter().getView(0, null, sources).findViewById(R.id.tv_name)).getText().toString());
        sources.performItemClick(sources.getAdapter().getView(0, null, sources), 0, 1);
        // The file is written before the result is delivered, so it exists when the activity reads
        // the returned Uri.
        File file = File.createTempFile("picked", ".png");
        Files.write(file.toPath(), picture);
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        // Answers the GET_CONTENT request the menu started as a RESULT_OK pick of the file's Uri.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void aPictureFromTheAvatarMenuBecomesTheAvatarAndThePagesAreTold() throws Exception {
        List<String> told = new CopyOnWriteArrayList<>();
        // Registered before the pick so the change broadcast is not missed. A CopyOnWriteArrayList
        // lets waitFor read the list while the receiver adds to it.
        LocalBroadcastManager.getInstance(screen).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent.getStringExtra("url"));
            }
        }, new IntentFilter("cn.norvavio.yun.meetingsdk_USER_ICON_CHANGED"));
        // These bytes are accepted and uploaded, in contrast to the plain text the next test
        // sends.
        pickAvatar(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0});
        waitFor(() -> told.size() == 1);
        // Exactly one broadcast arrives; its url extra points under /avatars/ and equals the
        // avatar the app now stores.
        assertTrue(told.get(0).contains("/avatars/"));
        assertEquals(told.get(0), MeetingSDKApp.getInstance().getUserAvatar());
    }

    @Test
    public void aFileThatIsNoPictureIsRefusedWithANotice() throws Exception {
        pickAvatar("not a picture".getBytes(StandardCharsets.UTF_8));
        waitFor(() -> "头像上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, the app's stored avatar stays empty.
        assertTrue(MeetingSDKApp.getInstance().getUserAvatar().isEmpty());
    }
}
