/*
 * Checks the two base fragments. MeetingBaseFragment wraps a subclass's layout in a frame with a
 * title, a back button that calls the host callback, and a duration warning bar.
 * MeetingSDKBaseFragment hides the title bar, animates in, and removes itself once its slide-out
 * has run. Page and Panel are minimal subclasses using the same layout; each test hosts them in a
 * fresh FragmentActivity and records what happens in heard.
 */
package cn.norvavio.yun.meetingsdk.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.web.IFragmentCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The shared frames of the SDK's screens: title bar, the screen's own content, the way back. */
@RunWith(RobolectricTestRunner.class)
public class MeetingFragmentFramesTest {
    /**
     * Built per test, since JUnit makes a new instance for each test.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final List<String> heard = new ArrayList<>();

    public static class Page extends MeetingBaseFragment {
        /**
         * The view handed to initView, kept so the test can check where the frame placed it.
         */
        View content;

        @Override
        public void initView(View rootView) {
            content = rootView;
        }

        @Override
        public void initData() {
        }

        @Override
        public int initLayoutId() {
            return R.layout.meetingsdk_bottom_feedback;
        }

        @Override
        public String initTitle() {
            return "会议详情";
        }
    }

    public static class Panel extends MeetingSDKBaseFragment {
        @Override
        public void initView(View rootView) {
        }

        @Override
        public void initData() {
        }

        @Override
        public int initLayoutId() {
            return R.layout.meetingsdk_bottom_feedback;
        }
    }

    @Test
    public void aPageShowsItsTitleAndContentAndGoesBackThroughTheHost() {
        Page page = new Page();
        // The proxy records the name of every callback method called on it.
        page.setFragmentCallback((IFragmentCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IFragmentCallback.class}, (proxy, method, args) -> heard.add(method.getName())));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        View frame = page.getRootView();
        assertEquals("会议详情", ((TextView) frame.findViewById(R.id.tv_base_title)).getText().toString());
        // The subclass's content sits directly inside the frame's flContainer.
        assertSame(page.flContainer, page.content.getParent());
        frame.findViewById(R.id.iv_base_back).performClick();
        // The back button makes exactly one call to the host, popBackStack.
        assertEquals("[popBackStack]", heard.toString());

        View warning = frame.findViewById(R.id.ll_duration_warning_bar);
        // Non-empty text shows the warning bar and empty text hides it again.
        page.updateMeetingWarningHint("会议将在5分钟后结束");
        assertEquals(View.VISIBLE, warning.getVisibility());
        page.updateMeetingWarningHint("");
        assertEquals(View.GONE, warning.getVisibility());
    }

    @Test
    public void aPanelSlidesInAndIsGoneAfterItSlidesOut() {
        Panel panel = new Panel();
        panel.setDismissListener(dialog -> heard.add("dismissed"));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        // The slide-in animation is already set when the commit returns.
        assertNotNull(panel.getRootView().getAnimation());
        // Panels hide the title bar that pages show.
        assertEquals(View.GONE, panel.baseRootView.findViewById(R.id.rl_base_title).getVisibility());

        panel.hide();
        // 300 ms of main-looper time lets the slide-out finish and the removal run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(panel.isAdded());
        assertTrue(heard.contains("dismissed"));
    }

    @Test
    public void aPanelsBackButtonPopsItsBackStackEntry() {
        Panel panel = new Panel();
        // Plain commit, since addToBackStack cannot be combined with commitNow; the idle below
        // runs the transaction.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel, "panel")
                .addToBackStack("panel").commit();
        shadowOf(Looper.getMainLooper()).idle();

        // The panel's back button pops its back-stack entry, so the fragment is gone after the
        // looper runs.
        panel.baseRootView.findViewById(R.id.iv_base_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("panel"));
    }
}
