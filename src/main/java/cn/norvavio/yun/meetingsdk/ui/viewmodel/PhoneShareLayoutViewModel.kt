/*
 * Tracks whether the phone share screen is in portrait or landscape layout as a ViewAction holding
 * the previous and new orientation code. createObserverViewModel fetches the instance from a
 * ViewModelStoreOwner and binds an observer to a LifecycleOwner, and each delivered action goes
 * through dispatchEvent to portraitViewLayout or landLayoutMode. When nothing is stored, the
 * layout reads as portrait, so portrait is the starting state. The postValue overloads skip
 * requests equal to the current orientation, and clearData resets by posting portrait rather than
 * null.
 */
package cn.norvavio.yun.meetingsdk.ui.viewmodel

import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import cn.norvavio.yun.meetingsdk.data.ProtectedUnPeekLiveData

class PhoneShareLayoutViewModel : ViewModel() {

    @Retention(AnnotationRetention.SOURCE)
    annotation class ShareViewLayoutMode

    companion object {
        const val TAG = "ShareLayoutViewModel"

        /**
         * The codes resolve to 1201 for portrait and 1202 for landscape; dispatchEvent logs any
         * other value as an error.
         */
        const val BASE_VALUE = 1200

        const val PORTRAIT_MODE = BASE_VALUE + 1  // 竖屏模式
        const val LAND_MODE = BASE_VALUE + 2 // 横屏模式

        fun createObserverViewModel(
            viewModelStoreOwner: ViewModelStoreOwner?,
            lifecycleOwner: LifecycleOwner,
            callback: ViewLayoutSelectedInterface
        ): PhoneShareLayoutViewModel? {
            if (viewModelStoreOwner == null) {
                return null
            }
            val mViewModel: PhoneShareLayoutViewModel =
                ViewModelProvider(viewModelStoreOwner).get(PhoneShareLayoutViewModel::class.java)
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
            if (model == null) {
                return
            }
            when (model.currentLayoutMode) {
                null -> {
                    Log.e(TAG, "model is null, don't handle!")
                }
                PORTRAIT_MODE -> {  //竖屏
                    viewLayoutInterface.portraitViewLayout(model)
                }
                LAND_MODE -> {  //横屏
                    viewLayoutInterface.landLayoutMode(model)
                }
                else -> {
                    Log.e(TAG, " error params")
                }
            }
        }
    }

    /**
     * Public, unlike the other two layout holders, so outside code can observe or read it directly
     * as well as through the methods below.
     */
    val viewLayoutMode = ProtectedUnPeekLiveData<ViewAction?>()

    /**
     * The same shape as the mixed-layout action; postValue(Int) here fills only the two layout
     * codes, leaving openAsidePanel false and openPanelFragment null.
     */
    class ViewAction(
        val lasViewLayoutMode: Int?,
        val currentLayoutMode: Int?,
        val openAsidePanel: Boolean = false,
        val openPanelFragment: String? = null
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
     * An empty holder or a null current layout counts as portrait 1201, so isPortraitLayoutMode is
     * true before anything is posted.
     */
    fun getViewLayoutMode(): Int {
        return viewLayoutMode?.value?.currentLayoutMode ?: PORTRAIT_MODE
    }

    fun isPortraitLayoutMode(): Boolean {
        return getViewLayoutMode() == PORTRAIT_MODE
    }

    fun isLandLayoutMode(): Boolean {
        return getViewLayoutMode() == LAND_MODE
    }

    /**
     * Goes through postValue, so when the layout already reads as portrait, including when nothing
     * was ever stored, nothing is posted and observers get no event.
     */
    fun clearData() {
        Log.d(TAG, "mode clear()")
        postValue(PORTRAIT_MODE)
    }

    /**
     * Example: from the empty state, posting 1202 posts ViewAction(1201, 1202); posting 1201 from
     * the empty state is dropped because the default already reads 1201.
     */
    fun postValue(@ShareViewLayoutMode model: Int) {
        Log.d(TAG, "postValue mode :${model}")
        if (model == getViewLayoutMode()) {
            Log.d(TAG, "postValue mode :${model} is the same, not handle")
            return
        }
        val action = ViewAction(getViewLayoutMode(), model)
        viewLayoutMode.postValue(action)
    }

    /**
     * Posts a caller-built action as is; only a non-null current layout equal to the present one
     * is filtered out.
     */
    fun postValue(@ShareViewLayoutMode model: ViewAction?) {
        if (model == null) {
            return
        }
        Log.d(TAG, "postValue mode :${model}")
        if (model.currentLayoutMode != null && model.currentLayoutMode == getViewLayoutMode()) {
            Log.d(TAG, "postValue mode :${model} is the same, not handle")
            return
        }
        viewLayoutMode.postValue(model)
    }

    /**
     * Receives the full action, so an implementation can read lasViewLayoutMode to know which
     * orientation it is leaving.
     */
    interface ViewLayoutSelectedInterface {
        fun portraitViewLayout(model: ViewAction)

        fun landLayoutMode(model: ViewAction)
    }
}
