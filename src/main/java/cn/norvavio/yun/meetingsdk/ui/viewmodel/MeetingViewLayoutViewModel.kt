/*
 * Tracks the meeting screen layout (mixed, video only or shared content only) as a ViewAction that
 * records both the previous and the new layout code. createObserverViewModel fetches the instance
 * from a ViewModelStoreOwner and binds an observer to a LifecycleOwner, and each delivered
 * ViewAction passes through dispatchEvent to one of three ViewLayoutSelectedInterface methods. The
 * two postValue overloads drop a request whose layout equals the current one, so repeated
 * selections do not reach observers. clearData stores null, which getViewLayoutMode reports as
 * BASE_VALUE and which matches no layout.
 */
package cn.norvavio.yun.meetingsdk.ui.viewmodel

import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import cn.norvavio.yun.meetingsdk.data.ProtectedUnPeekLiveData

class MeetingViewLayoutViewModel : ViewModel() {

    @Retention(AnnotationRetention.SOURCE)
    annotation class SelectedViewLayoutMode

    companion object {
        const val TAG = "SelectedEnterViewModel"

        /**
         * BASE_VALUE itself is never a layout; getViewLayoutMode returns it when nothing is
         * stored, so isMixed, isVideo and isShareContent are all false then.
         */
        const val BASE_VALUE = 1100

        const val MIX_LAYOUT_MODE = BASE_VALUE + 1  // 混合视图
        const val ONLY_VIDEO_MODE = BASE_VALUE + 2  // 只有视频
        const val ONLY_SHARE_CONTENT_MODE = BASE_VALUE + 4   // 共享内容

        /**
         * Returns null when no store owner is given; each successful call registers one more
         * observer on the shared instance.
         */
        fun createObserverViewModel(
            viewModelStoreOwner: ViewModelStoreOwner?,
            lifecycleOwner: LifecycleOwner,
            callback: ViewLayoutSelectedInterface
        ): MeetingViewLayoutViewModel? {
            if (viewModelStoreOwner == null) {
                return null
            }
            val mViewModel: MeetingViewLayoutViewModel =
                ViewModelProvider(viewModelStoreOwner).get(MeetingViewLayoutViewModel::class.java)
            mViewModel.addSelectedViewModelListener(lifecycleOwner, Observer {
                dispatchEvent(it, callback)
            })
            return mViewModel
        }

        fun dispatchEvent(
            model: ViewAction?,
            viewLayoutInterface: ViewLayoutSelectedInterface?
        ) {
            if (viewLayoutInterface == null) {
                Log.e(TAG, " callback is null")
                return
            }
            Log.d(
                TAG,
                "dispatchEvent mode :${model} ，target: ${viewLayoutInterface::class.java.simpleName}"
            )
            // A null action, such as the one clearData stores, is ignored without an error log.
            if (model == null) {
                return
            }
            // Branches on the new layout only; lasViewLayoutMode and the panel fields are passed
            // through untouched for the callback to use.
            when (model.currentLayoutMode) {
                null -> {
                    Log.e(TAG, "model is null, don't handle!")
                }
                MIX_LAYOUT_MODE -> {  //混合视图
                    viewLayoutInterface.mixedViewLayout(model)
                }
                ONLY_VIDEO_MODE -> {  //只显示视频流
                    viewLayoutInterface.videoViewLayout(model)
                }
                ONLY_SHARE_CONTENT_MODE -> {  //只显示共享内容
                    viewLayoutInterface.shareContentViewLayout(model)
                }
                else -> {
                    Log.e(TAG, " error params")
                }
            }
        }
    }

    private val viewLayoutMode = ProtectedUnPeekLiveData<ViewAction?>()

    /**
     * Carries the previous layout, the requested layout, whether the side panel should open and an
     * optional panel name; a hand-built action can hold any of these, while postValue(Int) fills
     * only the first three.
     */
    class ViewAction(
        val lasViewLayoutMode: Int?,
        val currentLayoutMode: Int?,
        val openAsidePanel: Boolean = false,
        val openPanelFragment:String? = null
    ) {
        override fun toString(): String {
            return "ViewAction(lasViewLayoutMode=$lasViewLayoutMode, currentLayoutMode=$currentLayoutMode, openAsidePanel=$openAsidePanel, openPanelFragment=$openPanelFragment)"
        }
    }

    init {
        viewLayoutMode.setAllowNullValue(true)
    }

    fun addSelectedViewModelListener(
        owner: LifecycleOwner,
        observer: Observer<ViewAction?>
    ) {
        viewLayoutMode.observeWithLifecycle(owner, observer, true)
    }

    /**
     * Falls back to 1100 when the holder is empty or the stored action has no current layout.
     */
    fun getViewLayoutMode(): Int {
        return viewLayoutMode?.value?.currentLayoutMode ?: BASE_VALUE
    }

    fun isMixedLayoutMode(): Boolean {
        return getViewLayoutMode() == MIX_LAYOUT_MODE
    }

    fun isVideoLayoutMode(): Boolean {
        return getViewLayoutMode() == ONLY_VIDEO_MODE
    }

    fun isShareContentLayoutMode(): Boolean {
        return getViewLayoutMode() == ONLY_SHARE_CONTENT_MODE
    }

    fun clearData() {
        Log.d(TAG, "mode clear()")
        viewLayoutMode.value = null
    }

    /**
     * Example: with nothing stored, posting 1101 compares against 1100, differs, and posts
     * ViewAction(1100, 1101, true); posting 1101 again is then dropped once the stored value is
     * 1101.
     */
    fun postValue(@SelectedViewLayoutMode model: Int) {
        Log.d(TAG, "postValue mode :${model}")
        if (model == getViewLayoutMode()) {
            Log.d(TAG, "postValue mode :${model} is the same, not handle")
            return
        }
        // Only the mixed layout asks for the side panel; video 1102 and share content 1104 post
        // false.
        val openAsidePanel = (model == MIX_LAYOUT_MODE)
        val action = ViewAction(getViewLayoutMode(), model, openAsidePanel)
        viewLayoutMode.postValue(action)
    }

    /**
     * Lets callers supply their own previous layout and panel settings, which are posted as given
     * without being recomputed.
     */
    fun postValue(@SelectedViewLayoutMode model: ViewAction?) {
        if (model == null) {
            return
        }
        Log.d(TAG, "postValue mode :${model}")
        // An action with a null current layout is never treated as a repeat, so it is posted and
        // then logged and dropped by dispatchEvent.
        if (model.currentLayoutMode != null && model.currentLayoutMode == getViewLayoutMode()) {
            Log.d(TAG, "postValue mode :${model} is the same, not handle")
            return
        }
        viewLayoutMode.postValue(model)
    }

    interface ViewLayoutSelectedInterface {
        fun mixedViewLayout(model: ViewAction)

        fun videoViewLayout(model: ViewAction)

        fun shareContentViewLayout(model: ViewAction)
    }
}
