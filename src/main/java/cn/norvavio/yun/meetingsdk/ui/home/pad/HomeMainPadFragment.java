/*
 * Builds the pad home page inside a child layout. onCreateView finds the content row and the web
 * frame. onViewCreated borrows the web meeting's root view from a WebMeetingWrap callback into the
 * frame, adds the top bar and the preview as child fragments, and applies the current orientation.
 * onDestroyView hands the borrowed view back to the screen container. The web field links
 * borrowing and returning: it is set only when a view was borrowed, and cleared once it is back.
 */
package cn.norvavio.yun.meetingsdk.ui.home.pad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.common.base.BaseFragment;
import cn.norvavio.yun.meetingsdk.ui.home.pad.preview.AudioVideoPreviewFragment;
import cn.norvavio.yun.meetingsdk.ui.home.pad.top.MeetingPadCommonTopBarFragment;
import cn.norvavio.yun.meetingsdk.ui.home.view.IHomeMainPadView;
import cn.norvavio.yun.meetingsdk.web.WebMeetingWrap;

/**
 * The pad home page: the top bar with the personal menu over the web home page (the meeting
 * screen's web meeting, moved into this frame while the page is shown) beside the audio/video
 * check.
 */
public class HomeMainPadFragment extends BaseFragment implements IHomeMainPadView {
    private static final String KEY_URL = "url";
    private static final String KEY_FIRST_LOAD = "first_load";

    private LinearLayout content;
    private ViewGroup webFrame;
    private View web;

    public static HomeMainPadFragment newInstance(String url, String wpsSid, String ua, boolean isFirstLoad) {
        HomeMainPadFragment fragment = new HomeMainPadFragment();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        // Only the url and the first-load flag go into the arguments; the sid and ua parameters
        // are not stored.
        args.putBoolean(KEY_FIRST_LOAD, isFirstLoad);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.meetingsdk_home_main_pad_content, container, false);
        content = root.findViewById(R.id.ll_content);
        webFrame = root.findViewById(R.id.fl_web);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When mCallback is not a WebMeetingWrap, web stays null, nothing is borrowed, and
        // onDestroyView has nothing to return.
        if (mCallback instanceof WebMeetingWrap) {
            WebMeetingWrap wrap = (WebMeetingWrap) mCallback;
            web = wrap.getRoot();
            // A view can have only one parent, and addView throws IllegalStateException if it
            // still has one, so the view is detached from its current container first.
            if (web.getParent() instanceof ViewGroup) {
                ((ViewGroup) web.getParent()).removeView(web);
            }
            webFrame.addView(web);
            // The flag defaults to true when missing, so only an explicit false makes the wrap
            // show its home type with the stored url. On a first load the web view keeps whatever
            // it already shows.
            if (!requireArguments().getBoolean(KEY_FIRST_LOAD, true)) {
                wrap.showFragment(WebMeetingWrap.TYPE_HOME, requireArguments().getString(KEY_URL));
            }
        }
        // Looking the fragment up by container id keeps a restored child from being added a second
        // time after recreation. commitNow attaches it before this method goes on.
        if (getChildFragmentManager().findFragmentById(R.id.fl_top) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_top, new MeetingPadCommonTopBarFragment.TopBarBuild()
                            .setCallback(mCallback)
                            .setFragmentCallback(mFragmentCallback)
                            .setShowScan(true).setShowHelp(true)
                            .build())
                    .commitNowAllowingStateLoss();
        }
        if (getChildFragmentManager().findFragmentById(R.id.fl_preview) == null) {
            // The preview gets the url only; sid and user-agent are passed as null.
            AudioVideoPreviewFragment preview = AudioVideoPreviewFragment.newInstance(requireArguments().getString(KEY_URL), null, null);
            preview.setCallback(mCallback, false);
            preview.setFragmentCallback(mFragmentCallback);
            preview.setHomeMainPadView(this);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_preview, preview)
                    .commitNowAllowingStateLoss();
        }
        // The current orientation is applied once here, because onConfigurationChanged reports
        // only later changes.
        handleScreenChange(getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT);
    }

    /** The web meeting goes back to the meeting screen when the pad frame goes. */
    @Override
    public void onDestroyView() {
        // Without an activity the view cannot be put back and is only released.
        if (web != null && getActivity() != null) {
            webFrame.removeView(web);
            // The container comes from the fragment callback when one is set, and falls back to
            // the default meeting container otherwise.
            ViewGroup screen = getActivity().findViewById(mFragmentCallback != null ? mFragmentCallback.getContainerId() : R.id.meetingsdk_activity_container);
            if (screen != null) {
                // Index 0 places the web view first among the container's children, so it draws
                // beneath the views added after it.
                screen.addView(web, 0);
            }
            // Clearing the field keeps a second destroy from moving the view again.
            web = null;
        }
        super.onDestroyView();
    }

    /** Side by side in landscape, the check under the web home in portrait. */
    public void handleScreenChange(boolean isPortrait) {
        // content is null until onCreateView has run, so an early call from a holder is ignored.
        if (content != null) {
            content.setOrientation(isPortrait ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        }
    }
}
