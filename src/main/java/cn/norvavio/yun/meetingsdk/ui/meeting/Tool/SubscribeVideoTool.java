package cn.norvavio.yun.meetingsdk.ui.meeting.Tool;

import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import cn.norvavio.yun.meeting.common.bean.bus.CombUser;
import cn.norvavio.yun.meeting.common.view.widget.expose.ExposeInfo;
import cn.norvavio.yun.meeting.common.view.widget.expose.ExposeItemViewManager;
import cn.norvavio.yun.meeting.common.view.widget.expose.ExposeReason;
import cn.norvavio.yun.meetingbase.common.recycler.IRecyclerItemType;
import cn.norvavio.yun.meetingsdk.ui.adapter.MemberGridAdapter2;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.childView.base.ViewLifeCycle;

/**
 * Subscribes the member grid's videos by what is on screen: the members whose tiles the grid shows
 * (plus cacheSize tiles off screen on either side, which the grid keeps built) are exposed, the
 * others unexposed, through ExposeItemViewManager, which then subscribes or drops their video
 * streams. When an animation or a scroll starts, the tiles shown then are exposed and none is
 * dropped (collectVisibleUser); once it ends, the members no longer shown are dropped
 * (handleCollectedVisibleUser).
 */
public class SubscribeVideoTool implements ViewLifeCycle {

    private final MemberGridAdapter2 adapter;
    private final GridLayoutManager layoutManager;
    private int cacheSize;
    /** The members exposed now, by combined user key. */
    private final Map<String, CombUser> exposed = new HashMap<>();
    private RecyclerView recyclerView;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public SubscribeVideoTool(MemberGridAdapter2 adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    public void setCacheSize(int cacheSize) {
        this.cacheSize = Math.max(0, cacheSize);
    }

    public int getCacheSize() {
        return cacheSize;
    }

    /** Checks the visible members once the grid has laid its tiles out after a change. */
    public void addOnGlobalLayoutListener(RecyclerView rv) {
        if (rv == null) {
            return;
        }
        removeLayoutListener();
        recyclerView = rv;
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                removeLayoutListener();
                updateVisibleUsers(ExposeReason.FORCE_CHANGE_STATUS);
            }
        };
        rv.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /** An animation or a scroll starts: the members shown now are exposed, nobody is dropped yet. */
    public void collectVisibleUser() {
        ExposeInfo info = new ExposeInfo(ExposeReason.SCROLL_EVENT);
        for (Map.Entry<String, CombUser> shown : visibleUsers().entrySet()) {
            if (exposed.put(shown.getKey(), shown.getValue()) == null) {
                ExposeItemViewManager.getInstance().onUserExpose(info, shown.getValue(), adapter.getItemPosition(shown.getValue()));
            }
        }
    }

    /** The animation or scroll ended: exposes the members now shown, unexposes the others. */
    public void handleCollectedVisibleUser() {
        updateVisibleUsers(ExposeReason.SCROLL_EVENT);
    }

    /** The members of the grid's shown positions (with the cache on either side). */
    private Map<String, CombUser> visibleUsers() {
        Map<String, CombUser> users = new HashMap<>();
        int count = adapter.getItemCount();
        if (count == 0) {
            return users;
        }
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION || last == RecyclerView.NO_POSITION) {
            return users;
        }
        int from = Math.max(0, first - cacheSize);
        int to = Math.min(count - 1, last + cacheSize);
        for (int i = from; i <= to; i++) {
            IRecyclerItemType item = adapter.getItem(i);
            if (item instanceof CombUser) {
                users.put(((CombUser) item).getCombUserUniqueKey(), (CombUser) item);
            }
        }
        return users;
    }

    private void updateVisibleUsers(ExposeReason reason) {
        Map<String, CombUser> now = visibleUsers();
        ExposeInfo info = new ExposeInfo(reason);
        ExposeItemViewManager manager = ExposeItemViewManager.getInstance();
        for (Map.Entry<String, CombUser> gone : new HashMap<>(exposed).entrySet()) {
            if (!now.containsKey(gone.getKey())) {
                exposed.remove(gone.getKey());
                manager.onUserUnExpose(info, gone.getValue(), adapter.getItemPosition(gone.getValue()));
            }
        }
        for (Map.Entry<String, CombUser> shown : now.entrySet()) {
            if (exposed.put(shown.getKey(), shown.getValue()) == null) {
                manager.onUserExpose(info, shown.getValue(), adapter.getItemPosition(shown.getValue()));
            }
        }
    }

    private void removeLayoutListener() {
        if (recyclerView != null && layoutListener != null) {
            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        layoutListener = null;
    }

    @Override
    public void initViews() {
    }

    @Override
    public boolean handleBack() {
        return false;
    }

    @Override
    public void destroy() {
        removeLayoutListener();
        recyclerView = null;
        exposed.clear();
    }
}
