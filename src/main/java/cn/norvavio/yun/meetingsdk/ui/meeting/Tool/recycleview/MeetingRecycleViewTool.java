package cn.norvavio.yun.meetingsdk.ui.meeting.Tool.recycleview;

import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.norvavio.yun.meetingbase.widget.divider.Dp2Px;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.IMeetingMainView;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingViewLayoutViewModel;

/**
 * Lays out the meeting's member grid: the columns for the number of tiles, the gap around each
 * tile, and the size each tile takes, which the tiles (MeetingRatioFrameLayout) hear through
 * registerItemSizeChangeListener. In the mixed layout the tiles stand in one column and keep their
 * aspect ratio; otherwise the grid's rows share the grid's height.
 */
public class MeetingRecycleViewTool extends ViewModel {
    /** The gap around a tile, in dp. */
    private static final float ITEM_GAP_DP = 2F;

    private final Fragment host;
    private final LifecycleOwner owner;
    private final RecyclerView.Adapter<?> adapter;
    private final MutableLiveData<ObserverBean> itemSize = new MutableLiveData<>();
    private GridLayoutManager layoutManager;
    private int itemGap;

    /**
     * The size every tile of the grid takes now.
     */
    public static class ObserverBean {
        /** the meeting's layout mode (MeetingViewLayoutViewModel), 1101 the mixed layout */
        public int meetingViewMode;
        public int itemCount;
        public int lineCount;
        /** the grid's height less the gaps, shared by the rows */
        public int destContainerHeight;
    }

    public MeetingRecycleViewTool(Fragment host, LifecycleOwner owner, RecyclerView.Adapter<?> adapter) {
        this.host = host;
        this.owner = owner;
        this.adapter = adapter;
    }

    public GridLayoutManager createLayoutManager(Context context) {
        layoutManager = new GridLayoutManager(context, spanCount(getViewMode(), adapter.getItemCount()));
        return layoutManager;
    }

    public RecyclerView.ItemDecoration createItemDecoration(Context context) {
        itemGap = Dp2Px.convert(context, ITEM_GAP_DP);
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.set(itemGap, itemGap, itemGap, itemGap);
            }
        };
    }

    /**
     * Works out the columns and each tile's share of the grid's height again (after the members,
     * the layout mode or the grid's size changed) and tells the registered tiles.
     */
    public void notifyAllItemSizeChanged() {
        int mode = getViewMode();
        int count = adapter.getItemCount();
        int span = spanCount(mode, count);
        ObserverBean bean = new ObserverBean();
        bean.meetingViewMode = mode;
        bean.itemCount = count;
        bean.lineCount = Math.max(1, Math.min((count + span - 1) / span, mode == MeetingViewLayoutViewModel.MIX_LAYOUT_MODE ? count : span));
        if (layoutManager != null) {
            if (layoutManager.getSpanCount() != span) {
                layoutManager.setSpanCount(span);
            }
            int height = layoutManager.getHeight() - layoutManager.getPaddingTop() - layoutManager.getPaddingBottom();
            bean.destContainerHeight = Math.max(0, height - 2 * itemGap * bean.lineCount);
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            itemSize.setValue(bean);
        } else {
            itemSize.postValue(bean);
        }
    }

    public void registerItemSizeChangeListener(Observer<ObserverBean> onItemSizeChanged) {
        if (onItemSizeChanged != null) {
            itemSize.observe(owner, onItemSizeChanged);
        }
    }

    public void unRegisterItemSizeChangeListener(Observer<ObserverBean> onItemSizeChanged) {
        if (onItemSizeChanged != null) {
            itemSize.removeObserver(onItemSizeChanged);
        }
    }

    /** One column in the mixed layout; else 1, 2, 3 or 4 columns for up to 1, 4, 9 or more tiles. */
    private static int spanCount(int mode, int count) {
        if (mode == MeetingViewLayoutViewModel.MIX_LAYOUT_MODE || count <= 1) {
            return 1;
        }
        if (count <= 4) {
            return 2;
        }
        return count <= 9 ? 3 : 4;
    }

    /** The layout mode of the meeting screen holding the grid; the video grid when there is none. */
    private int getViewMode() {
        for (Fragment f = host; f != null; f = f.getParentFragment()) {
            if (f instanceof IMeetingMainView) {
                return ((IMeetingMainView) f).getViewLayoutMode();
            }
        }
        return MeetingViewLayoutViewModel.ONLY_VIDEO_MODE;
    }
}
