package cn.norvavio.yun.meetingsdk.ui.meeting.view.body.Iinterface;

import androidx.lifecycle.Observer;

import cn.norvavio.yun.meetingsdk.ui.meeting.Tool.recycleview.MeetingRecycleViewTool;

/**
 * A view holding the member grid, where a tile registers to hear the size its grid gives it.
 */
public interface RecycleViewItemSizeRegister {

    void registerItemSizeChangeListener(Observer<MeetingRecycleViewTool.ObserverBean> onItemSizeChanged);

    void unRegisterItemSizeChangeListener(Observer<MeetingRecycleViewTool.ObserverBean> onItemSizeChanged);

    /** Works out the tiles' size again and tells the registered tiles. */
    void notifyAllItemSizeChanged();
}
