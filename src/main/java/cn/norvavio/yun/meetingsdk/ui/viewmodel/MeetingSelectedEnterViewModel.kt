/*
 * Holds the selected meeting view as an integer code in an observable holder and routes each
 * change to one of five callback methods. A host calls createObserverViewModel, which fetches the
 * instance from the given ViewModelStoreOwner and registers an observer bound to the
 * LifecycleOwner. Every value that observer receives goes through dispatchEvent, which maps the
 * code to the matching EnterSelectViewModelInterface method. Producers change the view with
 * postValue and reset it with clearData, which stores null. The is* queries read the stored code
 * directly, and all callers that fetch from the same owner share one instance and so one code.
 */
package cn.norvavio.yun.meetingsdk.ui.viewmodel

import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import cn.norvavio.yun.meetingsdk.data.ProtectedUnPeekLiveData

class MeetingSelectedEnterViewModel : ViewModel() {

    /**
     * Marker for parameters that take one of the ENTER_* codes; it has source retention and no
     * checks, so any Int compiles and unknown codes only reach dispatchEvent's else branch.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class SelectedEnterViewModel

    companion object {
        const val TAG = "SelectedEnterViewModel"

        private const val BASE_VALUE = 1000

        /**
         * The codes resolve to 1001, 1002, 1004, 1006 and 1007; gaps are skipped, so 1003 or 1005
         * falls into the error branch.
         */
        const val ENTER_GRID_VIEW = BASE_VALUE + 1  // 宫格视图
        const val ENTER_SELECTED_USER_VIEW = BASE_VALUE + 2  // 已加入用户的大画面
        const val ENTER_UN_JOINED_USER_VIEW = BASE_VALUE + 4  // 未加入用户的大画面
        const val ENTER_DOC_SHARE_VIEW = BASE_VALUE + 6   // 文档共享视图
        const val ENTER_SCREEN_SHARE_VIEW = BASE_VALUE + 7   // 共享桌面视图

        /**
         * Returns null without observing anything when no store owner is given; otherwise each
         * call adds another observer, so calling it twice with the same callback delivers every
         * change twice.
         */
        fun createObserverViewModel(
            viewModelStoreOwner: ViewModelStoreOwner?,
            lifecycleOwner: LifecycleOwner,
            callback: EnterSelectViewModelInterface
        ): MeetingSelectedEnterViewModel? {
            if (viewModelStoreOwner == null) {
                return null
            }
            val mViewModel: MeetingSelectedEnterViewModel =
                ViewModelProvider(viewModelStoreOwner).get(MeetingSelectedEnterViewModel::class.java)
            // The lambda captures callback, so the observer keeps it reachable for as long as the
            // registration lasts.
            mViewModel.addSelectedViewModelListener(lifecycleOwner, Observer {
                dispatchEvent(it, callback)
            })
            return mViewModel
        }

        /**
         * Can also be called directly; a null callback is rejected before the mode is logged,
         * because the log line reads the callback's class name.
         */
        fun dispatchEvent(
            @SelectedEnterViewModel model: Int?,
            selectedViewModelInterface: EnterSelectViewModelInterface?
        ) {
            if (selectedViewModelInterface == null) {
                Log.e(TAG, " callback is null")
                return
            }
            Log.d(
                TAG,
                "dispatchEvent mode :${model} ，target: ${selectedViewModelInterface::class.java.simpleName}"
            )
            // A null code comes from clearData and is logged and ignored, so no callback fires on
            // reset.
            if (model == null) {
                Log.e(TAG, "model is null, don't handle!")
                return
            }
            when (model) {
                ENTER_GRID_VIEW -> {  //宫格视图
                    selectedViewModelInterface.enterGridView()
                }
                ENTER_SELECTED_USER_VIEW -> {  //已加入用户大画面视图
                    selectedViewModelInterface.enterSelectedUserView()
                }
                ENTER_UN_JOINED_USER_VIEW -> {  //未加入用户大画面视图
                    selectedViewModelInterface.enterUnjoinedUserView()
                }
                ENTER_DOC_SHARE_VIEW -> {  //文档共享视图
                    selectedViewModelInterface.enterDocShareView()
                }
                ENTER_SCREEN_SHARE_VIEW -> { //共享桌面视图
                    selectedViewModelInterface.enterScreenShareView()
                }
                else -> {
                    Log.e(TAG, " error params")
                }
            }
        }

    }

    /**
     * Single source of truth for the selected view; null means no view is selected and every is*
     * query then returns false.
     */
    private val meetingSelectedEnterViewModel = ProtectedUnPeekLiveData<Int?>()

    /**
     * Set in init so it is in place before the first observer is added or clearData stores null.
     */
    init {
        meetingSelectedEnterViewModel.setAllowNullValue(true)
    }

    fun addSelectedViewModelListener(
        owner: LifecycleOwner,
        observer: Observer<Int?>
    ) {
        meetingSelectedEnterViewModel.observeWithLifecycle(owner, observer, true)
    }

    fun getSelectedEnterViewModel(): Int? {
        return meetingSelectedEnterViewModel.value
    }

    fun isGridViewModel(): Boolean {
        return meetingSelectedEnterViewModel.value != null
                && meetingSelectedEnterViewModel.value == ENTER_GRID_VIEW
    }

    /**
     * True for both big-view codes, joined 1002 and unjoined 1004, so callers cannot tell them
     * apart through this check.
     */
    fun isUserBigViewModel(): Boolean {
        return (meetingSelectedEnterViewModel.value != null
                && meetingSelectedEnterViewModel.value == ENTER_SELECTED_USER_VIEW)
                || (meetingSelectedEnterViewModel.value != null
                && meetingSelectedEnterViewModel.value == ENTER_UN_JOINED_USER_VIEW)
    }

    /**
     * Tests the same code, 1006, as isDocShareModel below, so the two always return the same
     * result.
     */
    fun isDOCViewModel(): Boolean {
        return meetingSelectedEnterViewModel.value != null
                && meetingSelectedEnterViewModel.value == ENTER_DOC_SHARE_VIEW
    }

    fun isScreenShareModel(): Boolean {
        return meetingSelectedEnterViewModel.value != null
                && meetingSelectedEnterViewModel.value == ENTER_SCREEN_SHARE_VIEW
    }


    fun isDocShareModel(): Boolean {
        return meetingSelectedEnterViewModel.value != null
                && meetingSelectedEnterViewModel.value == ENTER_DOC_SHARE_VIEW
    }

    /**
     * True for document share 1006 or screen share 1007, false for grid, big-view and null.
     */
    fun isContentShareModel(): Boolean {
        return (meetingSelectedEnterViewModel.value != null
                && meetingSelectedEnterViewModel.value == ENTER_DOC_SHARE_VIEW)
                || (meetingSelectedEnterViewModel.value != null
                && meetingSelectedEnterViewModel.value == ENTER_SCREEN_SHARE_VIEW)
    }

    /**
     * Writes null with a direct assignment rather than postValue, and observers get that null,
     * which dispatchEvent logs and drops.
     */
    fun clearData() {
        Log.d(TAG, "mode clear()")
        meetingSelectedEnterViewModel.value = null
    }

    /**
     * Posts the code unchanged with no duplicate check, so posting the current view again notifies
     * observers again.
     */
    fun postValue(@SelectedEnterViewModel model: Int) {
        Log.d(TAG, "postValue mode :${model}")
        meetingSelectedEnterViewModel.postValue(model)
    }

    interface EnterSelectViewModelInterface {
        fun enterGridView()

        fun enterSelectedUserView()

        fun enterUnjoinedUserView()

        fun enterDocShareView()

        fun enterScreenShareView()
    }
}
