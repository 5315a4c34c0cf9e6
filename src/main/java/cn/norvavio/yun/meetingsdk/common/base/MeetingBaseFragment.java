/*
 * Wraps each subclass screen in a shared base layout. onCreateView inflates that layout, shows the
 * title bar with a back control and an optional right-side view when initTitle is non-empty, then
 * inflates the subclass layout from initLayoutId into the container and passes it to initView.
 * onCreate copies the session id and user agent from the MeetingSDKApp singleton before calling
 * initBundle with the fragment arguments, and onActivityCreated calls initData, so the hooks run
 * in the order initBundle, initView, initData. The title, warning-bar and corner helpers act on
 * views found in onCreateView and do nothing while those lookups are null.
 */
package cn.norvavio.yun.meetingsdk.common.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norvavio.yun.meetingbase.widget.RatioRelativeLayout;
import cn.norvavio.yun.meetingbase.widget.divider.Dp2Px;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;

public abstract class MeetingBaseFragment extends BaseFragment {

    public FrameLayout flContainer;
    public View baseRootView;
    public RelativeLayout rlRootView;
    private RelativeLayout rlTitle;
    private TextView tvTitle;
    private FrameLayout flTitleRightNav;
    private LinearLayout llDurationWarningBar;
    private TextView tvDurationWarningContent;

    public String wpsSid;
    public String meetingUA;

    /**
     * Stores the values under the keys "sid" and "ua". onCreate fills wpsSid and meetingUA from
     * the app singleton, not from these keys, and the default initBundle is empty, so a subclass
     * that wants these arguments must read them in its own initBundle.
     */
    public static Bundle getArgs(String sid, String ua) {
        Bundle bundle = new Bundle();
        bundle.putString("sid", sid);
        bundle.putString("ua", ua);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields are set before initBundle runs, so a subclass override can read them or
        // replace them with values from the arguments.
        wpsSid = MeetingSDKApp.getInstance().getWpsSid();
        meetingUA = MeetingSDKApp.getInstance().getMeetingUA();
        initBundle(getArguments());
        if (mCallback != null) {
            mCallback.setStatusBarColor("#F5F7F9", true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseRootView = inflater.inflate(R.layout.meetingsdk_fragment_base, container, false);
        rlTitle = baseRootView.findViewById(R.id.rl_base_title);
        tvTitle = baseRootView.findViewById(R.id.tv_base_title);
        flTitleRightNav = baseRootView.findViewById(R.id.fl_title_right_nav_container);
        // initTitle is called twice, and so is getTitleRightNav below. If getTitleRightNav builds
        // a new view on each call, the view that gets added is a different instance from the one
        // that was null-checked. When the title is empty, the back control is never wired and the
        // bar keeps its visibility from the layout.
        if (!TextUtils.isEmpty(initTitle())) {
            rlTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(initTitle());
            initTitleBack();
            if (getTitleRightNav() != null) {
                flTitleRightNav.addView(getTitleRightNav());
            }
        }

        rlRootView = baseRootView.findViewById(R.id.rl_root_layout);
        llDurationWarningBar = baseRootView.findViewById(R.id.ll_duration_warning_bar);
        tvDurationWarningContent = baseRootView.findViewById(R.id.tv_top_warning_content);
        flContainer = baseRootView.findViewById(R.id.fl_base_container);
        // A value of zero or less means the subclass has no content layout, and initView is then
        // never called.
        if (initLayoutId() > 0) {
            View layout = inflater.inflate(initLayoutId(), container, false);
            if (layout != null) {
                flContainer.addView(layout);
                initView(layout);
            }
        }
        return baseRootView;
    }

    /**
     * Holds the view returned by onCreateView, which is baseRootView, and is null until
     * onViewCreated runs.
     */
    private View rootView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
    }

    public View getRootView() {
        return rootView;
    }

    public void initBundle(Bundle bundle) {

    }

    public abstract void initView(View rootView);

    public abstract void initData();

    public abstract int initLayoutId();

    public String initTitle() {
        return null;
    }

    public View getTitleRightNav() {
        return null;
    }

    /**
     * Selects the back control in initTitleBack: true wires the icon and false wires the text
     * view. Both pop the back stack the same way.
     */
    public boolean isIconBack() {
        return true;
    }

    public FrameLayout getFlTitleRightNav() {
        return flTitleRightNav;
    }

    public void setTitle(int title) {
        setTitle(getString(title));
    }

    public void setTitle(String title) {
        if (tvTitle != null) {
            // Text changes only while the bar is visible. On a screen whose initTitle was empty,
            // call showTitle first, or the new title is dropped.
            if (rlTitle != null && rlTitle.getVisibility() == View.VISIBLE) {
                tvTitle.setText(title);
            }
        }
    }

    public void hideTitle() {
        if (rlTitle != null && rlTitle.getVisibility() == View.VISIBLE) {
            rlTitle.setVisibility(View.GONE);
        }
    }

    public void showTitle() {
        if (rlTitle != null && rlTitle.getVisibility() != View.VISIBLE) {
            rlTitle.setVisibility(View.VISIBLE);
        }
    }

    private void initTitleBack() {
        if (isIconBack()) {
            baseRootView.findViewById(R.id.iv_base_back).setVisibility(View.VISIBLE);
            baseRootView.findViewById(R.id.iv_base_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mFragmentCallback comes from BaseFragment; while it is null, a tap on the
                    // back control does nothing.
                    if (mFragmentCallback != null) {
                        mFragmentCallback.popBackStack();
                    }
                }
            });
        } else {
            baseRootView.findViewById(R.id.tv_base_back).setVisibility(View.VISIBLE);
            baseRootView.findViewById(R.id.tv_base_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFragmentCallback != null) {
                        mFragmentCallback.popBackStack();
                    }
                }
            });
        }
    }

    /**
     * radius is in dp and is converted to pixels. It takes effect only when the root layout is a
     * RatioRelativeLayout and the fragment has a context.
     */
    public void setRootViewRoundCorner(float radius){
        if (rlRootView instanceof RatioRelativeLayout) {
            if (getContext() != null) {
                float pxRadius = Dp2Px.convert(getContext(), radius);
                ((RatioRelativeLayout) rlRootView).setRectRadius(pxRadius);
            }
        }
    }

    /**
     * Resizes the view once its parent has been laid out, limiting its height to the parent's height.
     **/
    public void setMaxHeight(View view) {
        if (view == null) {
            return;
        }
        // The listener is attached to the parent, so a view that is not yet attached is left
        // unchanged; call this only after the view is in a hierarchy.
        if (view.getParent() == null) {
            return;
        }

        if (view.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view.getParent();
            ViewTreeObserver viewTreeObserver = parent.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                private void resize(View target, ViewGroup parent){

                    ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
                    // Width is set to the max-width dimen without regard to the parent. Height is
                    // the smaller of the parent height minus 20dp and the min-height dimen.
                    // Example: with an 800px parent, 20dp equal to 40px and a dimen of 600px,
                    // min(760, 600) gives 600.
                    layoutParams.width = getResources().getDimensionPixelSize(R.dimen.meetingsdk_max_fragment_width);
                    layoutParams.height = Math.min(parent.getMeasuredHeight() - Dp2Px.convert(getContext(), 20), getResources().getDimensionPixelSize(R.dimen.meetingsdk_min_fragment_height));
                    target.requestLayout();
                }

                @Override
                public void onGlobalLayout() {
                    // Posting defers the resize until after the current layout pass. Removing the
                    // listener makes it run once, because requestLayout would otherwise trigger it
                    // again.
                    view.post(() -> resize(view, parent));
                    parent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    public void updateMeetingWarningHint(String warningHint) {
        if (llDurationWarningBar == null) {
            return;
        }
        // A null or empty hint hides the bar. A non-empty hint shows the bar only if the content
        // TextView was found.
        if (TextUtils.isEmpty(warningHint)) {
            llDurationWarningBar.setVisibility(View.GONE);
        } else {
            if (tvDurationWarningContent != null) {
                llDurationWarningBar.setVisibility(View.VISIBLE);
                tvDurationWarningContent.setText(warningHint);
            }
        }
    }
}
