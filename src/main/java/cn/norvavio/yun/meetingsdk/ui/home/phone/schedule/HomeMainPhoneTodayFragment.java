/*
 * Shows today's scheduled meetings on the phone home screen as a list with an empty-state tip, a
 * time label and pull-to-refresh. Views are built in onCreateView; onViewCreated then binds a
 * fragment-scoped HomeMainScheduleTodayViewModel, whose live data drives the time text, the list
 * and the end of refreshing, and an activity-scoped MeetingViewModel shared with other screens.
 * Reloads go through the delayed refresh() and are triggered by tab switches, network reconnects
 * and activity-wide show or refresh signals, each gated on visibility or the resumed state. Item
 * and join clicks pass the row position, read from the clicked view's tag, to the view model.
 */
package cn.norvavio.yun.meetingsdk.ui.home.phone.schedule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.common.base.BaseFragment;
import cn.norvavio.yun.meetingsdk.receiver.NetWorkStateReceiver;
import cn.norvavio.yun.meetingsdk.ui.home.bean.HomePageListBean;
import cn.norvavio.yun.meetingsdk.ui.home.view.IHomeMainScheduleTodayView;
import cn.norvavio.yun.meetingsdk.ui.home.viewmodel.HomeMainScheduleTodayViewModel;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingViewModel;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.List;

public class HomeMainPhoneTodayFragment extends BaseFragment implements IHomeMainScheduleTodayView, View.OnClickListener {

    private static final String TAG = "HomeMainPadTodayFragment";

    private View mRootView;
    private TextView mTimeTv;
    private RecyclerView mListView;
    private HomeMainPhoneListAdapter mAdapter;
    private LinearLayout mLLTips;

    private SmartRefreshLayout mRefreshLayout;

    private HomeMainScheduleTodayViewModel mViewModel;
    private MeetingViewModel mMeetingViewModel;

    /**
     * Mirrors the last value given to setUserVisibleHint; the shared show and refresh signals only
     * reload while it is true.
     */
    private boolean mIsShowed = false;
    /**
     * Stays true until the first time the fragment becomes visible, so that first appearance does
     * not trigger a refresh on top of the load started by initData.
     */
    private boolean mIsFirstLoadPage = true;

    /**
     * Runs from onCreateView, before onViewCreated assigns mViewModel, so the pull-to-refresh
     * listener must tolerate a null view model.
     */
    private void initView() {
        if (mRootView == null) {
            return;
        }
        mRefreshLayout = mRootView.findViewById(R.id.refreshLayout);
        mRefreshLayout.setOnRefreshListener(layout -> {
            if (null != mViewModel) {
                mViewModel.onRefreshData();
            }
        });

        mLLTips = mRootView.findViewById(R.id.ll_tips);
        mTimeTv = mRootView.findViewById(R.id.tv_time);

        // 会议列表
        mListView = mRootView.findViewById(R.id.rv_body);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mListView.setLayoutManager(layoutManager);
        // 会议列表
        mAdapter = new HomeMainPhoneListAdapter(getActivity(), HomeMainPhoneListAdapter.ListType.TYPE_TODAY, null, this);
        mListView.setAdapter(mAdapter);

        //无网断网刷新
        setNetWorkListener();
    }

    /**
     * Waits 200 ms, then scrolls the list back to the top and asks the view model to reload; any
     * exception in that task is printed and swallowed. Nothing happens if the list was never
     * created.
     */
    private void refresh() {
        LogUtil.d(TAG, "switch tab refresh");
        if (mListView != null) {
            mListView.postDelayed(() -> {
                try {
                    mListView.scrollToPosition(0);
                    if (null != mViewModel)
                        mViewModel.onRefreshData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 200);
        }
    }

    private void setNetWorkListener() {
        setNetConnectChangeListener(new NetWorkStateReceiver.NetConnectChangeListener() {
            @Override
            public void onReceive(boolean isNetConnectChange) {
                // Ignores network broadcasts unless the fragment is resumed and the inherited
                // mNetworkConnected flag says the network is up, so only a reconnection while on
                // screen reloads.
                if (getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }

                if (!mNetworkConnected) {
                    return;
                }

                refresh();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Repeated taps within the inherited fast-click window are dropped.
        if (isFastClick()) {
            LogUtil.d(TAG, "click is fast");
            return;
        }

        if (v == null) {
            return;
        }
        if (v.getId() == R.id.ll_body_container) {
            // The adapter is relied on to tag each clickable view with its row position as an
            // Integer.
            int position = (Integer) v.getTag();
            if (null != mViewModel) {
                mViewModel.onClickItem(mMeetingViewModel, position);
            }
        } else if (v.getId() == R.id.tv_join) {
            //加入会议
            int position = (Integer) v.getTag();
            if (null != mViewModel) {
                mViewModel.onClickJoin(mMeetingViewModel, position);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreateView() called with: inflater = [" + inflater + "], container = [" + container + "], savedInstanceState = [" + savedInstanceState + "]");
        mRootView = inflater.inflate(R.layout.meetingsdk_home_main_today, container, false);

        initView();

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LogUtil.d(TAG, "onViewCreated() called with: view = [" + view + "], savedInstanceState = [" + savedInstanceState + "]");
        super.onViewCreated(view, savedInstanceState);
        // Fragment-scoped provider; observers use the view lifecycle owner, so they are removed
        // with the view while the view model survives.
        mViewModel = new ViewModelProvider(this).get(HomeMainScheduleTodayViewModel.class);
        //ViewModels outlive their View/Fragment.
        mViewModel.getCurTime().observe(getViewLifecycleOwner(), this::setTimeTv);
        mViewModel.getListData().observe(getViewLifecycleOwner(), list -> {
            // A null or empty list swaps the list for the tip layout, but the list is still handed
            // to the adapter so old rows are cleared.
            if(null == list || list.size() == 0) {
                mListView.setVisibility(View.GONE);
                mLLTips.setVisibility(View.VISIBLE);
            }else {
                mLLTips.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
            setDatas(list);
        });
        mViewModel.getRefreshFinishCtr().observe(getViewLifecycleOwner(), finish -> {
            if (null != mRefreshLayout) {
                mRefreshLayout.finishRefresh(finish);
            }

            // Forwards the same finish flag to the shared view model so other observers learn when
            // today's refresh ended; mMeetingViewModel is null until it is assigned below, hence
            // the check.
            if (mMeetingViewModel != null && mMeetingViewModel.getScheduleTodayRefreshFinishLiveData() != null) {
                mMeetingViewModel.getScheduleTodayRefreshFinishLiveData().postValue(finish);
            }
        });

        mViewModel.initData();

        // 监听fragment状态变化
        mMeetingViewModel = new ViewModelProvider(getActivity()).get(MeetingViewModel.class);
        if (mMeetingViewModel.getLiveCycleLiveData() != null) {
            mMeetingViewModel.getLiveCycleLiveData().observe(getViewLifecycleOwner(), meetingFragmentLifeCycle -> {
                // A show event only reloads when this tab is the visible one.
                if (meetingFragmentLifeCycle == MeetingViewModel.MeetingFragmentLifeCycle.SHOW && mIsShowed) {
                    refresh();
                }
            });
        }

        if (mMeetingViewModel.getNotifyRefreshData() != null) {
            mMeetingViewModel.getNotifyRefreshData().observe(getViewLifecycleOwner(), refreshData -> {
                if (mIsShowed && refreshData) {
                    refresh();
                }
            });
        }
    }

    @Override
    public void setDatas(List<HomePageListBean> datas) {
        if (null != mAdapter) {
            mAdapter.setData(datas);
        }
    }

    @Override
    public void setTimeTv(String str) {
        if (null != mTimeTv) {
            // A null string clears the label instead of passing null to setText.
            mTimeTv.setText(str == null ? "" : str);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.d(TAG, "setUserVisibleHint() called with: isVisibleToUser = [" + isVisibleToUser + "]");

        // First visible call just clears mIsFirstLoadPage; every later call with true reloads, so
        // switching back to this tab refreshes the list.
        mIsShowed = isVisibleToUser;

        // 切换tab时进行刷新
        if (isVisibleToUser) {
            if (!mIsFirstLoadPage) {
                refresh();
            }

            mIsFirstLoadPage = false;
        }
    }
}
