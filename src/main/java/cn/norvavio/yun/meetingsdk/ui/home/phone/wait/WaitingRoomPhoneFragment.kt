/*
 * Phone waiting room that adds a PhonePreviewManager to the shared base screen and forwards the
 * fragment lifecycle to it. The manager is created in initOtherView, which the base onCreateView
 * calls before initData, so it exists before its data is loaded.
 */
package cn.norvavio.yun.meetingsdk.ui.home.phone.wait

import android.os.Build
import android.os.Bundle
import cn.norvavio.yun.meetingsdk.bean.eventbus.RefreshPreView
import cn.norvavio.yun.meetingsdk.ui.home.phone.preview.PhonePreviewManager
import cn.norvavio.yun.meetingsdk.ui.home.view.BaseWaitingRoomFragment
import org.greenrobot.eventbus.EventBus

class WaitingRoomPhoneFragment : BaseWaitingRoomFragment() {

    private var mPreviewManager: PhonePreviewManager? = null

    companion object {
        const val TAG = "WaitingRoomPhoneFragment"

        /**
         * No meeting_info is stored, so the base initData works from the url instead of preloaded
         * info.
         */
        fun newInstance(url: String?, wpsSid: String?, ua: String?): WaitingRoomPhoneFragment {
            val args = Bundle().apply {
                putString("url", url)
                putString("sid", wpsSid)
                putString("ua", ua)
            }
            return WaitingRoomPhoneFragment().apply { arguments = args }
        }
    }

    override fun initData() {
        super.initData()
        // The preview manager's data setup and view teardown run only on API 23 (M) and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mPreviewManager?.initData()
        }
    }

    override fun initOtherView() {
        mPreviewManager = PhonePreviewManager(this, mCallback)
        getRootView()?.let {
            mPreviewManager?.initView(it)
        }
    }

    override fun onDestroy() {
        // Posted before super.onDestroy and tagged with this fragment's TAG, so receivers can tell
        // which fragment sent it.
        EventBus.getDefault().post(RefreshPreView(TAG))
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mPreviewManager?.onDestroyView()
        }
    }

    override fun onPause() {
        super.onPause()
        mPreviewManager?.onPause()
    }

    override fun onResume() {
        super.onResume()
        mPreviewManager?.onResume()
    }

}
