/*
 * Provides the same base-layout shell on top of BaseAnimFragment. onCreateView picks the
 * full-screen pad layout or the regular one, initViews wires the title, back button and content
 * container, and initAnimView passes root_view to the animation base as both panel and root. On
 * pads, root_view is resized after its parent lays out so that it sits inside the parent with a
 * 20dp margin, is capped by dimens and gets a rounded background. The hooks run in the order
 * initBundle (onCreate), initView (onCreateView), initData (onActivityCreated).
 */
package cn.norvavio.yun.meetingsdk.common.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.norvavio.yun.meetingbase.widget.divider.Dp2Px;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.common.base.animBase.BaseAnimFragment;

public abstract class MeetingSDKBaseFragment extends BaseAnimFragment {

    public FrameLayout flContainer;
    public View baseRootView;

    private View vTopBar;
    private View vBack;
    private TextView tvTitle;
    private FrameLayout mTitleRightNav;
    private FrameLayout mTitleLeftNav;
    private View rootView;
    public boolean isPad = false;
    /**
     * Nothing here sets this to true; a subclass must set it before onCreateView for the
     * full-screen layout to be chosen.
     */
    public boolean isPadFullScreen = false;
    public String wpsSid;
    public String meetingUA;

    public static Bundle getArgs(String sid, String ua) {
        Bundle bundle = new Bundle();
        bundle.putString("sid", sid);
        bundle.putString("ua", ua);
        return bundle;
    }

    public String initTitle() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isPad = MeetingSDKApp.getInstance().isPad();
        wpsSid = MeetingSDKApp.getInstance().getWpsSid();
        meetingUA = MeetingSDKApp.getInstance().getMeetingUA();
        initBundle(getArguments());
        if (mCallback != null) {
            mCallback.setStatusBarColor("#F5F7F9", true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the app singleton directly rather than the isPad field, so the choice does not
        // depend on onCreate having run.
        if (isPadFullScreen && MeetingSDKApp.getInstance().isPad()) {
            //pad适配
            baseRootView = inflater.inflate(R.layout.meetingsdk_fragment_base_new_full, container, false);
        } else {
            baseRootView = inflater.inflate(R.layout.meetingsdk_fragment_base_new, container, false);
        }
        if (baseRootView != null) {
            initViews(baseRootView, inflater, container);
            initAnimView();
        }
        return baseRootView;
    }

    public void initViews(View view, LayoutInflater inflater, ViewGroup container) {
        // Unlike MeetingBaseFragment, rootView is the root_view child rather than the whole
        // inflated view, so getRootView and the animation base see only that panel.
        rootView = view.findViewById(R.id.root_view);
        vTopBar = baseRootView.findViewById(R.id.rl_base_title);
        tvTitle = baseRootView.findViewById(R.id.tv_base_title);
        mTitleRightNav = baseRootView.findViewById(R.id.fl_title_right_nav_container);

        // root_view sits inside baseRootView, so it has a parent and setMaxHeight can attach its
        // layout listener.
        if (MeetingSDKApp.getInstance().isPad()) {
            setMaxHeight(rootView);
        }

        // The right-side view from getTitleRightNav is not added here. The back listener below is
        // wired whether or not a title is shown.
        if (!TextUtils.isEmpty(initTitle())) {
            vTopBar.setVisibility(View.VISIBLE);
            tvTitle.setText(initTitle());
        }
        vBack = view.findViewById(R.id.iv_base_back);
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the parent fragment manager directly, with no callback check.
                getParentFragmentManager().popBackStack();
            }
        });
        flContainer = baseRootView.findViewById(R.id.fl_base_container);
        if (initLayoutId() > 0) {
            View layout = inflater.inflate(initLayoutId(), container, false);
            if (layout != null) {
                flContainer.addView(layout);
                initView(layout);
            }
        }
    }

    private void initAnimView() {
        setAnimPanel(rootView);
        setRootView(rootView);

    }

    /**
     * Resizes the view once its parent has been laid out, limiting its size to the parent's size
     * and applying the pad dialog background.
     **/
    @Override
    public void setMaxHeight(View view) {
        if (view == null) {
            return;
        }
        if (view.getParent() == null) {
            return;
        }

        if (view.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                private void resize(View target, ViewGroup parent) {
                    ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
                    // Both sides are capped. Example: with a 1000px-wide parent, 20dp equal to
                    // 40px and a max-width dimen of 720px, min(960, 720) gives 720. The height
                    // follows the same rule with the min-height dimen.
                    layoutParams.width = Math.min(parent.getMeasuredWidth() - Dp2Px.convert(getContext(), 20), getResources().getDimensionPixelSize(R.dimen.meetingsdk_max_fragment_width));
                    layoutParams.height = Math.min(parent.getMeasuredHeight() - Dp2Px.convert(getContext(), 20), getResources().getDimensionPixelSize(R.dimen.meetingsdk_min_fragment_height));
                    target.requestLayout();
                    target.setBackgroundResource(R.drawable.meetingsdk_shape_pad_diaolog_bg_r12);
                }

                @Override
                public void onGlobalLayout() {
                    // Posting defers the resize and self-removal keeps it to one run, as in
                    // MeetingBaseFragment.
                    view.post(() -> resize(view, parent));
                    parent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    public FrameLayout getmTitleRightNav() {
        return mTitleRightNav;
    }

    public View getRootView() {
        return rootView;
    }

    public void initBundle(Bundle bundle) {

    }

    public abstract void initView(View rootView);

    public abstract void initData();

    public abstract int initLayoutId();

    public void setTitle(int title) {
        setTitle(getString(title));
    }

    public void setTitle(String title) {
        if (tvTitle != null) {
            if (vTopBar != null && vTopBar.getVisibility() == View.VISIBLE) {
                tvTitle.setText(title);
            }
        }
    }

    public void showTitle() {
        if (vTopBar != null && vTopBar.getVisibility() != View.VISIBLE) {
            vTopBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideTitle() {
        if (vTopBar != null && vTopBar.getVisibility() == View.VISIBLE) {
            vTopBar.setVisibility(View.GONE);
        }
    }

    public View getTitleRightNav() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    @Override
    public void begin2Show() {
        // Sets the animation direction to 0 before the base class starts showing, which replaces
        // any direction set earlier.
        setAnimaDirection(0);
        super.begin2Show();
    }


}
