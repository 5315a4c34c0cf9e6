/*
 * Base fragment that inflates one layout and wraps it in either a pad or a phone view holder,
 * chosen by MeetingSDKApp's isPad flag. The screen type is fixed in onCreate, the holder is built
 * in onCreateView, and onViewCreated fetches a fragment-scoped view model of the subclass's class
 * and hands it to the holder. Back presses are delegated to the holder. reloadView rebuilds the
 * holder for the current device type on the same root view.
 */
package cn.norvavio.yun.meetingsdk.common.base.multiscreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import cn.norvavio.yun.meetingbase.common.base.BaseActivityWithFragments;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.common.base.BaseFragment;

import app.meeting.fragment.ViewModelListener;

public abstract class MultiScreenBaseFragment<VH extends ViewModelListener, VM extends MultiScreenViewModel> extends BaseFragment
        implements BaseActivityWithFragments.BackPressListener {

    private static final String TAG = "MultiScreenBaseFragment";

    public VM viewModel;
    public VH viewHolder;
    public View rootView;

    public boolean isPad = false;
    public ScreenType screenType = ScreenType.PHONE;
    public boolean isFirstLoad = true;

    public abstract Class<VM> getViewModelClass();

    public abstract int getLayout();

    public abstract VH getPadViewHolder(View viewRoot);

    public abstract VH getPhoneViewHolder(View viewRoot);

    private void createView() {
        // Any type other than PAD falls back to the phone holder.
        switch (screenType) {
            case PAD:
                viewHolder = getPadViewHolder(rootView);
                break;
            case PHONE:
            default:
                viewHolder = getPhoneViewHolder(rootView);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate, so screenType is known before onCreateView picks a holder.
        setScreenType();
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayout(), container, false);
        createView();
        return rootView;
    }

    @Override
    public boolean onFragmentBackPressed() {
        // Returns false when no holder exists.
        return viewHolder != null && viewHolder.onFragmentBackPressed();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /**
         * 获取fragment专属viewModel
         */
        if (getViewModelClass() != null) {
            // ViewModelProvider(this) scopes the instance to this fragment, so the same view model
            // is returned across configuration changes.
            viewModel = new ViewModelProvider(this).get(getViewModelClass());
        }
        if (viewHolder != null && viewModel != null) {
            viewHolder.onViewCreated(viewModel);
        }

    }

    /**
     * 重新加载布局
     */
    public void reloadView() {
        // isFirstLoad becomes false on the first reload and is never set back to true here.
        isFirstLoad = false;
        viewHolder = null;
        setScreenType();
        // Only the holder is rebuilt, on the existing rootView; onViewCreated is not called on the
        // new holder here.
        createView();
    }


    public void setScreenType() {
        if (MeetingSDKApp.getInstance().isPad()) {
            isPad = true;
            screenType = ScreenType.PAD;
        } else {
            isPad = false;
            screenType = ScreenType.PHONE;
        }
    }
}
