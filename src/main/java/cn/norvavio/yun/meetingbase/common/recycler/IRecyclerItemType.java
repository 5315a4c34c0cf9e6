package cn.norvavio.yun.meetingbase.common.recycler;

/**
 * An item of a list with several row kinds; the type picks the row layout.
 */
public interface IRecyclerItemType {
    int getItemType();
}
