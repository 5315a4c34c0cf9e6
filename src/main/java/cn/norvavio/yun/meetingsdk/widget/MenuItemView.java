/*
 * Builds one tappable menu item: a LinearLayout that inflates an icon, name, tag, status icon and
 * two count badges, then keeps references to each child. A MenuItemBean is applied through
 * bindBean, which sends each field to a setter. Most setters post their change to a child view's
 * queue, so it takes effect on a later pass, not during the call. The checked flag is shared by
 * setChecked, the click listener and the expand arrow. It decides whether the themed default
 * background or the checked drawable is shown, and whether the arrow points up or down.
 */
package cn.norvavio.yun.meetingsdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import cn.norvavio.yun.meetingbase.widget.divider.Dp2Px;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.bean.MenuBean;

public class MenuItemView extends LinearLayout {
    public ConstraintLayout rootLayout;
    public TextView menuNameView;
    public ImageView iconView, tagView;
    public FrameLayout iconBgLayout;
    public ImageView statusIconView;
    public TextView numView;
    public TextView redNumView;
    /**
     * Receives the new checked value after each click toggle; setting it through
     * setOnCheckedChangeListener is what installs the click handler.
     */
    public OnCheckedChangeListener checkedChangeListener;
    /**
     * Read by applyExpandArrow and the click handler; setChecked writes it only from a posted
     * runnable, so isChecked() keeps the old value until that runs.
     */
    public boolean checked = false;
    public int menuId;

    /**
     * Theme drawable captured in initView and restored whenever the item becomes unchecked, by
     * setCheckedInternal or by a click.
     */
    public Drawable defaultBackground;

    public MenuItemView(Context context) {
        super(context);
        initView(context);
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MenuItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public MenuItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Copied from the bean in bindBean; while false, updateExpandArrow does nothing, so an arrow
     * already drawn on the name stays as it was.
     */
    public boolean showExpandArrow = false;

    /**
     * Draws an 8 by 5 dp arrow to the right of the name with 3 dp padding, pointing up when
     * checked and down otherwise.
     */
    private void applyExpandArrow() {
        if (menuNameView == null) {
            return;
        }
        if (getContext() == null) {
            return;
        }
        // Chosen from isChecked() at run time, so a call queued by setCheckedInternal sees the
        // checked value already stored.
        int bg = isChecked() ? R.drawable.meetingsdk_icon_arrow_up_gray : R.drawable.meetingsdk_icon_arrow_down_gray;
        Drawable drawable = getContext().getResources().getDrawable(bg);
        int width = Dp2Px.convert(getContext(), 8.0F);
        int height = Dp2Px.convert(getContext(), 5.0F);
        int padding = Dp2Px.convert(getContext(), 3.0F);
        menuNameView.setCompoundDrawablePadding(padding);
        // setCompoundDrawables does not size the drawable, so explicit bounds are needed or it
        // would not be drawn at the intended size.
        drawable.setBounds(0, 0, width, height);
        menuNameView.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Defers the drawing to the name view's queue and does so only when the bean asked for an
     * arrow.
     */
    public final void updateExpandArrow() {
        if (menuNameView != null && showExpandArrow) {
            menuNameView.post(new Runnable() {
                @Override
                public void run() {
                    applyExpandArrow();
                }
            });
        }
    }

    /**
     * Called once by every constructor; all child references and badge metrics are ready only
     * after this runs.
     */
    public final void initView(Context context) {
        this.setGravity(Gravity.CENTER);
        // Badge metrics are converted once here and reused by updateRedNum; the negative margins
        // push the red badge past the corner of its anchor.
        wideRedNumWidth = Dp2Px.convert(context, 18.0F);
        wideRedNumMarginRight = Dp2Px.convert(context, -7f);
        redNumMarginTop = Dp2Px.convert(context, -3f);
        redNumMarginRight = Dp2Px.convert(context, -4f);
        // Inflated with no parent and added below with MATCH_PARENT width and WRAP_CONTENT height,
        // so the layout file's root params are replaced.
        View v = LayoutInflater.from(context).inflate(R.layout.meetingsdk_bottom_icon_item, null);
        rootLayout = v.findViewById(R.id.cl_root);
        menuNameView = v.findViewById(R.id.tv_menu_name);
        iconView = v.findViewById(R.id.iv_icon);
        redNumView = v.findViewById(R.id.tv_red_num);
        tagView = v.findViewById(R.id.iv_status_tag);
        numView = v.findViewById(R.id.tv_count);
        statusIconView = v.findViewById(R.id.iv_status);
        iconBgLayout = v.findViewById(R.id.Fl_icon);
        addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        final TypedValue value = new TypedValue();
        // Looks up the theme's selectableItemBackground, then reads it as a drawable that becomes
        // the unchecked background.
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
        final int[] attrs = {android.R.attr.selectableItemBackground};
        final TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(value.resourceId, attrs);
        defaultBackground = typedArray.getDrawable(0);
        // The TypedArray must be recycled once the drawable has been read from it.
        typedArray.recycle();
        setBackground(defaultBackground);
    }

    /**
     * Maps a count to text: 150 gives "99+", 7 gives "7", and 0 or any negative hides the count
     * view.
     */
    private void updateNumText(int num) {
        String numStr;
        if (num > 99) {
            numStr = "99+";
        } else if (num <= 0) {
            numStr = null;
        } else {
            numStr = num + "";
        }
        if (TextUtils.isEmpty(numStr)) {
            numView.setVisibility(GONE);
        } else {
            numView.setVisibility(VISIBLE);
            numView.setText(numStr);
        }
    }

    /**
     * Nothing happens for a null bean; otherwise the size and background are applied once the
     * count view's queue runs.
     */
    private void setNumParams(MenuItemBean menuBean) {
        if (menuBean == null || numView == null) {
            return;
        }
        numView.post(new Runnable() {
            @Override
            public void run() {
                applyNumBean(menuBean);
            }
        });

    }

    private void applyNumBean(MenuItemBean bean) {
        // Only positive values are applied, so a bean left at 0 keeps whatever background or width
        // the count view already has.
        if (bean.numBgId > 0) {
            numView.setBackgroundResource(bean.numBgId);
        }
        if (bean.numSIze > 0) {
            // numSIze is used as raw pixels with no unit conversion, unlike the padding and root
            // width.
            numView.getLayoutParams().width = bean.numSIze;
            numView.invalidate();
        }
    }

    /**
     * An empty or null name hides the text view, so the icon stands alone.
     */
    private void applyMenuName(String menuName) {
        if (TextUtils.isEmpty(menuName)) {
            menuNameView.setVisibility(GONE);
        } else {
            menuNameView.setVisibility(VISIBLE);
            menuNameView.setText(menuName);

        }
    }


    /**
     * Sets only the top margin, in raw pixels, and keeps the other margins of the icon frame.
     */
    private void applyIconMarginTop(int iconMarginTop) {
        MarginLayoutParams layoutParams = (MarginLayoutParams) iconBgLayout.getLayoutParams();

        layoutParams.topMargin = iconMarginTop;
        iconBgLayout.invalidate();
    }

    /**
     * Bean padding values go through Dp2Px before posting; for example, paddingTop 4 is converted
     * on the calling thread and applied later to the root layout.
     */
    private void setPadding(MenuItemBean menuItemBean) {
        if (rootLayout == null || menuItemBean == null) {
            return;
        }
        int left = Dp2Px.convert(getContext(), menuItemBean.paddingLeft);
        int top = Dp2Px.convert(getContext(), menuItemBean.paddingTop);
        int right = Dp2Px.convert(getContext(), menuItemBean.paddingRight);
        int bottom = Dp2Px.convert(getContext(), menuItemBean.paddingBottom);
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                applyPadding(left, top, right, bottom);
            }
        });

    }

    private void applyPadding(int left, int top, int right, int bottom) {
        rootLayout.setPadding(
                left, top, right, bottom
        );
    }

    /**
     * Uses the same text rules as updateNumText, then sizes the bubble. 5 gets the round bubble at
     * wrap width. 42 or 150 (shown as "99+") get the wide bubble, a fixed 18 dp width and the
     * larger right overlap.
     */
    private void updateRedNum(int num) {
        String numStr;
        if (num > 99) {
            numStr = "99+";
        } else if (num <= 0) {
            numStr = null;
        } else {
            numStr = num + "";
        }
        if (TextUtils.isEmpty(numStr)) {
            redNumView.setVisibility(GONE);
            return;
        }
        // When the badge's params carry no margins the method returns early, leaving the
        // visibility and text unchanged.
        ViewGroup.LayoutParams params = redNumView.getLayoutParams();
        if (!(params instanceof MarginLayoutParams)) {
            return;
        }
        MarginLayoutParams params1 = (MarginLayoutParams) params;
        if (num < 10) {
            redNumView.setBackgroundResource(R.drawable.meetingsdk_shape_round_bubble);
            params1.width = LayoutParams.WRAP_CONTENT;
            params1.setMargins(0, redNumMarginTop, redNumMarginRight, 0);
        } else {
            redNumView.setBackgroundResource(R.drawable.meetingsdk_shape_width_round_bubble);
            params1.width = wideRedNumWidth;
            params1.setMargins(0, redNumMarginTop, wideRedNumMarginRight, 0);
        }
        redNumView.setLayoutParams(params1);
        redNumView.setVisibility(VISIBLE);
        redNumView.setText(numStr);
    }

    /**
     * Badge offsets in pixels, computed in initView; changing them affects only later updateRedNum
     * calls.
     */
    public int redNumMarginRight;
    public int redNumMarginTop;
    public int wideRedNumWidth;
    public int wideRedNumMarginRight;

    /**
     * Unlike the icon sizes, the root width is converted with Dp2Px and needs requestLayout to
     * take effect.
     */
    private void applyRootWidth(int width) {
        ViewGroup.LayoutParams rootParams = rootLayout.getLayoutParams();
        rootParams.width = Dp2Px.convert(getContext(), width);
        rootLayout.requestLayout();
    }

    /**
     * A negative id clears the image through resource 0; 0 itself is also passed through and
     * clears it the same way.
     */
    private void setStatusIconRes(int iconRes) {
        if (iconRes < 0) {
            statusIconView.setImageResource(0);
        } else {
            statusIconView.setImageResource(iconRes);
        }

    }

    /**
     * Positive ids show the tag; 0 or negative hides it with GONE.
     */
    private void setTagIconRes(int tagIcon) {
        if (tagIcon > 0) {
            tagView.setVisibility(VISIBLE);
            tagView.setImageResource(tagIcon);
        } else {
            tagView.setVisibility(GONE);
        }

    }

    /**
     * A non-positive id clears the icon rather than keeping the previous image.
     */
    private void setIconRes(int iconRes) {
        if (iconRes > 0) {
            iconView.setImageResource(iconRes);
        } else {
            iconView.setImageDrawable(null);
        }
    }


    private void setIconBgResource(int res) {
        if (iconBgLayout == null) {
            return;
        }
        iconBgLayout.setBackgroundResource(res);
    }

    /**
     * Sets the icon frame to a square of the given raw pixel size.
     */
    private void setIconBgSize2(int size) {
        if (iconBgLayout == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = iconBgLayout.getLayoutParams();
        layoutParams.height = size;
        layoutParams.width = size;
        iconBgLayout.setLayoutParams(layoutParams);
    }

    /**
     * Posted to the name view, so several calls in a row apply in call order and the last one
     * wins.
     */
    public void setMenuName(String name) {
        if (menuNameView == null) {
            return;
        }
        menuNameView.post(new Runnable() {
            @Override
            public void run() {
                applyMenuName(name);
            }
        });
    }

    /**
     * A plain configuration holder whose setters return the bean itself so calls can be chained;
     * bindBean reads its fields.
     */
    public static class MenuItemBean extends MenuBean {
        public int paddingLeft;
        public int paddingTop;
        public int paddingRight;
        public int paddingBottom;
        public int numSIze;
        public int numBgId;
        public int iconSize;
        /**
         * Default icon when the caller does not set one; bindBean always applies it.
         */
        public int drawableRes = R.drawable.ic_index_default_avatar;
        public int tagLeftMargin;
        public String menuTag;
        public int menuNameSize;
        public int gravity;
        public boolean visible = true;
        public int iconMarginTop;
        public int redNum;
        /**
         * 图标和菜单名的Gap
         */
        public int nameIconGap = -1;
        public int iconBgResId;
        public int iconBgSize;

        /**
         * The id is passed to MenuBean and copied into menuId by bindBean.
         */
        public MenuItemBean(int id) {
            super(id);
        }

        public boolean isShowExpandArrow() {
            return showExpandArrow;
        }

        public void setShowExpandArrow(boolean showExpandArrow) {
            this.showExpandArrow = showExpandArrow;
        }

        public boolean showExpandArrow;

        /**
         * Like most numeric fields, a value of 0 or below is skipped by bindBean, so the view
         * keeps its current state.
         */
        public MenuItemBean setIconBgSize(int menuIconBgSize) {
            this.iconBgSize = menuIconBgSize;
            return this;
        }

        public MenuItemBean setIconBg(int menuIconBgId) {
            this.iconBgResId = menuIconBgId;
            return this;
        }

        public MenuItemBean setNumSIze(int numSIze) {
            this.numSIze = numSIze;
            return this;
        }

        public MenuItemBean setNumBg(int numBgId) {
            this.numBgId = numBgId;
            return this;
        }

        public MenuItemBean setDrawableRes(int drawableRes) {
            this.drawableRes = drawableRes;
            return this;
        }


        public MenuItemBean setIconSize(int iconSize) {
            this.iconSize = iconSize;
            return this;
        }

        public MenuItemBean setTagLeftMargin(int tagLeftMargin) {
            this.tagLeftMargin = tagLeftMargin;
            return this;
        }

        public MenuItemBean setMenuTag(String menuTag) {
            this.menuTag = menuTag;
            return this;
        }

        public MenuItemBean setMenuName(String menuName) {
            this.menuName = menuName;
            return this;
        }

        public MenuItemBean setTagGravity(int tagGravity) {
            this.gravity = tagGravity;
            return this;
        }

        public MenuItemBean setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        public MenuItemBean setMenuNameSize(int menuNameSize) {
            this.menuNameSize = menuNameSize;
            return this;
        }

        public MenuItemBean setNameIconGap(int nameIconGap) {
            this.nameIconGap = nameIconGap;
            return this;
        }

        public MenuItemBean setIconMarginTop(int iconMarginTop) {
            this.iconMarginTop = iconMarginTop;
            return this;
        }

        public MenuItemBean setRedNum(int redNum) {
            this.redNum = redNum;
            return this;
        }


        /**
         * Values are in dp; setPadding on the view converts them with Dp2Px.
         */
        public MenuItemBean setPadding(int left, int top, int right, int bottom) {
            this.paddingLeft = left;
            this.paddingTop = top;
            this.paddingRight = right;
            this.paddingBottom = bottom;
            return this;
        }
    }

    /**
     * Applies every bean field in one pass. Most steps are posted and run later, while
     * setTagPosition and setMenuIconGap take effect at once. Fields that are 0 or negative are
     * skipped by their setters, so binding a second bean does not reset those parts. The icon,
     * name, visibility, red count and top margin are always applied, since they accept zero.
     */
    public void bindBean(MenuItemView.MenuItemBean menuBean) {
        if (menuBean == null) {
            return;
        }
        menuId = menuBean.id;
        // Must be copied before updateExpandArrow at the end, which checks this flag.
        showExpandArrow = menuBean.showExpandArrow;
        setMenuIcon(menuBean.drawableRes);
        setMenuName(menuBean.menuName);
        setSquareSize(iconView, menuBean.iconSize);
        setMenuNameSize(menuBean.menuNameSize);
        setVisibility(menuBean.visible ? VISIBLE : GONE);
        setTagPosition(menuBean.gravity);
        setMenuIconGap(menuBean.nameIconGap);
        setmenuIconBgSize(menuBean.iconBgSize);
        setmenuIconBg(menuBean.iconBgResId);
        setTagMarginLeft(menuBean.tagLeftMargin);
        setNumParams(menuBean);
        setIconMarginTop2(menuBean.iconMarginTop);
        setRedNum(menuBean.redNum);
        setPadding(menuBean);
        updateExpandArrow();
    }

    /**
     * A 0 margin is ignored; any other value, negatives included, is converted with Dp2Px and set
     * as the tag's left margin.
     */
    public void setTagMarginLeft(int tagMarginLeft) {
        if (tagMarginLeft == 0) {
            return;
        }
        if (tagView == null) {
            return;
        }
        tagView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tagView.getLayoutParams();
                lp.leftMargin = Dp2Px.convert(tagView.getContext(), tagMarginLeft);
                tagView.setLayoutParams(lp);
            }
        });

    }

    /**
     * 设置view为方形
     *
     * @param view
     * @param size 方形大小
     */
    public void setSquareSize(View view, final int size) {
        // 0 or negative leaves the size as it is; the size is set in raw pixels for both width and
        // height.
        if (size <= 0) {
            return;
        }
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    params.height = params.width = size;
                    view.setLayoutParams(params);
                }
            });

        }
    }

    /**
     * The size is used in pixels because applyMenuNameSize passes COMPLEX_UNIT_PX.
     */
    public void setMenuNameSize(final int size) {
        if (size <= 0) {
            return;
        }
        if (menuNameView != null) {
            menuNameView.post(new Runnable() {
                @Override
                public void run() {
                    applyMenuNameSize(size);
                }
            });

        }

    }

    private void applyMenuNameSize(int size) {
        menuNameView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, size
        );
    }

    /**
     * Only Gravity.CENTER does anything. Constraints are rebuilt from the layout resource, then
     * the tag is tied to the parent's top, left and right so it sits centred at the top; other
     * values leave the constraints untouched.
     */
    public void setTagPosition(int gravity) {
        if (rootLayout == null) {
            return;
        }
        if (gravity == Gravity.CENTER) {
            ConstraintSet set = new ConstraintSet();
            set.clone(getContext(), R.layout.meetingsdk_bottom_icon_item);
            set.connect(tagView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            set.connect(tagView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
            set.connect(tagView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            set.applyTo(rootLayout);
        }
    }

    /**
     * Runs on the count view's queue; see updateNumText for how the number is shown.
     */
    public void setNum(int num) {
        if (numView == null) {
            return;
        }
        numView.post(new Runnable() {
            @Override
            public void run() {
                updateNumText(num);
            }
        });

    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * The background change and the new flag value both wait for the posted runnable, so
     * isChecked() right after this call still returns the old value.
     */
    public void setChecked(boolean checked) {
        this.post(new Runnable() {
            @Override
            public void run() {
                setCheckedInternal(checked);
            }
        });
    }

    /**
     * Checked shows the checked drawable; unchecked restores the theme background. No listener is
     * called here, unlike a click.
     */
    private void setCheckedInternal(boolean checked) {
        if (checked) {
            setBackground(null);
            setBackgroundResource(R.drawable.meetingsdk_menuitem_checked_bg);

        } else {
            setBackgroundResource(0);
            setBackground(defaultBackground);
        }
        // The arrow is posted once more, so it reads the flag stored on the next line.
        updateExpandArrow();
        this.checked = checked;
    }

    /**
     * Applied at once, not posted; only positive gaps are set, so the bean default of -1 leaves
     * the name's top margin unchanged.
     */
    public void setMenuIconGap(int nameIconGap) {
        if (nameIconGap <= 0 || menuNameView == null) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) menuNameView.getLayoutParams();
        lp.setMargins(lp.leftMargin, nameIconGap,
                lp.rightMargin, lp.bottomMargin);
        menuNameView.setLayoutParams(lp);
    }

    /**
     * Positive ids only; the view's own queue runs the change later.
     */
    private void setmenuIconBg(int iconBgResId) {
        if (iconBgResId <= 0) {
            return;
        }
        this.post(new Runnable() {
            @Override
            public void run() {
                setIconBgResource(iconBgResId);
            }
        });
    }

    /**
     * Positive sizes only, in raw pixels, applied later through setIconBgSize2.
     */
    private void setmenuIconBgSize(int iconBgSize) {
        if (iconBgSize <= 0) {
            return;
        }
        this.post(new Runnable() {
            @Override
            public void run() {
                setIconBgSize2(iconBgSize);
            }
        });
    }

    /**
     * Posted to the badge; updateRedNum decides the text, bubble shape and margins.
     */
    public void setRedNum(final int num) {
        if (redNumView == null) {
            return;
        }
        redNumView.post(new Runnable() {
            @Override
            public void run() {
                updateRedNum(num);
            }
        });
    }

    /**
     * 0 is accepted and resets the top margin, so only negatives leave it unchanged.
     */
    public final void setIconMarginTop2(int iconMarginTop) {
        if (iconBgLayout == null || iconMarginTop < 0) {
            return;
        }
        iconBgLayout.post(new Runnable() {
            @Override
            public void run() {
                applyIconMarginTop(iconMarginTop);
            }
        });

    }

    private void setVisibilityInternal(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Visibility is posted instead of applied directly, so getVisibility() keeps its old value
     * until the queue runs; bindBean relies on this too.
     */
    @Override
    public void setVisibility(final int visibility) {
        this.post(new Runnable() {
            @Override
            public void run() {
                setVisibilityInternal(visibility);
            }
        });
    }

    /**
     * Receives the view and its checked state after the click has flipped it.
     */
    public interface OnCheckedChangeListener {

        /**
         * Called after a click toggles the checked state.
         */
        public void onCheckedChanged(View v, boolean isChecked);

    }

    /**
     * Runs on the tag's queue; see setTagIconRes for how ids are treated.
     */
    public void setTagIcon(final int tagIcon) {
        if (tagView == null) {
            return;
        }
        tagView.post(new Runnable() {
            @Override
            public void run() {
                setTagIconRes(tagIcon);
            }
        });

    }

    /**
     * A positive id sets the icon frame's background; 0 or negative removes it.
     */
    public void setMenuBg(final int bg) {
        if (iconBgLayout == null) {
            return;
        }
        iconBgLayout.post(new Runnable() {
            @Override
            public void run() {
                applyMenuBg(bg);
            }
        });

    }

    private void applyMenuBg(int bg) {
        if (bg > 0) {
            iconBgLayout.setBackgroundResource(bg);
        } else {
            iconBgLayout.setBackground(null);
        }
    }

    /**
     * Does nothing while the view is not attached, so a name set from a resource before attachment
     * is lost; the String overload has no such check.
     */
    public void setMenuName(int res) {
        if (getContext() == null || !isAttachedToWindow()) {
            return;
        }
        setMenuName(getContext().getString(res));
    }

    /**
     * The id is posted; setIconRes clears the icon for non-positive ids.
     */
    public void setMenuIcon(final int res) {
        if (iconView == null) {
            return;
        }
        iconView.post(new Runnable() {
            @Override
            public void run() {
                setIconRes(res);
            }
        });

    }

    public void setRootViewWidth(int width) {
        if (rootLayout == null) {
            return;
        }
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                applyRootWidth(width);
            }
        });
    }

    /**
     * Posted to this view; see setStatusIconRes for how ids are treated.
     */
    public void setStatusIcon(final int iconRes) {
        this.post(new Runnable() {
            @Override
            public void run() {
                setStatusIconRes(iconRes);
            }
        });
    }

    /**
     * Passing null clears the listener but keeps any click handler already installed, so clicks
     * still toggle the state without notifying anyone.
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
        if (listener != null) {
            setClickable(true);
            setupClickListener();
        }

    }

    public int getMenuId() {
        return menuId;
    }

    /**
     * The order in the handler matters: the background is picked from the old state, then the flag
     * is flipped, then the arrow is redrawn, then the listener gets the new state. For example,
     * clicking an unchecked item shows the checked drawable, sets checked to true and reports
     * true.
     */
    public final void setupClickListener() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCheckedState(MenuItemView.this)) {
                    MenuItemView.this.setBackgroundResource(0);
                    MenuItemView.this.setBackground(getDefaultBackground(MenuItemView.this));
                } else {
                    MenuItemView.this.setBackground(null);
                    MenuItemView.this.setBackgroundResource(R.drawable.meetingsdk_menuitem_checked_bg);
                }
                setCheckedState(MenuItemView.this, !isCheckedState(MenuItemView.this));
                refreshExpandArrow(MenuItemView.this);
                if (getCheckedChangeListener(MenuItemView.this) != null) {
                    getCheckedChangeListener(MenuItemView.this).onCheckedChanged(MenuItemView.this, isCheckedState(MenuItemView.this));
                }
            }
        });
    }

    /**
     * Static accessors used by the anonymous click handler to read and write this view's fields.
     */
    public static boolean isCheckedState(MenuItemView menuItemView) {
        return menuItemView.checked;
    }

    public static Drawable getDefaultBackground(MenuItemView menuItemView) {
        return menuItemView.defaultBackground;
    }

    /**
     * Returns the value just assigned, which is the new checked state.
     */
    public static boolean setCheckedState(MenuItemView menuItemView, boolean b) {
        return menuItemView.checked = b;
    }

    public static void refreshExpandArrow(MenuItemView menuItemView) {
        menuItemView.updateExpandArrow();
    }

    public static OnCheckedChangeListener getCheckedChangeListener(MenuItemView menuItemView) {
        return menuItemView.checkedChangeListener;
    }
}
