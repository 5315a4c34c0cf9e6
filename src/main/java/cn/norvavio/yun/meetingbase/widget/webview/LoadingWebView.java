/*
 * Wraps a RoundedWebView in a FrameLayout and lays an inflated loading and error overlay over it,
 * holding a progress bar, a message, a back button and a reload button. Construction reads
 * optional XML attributes into fields, then builds the web view first and the overlay second, so
 * the overlay draws on top. The visibility fields hold the requested state, so the setters work
 * whether or not the views exist yet, and addLoadingView applies that state once it has inflated
 * the overlay. Clicks on the two buttons become a type code plus the web view's current URL, which
 * are handed to the registered callback.
 */
package cn.norvavio.yun.meetingbase.widget.webview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;

import cn.norvavio.yun.meetingbase.widget.RoundedWebView;
import cn.norvavio.yun.meetingsdk.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LoadingWebView extends FrameLayout implements View.OnClickListener, ILoadingWebView {
    /**
     * The view with id loading_root_view inside the inflated overlay, exposed through
     * getLayoutRootView.
     */
    private View rootView;

    /**
     * The whole inflated overlay; setLoadingViewVisible shows or hides it as one unit.
     */
    private View vReloadingView; //加载异常
    private TextView tvContent;
    private TextView tvBack;  //返回
    /**
     * Public, so callers can reach the reload button directly as well as through the styling
     * setters below.
     */
    public AppCompatButton tvReloading; //重新加载
    private ProgressBar progressBar;
    private RoundedWebView mWebView;

    /**
     * Corner settings read from XML; with no attribute set supplied they stay at radius 0 and
     * color 0.
     */
    private int radius = 0;
    private int cornerColor;

    /**
     * Type codes passed to ClickCallback.onClick; a click on any other view produces no callback.
     */
    public static final int TYPE_BACK = 1;
    public static final int TYPE_RELOADING = 2;
    @Retention(RetentionPolicy.SOURCE)
    public @interface ClickType{}

    /**
     * Requested visibility of each overlay part, recorded even before the views exist so that
     * addLoadingView can apply it.
     */
    private boolean backVisible = false;
    private boolean reloadingVisible = false;
    private boolean loadingViewVisible = false;

    private ClickCallback clickCallback;

    /**
     * Receives which button was pressed and the URL the web view held at that moment.
     */
    public interface ClickCallback{
        void onClick(@ClickType int type, String url);
    }


    public LoadingWebView(@NonNull Context context) {
        super(context);
        init(context, null, 0);
    }

    public LoadingWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public LoadingWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }


    public LoadingWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    /**
     * With a null context or no attributes, the styled-attribute read is skipped and the field
     * defaults are used. initViews still runs, and it builds nothing when the context is null. The
     * TypedArray is recycled only after every attribute has been read.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr){
        if (context == null || attrs == null) {
            initViews(context);
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.meetingbase_CustomWebView, defStyleAttr, 0);

        radius = typedArray.getDimensionPixelSize(R.styleable.meetingbase_CustomWebView_meetingbase_corner_radius, 0);
        // Falls back to the platform white when the attribute is absent.
        cornerColor = typedArray.getColor(R.styleable.meetingbase_CustomWebView_meetingbase_corner_color, getResources().getColor(android.R.color.white));

        loadingViewVisible = typedArray.getBoolean(R.styleable.meetingbase_CustomWebView_meetingbase_loading_view_visible, false);
        backVisible = typedArray.getBoolean(R.styleable.meetingbase_CustomWebView_meetingbase_back_visible, false);
        reloadingVisible = typedArray.getBoolean(R.styleable.meetingbase_CustomWebView_meetingbase_reloading_visible, false);

        typedArray.recycle();

        initViews(context);
    }

    private void initViews(Context context) {
        addWebView(context);
        addLoadingView(context);
    }

    private void addWebView(Context context) {
        if (context == null) {
            return;
        }
        // Clearing the children first keeps the web view as the bottom child, under the overlay
        // that is added next.
        removeAllViews();
        mWebView = new RoundedWebView(context);
        mWebView.setCornerColor(cornerColor);
        mWebView.setRect_Radius(radius);
        FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mWebView.setCornerColor(cornerColor);
        mWebView.setRect_Radius(radius);
        addView(mWebView, layoutParams);

    }

    private void addLoadingView(Context context) {
        if (context == null) {
            return;
        }

        // Inflated without a parent, so match-parent layout params are supplied explicitly when it
        // is added.
        View vLoading = LayoutInflater.from(context).inflate(R.layout.meetingbase_loading_common_layout, null);

        if (vLoading != null) {
            rootView = vLoading.findViewById(R.id.loading_root_view);
            progressBar = vLoading.findViewById(R.id.loading_progressbar);
            tvContent = vLoading.findViewById(R.id.tv_content);
            tvBack = vLoading.findViewById(R.id.tv_back);
            tvReloading = vLoading.findViewById(R.id.tv_reloading);

            // Applies states that may have been set from XML before the buttons existed.
            setBackVisible(backVisible);
            setReloadingVisible(reloadingVisible);

            tvBack.setOnClickListener(this);
            tvReloading.setOnClickListener(this);

            // The overlay starts hidden unless XML asked for it.
            vLoading.setVisibility(loadingViewVisible? VISIBLE: GONE);
            FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Added last, so FrameLayout draws it over the web view.
            addView(vLoading, layoutParams);
            vReloadingView = vLoading;
        }
    }

    public View getLayoutRootView() {
        return rootView;
    }

    @Override
    public void addToView(ViewGroup viewGroup) {
        // When already attached to any ViewGroup, nothing is done, so the view is not added a
        // second time; a null target is likewise ignored.
        if (getParent() instanceof ViewGroup) {
            return;
        }
        if (viewGroup != null){
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            viewGroup.addView(this, layoutParams);
        }
    }

    @Override
    public RoundedWebView getWebView() {
        return mWebView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The URL is read before the callback check; when there is no web view it is an empty
        // string.
        int type = -1;
        WebView webView = mWebView;
        String url = webView != null ? webView.getUrl() : "";
        if (clickCallback == null) {
            return;
        }
        // For example, pressing tv_reloading calls onClick(2, url) with the page the web view
        // currently holds.
        if (id == R.id.tv_back){
            type = TYPE_BACK;
        }else if( id == R.id.tv_reloading){
            type = TYPE_RELOADING;
        }else {
            return;
        }
        clickCallback.onClick(type, url);
    }

    @Override
    public void removeSelf() {
        // Detaches from the current parent when there is one; otherwise nothing happens.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * 设置是否显示返回按钮
     * @param visible 是否可见
     */
    public void setBackVisible(boolean visible){
        // Focus follows visibility, so a hidden button cannot take keyboard focus.
        this.backVisible = visible;
        if (tvBack != null) {
            tvBack.setVisibility(visible? VISIBLE: GONE);
            tvBack.setFocusable(visible);
        }
    }

    /**
     * 设置是否显示重试按钮
     * @param visible 是否可见
     */
    public void setReloadingVisible(boolean visible){
        this.reloadingVisible= visible;
        if(tvReloading != null){
            tvReloading.setVisibility(visible? VISIBLE: GONE);
            tvReloading.setFocusable(visible);
        }
    }

    /**
     * 设置返回和重试按钮监听
     * @param clickCallback 点击回调
     */
    public void setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    /**
     * 设置异常描述文字
     * @param text 文字内容
     */
    @Override
    public void setErrorText(String text) {
        // A null text leaves the message as it was; any non-null text also makes the message view
        // visible.
        if (tvContent == null || text == null) {
            return;
        }
        tvContent.setVisibility(VISIBLE);
        tvContent.setText(text);
    }

    public void setReloadBtnTextColor(int id) {
        if (tvReloading == null) {
            return;
        }
        // The id is a color resource, which AppCompatResources resolves to a ColorStateList.
        tvReloading.setTextColor(AppCompatResources.getColorStateList(getContext(), id));
    }

    public void setReloadBtnBackground(int id){
        if (tvReloading == null) {
            return;
        }
        // The id is a drawable resource resolved through AppCompatResources.
        tvReloading.setBackgroundDrawable(AppCompatResources.getDrawable(getContext(), id));
    }

    /**
     * 设置loading界面是否可见
     * @param visible true 可见，false 不可见
     */
    public void setLoadingViewVisible(boolean visible){
        this.loadingViewVisible = visible;
        if (vReloadingView != null) {
            // Hides the overlay as a whole, including its buttons, message and progress bar,
            // whatever their own visibility.
            vReloadingView.setVisibility(visible? VISIBLE: GONE);
        }
    }

    /**
     * 设置加载进度条可见
     * @param visible true 可见，false 不可见
     */
    public void setLoadingBarVisible(boolean visible){
        if (progressBar != null) {
            // INVISIBLE rather than GONE keeps the bar's space, so the overlay's layout does not
            // shift when loading stops.
            progressBar.setVisibility(visible? VISIBLE: INVISIBLE);
        }
    }

    @Override
    public void setVisible(int visible){
        setVisibility(visible);
    }

    @Override
    public void setRoundCorner(int radius, int color) {
        // Applied straight to the web view, and invalidate forces a redraw with the new corners;
        // this does nothing before the web view exists.
        if (mWebView != null){
            mWebView.setCornerColor(color);
            mWebView.setRect_Radius(radius);
            mWebView.invalidate();
        }

    }

    @Override
    public void setReloadingVisible(boolean type_back, boolean type_reloading, boolean type_loading) {
        // The overlay is shown if any part is wanted. For example, (false, true, false) shows it
        // with only the reload button, the progress bar invisible and back hidden.
        setLoadingViewVisible(type_back || type_reloading || type_loading);
        setLoadingBarVisible(type_loading);
        setReloadingVisible(type_reloading);
        setBackVisible(type_back);
    }

    @Override
    public void setWebViewClickCallback(ClickCallback clickCallback) {
        // Same as setClickCallback; a null argument makes onClick return without calling anything.
        setClickCallback(clickCallback);
    }
}
