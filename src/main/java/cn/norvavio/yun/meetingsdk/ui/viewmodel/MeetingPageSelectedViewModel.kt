/*
 * Tracks which meeting page is currently selected, as one Int code in an observable holder.
 * Producers call `postValue` with one of the `ENTER_*` codes. `createObserverViewModel` fetches
 * the instance scoped to a `ViewModelStoreOwner` and subscribes a callback, so each change is
 * routed by `dispatchEvent` to the matching `EnterSelectViewModelInterface` method. The `is…`
 * queries compare the current code, and `clearData` stores null.
 */
package cn.norvavio.yun.meetingsdk.ui.viewmodel

import android.util.Log

import androidx.annotation.IntDef
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import cn.norvavio.yun.meetingsdk.data.ProtectedUnPeekLiveData

import kotlin.annotation.AnnotationRetention

/**
 * @Description: 进入指定一个页面，即指定为选中状态
 * 新增类型，或相关逻辑需要处理的直接补充即可
 */
class MeetingPageSelectedViewModel : ViewModel() {

    companion object {
        const val TAG = "SelectedEnterViewModel"

        /**
         * The codes are offsets from 100: grid 101, selected user 102, unjoined user 104, document
         * share 106, screen share 107.
         */
        private const val BASE_VALUE = 100
        const val ENTER_GRID_VIEW = BASE_VALUE + 1
        const val ENTER_SELECTED_USER_VIEW = BASE_VALUE + 2
        const val ENTER_UN_JOINED_USER_VIEW = BASE_VALUE + 4

        const val ENTER_DOC_SHARE_VIEW = BASE_VALUE + 6

        const val ENTER_SCREEN_SHARE_VIEW = BASE_VALUE + 7

        //事件回调通知
        fun dispatchEvent(
            model: Int?, selectedViewModelInterface: EnterSelectViewModelInterface?
        ) {
            // Without a callback there is nothing to notify, so it logs and returns before reading
            // the mode.
            if (selectedViewModelInterface == null) {
                Log.e(TAG, " callback is null")
                return
            }
            Log.d(TAG, "dispatchEvent mode :$model ，target: ${selectedViewModelInterface::class.java.simpleName}")
            // Null, for example after `clearData`, is only logged. Codes outside the five
            // constants, such as 103, fall to the error branch.
            when (model) {
                null -> {
                    Log.e(TAG, "model is null, don't handle!")
                }

                ENTER_GRID_VIEW -> {
                    selectedViewModelInterface.enterGridView()
                }

                ENTER_SELECTED_USER_VIEW -> {
                    selectedViewModelInterface.enterSelectedUserView()
                }

                ENTER_UN_JOINED_USER_VIEW -> {
                    selectedViewModelInterface.enterUnjoinedUserView()
                }

                ENTER_DOC_SHARE_VIEW -> {
                    selectedViewModelInterface.enterDocShareView()
                }

                ENTER_SCREEN_SHARE_VIEW -> {
                    selectedViewModelInterface.enterScreenShareView()
                }

                else -> {
                    Log.e(TAG, " error params")
                }
            }
        }

        /**
         * Returns null and registers nothing when the store owner is null. Otherwise it returns
         * the shared instance, with one more observer added on each call.
         */
        fun createObserverViewModel(
            viewModelStoreOwner: ViewModelStoreOwner?,
            lifecycleOwner: LifecycleOwner, callback: EnterSelectViewModelInterface
        ): MeetingPageSelectedViewModel? {
            return viewModelStoreOwner?.run {
                // `ViewModelProvider.get` returns the existing instance for the same owner and
                // class, so every caller using the same owner shares one selection state.
                val selectedViewModel = ViewModelProvider(viewModelStoreOwner).get(
                    MeetingPageSelectedViewModel::class.java
                )
                selectedViewModel.addSelectedViewModelListener(
                    lifecycleOwner, Observer<Int?> { dispatchEvent(it, callback) }
                )
                selectedViewModel
            }
        }
    }

    private val meetingSelectedEnterViewModel: ProtectedUnPeekLiveData<Int> =
        ProtectedUnPeekLiveData<Int>()

    init {
        // Configured once at construction, before any observer or value exists; `clearData` later
        // stores null in this same holder.
        meetingSelectedEnterViewModel.setAllowNullValue(true)
    }

    fun addSelectedViewModelListener(
        owner: LifecycleOwner, observer: Observer<Int?>
    ) {
        meetingSelectedEnterViewModel.observeWithLifecycle(owner, observer, true)
    }

    interface EnterSelectViewModelInterface {
        fun enterGridView()

        fun enterSelectedUserView()

        fun enterUnjoinedUserView()

        fun enterDocShareView()

        fun enterScreenShareView()
    }

    /**
     * Restricts `postValue` arguments to these five codes at lint time; with SOURCE retention the
     * annotation does not reach the bytecode.
     */
    @IntDef(
        value = [ENTER_DOC_SHARE_VIEW, ENTER_GRID_VIEW, ENTER_SELECTED_USER_VIEW, ENTER_UN_JOINED_USER_VIEW, ENTER_SCREEN_SHARE_VIEW]
    )
    @Retention(
        AnnotationRetention.SOURCE
    )
    annotation class SelectedEnterViewModel


    fun postValue(@SelectedEnterViewModel model: Int) {
        Log.d(TAG, "postValue mode :$model")
        meetingSelectedEnterViewModel.postValue(model)
    }


    fun getSelectedEnterViewModel() = meetingSelectedEnterViewModel.value

    fun isGridViewModel(): Boolean {
        return meetingSelectedEnterViewModel.value == ENTER_GRID_VIEW
    }

    fun isUserBigViewModel(): Boolean {
        // True for either user-focused page, 102 or 104.
        return meetingSelectedEnterViewModel.value == ENTER_SELECTED_USER_VIEW || meetingSelectedEnterViewModel.value == ENTER_UN_JOINED_USER_VIEW
    }

    fun isDocShareModel(): Boolean {
        return meetingSelectedEnterViewModel.value == ENTER_DOC_SHARE_VIEW
    }

    fun isContentShareModel(): Boolean {
        // True for document share (106) or screen share (107); `isDocShareModel` and
        // `isDOCViewModel` both test 106 alone.
        return meetingSelectedEnterViewModel.value == ENTER_DOC_SHARE_VIEW || meetingSelectedEnterViewModel.value == ENTER_SCREEN_SHARE_VIEW
    }

    fun clearData() {
        Log.d(TAG, "mode clear()")
        // Assigns directly instead of posting, so observers receive null synchronously; this call
        // must therefore be made on the main thread.
        meetingSelectedEnterViewModel.value = null
    }

    fun isScreenShareModel(): Boolean {
        return meetingSelectedEnterViewModel.value == ENTER_SCREEN_SHARE_VIEW
    }

    fun isDOCViewModel(): Boolean {
        return meetingSelectedEnterViewModel.value == ENTER_DOC_SHARE_VIEW
    }

}
