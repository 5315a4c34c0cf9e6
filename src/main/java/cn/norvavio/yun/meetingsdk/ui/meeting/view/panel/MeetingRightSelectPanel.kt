/*
 * Full-screen bottom sheet that shows a single-choice list and reports the choice to a listener.
 * The caller's item list is used in place: tapping a row marks that item selected and every other
 * item unselected, refreshes the adapter, passes the whole list to the listener and closes the
 * panel. All setup happens in initView from constructor state, so the data hooks stay empty.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.panel

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.norvavio.yun.meetingbase.util.DimensUtil
import cn.norvavio.yun.meetingsdk.R
import cn.norvavio.yun.meetingsdk.ui.booking.viewholder.MeetingBookingSelectAdapter
import cn.norvavio.yun.meetingsdk.ui.booking.viewholder.MeetingBookingSelectItemBean
import cn.norvavio.yun.meetingsdk.ui.booking.viewholder.MeetingBookingSelectListener
import cn.norvavio.yun.meetingsdk.widget.dialog.MeetingBottomSheetDialog

class MeetingRightSelectPanel : MeetingBottomSheetDialog {

    companion object {
        const val TAG = "MeetingRightSelectPanel"
    }


    private var mBackIv: View? = null
    private var tvTitle: TextView? = null
    private var mTitle: String? = null

    private var mAdapter: MeetingBookingSelectAdapter? = null

    /**
     * The same list object the caller passed in; selection flags are written straight into its
     * items.
     */
    private var mDataList: List<MeetingBookingSelectItemBean>
    private var mListener: MeetingBookingSelectListener? = null

    private var mRVBody: RecyclerView? = null

    /**
     * With a null title, the title text from the layout is left unchanged.
     */
    constructor(dataList: List<MeetingBookingSelectItemBean>, listener: MeetingBookingSelectListener?, title: String?)
            : this(dataList, listener) {
        this.mTitle = title
    }


    constructor(dataList: List<MeetingBookingSelectItemBean>, listener: MeetingBookingSelectListener?) {
        this.mDataList = dataList
        this.mListener = listener
    }

    override fun initView(rootView: View) {
        // Stretches the root to the screen height; if the root or its layout params are missing,
        // the height is left as it is.
        rootView.findViewById<LinearLayout>(R.id.ll_root)?.apply {
            val height = DimensUtil.getScreenHeight(this@MeetingRightSelectPanel.context)
            layoutParams?.height = height
        }
        tvTitle = rootView.findViewById(R.id.tv_title)
        if (mTitle != null && tvTitle != null) {
            tvTitle?.text = mTitle
        }
        mBackIv = rootView.findViewById(R.id.iv_back)
        mBackIv?.setOnClickListener {
            dismiss()
        }

        mRVBody = rootView.findViewById(R.id.rv_body)
        mRVBody?.layoutManager = LinearLayoutManager(context)

        mAdapter =
            MeetingBookingSelectAdapter(context, mDataList, object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val tag = v?.getTag()
                    // The row's tag holds its position. Any tag that is not an Int within the
                    // list's range is ignored. For three items and tag 1, the flags become false,
                    // true, false.
                    if (tag != null && tag is Int) {
                        if (tag in 0 until mDataList.size) {
                            for (index in 0 until mDataList.size) {
                                mDataList[index].isSelect = (index == tag)
                            }
                            mAdapter?.notifyDataSetChanged()
                            // The listener is called before dismiss, with the updated list rather
                            // than only the chosen item.
                            mListener?.onSelect(mDataList)
                            dismiss()
                        }
                    }
                }
            })

        mRVBody?.adapter = mAdapter
    }

    override fun getLayoutId(): Int {
        return R.layout.meetingsdk_meeting_right_select_panel
    }

    override fun intData() {
    }

    override fun setView() {

    }


}
