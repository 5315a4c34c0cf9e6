/*
 * Hosts the meeting detail screen inside the multi-screen fragment base. newInstance packs the
 * lookup keys into arguments, onCreate copies them into fields, and getPhoneViewHolder passes
 * those fields, with the base's callbacks, to DetailPhoneViewHolder. No pad holder is supplied.
 * When a configuration change flips the app's pad flag, the fragment closes itself rather than
 * rebuilding.
 */
package cn.norvavio.yun.meetingsdk.ui.detail

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import cn.norvavio.yun.meetingsdk.R
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp
import cn.norvavio.yun.meetingsdk.common.base.multiscreen.MultiScreenBaseFragment
import cn.norvavio.yun.meetingsdk.ui.detail.viewholder.IDetailViewHolder
import cn.norvavio.yun.meetingsdk.ui.detail.viewholder.phone.DetailPhoneViewHolder

class DetailFragment : MultiScreenBaseFragment<IDetailViewHolder, DetailViewModel>() {

    /**
     * These defaults stay when the fragment has no arguments. With arguments, a missing int or
     * long key reads as 0 instead.
     */
    private var accessCode: String? = ""
    private var schedule_id: Int = -1
    private var group_id: Int = -1
    private var whichDayTime: Long = -1

    companion object {
        private const val TAG = "DetailFragment"

        fun newInstance(
            url: String?, accessCode: String?, schedule_id: Int, teamId: Int, whichDayTime: Long
        ): DetailFragment {
            val fragment = DetailFragment()
            val bundle = Bundle()
            bundle.putString("url", url)
            bundle.putString("access_code", accessCode)
            bundle.putInt("schedule_id", schedule_id)
            // Stored under group_id, so the teamId given here becomes the group_id field passed to
            // the view holder.
            bundle.putInt("group_id", teamId)
            bundle.putLong("whichDayTime", whichDayTime)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getPhoneViewHolder(rootView: View?): IDetailViewHolder? {
        return DetailPhoneViewHolder(
            this, activity, childFragmentManager, rootView,
            mCallback, mFragmentCallback, accessCode, schedule_id, group_id, whichDayTime
        )
    }

    override fun getPadViewHolder(rootView: View?): IDetailViewHolder? {
        return null
    }

    override fun getLayout(): Int {
        return R.layout.meetingsdk_detail
    }

    override fun getViewModelClass(): Class<DetailViewModel> {
        return DetailViewModel::class.java
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val pad = MeetingSDKApp.getInstance().isPad
        // Compares against the value kept in isPad, so a rotation without a pad/phone switch does
        // nothing. On a switch the flag is updated before the fragment closes.
        if (pad != isPad) {
            isPad = pad
            handleScreenChange()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            accessCode = it.getString("access_code")
            schedule_id = it.getInt("schedule_id")
            group_id = it.getInt("group_id")
            whichDayTime = it.getLong("whichDayTime")
        }
    }

    private fun finish() {
        closeSelf(DetailFragment::class.java.name)
    }

    private fun handleScreenChange() {
        finish()
    }
}
