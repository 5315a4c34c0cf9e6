/*
 * Drives the phone form for creating or editing a booked meeting. initView binds each widget and
 * routes taps, switches and dialog results into a MeetingBookingViewModel. onViewCreated
 * subscribes to that view model's LiveData so fields, labels and visibilities are redrawn from its
 * state. Click handlers do nothing until onViewCreated stores the view model, and observers skip
 * any widget that has not been bound. Results posted to the link LiveData close the page, open the
 * meeting or open a detail page. finish then pops the back stack, ends the activity or asks a
 * shared MeetingViewModel to refresh.
 */
package cn.norvavio.yun.meetingsdk.ui.booking.viewholder.phone;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.norvavio.yun.meeting.common.bean.config.FunctionConfigManager;
import cn.norvavio.yun.meeting.common.constant.Constant;
import cn.norvavio.yun.meetingbase.bean.MeetingPickerBean;
import cn.norvavio.yun.meetingbase.common.ThreadManager;
import cn.norvavio.yun.meetingbase.common.base.MeetingPhoneDatePickerviewDialog;
import cn.norvavio.yun.meetingbase.util.AppUtil;
import cn.norvavio.yun.meetingbase.util.InputUtil;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.bean.booking.MeetingBookingResultBean;
import cn.norvavio.yun.meetingsdk.bean.booking.MeetingRecurrenceWarpBean;
import cn.norvavio.yun.meetingsdk.ui.booking.MeetingBookingViewModel;
import cn.norvavio.yun.meetingsdk.ui.booking.viewholder.IMeetingBookingViewHolder;
import cn.norvavio.yun.meetingsdk.ui.booking.viewholder.IMeetingRecurrenceListener;
import cn.norvavio.yun.meetingsdk.ui.booking.viewholder.MeetingBaseBookingViewHolder;
import cn.norvavio.yun.meetingsdk.ui.booking.viewholder.MeetingBookingJoinRight;
import cn.norvavio.yun.meetingsdk.ui.booking.viewholder.MeetingBookingRepeat;
import cn.norvavio.yun.meetingsdk.ui.booking.viewholder.MeetingBookingSelectItemBean;
import cn.norvavio.yun.meetingsdk.ui.booking.viewholder.pad.MeetingBookingAttachAdapter;
import cn.norvavio.yun.meetingsdk.ui.booking.viewholder.pad.MeetingBookingHintSelect;
import cn.norvavio.yun.meetingsdk.ui.booking.viewholder.pad.MeetingPadBookingAdapter;
import cn.norvavio.yun.meetingsdk.ui.home.manager.config.SDKConfigManager;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingViewModel;
import cn.norvavio.yun.meetingsdk.web.IFragmentCallback;
import cn.norvavio.yun.meetingsdk.web.IWebMeetingCallback;
import cn.norvavio.yun.meetingsdk.widget.ItemSwitchView;
import cn.norvavio.yun.meetingsdk.widget.create.MeetingCommonEditItem;
import cn.norvavio.yun.meetingsdk.widget.create.MeetingLimitEditView;

import java.util.LinkedList;
import java.util.List;

public class MeetingPhoneBookingViewHolder extends MeetingBaseBookingViewHolder implements IMeetingBookingViewHolder, View.OnClickListener {
    /**
     * Serves as the log tag and also as the fragment tag of the mute-on-entry dialog.
     */
    private static final String TAG = "MeetingPhoneBookingViewHolder";

    private LinearLayout updateOpt;

    private ImageView ivClose;

    private Button btCancle;

    private Button btSave;

    private Button btCreate;

    private MeetingLimitEditView etTheme;

    private RelativeLayout meetingApplyRL;
    private Switch applySwitch;
    private RelativeLayout allowStartRL;
    private Switch allowStart;
    private ItemSwitchView isvOpenCamera;

    private RecyclerView rvSelectedJoiner;

    private RelativeLayout changeHostRL;

    private RelativeLayout startTimeRL;

    private RelativeLayout endTimeRL;


    private TextView startTimeTv;

    private TextView endTimeTv;

    private Switch allDaySwitch;

    private View moreView;

    private RelativeLayout moreRL;

    private MeetingCommonEditItem mceRepeat;

    private MeetingCommonEditItem mceRepeatEnd;

    private MeetingCommonEditItem mceHint;

    private MeetingCommonEditItem mceRight;

    private MeetingLimitEditView etLocation;

    private MeetingLimitEditView etMask;

    private RelativeLayout addAttachRL;

    private RecyclerView rvAttach;


    private TextView userLimitTv;

    private TextView titleTv;

    private MeetingCommonEditItem mceMuteMicEnter;

    /**
     * attachAdapter renders the attachment rows. adapter renders the joiner grid, whose list
     * starts with an entry from createFirstJoinerBean and, past eight joiners, ends with an entry
     * from createLastJoinerBean.
     */
    private MeetingBookingAttachAdapter attachAdapter;
    private MeetingPadBookingAdapter adapter;

    /**
     * Passes everything to the base holder. When a web callback exists, it also sets the status
     * bar color, passing true as the second argument.
     */
    public MeetingPhoneBookingViewHolder(Fragment fragment, FragmentActivity activity, FragmentManager fragmentManager, View mainView, IWebMeetingCallback callback, IFragmentCallback fragmentCallback) {
        super(fragment, activity, fragmentManager, mainView, callback, fragmentCallback);
        if (callback != null) {
            callback.setStatusBarColor("#F5F7F9", true);
        }
    }

    /**
     * Packs the detail-page arguments into a Bundle, storing teamId under group_id. It closes this
     * page through finish before asking the fragment callback to show fragment 10. It needs both a
     * fragment callback and an activity; if either is missing, nothing happens, not even finish.
     */
    private void enterMeetingDetailPage(String accessCode, int scheduleId, int teamId, long whichDayTime) {
        Bundle bundle = new Bundle();
        bundle.putString("access_code", accessCode);
        bundle.putInt("schedule_id", scheduleId);
        bundle.putInt("group_id", teamId);
        bundle.putLong("whichDayTime", whichDayTime);
        if (fragmentCallback != null && activity != null) {
            finish();
            fragmentCallback.showFragment(10, "", bundle);
        }
    }

    /**
     * Acts on the depth of the activity's back stack. With two or more entries it pops the top
     * one, and with exactly one it ends the whole activity. Only with an empty stack does it post
     * true to the shared refresh LiveData. For example, a stack of 3 pops to 2 and posts nothing.
     */
    @Override
    public void finish() {
        if (activity == null) {
            return;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
            return;
        } else if (fragmentManager.getBackStackEntryCount() == 1) {
            activity.finish();
            return;
        }
        if (mMeetingViewModel != null && mMeetingViewModel.getNotifyRefreshData() != null) {
            mMeetingViewModel.getNotifyRefreshData().postValue(true);
        }
    }

    /**
     * Binds each widget, wires its listener to the view model and applies feature-flag visibility.
     * Listeners read viewModel at tap time, so taps before onViewCreated are ignored rather than
     * failing.
     */
    @Override
    public void initView(View mainView) {
        titleTv = mainView.findViewById(R.id.tv_title);
        updateOpt = mainView.findViewById(R.id.ll_bt);
        btCancle = mainView.findViewById(R.id.bt_cancel);
        btCancle.setOnClickListener(v -> finish());
        btSave = mainView.findViewById(R.id.bt_save);
        // Debounced by isFastClick. Sends the current theme, location and mask text, using empty
        // strings for unbound fields, and lets the view model report progress into
        // updateSaveButtonStatus.
        btSave.setOnClickListener(v -> {
            if (isFastClick()) {
                return;
            }

            if (viewModel != null) {
                String theme = etTheme != null ? etTheme.getContent() : "";
                String location = etLocation != null ? etLocation.getContent() : "";
                String mask = etMask != null ? etMask.getContent() : "";
                viewModel.onClickBooking(theme, location, mask,
                        this::updateSaveButtonStatus);
            }
        });
        ivClose = mainView.findViewById(R.id.iv_back);
        ivClose.setOnClickListener(v -> finish());

        etTheme = mainView.findViewById(R.id.theme);

        rvSelectedJoiner = mainView.findViewById(R.id.rv_selecte);
        // Joiners are laid out five per row.
        GridLayoutManager joinUserGridLayoutManager = new GridLayoutManager(activity, 5);
        rvSelectedJoiner.setLayoutManager(joinUserGridLayoutManager);
        adapter = new MeetingPadBookingAdapter(activity, callback, this);
        rvSelectedJoiner.setAdapter(adapter);

        changeHostRL = mainView.findViewById(R.id.rl_change_host);
        // Hides the keyboard first and runs the view model action 200 ms later on the UI thread.
        // The repeat, hint and right pickers and the joiner head tap use the same pattern.
        changeHostRL.setOnClickListener(v -> {
            if (changeHostRL != null) {
                InputUtil.hideKeyboard(changeHostRL);
            }
            ThreadManager.getInstance().runOnUiDelayed(new Runnable() {
                @Override
                public void run() {
                    if (viewModel != null) {
                        viewModel.onClickChangeHost();
                    }
                }
            }, 200);


        });
        // Feature 37 shows or hides the joiner grid and the change-host row together.
        if (FunctionConfigManager.getInstance().isFuncAvailable(37)) {
            rvSelectedJoiner.setVisibility(View.VISIBLE);
            changeHostRL.setVisibility(View.VISIBLE);
        } else {
            rvSelectedJoiner.setVisibility(View.GONE);
            changeHostRL.setVisibility(View.GONE);
        }
        startTimeRL = mainView.findViewById(R.id.rl_start);
        endTimeRL = mainView.findViewById(R.id.rl_end);
        startTimeTv = mainView.findViewById(R.id.tv_start);
        endTimeTv = mainView.findViewById(R.id.tv_end);

        startTimeRL.setOnClickListener(v -> {
            if (viewModel != null) {
                viewModel.onClickStartTime();
            }
        });

        endTimeRL.setOnClickListener(v -> {
            if (viewModel != null) {
                viewModel.onClickEndTime();
            }
        });
        allDaySwitch = mainView.findViewById(R.id.switch_all_day);
        // A programmatic setChecked from the all-day observer also fires this listener when the
        // state actually changes, so the view model receives that value back. An unchanged value
        // fires nothing.
        allDaySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (viewModel != null) {
                viewModel.onCheckBoxAllDayChange(isChecked);
            }
        });

        moreView = mainView.findViewById(R.id.ll_seetting_more);
        moreRL = mainView.findViewById(R.id.rl_more);
        // Expanding is one way: the row hides itself and nothing here collapses the section again.
        // Edit mode in onViewCreated expands it automatically.
        moreRL.setOnClickListener(v -> {
            if (moreRL != null) {
                moreRL.setVisibility(View.GONE);
            }
            if (moreView != null) {
                moreView.setVisibility(View.VISIBLE);
            }

        });
        mceRepeat = mainView.findViewById(R.id.mce_repeat);
        mceRepeat.setExpandViewClickListener(view -> {
            if (mceRepeat != null) {
                InputUtil.hideKeyboard(mceRepeat);
            }
            // If viewModel is null, the repeat dialog still opens, but with empty arguments.
            // onSelectCustomize is left empty, so only a direct recurrence choice reaches
            // onRecurrenceSelect.
            ThreadManager.getInstance().runOnUiDelayed(new Runnable() {
                @Override
                public void run() {
                    MeetingBookingRepeat meetingBookingRepeat = new MeetingBookingRepeat();
                    Bundle b = new Bundle();
                    if (viewModel != null) {
                        b.putSerializable("MeetingBookingSelectItemBean", viewModel.getRecurrenceListData());
                    }

                    meetingBookingRepeat.setArguments(b);

                    meetingBookingRepeat.setListener(new IMeetingRecurrenceListener() {
                        @Override
                        public void onSelect(MeetingRecurrenceWarpBean bean) {
                            if (viewModel != null) {
                                viewModel.onRecurrenceSelect(bean);
                            }
                        }

                        @Override
                        public void onSelectCustomize() {

                        }
                    });

                    meetingBookingRepeat.show(fragmentManager, "MeetingBookingRepeat");
                }
            }, 200);


        });
        // The clear icon resets the recurrence through the view model. The recurrence observer
        // then decides whether the end-date item is shown.
        mceRepeat.setCloseViewClickListener(view -> {
            if (viewModel != null) {
                viewModel.onRecurreceClear();
            }
        });

        mceRepeatEnd = mainView.findViewById(R.id.mce_end);
        // Unlike the other pickers, this opens the date dialog immediately, with no keyboard hide
        // and no delay. A confirmed bean, which may be null and is then logged as empty, goes to
        // onSelectRepeatEnd; cancel does nothing.
        mceRepeatEnd.setExpandViewClickListener(view -> {

            MeetingPhoneDatePickerviewDialog dialog = new MeetingPhoneDatePickerviewDialog(new MeetingPhoneDatePickerviewDialog.MeetingPickerListener() {
                @Override
                public void success(MeetingPickerBean meetingPickerBean) {
                    LogUtil.d(TAG, "end time meetingPickerBean is " + (meetingPickerBean == null ? "" : meetingPickerBean.toString()));
                    if (viewModel != null) {
                        viewModel.onSelectRepeatEnd(meetingPickerBean);
                    }

                }

                @Override
                public void cancel() {

                }
            });
            dialog.show(fragmentManager, "MeetingPhoneDatePickerviewDialog");
        });
        mceRepeatEnd.setCloseViewClickListener(view -> {
            if (viewModel != null) {
                viewModel.onClearRecurreceEndTime();
            }

        });

        mceHint = mainView.findViewById(R.id.mce_tips);
        mceHint.setExpandViewClickListener(view -> {
            if (mceHint != null) {
                InputUtil.hideKeyboard(mceHint);
            }
            ThreadManager.getInstance().runOnUiDelayed(new Runnable() {
                @Override
                public void run() {
                    if (viewModel == null) {
                        return;
                    }
                    // The dialog is seeded with the current hint list value, which may be null.
                    // Each selection is handed to onClickHint, and the hint observer then rebuilds
                    // the summary text.
                    new MeetingBookingHintSelect(
                            meetingBookingSelectItemBean -> {
                                LogUtil.d(TAG, "meetingBookingSelectItemBean " + meetingBookingSelectItemBean);
                                if (viewModel != null) {
                                    viewModel.onClickHint(meetingBookingSelectItemBean);
                                }

                            },
                            viewModel.getHintDataLiveData().getValue()
                    ).show(fragmentManager, "MeetingBookingHintSelect");
                }
            }, 200);


        });
        mceHint.setCloseViewClickListener(view -> {

            if (viewModel != null) {
                viewModel.onHintClear();
            }
        });

        etLocation = mainView.findViewById(R.id.mle_location);
        etMask = mainView.findViewById(R.id.mle_mask);

        addAttachRL = mainView.findViewById(R.id.rl_attach);
        rvAttach = mainView.findViewById(R.id.rv_attach);
        // Feature 4 only toggles the visibility of the add row; the click listener below is
        // attached either way.
        if (!FunctionConfigManager.getInstance().isFuncAvailable(4)) {
            addAttachRL.setVisibility(View.GONE);
        } else {
            addAttachRL.setVisibility(View.VISIBLE);
        }
        addAttachRL.setOnClickListener(v -> {
            if (viewModel != null) {
                viewModel.onClickAttachAdd();
            }

        });

        // Both scroll directions are disabled, so the attachment list never scrolls on its own.
        rvAttach.setLayoutManager(new LinearLayoutManager(activity) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // Each delete view carries its row position as an Integer tag, which is unboxed and passed
        // to onClickAttachDelete. A null view is ignored.
        attachAdapter = new MeetingBookingAttachAdapter(activity, view -> {
            if (view == null) {
                return;
            }
            int pos = (int) view.getTag();
            if (viewModel != null) {
                viewModel.onClickAttachDelete(pos);
            }

        });
        rvAttach.setAdapter(attachAdapter);

        btCreate = mainView.findViewById(R.id.bt_create);
        // Sends the same fields as save and reports progress to updateCreateButtonStatus, which
        // locks this button for two seconds.
        btCreate.setOnClickListener(v -> {
            if (viewModel != null) {
                String theme = etTheme != null ? etTheme.getContent() : "";
                String location = etLocation != null ? etLocation.getContent() : "";
                String mask = etMask != null ? etMask.getContent() : "";
                viewModel.onClickBooking(theme, location, mask,
                        this::updateCreateButtonStatus);
            }
        });
        userLimitTv = mainView.findViewById(R.id.tv_max_tips);
        // The participant limit is read once here, so the text does not follow a later change of
        // that maximum until the view is rebuilt.
        userLimitTv.setText("最多可支持" + MeetingSDKApp.getInstance().getWpsPlusMeetingMaxMember() + "人同时参会");

        mceRight = mainView.findViewById(R.id.mce_right);
        // With no clear icon, the join-right choice can be changed from this row but never
        // emptied.
        mceRight.setShowClose(false);
        mceRight.setExpandViewClickListener(view -> {
            if (mceRight != null) {
                InputUtil.hideKeyboard(mceRight);
            }

            ThreadManager.getInstance().runOnUiDelayed(() -> {
                if (viewModel == null) {
                    return;
                }
                // The chosen list is posted straight into getRightLiveData, so the right observer
                // in onViewCreated updates the row text.
                new MeetingBookingJoinRight(
                        viewModel.getRightLiveData().getValue(),
                        meetingBookingSelectItemBean -> {
                            if (viewModel == null) {
                                return;
                            }
                            viewModel.getRightLiveData().postValue(meetingBookingSelectItemBean);
                        }
                ).show(fragmentManager, "MeetingBookingRepeat");


            }, 200);
        });

        meetingApplyRL = mainView.findViewById(R.id.rl_meeting_apply);
        applySwitch = mainView.findViewById(R.id.switch_meeting_apply);
        // The apply and allow-start switches write their state through postValue, and the matching
        // observer sets it back. setChecked with an unchanged value fires no listener, so this
        // round trip does not repeat.
        applySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (viewModel == null) {
                return;
            }
            viewModel.getMeetingApply().postValue(isChecked);
        });

        allowStartRL = mainView.findViewById(R.id.rl_allow_start);
        allowStart = mainView.findViewById(R.id.switch_allow_start);
        allowStart.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (viewModel == null) {
                return;
            }
            viewModel.getMeetingAllowStart().postValue(isChecked);
        });

        isvOpenCamera = mainView.findViewById(R.id.switch_open_camera_join_meeting);
        isvOpenCamera.setTitle(R.string.meetingsdk_open_camera_join_meeting_title);
        isvOpenCamera.setSubTitle(R.string.meetingsdk_open_camera_join_meeting_subtitle);
        isvOpenCamera.setCheckedListener((isChecked, v) -> {
            if (viewModel == null) {
                return;
            }
            viewModel.getMeetingOpenCamera().postValue(isChecked);
        });
        // Visibility follows SDKConfigManager.isShowMuteEnter. The row has no clear icon and its
        // expand action opens showMuteMicEnterPage.
        boolean isMuteMicEnter = SDKConfigManager.getInstance().isShowMuteEnter();
        mceMuteMicEnter = mainView.findViewById(R.id.mute_enter_permission_Edit_view);
        if (isMuteMicEnter) {
            mceMuteMicEnter.setVisibility(View.VISIBLE);
        } else {
            mceMuteMicEnter.setVisibility(View.GONE);
        }
        if (mceMuteMicEnter != null) {
            mceMuteMicEnter.setShowClose(false);
            mceMuteMicEnter.setExpandViewClickListener(view -> {
                showMuteMicEnterPage();
            });
        }
    }

    /**
     * Formats a picker bean as year/MM/DD, then the week text, then HH:mm unless the bean is
     * all-day. For month 3, day 7, hour 9 and minute 5, the tail reads /03/07 followed by the week
     * and 09:05; all-day drops the time. A null view or bean leaves the text unchanged.
     */
    private void setTvTime(TextView tv, MeetingPickerBean bean) {
        if (tv == null || bean == null) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(bean.year).append("/").append(transIntString(bean.month)).append("/").append(transIntString(bean.day));
        sb.append(" ").append(bean.week);
        if (!bean.isAllDay) {
            sb.append(" ").append(transIntString(bean.hour)).append(":").append(transIntString(bean.minute));
        }
        tv.setText(sb.toString());
    }

    /**
     * A null bean shows the fixed no-end text. Otherwise it shows year/MM/DD followed by the
     * end-of-repeat suffix, with no time part.
     */
    private void setTvRepeatEndDate(MeetingCommonEditItem tv, MeetingPickerBean bean) {
        if (tv == null) {
            return;
        }
        if (bean == null) {
            tv.setRightStr("无");
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(bean.year).append("/").append(transIntString(bean.month)).append("/").append(transIntString(bean.day));
        sb.append(" ").append("结束重复");
        tv.setRightStr(sb.toString());
    }

    /**
     * Pads to two digits: 7 becomes 07 and 12 stays 12. Values of 10 and above, including three
     * digits, pass through unchanged.
     */
    private String transIntString(int number) {
        String str = "";
        if (number < 10) {
            str = "0" + number;
        } else {
            str = "" + number;
        }
        return str;
    }

    /**
     * Handles joiner-grid taps by view id; the view tag holds the item's position for
     * adapter.getItem. A head tap hides the keyboard and calls onClickJoinUserListHead after 200
     * ms. A delete tap goes to the view model at once.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        if (view.getId() == R.id.iv_head) {
            if (viewModel == null || adapter == null) {
                return;
            }

            if (rvSelectedJoiner != null) {
                InputUtil.hideKeyboard(rvSelectedJoiner);
            }

            ThreadManager.getInstance().runOnUiDelayed(new Runnable() {
                @Override
                public void run() {
                    // The tag and item are read when the delayed task runs, not at the moment of
                    // the tap.
                    viewModel.onClickJoinUserListHead(adapter.getItem((Integer) view.getTag()));

                }
            }, 200);


        } else if (view.getId() == R.id.iv_delete) {
            if (viewModel == null) {
                return;
            }
            viewModel.onClickJoinUserListDelete(adapter.getItem((Integer) view.getTag()));
        }
    }

    /**
     * Stores the view model and gives it the fragment manager and web callback. It then observes
     * the view model's LiveData against the fragment's view lifecycle, so updates stop when the
     * view is destroyed. It must run after the fragment view exists, because getViewLifecycleOwner
     * throws before then. A null view model or fragment skips all wiring.
     */
    @Override
    public void onViewCreated(MeetingBookingViewModel meetingBookingViewModel) {
        viewModel = meetingBookingViewModel;
        if (viewModel == null || fragment == null) {
            return;
        }

        viewModel.setFragmentManager(fragmentManager);
        viewModel.setCallBack(callback);
        // Type 0 is the new-meeting layout, with only the create button. Any other value is edit
        // mode, with cancel and save shown and the more-settings section forced open.
        viewModel.getTypeLiveData().observe(fragment.getViewLifecycleOwner(), integer -> {
            if (integer == 0) {
                if (titleTv != null) {
                    titleTv.setText("新会议");
                }
                if (btCreate != null) {
                    btCreate.setVisibility(View.VISIBLE);
                }
                if (btCancle != null) {
                    btCancle.setVisibility(View.GONE);
                }
                if (btSave != null) {
                    btSave.setVisibility(View.GONE);
                }


            } else {
                if (titleTv != null) {
                    titleTv.setText("编辑会议");
                }
                if (btCreate != null) {
                    btCreate.setVisibility(View.GONE);
                }
                if (btCancle != null) {
                    btCancle.setVisibility(View.VISIBLE);
                }
                if (btSave != null) {
                    btSave.setVisibility(View.VISIBLE);
                }
                if (moreRL != null) {
                    moreRL.setVisibility(View.GONE);
                }
                if (moreView != null) {
                    moreView.setVisibility(View.VISIBLE);
                }
            }

        });
        viewModel.getThemeLiveData().observe(fragment.getViewLifecycleOwner(), theme -> {
            if (etTheme != null) {
                etTheme.setContent(theme);
            }

        });

        viewModel.getJoinDataList().observe(fragment.getViewLifecycleOwner(), joinuserlist -> {
            // Copies into a fresh list so the LiveData's own list is left untouched. count keeps
            // the real size before trimming. With 10 joiners, count is 10, the list is cut to 8,
            // an overflow entry is appended and a first entry is inserted at index 0, giving 10
            // cells. With 3 joiners the grid gets 4 cells.
            List<MeetingPadBookingAdapter.MeetingJoinerBean> realList = new LinkedList<>();
            if (joinuserlist != null) {
                realList.addAll(joinuserlist);
            }

            // Show at most 8 joiners, followed by an overflow entry
            int count = realList.size();
            if (realList.size() > 8) {
                realList = realList.subList(0, 8);
                realList.add(viewModel.createLastJoinerBean());
            }

            realList.add(0, viewModel.createFirstJoinerBean());
            if (adapter != null) {
                adapter.setCount(count);
                adapter.setDataList(realList);
            }

        });

        viewModel.getStartTimeLiveData().observe(fragment.getViewLifecycleOwner(), bean -> {
            setTvTime(startTimeTv, bean);
            // Each new start time is also passed to updateRecurrentData as its calendar.
            if (viewModel != null && bean != null) {
                viewModel.updateRecurrentData(bean.calendar);
            }
        });

        viewModel.getEndTimeLiveData().observe(fragment.getViewLifecycleOwner(), bean -> {
            setTvTime(endTimeTv, bean);
        });

        viewModel.getAllDayLiveData().observe(fragment.getViewLifecycleOwner(), isAllDay -> {
            if (allDaySwitch != null) {
                allDaySwitch.setChecked(isAllDay);
            }

        });

        // The repeat-end item is visible only for a non-null recurrence whose id is not 0. A null
        // bean hides it and leaves the repeat text as it was. Id 0 also hides it but still updates
        // the repeat text from desc.
        viewModel.getRecurrenceLiveData().observe(fragment.getViewLifecycleOwner(), bean -> {
            if (bean == null) {
                if (mceRepeatEnd != null) {
                    mceRepeatEnd.setVisibility(View.GONE);
                }

            } else {
                if (bean.id == 0) {
                    if (mceRepeatEnd != null) {
                        mceRepeatEnd.setVisibility(View.GONE);
                    }

                } else {
                    if (mceRepeatEnd != null) {
                        mceRepeatEnd.setVisibility(View.VISIBLE);
                    }

                }
                if (mceRepeat != null) {
                    mceRepeat.setRightStr(bean.desc);
                }

            }

        });

        viewModel.getRepeatEndLiveData().observe(fragment.getViewLifecycleOwner(), bean -> {
            setTvRepeatEndDate(mceRepeatEnd, bean);
        });

        viewModel.getHintDataLiveData().observe(fragment.getViewLifecycleOwner(), list -> {
            if (list == null) {
                return;
            }
            // Joins the titles of selected entries in list order with the 、 separator. Selected A
            // and C give A、C, and none selected gives an empty string. A null list leaves the row
            // unchanged.
            String str = "";
            for (MeetingBookingSelectItemBean bean : list) {
                if (bean.isSelect) {
                    if (TextUtils.isEmpty(str)) {
                        str = bean.title;
                    } else {
                        str = str + "、" + bean.title;
                    }
                }
            }
            if (mceHint != null) {
                mceHint.setRightStr(str);
            }

        });

        viewModel.getRightLiveData().observe(fragment.getViewLifecycleOwner(), list -> {
            if (list == null) {
                return;
            }
            // Acts as a single choice: it shows only the first selected title, or empty text if
            // nothing is selected.
            String str = "";
            for (MeetingBookingSelectItemBean bean : list) {
                if (bean.isSelect) {
                    str = bean.title;
                    break;
                }
            }
            if (mceRight != null) {
                mceRight.setRightStr(str);
            }
        });

        viewModel.getMeetingApply().observe(fragment.getViewLifecycleOwner(), isChecked -> {
            if (applySwitch != null) {
                applySwitch.setChecked(isChecked);
            }

        });

        viewModel.getMeetingAllowStart().observe(fragment.getViewLifecycleOwner(), isChecked -> {
            if (allowStart != null) {
                allowStart.setChecked(isChecked);
            }
        });

        viewModel.getMeetingOpenCamera().observe(fragment.getViewLifecycleOwner(), isChecked -> {
            if (isvOpenCamera != null) {
                isvOpenCamera.setCheck(isChecked);
            }
        });

        // When disabled, the join-right, apply and allow-start rows are hidden. Otherwise
        // allow-start is always shown, while join-right and apply appear only when isCorpAccount
        // is true.
        viewModel.getIsDisableMeetingPermission().observe(fragment.getViewLifecycleOwner(), isDisable -> {
            LogUtil.d(TAG, "isDisableMeetingPermission isDisable = " + isDisable);
            if (isDisable) {
                if (mceRight != null) {
                    mceRight.setVisibility(View.GONE);
                }
                if (meetingApplyRL != null) {
                    meetingApplyRL.setVisibility(View.GONE);
                }
                if (allowStartRL != null) {
                    allowStartRL.setVisibility(View.GONE);
                }

            } else {
                if (MeetingSDKApp.getInstance().isCorpAccount()) {
                    if (mceRight != null) {
                        mceRight.setVisibility(View.VISIBLE);
                    }
                    if (meetingApplyRL != null) {
                        meetingApplyRL.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (mceRight != null) {
                        mceRight.setVisibility(View.GONE);
                    }
                    if (meetingApplyRL != null) {
                        meetingApplyRL.setVisibility(View.GONE);
                    }
                }
                if (allowStartRL != null) {
                    allowStartRL.setVisibility(View.VISIBLE);
                }
            }

        });

        viewModel.getMaskLiveData().observe(fragment.getViewLifecycleOwner(), str -> {
            if (etMask != null) {
                etMask.setContent(str);
            }

        });

        // Only the location bean's name is shown; a null bean keeps the current text.
        viewModel.getLocationLiveData().observe(fragment.getViewLifecycleOwner(), bean -> {
            if (bean == null) {
                return;
            }
            if (etLocation != null) {
                etLocation.setContent(bean.name);
            }

        });

        viewModel.getAttachLiveData().observe(fragment.getViewLifecycleOwner(), list -> {
            if (attachAdapter != null) {
                attachAdapter.setDataList(list);
            }

        });

        // Switches the create button label between the schedule string resource and the fixed
        // start-now text. An activity is needed for the resource lookup.
        viewModel.getIsBookingMeeting().observe(fragment.getViewLifecycleOwner(), isBooking -> {
            if (btCreate != null && activity != null) {
                if (isBooking) {
                    btCreate.setText(activity.getString(R.string.meetingsdk_home_tab_schedule));
                } else {
                    btCreate.setText("立即开会");
                }
            }
        });

        // Routes a booking result by type. CLOSE finishes the page, and ENTER_MEETING opens the
        // meeting with its URL, camera flag and access code. ENTER_DETAIL opens the detail page. A
        // null result, a null type or any other type does nothing.
        viewModel.getMeetingLinkLiveData().observe(fragment.getViewLifecycleOwner(), meetingBookingResultBean -> {
            if (meetingBookingResultBean == null || meetingBookingResultBean.resultType == null) {
                return;
            }

            if (meetingBookingResultBean.resultType == MeetingBookingResultBean.ResultType.CLOSE) {
                finish();
            } else if (meetingBookingResultBean.resultType == MeetingBookingResultBean.ResultType.ENTER_MEETING) {
                goToMeetingFragment(meetingBookingResultBean.meetingUrl, meetingBookingResultBean.joinMeetingOpenCamera, meetingBookingResultBean.accessCode);
            } else if (meetingBookingResultBean.resultType == MeetingBookingResultBean.ResultType.ENTER_DETAIL) {
                enterMeetingDetailPage(meetingBookingResultBean.accessCode, meetingBookingResultBean.schedule_id, meetingBookingResultBean.teamId, meetingBookingResultBean.whichDayTime);
            }
        });

        if (fragment != null) {
            // The provider is scoped to the activity, so this MeetingViewModel instance is shared
            // with other fragments of the same activity. finish uses it to post the refresh
            // signal.
            mMeetingViewModel = new ViewModelProvider(fragment.getActivity()).get(MeetingViewModel.class);
            viewModel.setMeetingViewModel(mMeetingViewModel);
        }

        if (viewModel != null) {
            // The push limit is turned into a string and becomes the format argument of the camera
            // subtitle.
            viewModel.getMaxPushNumData().observe(fragment.getViewLifecycleOwner(), limitPeopleNum -> {
                setOpenCameraSubTitle("" + limitPeopleNum);
            });
        }
        if (viewModel != null && fragment != null) {
            viewModel.getMuteMicroEnterLiveData().observe(fragment.getViewLifecycleOwner(), bean -> {
                updateMuteMicEnterViewStatus(bean);
            });
        }

    }

    /**
     * Opens the join-right dialog with the mute-on-entry list and its own title, using the
     * activity's fragment manager. On selection, the callback ignores its argument and scans the
     * view model's list for the first entry flagged isSelect. It posts that entry so the row text
     * updates through the observer; if no entry is flagged, nothing is posted.
     */
    private void showMuteMicEnterPage() {
        if (activity == null) {
            return;
        }
        if (viewModel == null) {
            return;
        }
        new MeetingBookingJoinRight(
                viewModel.getMuteMicroEnterDataList(),
                meetingBookingSelectItemBean -> {
                    List<MeetingBookingSelectItemBean> list = viewModel.getMuteMicroEnterDataList();
                    for (MeetingBookingSelectItemBean entity : list) {
                        if (entity.isSelect) {
                            viewModel.getMuteMicroEnterLiveData().postValue(entity);
                            break;
                        }

                    }
                }, "成员静音入会"
        ).show(activity.getSupportFragmentManager(), TAG);
    }


    /**
     * Does nothing here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * Left empty; the joiner grid is filled by the getJoinDataList observer in onViewCreated
     * instead.
     */
    @Override
    public void setJoinerList(List<MeetingPadBookingAdapter.MeetingJoinerBean> dataList) {

    }


    /**
     * Does nothing, whatever the isPad flag is.
     */
    @Override
    public void handleScreenChange(boolean isPad) {

    }

    /**
     * Posts to the view's queue so the update runs on the UI thread. It skips the update when the
     * fragment has no context, since getString needs an attached fragment. The number fills the
     * subtitle's format argument.
     */
    public void setOpenCameraSubTitle(String number) {
        if (isvOpenCamera != null) {
            isvOpenCamera.post(() -> {
                if (fragment == null) return;
                if (fragment.getContext() == null) return;
                String subTitle = fragment.getString(R.string.meetingsdk_open_camera_join_meeting_subtitle, number);
                isvOpenCamera.setSubTitle(subTitle);
            });
        }
    }

    /**
     * Restores the create button to enabled and full opacity after the lock set by
     * updateCreateButtonStatus. It does nothing if AppUtil.isDestroy reports the activity.
     */
    private final Runnable btCreateEnableTask = () -> {
        if (AppUtil.isDestroy(activity)) {
            return;
        }
        if (btCreate != null) {
            btCreate.setEnabled(true);
            btCreate.setAlpha(1f);
        }
    };

    /**
     * Counterpart for the save button, scheduled by updateSaveButtonStatus.
     */
    private final Runnable btSaveEnableTask = () -> {
        if (AppUtil.isDestroy(activity)) {
            return;
        }
        if (btSave != null) {
            btSave.setEnabled(true);
            btSave.setAlpha(1f);
        }
    };

    /**
     * On STARTED or PROCESSING, disables the button at half opacity and schedules re-enabling 2000
     * ms later. The pending task is removed first, so repeated calls restart the window: a second
     * call at 1500 ms moves re-enabling to 3500 ms. Any other status changes nothing, so the
     * button stays locked until the timer fires.
     */
    public void updateCreateButtonStatus(Constant.ProcessStatus processStatus) {
        if (btCreate != null && (processStatus == Constant.ProcessStatus.STARTED || processStatus == Constant.ProcessStatus.PROCESSING)) {
            btCreate.setEnabled(false);
            btCreate.setAlpha(0.5f);
            btCreate.removeCallbacks(btCreateEnableTask);
            btCreate.postDelayed(btCreateEnableTask, 2000);
        }
    }

    /**
     * Applies the same locking as the create button, here to save.
     */
    public void updateSaveButtonStatus(Constant.ProcessStatus processStatus) {
        if (btSave != null && (processStatus == Constant.ProcessStatus.STARTED || processStatus == Constant.ProcessStatus.PROCESSING)) {
            btSave.setEnabled(false);
            btSave.setAlpha(0.5f);
            btSave.removeCallbacks(btSaveEnableTask);
            btSave.postDelayed(btSaveEnableTask, 2000);
        }
    }

    /**
     * Shows the selected mute-on-entry title; a null bean leaves the text unchanged.
     */
    private void updateMuteMicEnterViewStatus(MeetingBookingSelectItemBean bean) {
        if (bean == null) {
            return;
        }
        String data = bean.title;
        if (mceMuteMicEnter != null) {
            mceMuteMicEnter.setRightStr(data);
        }


    }
}
