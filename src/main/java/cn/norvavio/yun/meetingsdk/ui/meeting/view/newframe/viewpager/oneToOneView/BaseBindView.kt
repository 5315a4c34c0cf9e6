package cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.oneToOneView

import android.content.Context
import cn.norvavio.yun.meetingbase.common.recycler.RecyclerViewHolder

/**
 * Binds one item of type T into a view holder whose layout this binder creates.
 */
interface BaseBindView<T> {
    /**
     * 返回item布局
     */
    fun getItemLayoutResId(): Int

    /**
     * 实现此方法传入item实际数据,绑定View
     *
     * @param holder view
     * @param item model
     * @param itemUpdateType
     */
    fun bindViewData(holder: RecyclerViewHolder, item: T, itemUpdateType: Int)

    /**
     * create child view
     */
    fun onCreateViewHolder(context: Context?): RecyclerViewHolder?
}
