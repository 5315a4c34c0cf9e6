/*
 * Fragment-like holder that finds the detail page's views in initView, then in onViewCreated wires
 * the DetailViewModel to the host fragment and observes its LiveData: schedule details fill the
 * text rows, the member list fills the invitee line, and the permission data decides which buttons
 * and menu entries appear. Taps are forwarded to the view model, which does the server work; the
 * holder only draws results and closes the page when the close LiveData turns true. initView has
 * to run before the first LiveData value arrives, since every observer writes to views it assigns.
 */
package cn.norvavio.yun.meetingsdk.ui.detail.viewholder.phone;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import cn.norvavio.yun.meetingbase.MeetingDetailMemberList;
import cn.norvavio.yun.meetingbase.bean.MeetingDetailBean;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.bean.MeetingBookingFileBean;
import cn.norvavio.yun.meetingsdk.common.base.CommonBaseFragment;
import cn.norvavio.yun.meetingsdk.ui.detail.DetailFragment;
import cn.norvavio.yun.meetingsdk.ui.detail.DetailViewData;
import cn.norvavio.yun.meetingsdk.ui.detail.DetailViewModel;
import cn.norvavio.yun.meetingsdk.ui.detail.viewholder.IDetailViewHolder;
import cn.norvavio.yun.meetingsdk.ui.dialog.ScheduleModeTypeDialog;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingViewModel;
import cn.norvavio.yun.meetingsdk.web.IFragmentCallback;
import cn.norvavio.yun.meetingsdk.web.IWebMeetingCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.meeting.fragment.BaseMeetingFragment;

/**
 * The phone page of a schedule's detail: its title, time, repeat, reminders, place, notes,
 * attachments and invitees; start or join its meeting, invite, book a meeting for it, and a menu
 * to edit, delete or leave it, each as the server allows this user.
 */
public class DetailPhoneViewHolder extends BaseMeetingFragment<DetailViewModel> implements IDetailViewHolder {
    /**
     * Tags carried by the menu entries and read back in onMenu; they only need to differ from one
     * another.
     */
    static final int MENU_EDIT = 1;
    static final int MENU_DELETE = 2;
    static final int MENU_QUIT = 3;

    /**
     * Page parameters held until onViewCreated hands them to the view model through setParams.
     */
    private final String accessCode;
    private final int scheduleId;
    private final int groupId;
    private final long whichDayTime;

    private TextView titleTv;
    private TextView timeTv;
    private TextView repeatTv;
    private TextView remindTv;
    private TextView locationTv;
    private TextView descTv;
    private TextView codeTv;
    private TextView membersTv;
    private LinearLayout attachLayout;
    private TextView startBt;
    private View inviteBt;
    private View bookingBt;
    private View moreIv;
    /**
     * Entries of the more menu, rebuilt from scratch on each permission update so showMenu offers
     * the latest set.
     */
    private final List<DetailMenuWindow.DetailMenuData> menuData = new ArrayList<>();

    public DetailPhoneViewHolder(Fragment fragment, FragmentActivity activity, FragmentManager fragmentManager, View rootView,
                                 IWebMeetingCallback callback, IFragmentCallback fragmentCallback,
                                 String accessCode, int scheduleId, int groupId, long whichDayTime) {
        super(fragment, activity, fragmentManager, rootView, callback, fragmentCallback);
        this.accessCode = accessCode;
        this.scheduleId = scheduleId;
        this.groupId = groupId;
        this.whichDayTime = whichDayTime;
    }

    @Override
    public void initView(View root) {
        root.findViewById(R.id.iv_back).setOnClickListener(v -> close());
        titleTv = root.findViewById(R.id.tv_title);
        timeTv = root.findViewById(R.id.tv_time);
        repeatTv = root.findViewById(R.id.tv_repeat);
        remindTv = root.findViewById(R.id.tv_remind);
        locationTv = root.findViewById(R.id.tv_location);
        descTv = root.findViewById(R.id.tv_desc);
        codeTv = root.findViewById(R.id.tv_code);
        membersTv = root.findViewById(R.id.tv_members);
        attachLayout = root.findViewById(R.id.ll_attach);
        startBt = root.findViewById(R.id.bt_start);
        // Each button checks viewModel because a tap can come before onViewCreated has stored it.
        startBt.setOnClickListener(v -> {
            if (viewModel != null) {
                viewModel.clickStartBt(null);
            }
        });
        inviteBt = root.findViewById(R.id.bt_invite);
        inviteBt.setOnClickListener(v -> {
            if (viewModel != null) {
                viewModel.clickInviteBt();
            }
        });
        bookingBt = root.findViewById(R.id.bt_booking);
        bookingBt.setOnClickListener(v -> {
            if (viewModel != null) {
                viewModel.bookingMeeting(null);
            }
        });
        moreIv = root.findViewById(R.id.iv_more);
        moreIv.setOnClickListener(this::showMenu);
    }

    @Override
    public void onViewCreated(DetailViewModel vm) {
        viewModel = vm;
        // The view model is stored even without a fragment, but nothing is observed or loaded
        // then, since the observers need the fragment's view lifecycle owner.
        if (vm == null || fragment == null) {
            return;
        }
        vm.setActivity(activity);
        vm.setFragmentManager(fragmentManager);
        vm.setFragmentManager(fragmentCallback);
        vm.setCallBack(callback);
        // Scoped to the activity, so every fragment of that activity gets this same instance; its
        // refresh LiveData below is shared through it.
        MeetingViewModel meetingViewModel = new ViewModelProvider(fragment.requireActivity()).get(MeetingViewModel.class);
        vm.setMMeetingViewModel(meetingViewModel);
        vm.setParams(accessCode, scheduleId, groupId, whichDayTime);
        // Observers are bound to the view lifecycle, so they stop when the page's view is
        // destroyed and never write to views that are gone.
        vm.getDetailLiveData().observe(fragment.getViewLifecycleOwner(), this::showDetail);
        vm.getMembersLiveData().observe(fragment.getViewLifecycleOwner(), this::showMembers);
        vm.getDetailViewLiveData().observe(fragment.getViewLifecycleOwner(), this::showActions);
        vm.getCloseLiveData().observe(fragment.getViewLifecycleOwner(), close -> {
            if (Boolean.TRUE.equals(close)) {
                close();
            }
        });
        // an edit saved from this page: load the schedule again
        meetingViewModel.getDetailRefreshLiveData().observe(fragment.getViewLifecycleOwner(), changed -> vm.refresh(null, null, null));
        vm.getData();
    }

    private void showDetail(MeetingDetailBean detail) {
        if (detail == null) {
            return;
        }
        titleTv.setText(detail.summary);
        // action_type 2 is treated as all day: times lose the clock part and the range ends with
        // 全天.
        boolean allDay = detail.action_type == 2;
        SimpleDateFormat format = new SimpleDateFormat(allDay ? "yyyy/MM/dd" : "yyyy/MM/dd HH:mm", Locale.getDefault());
        // Times are seconds; 1000L makes the product long, so a seconds value held in an int
        // cannot overflow. Example: 1700000000 becomes 1700000000000 ms.
        timeTv.setText(format.format(new Date(detail.start_time * 1000L)) + " - " + format.format(new Date(detail.end_time * 1000L))
                + (allDay ? " 全天" : ""));
        // showText hides a row whose text is empty, so a schedule with no repeat, location or
        // notes leaves no blank rows.
        showText(repeatTv, detail.recurrence == null ? "" : viewModel.transRecurrence(detail.recurrence));
        showText(remindTv, viewModel.transRedminder(detail.reminders));
        showText(locationTv, detail.event_location == null ? "" : detail.event_location.name);
        showText(descTv, detail.description);
        showText(codeTv, TextUtils.isEmpty(detail.access_code) ? "" : "会议号：" + detail.access_code);
        // Cleared first, since showDetail runs again on each detail update and would otherwise add
        // the names twice.
        attachLayout.removeAllViews();
        if (detail.attachments != null) {
            for (MeetingBookingFileBean file : viewModel.transAttachData(detail.attachments)) {
                TextView name = new TextView(attachLayout.getContext());
                name.setText(file.fileName);
                attachLayout.addView(name);
            }
        }
    }

    private void showMembers(MeetingDetailMemberList list) {
        StringBuilder names = new StringBuilder();
        if (list != null && list.members != null) {
            for (MeetingDetailMemberList.MembersBean member : list.members) {
                if (names.length() > 0) {
                    names.append("、");
                }
                // Example: members A, the host, and B give A(主持人)、B, and with active_user_count 2
                // the line reads 2人参会：A(主持人)、B.
                names.append(member.name).append(member.is_host ? "(主持人)" : "");
            }
        }
        // The count comes from active_user_count, not from the number of names, so the two may
        // differ; a null list shows 0 and no names.
        membersTv.setText((list == null ? 0 : list.active_user_count) + "人参会：" + names);
    }

    private void showActions(DetailViewData data) {
        if (data == null) {
            return;
        }
        // One button serves both cases: shown if the user may start or enter, labelled join once
        // the meeting has started and start otherwise.
        startBt.setVisibility(data.getAllow_start_meeting() || data.getAllow_enter_meeting() ? View.VISIBLE : View.GONE);
        startBt.setText(data.isMeetingStart() ? "加入会议" : "开始会议");
        inviteBt.setVisibility(data.getAllow_invite() ? View.VISIBLE : View.GONE);
        bookingBt.setVisibility(data.getAllow_booking_meeting() ? View.VISIBLE : View.GONE);
        menuData.clear();
        if (data.getCanEdit()) {
            menuData.add(new DetailMenuWindow.DetailMenuData(R.drawable.meetingsdk_detail_menu_edit, "编辑", MENU_EDIT));
        }
        if (data.getAllow_delete()) {
            menuData.add(new DetailMenuWindow.DetailMenuData(R.drawable.meetingsdk_detail_menu_delete, "删除日程", MENU_DELETE));
        }
        if (data.getAllow_quit()) {
            menuData.add(new DetailMenuWindow.DetailMenuData(R.drawable.meetingsdk_detail_menu_quit, "退出日程", MENU_QUIT));
        }
        // The more icon hides when the user may neither edit, delete nor quit.
        moreIv.setVisibility(menuData.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void showMenu(View anchor) {
        // Taps on the icon before the first permission update, or without an activity, do nothing.
        if (activity == null || menuData.isEmpty()) {
            return;
        }
        DetailMenuWindow window = new DetailMenuWindow(activity);
        window.setMClickListener(v -> {
            window.getPopupWindow().dismiss();
            // Each entry's tag is the MENU_ value it was built with, read back as an Integer.
            onMenu((Integer) v.getTag());
        });
        // A copy is passed, so clearing menuData on a later update leaves the open menu's list as
        // it was.
        window.setMDataList(new ArrayList<>(menuData));
        window.getPopupWindow().showAsDropDown(anchor);
    }

    private void onMenu(int tag) {
        if (viewModel == null) {
            return;
        }
        if (tag == MENU_EDIT) {
            viewModel.editMeeting();
        } else if (tag == MENU_QUIT) {
            viewModel.quitSchedule();
        } else if (tag == MENU_DELETE) {
            // A one-off schedule is cancelled at once with mode 0; only a repeating one asks which
            // occurrences to remove.
            if (!viewModel.isRepeatSchedule()) {
                viewModel.cancelSchedule(0);
                return;
            }
            // a repeating schedule: this occurrence, it and the later ones, or all
            ScheduleModeTypeDialog dialog = new ScheduleModeTypeDialog();
            dialog.setListener(new ScheduleModeTypeDialog.ModeTypeListener() {
                @Override
                public void onSelect(int modeType) {
                    // The chosen mode goes to cancelSchedule as is; closing the dialog through
                    // onCancel deletes nothing.
                    viewModel.cancelSchedule(modeType);
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.show(fragmentManager, "ScheduleModeTypeDialog");
        }
    }

    /**
     * Text and visibility are both set, so a row hidden by one update reappears when later data
     * fills it.
     */
    private static void showText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private void close() {
        // Closing goes through the hosting fragment's closeSelf with DetailFragment's name; under
        // any other fragment type the page stays open.
        if (fragment instanceof CommonBaseFragment) {
            ((CommonBaseFragment) fragment).closeSelf(DetailFragment.class.getName());
        }
    }

    /**
     * Neither configuration nor screen changes alter this page.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void handleScreenChange(boolean landscape) {
    }
}
