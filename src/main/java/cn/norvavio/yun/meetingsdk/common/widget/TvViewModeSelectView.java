/*
 * A two-item picker for a TV's layout mode. The constructor inflates the layout, routes both
 * items' clicks to onClick and selects speaker. setLayoutMode only shows a mode. onClick changes
 * the mode and tells the listener only when the mode actually differs.
 */
package cn.norvavio.yun.meetingsdk.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.norvavio.yun.meetingsdk.R;

/**
 * Picks how a linked TV lays out the meeting: 0 the speaker large, 1 everyone in a grid. The
 * chosen item is selected; picking the other one tells the listener.
 */
public class TvViewModeSelectView extends LinearLayout implements View.OnClickListener {
    public static final int MODE_SPEAKER = 0;
    public static final int MODE_GRID = 1;

    public interface LayoutModeSelectListener {
        void onLayoutModeSelected(TvViewModeSelectView selectView, int layoutMode);
    }

    private final TextView speakerView;
    private final TextView gridView;
    private LayoutModeSelectListener listener;
    /**
     * Starts at speaker, so showMode in the constructor selects the speaker item.
     */
    private int layoutMode = MODE_SPEAKER;

    public TvViewModeSelectView(Context context) {
        this(context, null);
    }

    public TvViewModeSelectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.meetingsdk_tv_view_mode_select, this);
        speakerView = findViewById(R.id.tv_mode_speaker);
        gridView = findViewById(R.id.tv_mode_grid);
        speakerView.setOnClickListener(this);
        gridView.setOnClickListener(this);
        // Must run after both views are found, since showMode uses them.
        showMode();
    }

    public void setListener(@Nullable LayoutModeSelectListener listener) {
        this.listener = listener;
    }

    /** Shows the TV's current mode, without telling the listener. */
    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
        showMode();
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    @Override
    public void onClick(View v) {
        // Any click not on the grid item counts as speaker.
        int mode = v == gridView ? MODE_GRID : MODE_SPEAKER;
        // Tapping the item already selected does nothing, so the listener never hears the current
        // mode again.
        if (mode == layoutMode) {
            return;
        }
        layoutMode = mode;
        showMode();
        if (listener != null) {
            listener.onLayoutModeSelected(this, mode);
        }
    }

    private void showMode() {
        // Any value other than 1 selects speaker. For example, after setLayoutMode(5) the speaker
        // item shows as selected and getLayoutMode returns 5, and tapping speaker still notifies
        // the listener because 0 differs from 5.
        speakerView.setSelected(layoutMode != MODE_GRID);
        gridView.setSelected(layoutMode == MODE_GRID);
    }
}
