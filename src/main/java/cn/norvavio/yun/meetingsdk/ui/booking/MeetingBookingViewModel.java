/*
 * Backs the screen that books a new meeting or edits an existing scheduled one. Every form field
 * lives in a LiveData; initData() fills the fields with defaults, and initData(String) fills them
 * from a meeting detail JSON. The click handlers open pickers and dialogs that write back into
 * these fields. onClickBooking runs four chained steps that copy the form into a
 * MeetingBookingRequestBean, pausing at a warning dialog when members or duration exceed the
 * account limit, then resolve a location id and either create or update. A created meeting whose
 * start is not later than the moment the form opened is started at once; otherwise it is only
 * booked. An update sends a base edit plus separate add and delete member calls, and a shared
 * response map waits for every answer before reporting one result.
 */
package cn.norvavio.yun.meetingsdk.ui.booking;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;

import cn.norvavio.yun.meeting.common.constant.Constant;
import cn.norvavio.yun.meeting.common.net.http.callback.HttpCallback;
import cn.norvavio.yun.meeting.common.net.privatization.PrivatizationConfig;
import cn.norvavio.yun.meeting.common.net.privatization.PrivatizationConfigBean;
import cn.norvavio.yun.meetingbase.MeetingDetailMemberList;
import cn.norvavio.yun.meetingbase.bean.BaseCommonResult;
import cn.norvavio.yun.meetingbase.bean.CommonResultV2;
import cn.norvavio.yun.meetingbase.bean.MeetingDetailBean;
import cn.norvavio.yun.meetingbase.bean.MeetingPickerBean;
import cn.norvavio.yun.meetingbase.bean.MeetingScheduleUpdateData;
import cn.norvavio.yun.meetingbase.bean.MeetingSimpleInfo;
import cn.norvavio.yun.meetingbase.common.base.MeetingDatePickerviewDialog;
import cn.norvavio.yun.meetingbase.common.base.MeetingPhoneDatePickerviewDialog;
import cn.norvavio.yun.meetingbase.common.base.MeetingPhoneTimePickerviewDialog;
import cn.norvavio.yun.meetingbase.common.base.MeetingTimePickerviewDialog;
import cn.norvavio.yun.meetingbase.common.iInterface.CommonCallback;
import cn.norvavio.yun.meetingbase.util.ChinaDate;
import cn.norvavio.yun.meetingbase.util.CommonUtil;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingbase.util.MeetingFileUtils;
import cn.norvavio.yun.meetingbase.util.ToastUtil;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.bean.MeetingBookingFileBean;
import cn.norvavio.yun.meetingsdk.bean.MembersBean;
import cn.norvavio.yun.meetingsdk.bean.booking.MeetingBookingLocationBean;
import cn.norvavio.yun.meetingsdk.bean.booking.MeetingBookingRequestBean;
import cn.norvavio.yun.meetingsdk.bean.booking.MeetingBookingResponse;
import cn.norvavio.yun.meetingsdk.bean.booking.MeetingBookingResultBean;
import cn.norvavio.yun.meetingsdk.bean.booking.MeetingExtend;
import cn.norvavio.yun.meetingsdk.bean.booking.MeetingRecurrenceBean;
import cn.norvavio.yun.meetingsdk.bean.booking.MeetingRecurrenceWarpBean;
import cn.norvavio.yun.meetingsdk.bean.rtc.RtcConfig;
import cn.norvavio.yun.meetingsdk.common.base.contact.ContactFragment;
import cn.norvavio.yun.meetingsdk.common.base.multiscreen.MultiScreenViewModel;
import cn.norvavio.yun.meetingsdk.common.fileselect.MeetingFileSelectDialog;
import cn.norvavio.yun.meetingsdk.net.ApiServer;
import cn.norvavio.yun.meetingsdk.ui.activity.manager.WebMeetingWrapManager;
import cn.norvavio.yun.meetingsdk.ui.booking.viewholder.MeetingBookingSelectItemBean;
import cn.norvavio.yun.meetingsdk.ui.booking.viewholder.pad.MeetingPadBookingAdapter;
import cn.norvavio.yun.meetingsdk.ui.dialog.MeetingCommonDialog;
import cn.norvavio.yun.meetingsdk.ui.dialog.ScheduleModeTypeDialog;
import cn.norvavio.yun.meetingsdk.ui.home.PrivilegeCheckUtil;
import cn.norvavio.yun.meetingsdk.ui.home.manager.config.SDKConfigManager;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingViewModel;
import cn.norvavio.yun.meetingsdk.util.DialogUtil;
import cn.norvavio.yun.meetingsdk.web.IFragmentCallback;
import cn.norvavio.yun.meetingsdk.web.WebMeetingWrap;

import com.google.gson.Gson;

import calendar.LunarCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * `model` and `context` come from MultiScreenViewModel; `model` is the MeetingBookingModel built
 * in initModel. Step 4 calls `model` without a null check, so initModel must have run before any
 * submit.
 */
public class MeetingBookingViewModel extends MultiScreenViewModel<MeetingBookingModel> {
    /**
     * States stored per user id in defMemberWpsUserId. ORIGIN means loaded with the meeting and
     * not yet seen in the current list, COVER means present both when loaded and now, and ADD
     * means present only in the current list. getDiffMembers turns ORIGIN into deletions and ADD
     * into additions.
     */
    private static final int TYPE_MEMBER_ORIGIN = 0;
    private static final int TYPE_MEMBER_COVER = 1;
    private static final int TYPE_MEMBER_ADD = 2;
    /**
     * Entry mode kept in curType and typeLiveData: CREATE comes from initData(), UPDATE from
     * initData(String). In CREATE mode setBooingJoinUsers sends the full participant array. In
     * UPDATE mode request() routes to update(), and setRepeat sends an empty recurrence when no
     * rule is chosen.
     */
    public static final int TYPE_CREATE = 0;
    public static final int TYPE_UPDATE = 1;
    /**
     * Keys of responseMap, one for each request realUpdate may send: the base schedule update, the
     * member-add call and the member-delete call. addResponseMap waits until it holds requestCount
     * keys.
     */
    public static final int TYPE_REQUEST_BASE_UPDATE = 1;
    public static final int TYPE_REQUEST_MEMBER_ADD = 2;
    public static final int TYPE_REQUEST_MEMBER_DEL = 3;


    public static final String TAG = "MeetingBookingViewModel";
    //主题
    private MutableLiveData<String> themeLiveData = new MutableLiveData<>();
    //可选参会人数据列表
    private LinkedList<MeetingPadBookingAdapter.MeetingJoinerBean> joinDataList =
            new LinkedList<>();
    //可选参会人数据列表-转map数据
    private final HashMap<String, MeetingPadBookingAdapter.MeetingJoinerBean> joinDataMap = new HashMap<>();
    //可选参会人数据列表变化回调
    private MutableLiveData<LinkedList<MeetingPadBookingAdapter.MeetingJoinerBean>> joinDataListLiveData =
            new MutableLiveData<>();
    /**
     * Start time the form opened with, with seconds and milliseconds cleared. A chosen start
     * strictly after it marks the form as a booking. An equal or earlier start means the meeting
     * is started right after it is created; see isBookingMeeting and booking().
     */
    private Calendar initStartCalendar = null;
    //开始时间
    private MutableLiveData<MeetingPickerBean> startTimeLiveData = new MutableLiveData<>();
    //结束时间
    private MutableLiveData<MeetingPickerBean> endTimeLiveData = new MutableLiveData<>();
    //是否是全天
    public MutableLiveData<Boolean> allDayLiveData = new MutableLiveData<>();
    //事件发生地
    private MeetingDetailBean.EventLocation eventLocation = null;
    //附件信息数据列表
    private MutableLiveData<List<MeetingBookingFileBean>> attachLiveData =
            new MutableLiveData<>();
    //预约或开始会议的结果
    private MutableLiveData<MeetingBookingResultBean> meetingLinkLiveData =
            new MutableLiveData<>();
    //提醒时间列表
    private MutableLiveData<List<MeetingBookingSelectItemBean>> hintDataLiveData =
            new MutableLiveData<>();
    //成员的权限列表
    private MutableLiveData<List<MeetingBookingSelectItemBean>> rightLiveData =
            new MutableLiveData<>();
    //成员入会静音选中回调
    private MutableLiveData<MeetingBookingSelectItemBean> muteMicroEnterLiveData =
            new MutableLiveData<>();
    //成员入会静音列表
    private final List<MeetingBookingSelectItemBean> muteMicroEnterDataList =
            new ArrayList<>();
    //会议是否开启加入会议审批
    private MutableLiveData<Boolean> meetingApply = new MutableLiveData<>();
    //会议是否自动打开摄像头
    private MutableLiveData<Boolean> meetingOpenCamera = new MutableLiveData<>();
    //会议是否允许提前入会
    private MutableLiveData<Boolean> meetingAllowStart = new MutableLiveData<>();
    //重复数据变化回调
    private MutableLiveData<MeetingRecurrenceWarpBean> recurrenceLiveData =
            new MutableLiveData<>();
    //重复数据列表
    private LinkedList<MeetingBookingSelectItemBean> recurrenceListData =
            new LinkedList<>();
    //重复截止时间变化回调
    private MutableLiveData<MeetingPickerBean> repeatEndLiveData =
            new MutableLiveData<>();
    //是否为预约会议（否则直接开始会议）
    private MutableLiveData<Boolean> isBookingMeeting = new MutableLiveData<>();
    //开关是否有会议权限限制
    private MutableLiveData<Boolean> isDisableMeetingPermission = new MutableLiveData<>();
    //最大推流数
    private MutableLiveData<Integer> maxPushNumData = new MutableLiveData<>();
    //会议详情
    private MutableLiveData<String> maskLiveData = new MutableLiveData<>();
    //事件地址
    private MutableLiveData<MeetingDetailBean.EventLocation> locationLiveData = new MutableLiveData<>();
    /**
     * Host for every picker and dialog this class shows. setFragmentManager has to run before any
     * click handler that opens one.
     */
    private FragmentManager mFragmentManager;
    /**
     * curType is set at the same moment typeLiveData is posted. meetingBookingStep1 reads curType
     * synchronously, while request() and setRepeat read the posted typeLiveData value.
     */
    private int curType = TYPE_CREATE;
    private MutableLiveData<Integer> typeLiveData = new MutableLiveData<>();
    /**
     * All-day flag read by the pickers, setBooingTime and the step-2 time reset. It changes only
     * in onCheckBoxAllDayChange; initIsAllDay posts to allDayLiveData and leaves this field as it
     * is.
     */
    private boolean isAllDay;
    /**
     * Schedule id, team id and start time in milliseconds of the meeting being edited.
     * initBaseData fills them and update() and realUpdate() send them; they stay 0 when creating.
     */
    private int scheduleId = 0;
    private int teamId = 0;
    private long whichDayTime = 0;
    /**
     * Membership diff state keyed by numeric user id, with TYPE_MEMBER_* values. It is seeded with
     * ORIGIN for each loaded member and rewritten by getDiffMembers on every save. The add and
     * delete callbacks or resetDefMemberMap then settle it again.
     */
    private Map<Long, Integer> defMemberWpsUserId = new HashMap<>();
    /**
     * Success flag for each TYPE_REQUEST_* key of the save in flight. It is cleared once all
     * requestCount answers have arrived.
     */
    private Map<Integer, Boolean> responseMap = new HashMap<>();
    /**
     * Number of answers realUpdate expects: 1 for the base update, plus 1 when members are added
     * and 1 when members are deleted.
     */
    private int requestCount = 0;
    /**
     * Repeat rule of the meeting as loaded. isModifyRecurrence and isAlwaysNullRecurrence compare
     * the current choice against it, and setDefRecurrence uses it to preselect a list entry.
     */
    private MeetingDetailBean.Recurrence defRecurrence;
    private ScheduleModeTypeDialog mScheduleModeTypeDialog;
    /**
     * Data returned by a successful base update. addResponseMap posts it to the detail refresh
     * LiveData, or posts an empty bean when none arrived.
     */
    private MeetingScheduleUpdateData.MeetingScheduleUpdateBean meetingScheduleUpdateBean;
    /**
     * Extended settings collected across the submit steps: host, join range, approval, camera, mic
     * and early start. setSubmitMeetingExtend serializes them to JSON. The object is created
     * lazily and kept between submits, so a field set once stays set unless a later step
     * overwrites it.
     */
    private MeetingExtend submitMeetingExtend;
    /**
     * Optional. When present, a fully successful update posts its result to this view model's
     * detail refresh LiveData.
     */
    private MeetingViewModel meetingViewModel;

    public MeetingBookingViewModel(Application application) {
        super(application);
    }

    /**
     * The current user as a joiner row: type 0, not deletable and marked host. setBooingJoinUsers
     * therefore picks this user's id as hostWpsUserId.
     */
    private MeetingPadBookingAdapter.MeetingJoinerBean createSelfBean() {
        return createJoinerBean(MeetingSDKApp.getInstance().getWpsUserId(),
                0,
                MeetingSDKApp.getInstance().getUserAvatar(),
                MeetingSDKApp.getInstance().getUserName(),
                MeetingSDKApp.getInstance().getCompanyId(),
                false,
                true);
    }

    /**
     * Fills a joiner row field by field. The type decides what onClickJoinUserListHead does with a
     * click: 0 is ignored, 1 opens the contact picker, and any other value opens the member list
     * editor.
     */
    private MeetingPadBookingAdapter.MeetingJoinerBean createJoinerBean(String id,
                                                                        int type,
                                                                        String iconUrl,
                                                                        String name,
                                                                        int companyId,
                                                                        boolean isCanDelete,
                                                                        boolean isHost) {
        MeetingPadBookingAdapter.MeetingJoinerBean meetingJoinerBean =
                new MeetingPadBookingAdapter.MeetingJoinerBean();
        meetingJoinerBean.id = id;
        meetingJoinerBean.type = type;
        meetingJoinerBean.iconUrl = iconUrl;
        meetingJoinerBean.name = name;
        meetingJoinerBean.isCanDelete = isCanDelete;
        meetingJoinerBean.isHost = isHost;
        meetingJoinerBean.companyId = companyId;
        return meetingJoinerBean;
    }

    /**
     * Row with id "head" and type 1; clicking it opens the contact picker.
     */
    public MeetingPadBookingAdapter.MeetingJoinerBean createFirstJoinerBean(){
        return  createJoinerBean("head",
                1, "", "", 0, false,
                false);
    }

    /**
     * Row with id "footer" and type 2; clicking it opens the member list editor.
     */
    public MeetingPadBookingAdapter.MeetingJoinerBean createLastJoinerBean(){
        return  createJoinerBean("footer",
                2, "", "",0, false,
                false);
    }

    /**
     * The default subject is the user's name followed by the suffix meaning "'s meeting".
     */
    private void initTheme() {
        String name = MeetingSDKApp.getInstance().getUserName();
        String theme = name + "的会议";
        themeLiveData.postValue(theme);
    }

    private void initTheme(String theme) {
        themeLiveData.postValue(theme);
    }

    /**
     * In create mode the list starts with only the current user.
     */
    private void initJoinUserList() {
        joinDataList.add(createSelfBean());
        joinDataListLiveData.postValue(joinDataList);
    }

    /**
     * Appends the loaded members and seeds defMemberWpsUserId with each one as ORIGIN. That map is
     * the baseline getDiffMembers later compares against. A null list leaves both untouched and
     * posts nothing.
     */
    private void initJoinUserList(List<MeetingDetailMemberList.MembersBean> membersBeanList) {
        if (membersBeanList == null) {
            return;
        }
        List<MeetingPadBookingAdapter.MeetingJoinerBean> dataList = new ArrayList<>();
        MeetingPadBookingAdapter.MeetingJoinerBean bean;
        for (MeetingDetailMemberList.MembersBean membersBean : membersBeanList) {
            defMemberWpsUserId.put(membersBean.wps_user_id, 0);
            bean = new MeetingPadBookingAdapter.MeetingJoinerBean();
            bean.copyFrom(membersBean, 0, true);
            dataList.add(bean);
        }
        joinDataList.addAll(dataList);
        joinDataListLiveData.postValue(joinDataList);
    }

    /**
     * Merges contacts picked in the contact fragment, skipping any whose id already appears in
     * joinDataList, so picking the same person twice adds only one row. It does not post; the
     * caller posts after the merge.
     */
    private void addJoinUserData(List<MembersBean> infos) {
        if (infos == null || infos.size() == 0) {
            return;
        }
        if (joinDataList == null) {
            joinDataList = new LinkedList<>();
        }
        for (MembersBean info : infos) {
            boolean isExist = false;
            for (MeetingPadBookingAdapter.MeetingJoinerBean joinerBean : joinDataList) {
                // Ids are compared as strings, so the numeric userid is turned into text first. A
                // contact with userid 42 matches the row whose id is "42".
                if (("" + info.userid).equals(joinerBean.id)) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                joinDataList.add(new MeetingPadBookingAdapter.MeetingJoinerBean("" + info.userid,
                        info.avatar,
                        info.name,
                        info.companyid));
            }
        }
    }

    /**
     * Create-mode defaults: the start is now with seconds and milliseconds cleared, and the end is
     * one hour later. Example: opened at 14:07:33, the start becomes 14:07:00 and the end
     * 15:07:00.
     */
    private void initTime() {
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.set(Calendar.SECOND, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);
        MeetingPickerBean startPickerBean = MeetingPickerBean.trans(startCalendar);
        // initStartCalendar is a separate Calendar copied from the start, so the baseline stays
        // fixed while the posted start bean is replaced or edited.
        initStartCalendar = Calendar.getInstance();
        initStartCalendar.setTime(startPickerBean.calendar.getTime());
        initStartCalendar.set(Calendar.SECOND, 0);
        initStartCalendar.set(Calendar.MILLISECOND, 0);
        startTimeLiveData.postValue(startPickerBean);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(startCalendar.getTime());
        endCalendar.add(Calendar.HOUR, 1);
        MeetingPickerBean endPickerBean = MeetingPickerBean.trans(endCalendar);
        endTimeLiveData.postValue(endPickerBean);
    }

    /**
     * Edit mode: start_time and end_time arrive in seconds and are scaled to milliseconds. Only
     * initStartCalendar has its seconds cleared; the posted beans keep whatever seconds the server
     * sent.
     */
    private void initTime(long startTime, long endTime) {
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(startTime * 1000L);
        MeetingPickerBean startPickerBean = MeetingPickerBean.trans(startCalendar);
        initStartCalendar = Calendar.getInstance();
        initStartCalendar.setTime(startPickerBean.calendar.getTime());
        initStartCalendar.set(Calendar.SECOND, 0);
        initStartCalendar.set(Calendar.MILLISECOND, 0);
        startTimeLiveData.postValue(startPickerBean);

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(endTime * 1000L);
        MeetingPickerBean endPickerBean = MeetingPickerBean.trans(endCalendar);
        endTimeLiveData.postValue(endPickerBean);
    }

    /**
     * action_type 2 means all-day, matching the 2 and 1 values that setBooingTime sends in
     * actionType.
     */
    private void initIsAllDay(int action_type) {
        if (allDayLiveData != null) {
            allDayLiveData.postValue(action_type == 2);
        }
    }

    /**
     * Reminder options for create mode, with fifteen minutes before preselected. Each entry's id
     * equals its position in the list (0 to 8); initHintData(List) and setBooingHint depend on
     * that.
     */
    private void initHintData() {
        List<MeetingBookingSelectItemBean> list = new ArrayList<>();
        // Id 0 means no reminder. When it is selected, setBooingHint sends useDefault instead of
        // overrides.
        list.add(new MeetingBookingSelectItemBean(0,
                "不提醒",
                false,
                -1));

        list.add(new MeetingBookingSelectItemBean(1,
                "事件开始时",
                false));
        list.add(new MeetingBookingSelectItemBean(2,
                "提前5分钟",
                false));
        list.add(new MeetingBookingSelectItemBean(3,
                "提前15分钟",
                true));
        list.add(new MeetingBookingSelectItemBean(4,
                "提前30分钟",
                false));
        list.add(new MeetingBookingSelectItemBean(5,
                "提前1小时",
                false));
        list.add(new MeetingBookingSelectItemBean(6,
                "提前1天",
                false));
        list.add(new MeetingBookingSelectItemBean(7,
                "提前3天",
                false));
        list.add(new MeetingBookingSelectItemBean(8,
                "提前一周",
                false));

        hintDataLiveData.postValue(list);
    }

    /**
     * Edit mode: builds the same nine options with none preselected, then matches each server
     * override map back to an option id. Values are compared as strings, so {"minutes":"15"}
     * selects id 3 while {"minutes":"10"} selects nothing.
     */
    private void initHintData(List<Map<String, String>> overrides) {
        List<MeetingBookingSelectItemBean> list = new ArrayList<>();
        list.add(new MeetingBookingSelectItemBean(0,
                "不提醒",
                false,
                -1));

        list.add(new MeetingBookingSelectItemBean(1,
                "事件开始时",
                false));
        list.add(new MeetingBookingSelectItemBean(2,
                "提前5分钟",
                false));
        list.add(new MeetingBookingSelectItemBean(3,
                "提前15分钟",
                false));
        list.add(new MeetingBookingSelectItemBean(4,
                "提前30分钟",
                false));
        list.add(new MeetingBookingSelectItemBean(5,
                "提前1小时",
                false));
        list.add(new MeetingBookingSelectItemBean(6,
                "提前1天",
                false));
        list.add(new MeetingBookingSelectItemBean(7,
                "提前3天",
                false));
        list.add(new MeetingBookingSelectItemBean(8,
                "提前一周",
                false));

        // Collects the option ids to select. One map can yield more than one id if it holds
        // several keys. Example: overrides [{minutes:"5"},{days:"1"}] give [2, 6].
        List<Integer> temp = new ArrayList<>();
        if (overrides != null && overrides.size() > 0) {
            for (Map<String, String> map : overrides) {
                if (map != null && map.size() > 0) {
                    if (map.containsKey("on_time")) {
                        temp.add(1);
                    }
                    if (map.containsKey("minutes") && "5".equals(map.get("minutes"))) {
                        temp.add(2);
                    }
                    if (map.containsKey("minutes") && "15".equals(map.get("minutes"))) {
                        temp.add(3);
                    }
                    if (map.containsKey("minutes") && "30".equals(map.get("minutes"))) {
                        temp.add(4);
                    }
                    if (map.containsKey("hours") && "1".equals(map.get("hours"))) {
                        temp.add(5);
                    }
                    if (map.containsKey("days") && "1".equals(map.get("days"))) {
                        temp.add(6);
                    }
                    if (map.containsKey("days") && "3".equals(map.get("days"))) {
                        temp.add(7);
                    }
                    if (map.containsKey("weeks") && "1".equals(map.get("weeks"))) {
                        temp.add(8);
                    }
                }
            }
        }

        // With no recognized override, "no reminder" is selected, so this list never ends up with
        // nothing chosen.
        if (temp.size() == 0) {
            //无提醒
            list.get(0).isSelect = true;
        } else {
            // Ids are used directly as list indices. This works because the list above is built in
            // id order 0 to 8.
            for (int index : temp) {
                list.get(index).isSelect = true;
            }
        }

        hintDataLiveData.postValue(list);
    }

    /**
     * Join-range options with the server values no_limit, same_company and only_invited;
     * everyone-may-join is preselected. setMeetingRight sends the ids of the first selected entry.
     */
    private void initRight() {
        List<MeetingBookingSelectItemBean> list = new ArrayList<>();
        list.add(new MeetingBookingSelectItemBean("no_limit",
                "所有人可入会",
                true));

        list.add(new MeetingBookingSelectItemBean("same_company",
                "本企业成员可入会",
                false));

        list.add(new MeetingBookingSelectItemBean("only_invited",
                "仅邀请成员可入会",
                false));
        rightLiveData.postValue(list);
    }

    /**
     * Edit mode: selects the entry whose ids equals the loaded allowUserRange. An empty value
     * keeps the default first entry. An unknown value deselects the others and falls back to the
     * first entry.
     */
    private void initRight(String allowUserRange) {
        LogUtil.d(TAG, "initRight() called with: right = [" + allowUserRange + "]");
        boolean isSelect = false;

        List<MeetingBookingSelectItemBean> list = new ArrayList<>();
        list.add(new MeetingBookingSelectItemBean("no_limit",
                "所有人可入会",
                true));

        list.add(new MeetingBookingSelectItemBean("same_company",
                "本企业成员可入会",
                false));

        list.add(new MeetingBookingSelectItemBean("only_invited",
                "仅邀请成员可入会",
                false));
        if (!TextUtils.isEmpty(allowUserRange)) {
            for (MeetingBookingSelectItemBean bean : list) {
                if (Objects.equals(bean.ids, allowUserRange)) {
                    bean.isSelect = true;
                    isSelect = true;
                } else {
                    bean.isSelect = false;
                }
            }
            if (!isSelect) {
                list.get(0).isSelect = true;
            }
        }
        rightLiveData.postValue(list);
    }

    private void initOpenApply(boolean isApply) {
        LogUtil.d(TAG, "initOpenApply() called with: isOpen = [" + isApply + "]");
        meetingApply.postValue(isApply);
    }

    private void initOpenCamera(boolean isAutoOpen) {
        LogUtil.d(TAG, "initOpenCamera() called with: isOpen = [" + isAutoOpen + "]");
        meetingOpenCamera.postValue(isAutoOpen);
    }

    /**
     * Create mode passes true here. Edit mode passes the stored value, or false when the extend
     * JSON is missing or unreadable.
     */
    private void initAllowStart(boolean isAllowStart) {
        LogUtil.d(TAG, "initAllowStart() called with: isAllow = [" + isAllowStart + "]");
        meetingAllowStart.postValue(isAllowStart);
    }

    /**
     * Builds the three mic-on-join options with ids 0 to 2: off, on, and on automatically above
     * six people. It then posts the one matching muteMicroEnter. A value outside 0 to 2 posts
     * nothing, and setMuteMicroStatus then leaves joinMuteMic unset. Each call appends three more
     * entries to the shared list.
     */
    private void initMuteMicroData(int muteMicroEnter) {
        muteMicroEnterDataList.add(new MeetingBookingSelectItemBean(0, "关闭", false));
        muteMicroEnterDataList.add(new MeetingBookingSelectItemBean(1, "开启", false));
        muteMicroEnterDataList.add(new MeetingBookingSelectItemBean(2, "超过6人自动开启", false));
        for (MeetingBookingSelectItemBean meetingBookingSelectItemBean : muteMicroEnterDataList) {
            if (meetingBookingSelectItemBean.id == muteMicroEnter) {
                meetingBookingSelectItemBean.isSelect = true;
                muteMicroEnterLiveData.postValue(meetingBookingSelectItemBean);
                break;
            }
        }
    }

    private void initLocation(MeetingDetailBean.EventLocation eventLocation) {
        locationLiveData.postValue(eventLocation);
    }

    /**
     * Create mode: selects "no repeat" and builds the base list [0, 1, 2, 3, custom].
     * updateRecurrentData(Calendar) later inserts ids 4 to 8 at their own indices, ahead of the
     * custom entry.
     */
    private void initRecurrence() {
        MeetingRecurrenceWarpBean warpBean = new MeetingRecurrenceWarpBean();
        warpBean.id = 0;
        warpBean.desc = "不重复";
        // The posted "no repeat" wrap has no meetingRecurrenceBean. setRepeat and
        // isAlwaysNullRecurrence read that as no repeat rule.
        recurrenceLiveData.postValue(warpBean);

        recurrenceListData.add(new MeetingBookingSelectItemBean(0, "不重复",
                true, -1,
                createRecurrenceBean("不重复",
                        0)));
        recurrenceListData.add(new MeetingBookingSelectItemBean(1, "每天",
                false, 0,
                createRecurrenceBean("每天",
                        1)));
        recurrenceListData.add(new MeetingBookingSelectItemBean(2, "每周一至周五",
                false, 0,
                createRecurrenceBean("每周一至周五",
                        2)));
        recurrenceListData.add(new MeetingBookingSelectItemBean(3, "每周六、周日",
                false, 0,
                createRecurrenceBean("每周六、周日",
                        3)));
        // The custom entry has id -1 and is requested with fregId 9. createRecurrenceBean(String,
        // int) has no case 9, so this entry's wrap bean is null, and setDefRecurrence skips it
        // when matching.
        recurrenceListData.add(new MeetingBookingSelectItemBean(-1, "自定义",
                false, 1,
                createRecurrenceBean("自定义",
                        9)));
    }

    /**
     * Builds the fixed rule for a preset: 0 carries no rule bean, 1 is DAILY, 2 is WEEKLY on MO to
     * FR, and 3 is WEEKLY on SA,SU. Any id without a case returns null.
     */
    private MeetingRecurrenceWarpBean createRecurrenceBean(String desc, int fregId) {
        switch (fregId) {
            case 0: {
                //不重复
                MeetingRecurrenceWarpBean warpBean = new MeetingRecurrenceWarpBean();
                warpBean.id = fregId;
                warpBean.desc = desc;
                return warpBean;
            }
            case 1: {
                //每天
                return createRecurrenceBean(fregId, desc,
                        "DAILY",
                        null, null, null);
            }
            case 2: {
                //每周一至周五
                return createRecurrenceBean(fregId, desc,
                        "WEEKLY", "MO,TU,WE,TH,FR", null, null);
            }
            case 3: {
                //每周六、周日
                return createRecurrenceBean(fregId, desc,
                        "WEEKLY", "SA,SU", null, null);
            }
            // Cases 4 to 8 return fixed by-values. The date-dependent entries for those ids are
            // built by the updateRecurrent methods through the six-argument overload.
            case 4: {
                //每周一次
                return createRecurrenceBean(fregId, desc,
                        "WEEKLY", "WE", null, null);
            }
            case 5: {
                //每月按日
                return createRecurrenceBean(fregId, desc,
                        "MONTHLY", null, "1", null);
            }
            case 6: {
                //每月按周
                return createRecurrenceBean(fregId, desc,
                        "MONTHLY", "1WE", null, null);
            }
            case 7: {
                //每年
                return createRecurrenceBean(fregId, desc,
                        "YEARLY", null, "7", "9");
            }
            case 8: {
                //每年（农历）
                return createRecurrenceBean(fregId, desc,
                        "LUNAR_YEARLY", null, "15", "7");
            }
        }
        return null;
    }

    /**
     * Wraps a rule with its list id and label. interval and untilDate keep their defaults;
     * setRepeat fills untilDate at submit.
     */
    private MeetingRecurrenceWarpBean createRecurrenceBean(int fregId,
                                                           String desc,
                                                           String freq,
                                                           String byday,
                                                           String bymonthday,
                                                           String bymonth) {
        MeetingRecurrenceWarpBean warpBean = new MeetingRecurrenceWarpBean();
        warpBean.id = fregId;
        warpBean.desc = desc;
        MeetingRecurrenceBean meetingRecurrenceBean =
                new MeetingRecurrenceBean();
        meetingRecurrenceBean.freq = freq;
        meetingRecurrenceBean.byDay = byday;
        meetingRecurrenceBean.byMonth = bymonth;
        meetingRecurrenceBean.byMonthDay = bymonthday;
        warpBean.meetingRecurrenceBean = meetingRecurrenceBean;
        return warpBean;
    }

    /**
     * Edit mode: keeps the loaded rule in defRecurrence and builds the same base list with nothing
     * selected and nothing posted. Selection happens later in setDefRecurrence, which
     * updateRecurrentData(Calendar) calls.
     */
    private void initRecurrence(MeetingDetailBean.Recurrence recurrence) {
        defRecurrence = recurrence;
        recurrenceListData.add(new MeetingBookingSelectItemBean(0, "不重复",
                false, -1,
                createRecurrenceBean("不重复",
                        0)));
        recurrenceListData.add(new MeetingBookingSelectItemBean(1, "每天",
                false, 0,
                createRecurrenceBean("每天",
                        1)));
        recurrenceListData.add(new MeetingBookingSelectItemBean(2, "每周一至周五",
                false, 0,
                createRecurrenceBean("每周一至周五",
                        2)));
        recurrenceListData.add(new MeetingBookingSelectItemBean(3, "每周六、周日",
                false, 0,
                createRecurrenceBean("每周六、周日",
                        3)));
        recurrenceListData.add(new MeetingBookingSelectItemBean(-1, "自定义",
                false, 1,
                createRecurrenceBean("自定义",
                        9)));
    }

    /**
     * until_date is used as milliseconds as received, while start_time and end_time are scaled
     * from seconds. A null or non-positive value leaves the repeat end empty.
     */
    private void initEndTime(MeetingDetailBean.Recurrence recurrence) {
        if (recurrence != null && recurrence.until_date != null && recurrence.until_date > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(recurrence.until_date);
            MeetingPickerBean meetingPickerBean = MeetingPickerBean.trans(calendar);
            repeatEndLiveData.postValue(meetingPickerBean);
        }
    }

    private void initMask(String mask) {
        maskLiveData.postValue(mask);
    }

    /**
     * Keeps the identifiers update() needs. A missing team leaves teamId at 0, and whichDayTime is
     * the start converted from seconds to milliseconds.
     */
    private void initBaseData(MeetingDetailBean meetingDetailBean) {
        if (meetingDetailBean != null) {
            scheduleId = meetingDetailBean.schedule_id;
            if (meetingDetailBean.team != null) {
                teamId = meetingDetailBean.team.team_id;
            }
            whichDayTime = meetingDetailBean.start_time * 1000L;
        }
    }

    /**
     * Sets both the field and the LiveData. Code that reads typeLiveData before the post is
     * dispatched still sees the old value.
     */
    private void initEnterType(int type) {
        curType = type;
        typeLiveData.postValue(type);
    }

    /**
     * Posts SDKConfigManager's isDisableMeetingPermission value for the view to observe.
     */
    private void initSwitch() {
        isDisableMeetingPermission.postValue(SDKConfigManager.getInstance().isDisableMeetingPermission());
    }

    /**
     * Converts loaded attachments into form entries, keeping only attachment_type 0 and deriving
     * the file type from the file name. A null or empty list posts nothing, which leaves
     * attachLiveData null until a file is added.
     */
    private void initAttach(List<MeetingDetailBean.MeetingAttach> attachments) {
        if (attachments != null && attachments.size() != 0) {
            MeetingBookingFileBean bean;
            List<MeetingBookingFileBean> list = new ArrayList<>();
            for (MeetingDetailBean.MeetingAttach meetingAttach : attachments) {
                int type = meetingAttach.attachment_type;
                if (type != 0) {
                    continue;
                }
                bean = new MeetingBookingFileBean();
                bean.attachmentType = meetingAttach.attachment_type;
                bean.fileName = meetingAttach.file_name;
                bean.fileSize = meetingAttach.file_size;
                bean.fileType = meetingAttach.file_type;
                bean.linkPc = meetingAttach.link_pc;
                bean.shareSid = meetingAttach.share_sid;
                bean.wpsFileId = meetingAttach.wps_file_id;
                bean.wpsGroupId = meetingAttach.wps_group_id;
                bean.type = MeetingFileUtils.getFileTypeByName(bean.fileName);
                list.add(bean);
            }
            attachLiveData.postValue(list);
        }
    }

    /**
     * Starts as false, meaning start now. onStartTimeSelected and onCheckBoxAllDayChange switch it
     * to true once the start moves later or all-day is chosen.
     */
    private void initIsClickTimeSelector() {
        isBookingMeeting.postValue(false);
    }

    public MutableLiveData<LinkedList<MeetingPadBookingAdapter.MeetingJoinerBean>> getJoinDataList() {
        return joinDataListLiveData;
    }

    public MutableLiveData<MeetingPickerBean> getStartTimeLiveData() {
        return startTimeLiveData;
    }

    public MutableLiveData<MeetingPickerBean> getEndTimeLiveData() {
        return endTimeLiveData;
    }

    public MutableLiveData<Boolean> getAllDayLiveData() {
        return allDayLiveData;
    }

    public MutableLiveData<List<MeetingBookingSelectItemBean>> getHintDataLiveData() {
        return hintDataLiveData;
    }

    public MutableLiveData<List<MeetingBookingSelectItemBean>> getRightLiveData() {
        return rightLiveData;
    }

    public MutableLiveData<Boolean> getMeetingApply() {
        return meetingApply;
    }

    public MutableLiveData<Boolean> getMeetingOpenCamera() {
        return meetingOpenCamera;
    }

    public MutableLiveData<Boolean> getMeetingAllowStart() {
        return meetingAllowStart;
    }

    public MutableLiveData<MeetingRecurrenceWarpBean> getRecurrenceLiveData() {
        return recurrenceLiveData;
    }

    public MutableLiveData<MeetingPickerBean> getRepeatEndLiveData() {
        return repeatEndLiveData;
    }


    public MutableLiveData<Boolean> getIsDisableMeetingPermission() {
        return isDisableMeetingPermission;
    }

    public MutableLiveData<Integer> getMaxPushNumData() {
        return maxPushNumData;
    }

    public MutableLiveData<String> getMaskLiveData() {
        return maskLiveData;
    }

    public LinkedList<MeetingBookingSelectItemBean> getRecurrenceListData() {
        return recurrenceListData;
    }

    public MutableLiveData<Integer> getTypeLiveData() {
        return typeLiveData;
    }

    public MutableLiveData<Boolean> getIsBookingMeeting() {
        return isBookingMeeting;
    }

    public MutableLiveData<String> getThemeLiveData() {
        return themeLiveData;
    }

    public MutableLiveData<List<MeetingBookingFileBean>> getAttachLiveData() {
        return attachLiveData;
    }

    public MutableLiveData<MeetingBookingResultBean> getMeetingLinkLiveData() {
        return meetingLinkLiveData;
    }

    public MutableLiveData<MeetingDetailBean.EventLocation> getLocationLiveData() {
        return locationLiveData;
    }

    public MutableLiveData<MeetingBookingSelectItemBean> getMuteMicroEnterLiveData() {
        return muteMicroEnterLiveData;
    }

    public List<MeetingBookingSelectItemBean> getMuteMicroEnterDataList() {
        return muteMicroEnterDataList;
    }

    /**
     * Builds the model that carries out this view model's network calls.
     */
    @Override
    public void initModel() {
        model = new MeetingBookingModel(this);
    }

    /**
     * Create-mode setup. Every field is posted with its default, then the RTC config request fills
     * maxPushNumData. The recurrence list still needs updateRecurrentData(Calendar) for its
     * date-based entries.
     */
    public void initData() {
        LogUtil.d(TAG, "initData() called");
        initEnterType(MeetingBookingViewModel.TYPE_CREATE);
        initTheme();
        initJoinUserList();
        initTime();
        initHintData();
        initRight();
        initRecurrence();
        initIsClickTimeSelector();
        initAllowStart(true);
        initSwitch();
        // Mic option 2 (on automatically above six people) is the create default.
        initMuteMicroData(2);

        getRtcConfig();
    }

    /**
     * Edit-mode setup from a meeting detail JSON. The mode is set to UPDATE before the empty
     * check, so an empty string still yields update mode with unfilled fields. Any exception while
     * parsing or filling is logged, and the remaining init steps are skipped.
     */
    public void initData(String jsonParams) {
        LogUtil.d(TAG, "initData() called with: params = [" + jsonParams + "]");
        initEnterType(MeetingBookingViewModel.TYPE_UPDATE);
        if (TextUtils.isEmpty(jsonParams)) {
            return;
        }
        try {
            MeetingDetailBean meetingDetailBean = new Gson().fromJson(jsonParams, MeetingDetailBean.class);
            if (meetingDetailBean == null) {
                return;
            }
            // initBaseData runs first, so scheduleId, teamId and whichDayTime are in place before
            // any submit.
            initBaseData(meetingDetailBean);
            initTheme(meetingDetailBean.summary);
            initJoinUserList(meetingDetailBean.membersBeanList);
            initRecurrence(meetingDetailBean.recurrence);
            initTime(meetingDetailBean.start_time, meetingDetailBean.end_time);
            initIsAllDay(meetingDetailBean.action_type);
            List<Map<String, String>> hintDataList = null;
            if (meetingDetailBean.reminders != null) {
                hintDataList = meetingDetailBean.reminders.overrides;
            }
            // A detail without reminders passes null, which selects "no reminder".
            initHintData(hintDataList);
            initEndTime(meetingDetailBean.recurrence);
            initMask(meetingDetailBean.description);
            initLocation(meetingDetailBean.event_location);
            initAttach(meetingDetailBean.attachments);
            MeetingExtend meetingExtend = null;
            // meeting_extend is itself a JSON string. A parse failure is ignored and leaves
            // meetingExtend null, so every extended setting below takes its fallback.
            if (!TextUtils.isEmpty(meetingDetailBean.meeting_extend)) {
                try {
                    meetingExtend = new Gson().fromJson(meetingDetailBean.meeting_extend,
                            MeetingExtend.class);
                } catch (Exception e) {
                }
            }
            // Fallbacks when no extend exists: default join range, approval off, camera off, early
            // start off and mic option 0.
            initRight(meetingExtend == null ? null : meetingExtend.allowUserRange);
            initOpenApply(meetingExtend == null ? false : meetingExtend.joinNeedApprove);
            initOpenCamera(meetingExtend == null ? false : meetingExtend.needOpenVideo);
            initAllowStart(meetingExtend == null ? false : meetingExtend.allowStartAdvanced);
            initMuteMicroData(meetingExtend == null ? 0 : meetingExtend.joinMuteMic);
            initIsClickTimeSelector();
            initSwitch();
            getRtcConfig();
        } catch (Exception e) {
            LogUtil.d(TAG, "initData | e = " + e.getMessage());
        }
    }

    /**
     * Each picker, contact, member list, attachment and update dialog passes this manager to
     * show(), so it must be set first.
     */
    public void setFragmentManager(FragmentManager fragmentManager) {
        this.mFragmentManager = fragmentManager;
    }

    public void setMeetingViewModel(MeetingViewModel viewModel) {
        this.meetingViewModel = viewModel;
    }

    public boolean isAllDay() {
        return isAllDay;
    }

    /**
     * Applies a picked start. The bean is posted with seconds zeroed and the current all-day flag.
     * If it lands after the current end, the end moves to one hour after the new start. Finally
     * isBookingMeeting becomes whether the start is later than initStartCalendar.
     */
    public void onStartTimeSelected(MeetingPickerBean bean) {
        MeetingPickerBean meetingPickerBean = bean;
        if (meetingPickerBean != null) {
            if (meetingPickerBean.calendar != null) {
                meetingPickerBean.calendar.set(Calendar.SECOND, 0);
                meetingPickerBean.calendar.set(Calendar.MILLISECOND, 0);
            }
        }
        if (startTimeLiveData != null) {
            if (bean != null) {
                bean.isAllDay = isAllDay;
            }
            startTimeLiveData.postValue(meetingPickerBean);
        }
        // Compares with the last dispatched end value. Example: end 10:00 and new start 11:30 move
        // the end to 12:30. A new start of 09:30 leaves the end at 10:00.
        if (bean != null && bean.calendar != null) {
            if (endTimeLiveData != null
                    && endTimeLiveData.getValue() != null
                    && endTimeLiveData.getValue().calendar != null
                    && bean.calendar.after(endTimeLiveData.getValue().calendar)) {
                Calendar endCalendar = Calendar.getInstance();
                endCalendar.setTimeInMillis(bean.calendar.getTimeInMillis());
                endCalendar.add(Calendar.HOUR, 1);
                // The end bean is filled by hand from the calendar, with the month converted from
                // Calendar's 0-based value to 1 to 12.
                MeetingPickerBean endPickerBean = new MeetingPickerBean();
                endPickerBean.calendar = endCalendar;
                endPickerBean.year = endCalendar.get(Calendar.YEAR);
                endPickerBean.month = endCalendar.get(Calendar.MONTH) + 1;
                endPickerBean.day = endCalendar.get(Calendar.DAY_OF_MONTH);
                endPickerBean.week = MeetingPickerBean.getWeekOfCalendar(endCalendar);
                endPickerBean.hour = endCalendar.get(Calendar.HOUR_OF_DAY);
                endPickerBean.minute = endCalendar.get(Calendar.MINUTE);
                endPickerBean.isAllDay = bean.isAllDay;
                endTimeLiveData.postValue(endPickerBean);
            }
        }

        // Both sides have seconds cleared. A start in the same minute the form opened is therefore
        // not "after", and the meeting is started immediately rather than booked.
        if (bean != null && bean.calendar != null) {
            if (initStartCalendar != null && isBookingMeeting != null) {
                Calendar newCalendar = Calendar.getInstance();
                newCalendar.setTime(bean.calendar.getTime());
                newCalendar.set(Calendar.SECOND, 0);
                newCalendar.set(Calendar.MILLISECOND, 0);
                isBookingMeeting.postValue(newCalendar.after(initStartCalendar));
            }
        }
    }

    /**
     * Applies a picked end with seconds zeroed and the current all-day flag. Nothing checks it
     * against the start here; setBooingTime rejects an end before the start at submit.
     */
    public void onEndTimeSelected(MeetingPickerBean bean) {
        MeetingPickerBean meetingPickerBean = bean;
        if (meetingPickerBean != null) {
            if (meetingPickerBean.calendar != null) {
                meetingPickerBean.calendar.set(Calendar.SECOND, 0);
                meetingPickerBean.calendar.set(Calendar.MILLISECOND, 0);
            }
        }
        if (endTimeLiveData != null) {
            if (bean != null) {
                bean.isAllDay = isAllDay;
            }
            endTimeLiveData.postValue(meetingPickerBean);
        }
    }

    /**
     * Toggling all-day on makes the form a booking. Toggling it off recomputes booking versus
     * start-now from the current start. Both time beans are re-posted carrying the new flag so the
     * views re-render.
     */
    public void onCheckBoxAllDayChange(boolean isSelect) {
        LogUtil.d(TAG, "onCheckBoxAllDayChange() called with: isSelect = [" + isSelect + "]");
        isAllDay = isSelect;
        if (isBookingMeeting != null) {
            if (isSelect) {
                isBookingMeeting.postValue(true);
            } else if (startTimeLiveData != null
                    && startTimeLiveData.getValue() != null
                    && startTimeLiveData.getValue().calendar != null
                    && initStartCalendar != null) {
                Calendar newCalendar = Calendar.getInstance();
                newCalendar.setTime(startTimeLiveData.getValue().calendar.getTime());
                newCalendar.set(Calendar.SECOND, 0);
                newCalendar.set(Calendar.MILLISECOND, 0);
                isBookingMeeting.postValue(newCalendar.after(initStartCalendar));
            }
        }

        MeetingPickerBean start = startTimeLiveData == null ?
                null : startTimeLiveData.getValue();
        if (start != null) {
            start.isAllDay = isAllDay;
            startTimeLiveData.postValue(start);
        }
        MeetingPickerBean end = endTimeLiveData == null ? null : endTimeLiveData.getValue();
        if (end != null) {
            end.isAllDay = isAllDay;
            endTimeLiveData.postValue(end);
        }
    }

    /**
     * Removes the first row with a matching id and re-posts the list. Rows with empty ids, and an
     * empty list, are ignored.
     */
    public void onClickJoinUserListDelete(MeetingPadBookingAdapter.MeetingJoinerBean meetingJoinerBean) {
        if (meetingJoinerBean == null) {
            return;
        }
        if (joinDataList == null || joinDataList.size() == 0) {
            return;
        }
        String id = meetingJoinerBean.id;
        if (TextUtils.isEmpty(id)) {
            return;
        }

        for (int i = 0; i < joinDataList.size(); i++) {
            if (id.equals(joinDataList.get(i).id)) {
                joinDataList.remove(i);
                break;
            }
        }
        if (joinDataListLiveData != null) {
            joinDataListLiveData.postValue(joinDataList);
        }
    }

    /**
     * Dispatches a click on a joiner row by its type; rows of type 0 (members) do nothing here.
     */
    public void onClickJoinUserListHead(
            MeetingPadBookingAdapter.MeetingJoinerBean meetingJoinerBean) {
        if (meetingJoinerBean == null) {
            return;
        }
        int type = meetingJoinerBean.type;
        if (type == 0) {
            return;
        }
        // Type 1 opens the contact picker. Picked contacts are merged by addJoinUserData and the
        // list is re-posted.
        if (type == 1) {
            //头部：从通讯录选择参会人
            ContactFragment fragment = ContactFragment.newInstance(
                    getContactUrl(),
                    MeetingSDKApp.getInstance().getWpsSid(),
                    MeetingSDKApp.getInstance().getMeetingUA(),
                    false,
                    "");
            fragment.setSelectCallback(infos -> {
                addJoinUserData(infos);
                if (joinDataListLiveData != null) {
                    joinDataListLiveData.postValue(joinDataList);
                }
            });
            fragment.show(mFragmentManager, "tag_fragment_contact");
        } else {
            // Any other type opens the member list editor in mode 0. Its result replaces the
            // contents of joinDataList in place, so the LiveData keeps pointing at the same list
            // object.
            MeetingBookUserListFragment meetingBookUserListFragment =
                    new MeetingBookUserListFragment();
            meetingBookUserListFragment.setCallBack(mCallBack);
            meetingBookUserListFragment.setListener(data -> {
                if (data != null) {
                    if (joinDataList == null) {
                        joinDataList = new LinkedList<>();
                    }
                    joinDataList.clear();
                    joinDataList.addAll(data);
                    if (joinDataListLiveData != null) {
                        joinDataListLiveData.postValue(joinDataList);
                    }
                }
            });
            Bundle data = new Bundle();
            data.putInt("type", 0);
            // The live list itself is passed as the Serializable argument.
            data.putSerializable("data", this.joinDataList);
            meetingBookUserListFragment.setArguments(data);
            meetingBookUserListFragment.show(mFragmentManager,
                    "MeetingBookUserListFragment");
        }
    }

    /**
     * Opens the same member list editor as the footer row, but in mode 1. Its result also replaces
     * the contents of joinDataList in place.
     */
    public void onClickChangeHost() {
        MeetingBookUserListFragment meetingBookUserListFragment =
                new MeetingBookUserListFragment();
        meetingBookUserListFragment.setCallBack(mCallBack);
        meetingBookUserListFragment.setListener(data -> {
            if (data != null) {
                if (joinDataList == null) {
                    joinDataList = new LinkedList<>();
                }
                joinDataList.clear();
                joinDataList.addAll(data);
                if (joinDataListLiveData != null) {
                    joinDataListLiveData.postValue(joinDataList);
                }
            }
        });
        Bundle data = new Bundle();
        data.putInt("type", 1);
        data.putSerializable("data", this.joinDataList);
        meetingBookUserListFragment.setArguments(data);
        meetingBookUserListFragment.show(mFragmentManager,
                "MeetingBookUserListFragment");
    }

    /**
     * Opens the file picker and appends each picked file to the current attachment list, creating
     * the list when none exists yet. The existing list object is changed in place and re-posted.
     */
    public void onClickAttachAdd() {
        MeetingFileSelectDialog meetingFileSelectDialog = new MeetingFileSelectDialog();
        meetingFileSelectDialog.setSelectCallback(selectStatus -> {
            if (selectStatus != null) {
                if (attachLiveData != null) {
                    List<MeetingBookingFileBean> data = attachLiveData.getValue();
                    if (data == null) {
                        data = new ArrayList<>();
                    }
                    data.add(selectStatus);
                    attachLiveData.postValue(data);
                }
            }
        });
        meetingFileSelectDialog.show(mFragmentManager, "MeetingFileSelectDialog");
    }

    /**
     * Removes one attachment by position. A null list or a position past the end is ignored.
     */
    public void onClickAttachDelete(int position) {
        if (attachLiveData == null) {
            return;
        }
        List<MeetingBookingFileBean> attachData = attachLiveData.getValue();
        if (attachData == null) {
            return;
        }
        if (position >= attachData.size()) {
            return;
        }
        attachData.remove(position);
        attachLiveData.postValue(attachData);
    }

    /**
     * Entry point of a submit. STARTED is reported first, and the chain then runs steps 1 to 4.
     * PROCESSING is reported when the user chooses to continue past a limit warning.
     */
    public void onClickBooking(String title, String address, String mask,
                               CommonCallback<Constant.ProcessStatus> callback) {
        LogUtil.d(TAG, "onClickBooking() called with: theme = [" + title + "], location = [" + address + "], mask = [" + mask + "]");
        if (callback != null) {
            callback.run(Constant.ProcessStatus.STARTED);
        }
        meetingBookingStep1(title, address, mask, callback);
    }

    /**
     * Sets the end of the repeat rule with seconds zeroed; setRepeat copies it into untilDate at
     * submit.
     */
    public void onSelectRepeatEnd(MeetingPickerBean meetingPickerBean) {
        MeetingPickerBean repeat = meetingPickerBean;
        if (repeat != null) {
            if (repeat.calendar != null) {
                repeat.calendar.set(Calendar.SECOND, 0);
                repeat.calendar.set(Calendar.MILLISECOND, 0);
            }
        }
        if (repeatEndLiveData != null) {
            repeatEndLiveData.postValue(meetingPickerBean);
        }
    }

    /**
     * Takes the reminder list as edited by the view and posts it unchanged; setBooingHint reads
     * the selections from it.
     */
    public void onClickHint(List<MeetingBookingSelectItemBean> data) {
        if (hintDataLiveData != null) {
            hintDataLiveData.postValue(data);
        }
    }

    /**
     * Opens the start picker. All-day gets a date-only picker, otherwise a date-and-time one, each
     * in a pad or phone variant chosen by isPad. The current start is passed as default_data in
     * milliseconds, and a confirmed pick goes to onStartTimeSelected.
     */
    public void onClickStartTime() {
        // The tag only changes for the phone variants; both pad variants keep this default.
        String tag = "MeetingTimePickerviewDialog";
        if (isAllDay) {
            DialogFragment meetingPickerviewDialog;
            if (MeetingSDKApp.getInstance().isPad()) {
                meetingPickerviewDialog = new MeetingDatePickerviewDialog(new MeetingDatePickerviewDialog.MeetingPickerListener() {
                    @Override
                    public void success(MeetingPickerBean meetingPickerBean) {
                        LogUtil.d(TAG, "start time meetingPickerBean is " + (meetingPickerBean == null ? "" : meetingPickerBean.toString()));
                        onStartTimeSelected(meetingPickerBean);
                    }

                    @Override
                    public void cancel() {

                    }
                });
            } else {
                tag = "MeetingPhoneDatePickerviewDialog";
                meetingPickerviewDialog = new MeetingPhoneDatePickerviewDialog(new MeetingPhoneDatePickerviewDialog.MeetingPickerListener() {
                    @Override
                    public void success(MeetingPickerBean meetingPickerBean) {
                        LogUtil.d(TAG, "start time meetingPickerBean is " + (meetingPickerBean == null ? "" : meetingPickerBean.toString()));
                        onStartTimeSelected(meetingPickerBean);
                    }

                    @Override
                    public void cancel() {

                    }
                });
            }

            // Without a current start, no arguments are set and the picker falls back to its own
            // default.
            if (getStartTimeLiveData() != null
                    && getStartTimeLiveData().getValue() != null
                    && getStartTimeLiveData().getValue().calendar != null) {
                long defaultData = getStartTimeLiveData().getValue().calendar.getTimeInMillis();
                Bundle bundle = new Bundle();
                bundle.putLong("default_data", defaultData);
                meetingPickerviewDialog.setArguments(bundle);
            }
            meetingPickerviewDialog.show(mFragmentManager, tag);
        } else {
            DialogFragment meetingPickerviewDialog;
            if (MeetingSDKApp.getInstance().isPad()) {
                meetingPickerviewDialog = new MeetingTimePickerviewDialog(new MeetingTimePickerviewDialog.MeetingPickerListener() {
                    @Override
                    public void success(MeetingPickerBean meetingPickerBean) {
                        LogUtil.d(TAG, "start time meetingPickerBean is " + (meetingPickerBean == null ? "" : meetingPickerBean.toString()));
                        onStartTimeSelected(meetingPickerBean);
                    }

                    @Override
                    public void cancel() {

                    }
                });
            } else {
                tag = "MeetingPhoneTimePickerviewDialog";
                meetingPickerviewDialog = new MeetingPhoneTimePickerviewDialog(new MeetingPhoneTimePickerviewDialog.MeetingPickerListener() {
                    @Override
                    public void success(MeetingPickerBean meetingPickerBean) {
                        LogUtil.d(TAG, "start time meetingPickerBean is " + (meetingPickerBean == null ? "" : meetingPickerBean.toString()));
                        onStartTimeSelected(meetingPickerBean);
                    }

                    @Override
                    public void cancel() {

                    }
                });
            }

            if (getStartTimeLiveData() != null
                    && getStartTimeLiveData().getValue() != null
                    && getStartTimeLiveData().getValue().calendar != null) {
                long defaultData = getStartTimeLiveData().getValue().calendar.getTimeInMillis();
                Bundle bundle = new Bundle();
                bundle.putLong("default_data", defaultData);
                meetingPickerviewDialog.setArguments(bundle);
            }
            meetingPickerviewDialog.show(mFragmentManager, tag);
        }
    }

    /**
     * Mirror of onClickStartTime for the end time. It is seeded with the current end and reports
     * to onEndTimeSelected.
     */
    public void onClickEndTime() {
        String tag = "MeetingTimePickerviewDialog";
        if (isAllDay) {
            DialogFragment meetingPickerviewDialog;
            if (MeetingSDKApp.getInstance().isPad()) {
                meetingPickerviewDialog = new MeetingDatePickerviewDialog(new MeetingDatePickerviewDialog.MeetingPickerListener() {
                    @Override
                    public void success(MeetingPickerBean meetingPickerBean) {
                        LogUtil.d(TAG, "end time meetingPickerBean is " + (meetingPickerBean == null ? "" : meetingPickerBean.toString()));
                        onEndTimeSelected(meetingPickerBean);
                    }

                    @Override
                    public void cancel() {

                    }
                });
            } else {
                tag = "MeetingPhoneDatePickerviewDialog";
                meetingPickerviewDialog = new MeetingPhoneDatePickerviewDialog(new MeetingPhoneDatePickerviewDialog.MeetingPickerListener() {
                    @Override
                    public void success(MeetingPickerBean meetingPickerBean) {
                        LogUtil.d(TAG, "end time meetingPickerBean is " + (meetingPickerBean == null ? "" : meetingPickerBean.toString()));
                        onEndTimeSelected(meetingPickerBean);
                    }

                    @Override
                    public void cancel() {

                    }
                });
            }

            if (getEndTimeLiveData() != null
                    && getEndTimeLiveData().getValue() != null
                    && getEndTimeLiveData().getValue().calendar != null) {
                long defaultData = getEndTimeLiveData().getValue().calendar.getTimeInMillis();
                Bundle bundle = new Bundle();
                bundle.putLong("default_data", defaultData);
                meetingPickerviewDialog.setArguments(bundle);
            }
            meetingPickerviewDialog.show(mFragmentManager, tag);
        } else {
            DialogFragment meetingPickerviewDialog;
            if (MeetingSDKApp.getInstance().isPad()) {
                meetingPickerviewDialog = new MeetingTimePickerviewDialog(new MeetingTimePickerviewDialog.MeetingPickerListener() {
                    @Override
                    public void success(MeetingPickerBean meetingPickerBean) {
                        LogUtil.d(TAG, "end time meetingPickerBean is " + (meetingPickerBean == null ? "" : meetingPickerBean.toString()));
                        onEndTimeSelected(meetingPickerBean);
                    }

                    @Override
                    public void cancel() {

                    }
                });
            } else {
                tag = "MeetingPhoneTimePickerviewDialog";
                meetingPickerviewDialog = new MeetingPhoneTimePickerviewDialog(new MeetingPhoneTimePickerviewDialog.MeetingPickerListener() {
                    @Override
                    public void success(MeetingPickerBean meetingPickerBean) {
                        LogUtil.d(TAG, "end time meetingPickerBean is " + (meetingPickerBean == null ? "" : meetingPickerBean.toString()));
                        onEndTimeSelected(meetingPickerBean);
                    }

                    @Override
                    public void cancel() {

                    }
                });
            }

            if (getEndTimeLiveData() != null
                    && getEndTimeLiveData().getValue() != null
                    && getEndTimeLiveData().getValue().calendar != null) {
                long defaultData = getEndTimeLiveData().getValue().calendar.getTimeInMillis();
                Bundle bundle = new Bundle();
                bundle.putLong("default_data", defaultData);
                meetingPickerviewDialog.setArguments(bundle);
            }
            meetingPickerviewDialog.show(mFragmentManager, tag);
        }
    }

    /**
     * Clears the repeat end. With a null value, setRepeat copies no untilDate into the rule bean.
     */
    public void onClearRecurreceEndTime() {
        if (repeatEndLiveData != null) {
            repeatEndLiveData.postValue(null);
        }
    }

    /**
     * Resets reminders to "no reminder" (id 0) only. onHintClear below performs the same reset.
     */
    public void onClearHint() {
        if (hintDataLiveData == null) {
            return;
        }
        List<MeetingBookingSelectItemBean> curData = hintDataLiveData.getValue();
        if (curData == null || curData.size() == 0) {
            return;
        }
        for (MeetingBookingSelectItemBean bean : curData) {
            if (bean.id == 0) {
                bean.isSelect = true;
            } else {
                bean.isSelect = false;
            }
        }
        hintDataLiveData.postValue(curData);
    }

    public void onHintClear() {
        if (hintDataLiveData == null) {
            return;
        }
        List<MeetingBookingSelectItemBean> curData = hintDataLiveData.getValue();
        if (curData == null || curData.size() == 0) {
            return;
        }
        for (MeetingBookingSelectItemBean bean : curData) {
            if (bean.id == 0) {
                bean.isSelect = true;
            } else {
                bean.isSelect = false;
            }
        }
        hintDataLiveData.postValue(curData);
    }

    /**
     * Applies a chosen repeat rule. A rule with id -1 that carries a rule bean is a new custom
     * rule: it is inserted just before the last list entry, with its id set to that position.
     * Every entry at any other position is then deselected, and the rule is posted.
     */
    public void onRecurrenceSelect(MeetingRecurrenceWarpBean meetingRecurrenceWarpBean) {
        LogUtil.d(TAG, "onRecurrenceSelect() called with: meetingRecurrenceWarpBean = [" + meetingRecurrenceWarpBean + "]");
        int index;
        if (meetingRecurrenceWarpBean != null) {
            index = meetingRecurrenceWarpBean.id;
            if (index == -1) {
                if (meetingRecurrenceWarpBean.meetingRecurrenceBean != null) {
                    if (recurrenceListData != null) {
                        // Example: with the full list [0..8, custom] of size 10, index is 9. The
                        // new entry becomes id 9 at position 9, and the custom entry moves to
                        // position 10.
                        index = recurrenceListData.size() - 1;
                        meetingRecurrenceWarpBean.id = index;
                        MeetingBookingSelectItemBean item = new MeetingBookingSelectItemBean(
                                index,
                                meetingRecurrenceWarpBean.desc,
                                true,
                                0,
                                meetingRecurrenceWarpBean);
                        //-1插入到index的位置上
                        recurrenceListData.add(index, item);
                    }
                }
            }
            // Positions are compared with the rule id. This matches because ids 0 to 8 sit at
            // positions 0 to 8 once updateRecurrentData has filled the list. The chosen entry's
            // own flag is set here only when it was just inserted.
            for (int i = 0; i < recurrenceListData.size(); i++) {
                if (i != index) {
                    recurrenceListData.get(i).isSelect = false;
                }
            }
        }
        if (recurrenceLiveData != null) {
            recurrenceLiveData.postValue(meetingRecurrenceWarpBean);
        }
    }

    /**
     * Resets the selection to "no repeat" at position 0 and posts a wrap without a rule bean. An
     * empty list or an unset LiveData is left alone.
     */
    public void onRecurreceClear() {
        if (recurrenceListData == null || recurrenceListData.size() == 0) {
            return;
        }
        if (recurrenceLiveData == null) {
            return;
        }
        for (int i = 0; i < recurrenceListData.size(); i++) {
            if (i == 0) {
                recurrenceListData.get(i).isSelect = true;
            } else {
                recurrenceListData.get(i).isSelect = false;
            }
        }
        MeetingRecurrenceWarpBean warpBean = new MeetingRecurrenceWarpBean();
        warpBean.id = 0;
        warpBean.desc = "不重复";
        recurrenceLiveData.postValue(warpBean);
    }

    /**
     * Asks the server for RTC limits and posts max_push_stream_count. When the call fails or
     * returns no positive count, it posts 30 instead.
     */
    private synchronized void getRtcConfig() {
        if (model != null) {
            LogUtil.d(TAG, "getRtcConfig()");
            model.getRtcConfig(new HttpCallback<RtcConfig>() {
                @Override
                public void onFailed(int status, int cmd, String desc) {
                    super.onFailed(status, cmd, desc);
                    Log.d(TAG, "getRtcConfig() onFailed: " + desc);
                    maxPushNumData.postValue(30);
                }

                @Override
                public void onSucceed(int status, RtcConfig response) {
                    super.onSucceed(status, response);
                    Log.d(TAG, "getRtcConfig() onSucceed: " + status);
                    if (response != null && response.max_push_stream_count > 0) {
                        maxPushNumData.postValue(response.max_push_stream_count);
                    } else {
                        maxPushNumData.postValue(30);
                    }
                }
            });
        }
    }


    //第一步：从东东里面获取添加的参会人,名称,主题
    private void meetingBookingStep1(String theme, String address, String mask,
                                     CommonCallback<Constant.ProcessStatus> callback) {
        // Puts the subject and participants into a fresh request. On a member-limit warning the
        // chain waits for the user, and continuing runs step 2 with the over-limit list unchanged.
        // Other errors end the submit with a toast.
        LogUtil.d(TAG, "meetingBookingStep1");
        MeetingBookingRequestBean meetingBookingRequestBean =
                new MeetingBookingRequestBean();
        setBookingTheme(meetingBookingRequestBean, theme);
        // The full participant array is sent only when creating. An update adds and removes
        // members through realUpdate instead.
        MeetingBookingErrorMsg errorMsg =
                setBooingJoinUsers(meetingBookingRequestBean, curType == TYPE_CREATE);
        Runnable step2 = () ->
                meetingBookingStep2(meetingBookingRequestBean, theme, address, mask, callback);
        if (errorMsg != null) {
            handleMeetingBookingErrorMsg(errorMsg, () -> {
                if (callback != null) {
                    callback.run(Constant.ProcessStatus.PROCESSING);
                }
                step2.run();
            });
        } else {
            step2.run();
        }
    }

    //第二步：从东东里面获取开始时间和结束时间
    private void meetingBookingStep2(MeetingBookingRequestBean meetingBookingRequestBean,
                                     String theme, String address, String mask,
                                     CommonCallback<Constant.ProcessStatus> callback) {
        LogUtil.d(TAG, "meetingBookingStep2");
        // If the user accepts a duration-limit warning, timeReset runs before step 3 and trims the
        // meeting to the maximum duration.
        MeetingBookingErrorMsg errorMsg = setBooingTime(meetingBookingRequestBean);
        // Example with a 60-minute limit: a 09:00 to 10:30 meeting becomes 09:00 to 10:00. An
        // all-day meeting instead becomes now to now plus 60 minutes, while its actionType stays
        // 2.
        Runnable timeReset = () -> {
            if (isAllDay) {
                meetingBookingRequestBean.startTime = System.currentTimeMillis();
                meetingBookingRequestBean.endTime = System.currentTimeMillis()
                        + MeetingSDKApp.getInstance()
                                        .getWpsPlusMeetingMaxDuration() * 60 * 1000L;
            } else {
                meetingBookingRequestBean.endTime = meetingBookingRequestBean.startTime
                        + MeetingSDKApp.getInstance()
                            .getWpsPlusMeetingMaxDuration() * 60 * 1000L;
            }
        };
        // Steps 3 and 4 no longer use the callback; the result reaches the view through
        // meetingLinkLiveData.
        Runnable step3 = () -> {
          meetingBookingStep3(meetingBookingRequestBean, theme, address, mask);
        };
        if (errorMsg != null) {
            handleMeetingBookingErrorMsg(errorMsg, () -> {
                if (callback != null) {
                    callback.run(Constant.ProcessStatus.PROCESSING);
                }
                timeReset.run();
                step3.run();
            });
        } else {
            step3.run();
        }
    }

    //第三步：从东东里面获取会议的其余信息
    private void meetingBookingStep3(MeetingBookingRequestBean meetingBookingRequestBean,
                                     String theme, String address, String mask) {
        // Copies reminder, join range, approval, camera, mic, early start, description, repeat and
        // attachments. setSubmitMeetingExtend goes last because the setters before it, and
        // setBooingJoinUsers in step 1, fill submitMeetingExtend.
        LogUtil.d(TAG, "meetingBookingStep3");
        setBooingHint(meetingBookingRequestBean);
        setMeetingRight(meetingBookingRequestBean);
        setIsNeedApply(meetingBookingRequestBean);
        setIsOpenCamera(meetingBookingRequestBean);
        setMuteMicroStatus(meetingBookingRequestBean);
        setIsAllowStart(meetingBookingRequestBean);
        setMask(meetingBookingRequestBean, mask);
        setRepeat(meetingBookingRequestBean);
        setAttachData(meetingBookingRequestBean);
        setSubmitMeetingExtend(meetingBookingRequestBean);

        meetingBookingStep4(meetingBookingRequestBean, theme, address, mask);
    }

    //第四步：根据事件发生地名称去查询id
    private void meetingBookingStep4(MeetingBookingRequestBean meetingBookingRequestBean,
                                     String theme, String address, String mask) {
        LogUtil.d(TAG, "meetingBookingStep4 called with: theme = [" + theme + "], location = [" + address + "], mask = [" + mask + "]");
        // When the typed address still equals the location loaded with the meeting, its
        // location_id is reused without a lookup.
        if (!TextUtils.isEmpty(address)
                && locationLiveData != null
                && locationLiveData.getValue() != null
                && TextUtils.equals(locationLiveData.getValue().name, address)) {
            meetingBookingRequestBean.locationId = locationLiveData.getValue().location_id.intValue();
            request(meetingBookingRequestBean);
        } else {
            if (!TextUtils.isEmpty(address)) {
                // Otherwise a non-empty address is looked up. The request is sent whether the
                // lookup succeeds, fails or returns no data; in the last two cases it goes without
                // a locationId.
                model.getLocationId(address, new HttpCallback<MeetingBookingLocationBean>() {
                    @Override
                    public void onFailed(int status, int errorCode, String message) {
                        super.onFailed(status, errorCode, message);
                        LogUtil.d(TAG, "getLocationId | onError");
                        request(meetingBookingRequestBean);
                    }

                    @Override
                    public void onSucceed(int status, MeetingBookingLocationBean response) {
                        super.onSucceed(status, response);
                        LogUtil.d(TAG, "getLocationId | onSuccess");
                        if (response != null && response.data != null) {
                            meetingBookingRequestBean.locationId = response.data.locationId;
                        }
                        request(meetingBookingRequestBean);
                    }
                });
            } else {
                request(meetingBookingRequestBean);
            }
        }
    }

    /**
     * Routes by the posted mode. UPDATE goes to update(); anything else, including a null value
     * not yet dispatched, creates a meeting.
     */
    private void request(MeetingBookingRequestBean meetingBookingRequestBean) {
        if (meetingBookingRequestBean == null) {
            return;
        }
        if (typeLiveData.getValue() != null
                && typeLiveData.getValue() == TYPE_UPDATE) {
            update(meetingBookingRequestBean);
            return;
        }
        booking(meetingBookingRequestBean);
    }

    /**
     * Serializes the collected extended settings into the request's meetingExtend field. With
     * nothing collected, the field is left unset.
     */
    private void setSubmitMeetingExtend(MeetingBookingRequestBean meetingBookingRequestBean) {
        if (meetingBookingRequestBean == null) {
            return;
        }
        if (submitMeetingExtend == null) {
            return;
        }
        meetingBookingRequestBean.meetingExtend = new Gson().toJson(submitMeetingExtend);
    }

    /**
     * Creates the meeting. A response without a meeting code shows the booking-failed toast. In
     * start-now mode the new meeting's access code and URL are fetched and passed to startMeeting.
     * In booking mode a success toast appears and the view is told to close (pad) or open the
     * schedule detail (phone). A failed create call shows nothing here.
     */
    private void booking(MeetingBookingRequestBean meetingBookingRequestBean) {
        LogUtil.d(TAG, "booking() called with: meetingBookingRequestBean = [" + meetingBookingRequestBean + "]");
        if (model != null) {
            model.bookMeeting(meetingBookingRequestBean,
                    new HttpCallback<MeetingBookingResponse>() {
                @Override
                public void onFailed(int status, int errorCode, String message) {
                    super.onFailed(status, errorCode, message);
                }

                @Override
                public void onSucceed(int status, MeetingBookingResponse response) {
                    super.onSucceed(status, response);
                    if (response == null || response.data == null
                            || response.data.getMeetingData() == null ||
                            TextUtils.isEmpty(response.data.getMeetingData().getCodeX())) {
                        ToastUtil.showCenterToast("会议预约失败");
                        return;
                    }
                    // isBookingMeeting false means the start was not later than when the form
                    // opened, so the meeting is started at once.
                    if (isBookingMeeting == null || !isBookingMeeting.getValue()) {
                        String bridgeCode = response.data.getMeetingData().getBridgeCode();
                        LogUtil.d(TAG, "booking | this is start meeting bridgeCode = " + bridgeCode);
                        String code = response.data.getMeetingData().getCodeX();
                        // Both failure paths show the start-failed toast and post CLOSE. Only a
                        // response with both an access code and a URL continues to startMeeting.
                        ApiServer.getInstance().getMeetingSimpleInfo(code, bridgeCode, new HttpCallback<MeetingSimpleInfo>() {
                            @Override
                            public void onFailed(int status, int errorCode, String message) {
                                super.onFailed(status, errorCode, message);
                                LogUtil.i(TAG, "getAccessCodeByCalendarLink | onError");
                                ToastUtil.showCenterToast("开始会议失败");
                                if (meetingLinkLiveData != null) {
                                    meetingLinkLiveData.postValue(new MeetingBookingResultBean(MeetingBookingResultBean.ResultType.CLOSE));
                                }
                            }

                            @Override
                            public void onSucceed(int status, MeetingSimpleInfo response) {
                                super.onSucceed(status, response);
                                LogUtil.i(TAG, "getAccessCodeByCalendarLink | onSuccess --> response = " +
                                        (response == null ? "null" : response.toString()));
                                if (response == null
                                        || TextUtils.isEmpty(response.getAccess_code())
                                        || TextUtils.isEmpty(response.getMeeting_url())) {
                                    ToastUtil.showCenterToast("开始会议失败");
                                    if (meetingLinkLiveData != null) {
                                        meetingLinkLiveData.postValue(new MeetingBookingResultBean(MeetingBookingResultBean.ResultType.CLOSE));
                                    }
                                } else {
                                    startMeeting(response.getAccess_code(), response.getMeeting_url());
                                }
                            }
                        }, "getAccessCodeByCalendarLink");
                    } else {
                        LogUtil.d(TAG, "booking | this is booking");
                        ToastUtil.showCenterToast("会议预约成功");
                        if (MeetingSDKApp.getInstance().isPad()) {
                            if (meetingLinkLiveData != null) {
                                meetingLinkLiveData.postValue(new MeetingBookingResultBean(MeetingBookingResultBean.ResultType.CLOSE));
                            }
                        } else {
                            // Phone path: the detail screen opens with the task id, team id (0
                            // without a team) and start time from the response.
                            int scheduleId = response.data.getTaskId();
                            int teamId = response.data.getTeam() == null ? 0 :
                                    response.data.getTeam().getTeamId();
                            long whichDayTime = response.data.getStartTime();
                            MeetingBookingResultBean bean = new MeetingBookingResultBean(MeetingBookingResultBean.ResultType.ENTER_DETAIL);
                            bean.schedule_id = scheduleId;
                            bean.teamId = teamId;
                            bean.whichDayTime = whichDayTime;
                            if (meetingLinkLiveData != null) {
                                meetingLinkLiveData.postValue(bean);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * URL of the contact picker page, built on the configured "meeting" base URL when one exists,
     * else on a fixed default address.
     */
    private String getContactUrl() {
        PrivatizationConfigBean bean =
                PrivatizationConfig.INSTANCE.getPrivatizationMap().get("meeting");
        if (bean != null && !TextUtils.isEmpty(bean.getBaseUrl())) {
            return bean.getBaseUrl() + "meeting/m/contact?association=true";
        }
        return "https://meeting.example/meeting/m/contact?association=true";
    }

    private void setBookingTheme(MeetingBookingRequestBean meetingBookingRequestBean, String theme) {
        if (meetingBookingRequestBean == null) {
            return;
        }
        meetingBookingRequestBean.summary = theme;
    }

    /**
     * Sends the attachment list as currently posted; null when no attachment was loaded or added.
     */
    private void setAttachData(MeetingBookingRequestBean meetingBookingRequestBean) {
        if (meetingBookingRequestBean == null) {
            return;
        }
        if (attachLiveData != null) {
            meetingBookingRequestBean.attachments = attachLiveData.getValue();
        }
    }

    /**
     * Turns joinDataList into participants with role value 1 and their company id, and records the
     * host id in both the request and submitMeetingExtend. Returns PARAMS_ERROR for a null
     * request, a member-limit error when the list is longer than the configured maximum, and null
     * otherwise. An empty list also returns null without setting a host.
     */
    private MeetingBookingErrorMsg setBooingJoinUsers(
            MeetingBookingRequestBean meetingBookingRequestBean,
            boolean isFullData) {
        if (meetingBookingRequestBean == null) {
            return new MeetingBookingErrorMsg(MeetingBookingErrorMsg.PARAMS_ERROR,
                    "参数为空");
        }
        if (joinDataList == null || joinDataList.size() <= 0) {
            return null;
        }
        try {
            // joinDataMap is rebuilt on every submit; getAddMembers later reads company ids from
            // it.
            joinDataMap.clear();
            long hostWpsUserId = 0;
            List<MeetingBookingRequestBean.Participant> temp = new ArrayList<>();
            MeetingBookingRequestBean.Participant participant;
            for (MeetingPadBookingAdapter.MeetingJoinerBean meetingJoinerBean : joinDataList) {
                String id = meetingJoinerBean.id;
                if (id != null) {
                    // A non-numeric id parses to 0 and is still sent.
                    participant = new MeetingBookingRequestBean.Participant(
                            CommonUtil.parseInt(id, 0),
                            1,
                            meetingJoinerBean.companyId);
                    temp.add(participant);
                    joinDataMap.put(meetingJoinerBean.id, meetingJoinerBean);
                    // With more than one host row the last one wins; with none, hostWpsUserId is
                    // 0.
                    if (meetingJoinerBean.isHost) {
                        hostWpsUserId = participant.id;
                    }
                }
            }
            if (isFullData) {
                if (temp.size() > 0) {
                    meetingBookingRequestBean.participants = temp.toArray(
                            new MeetingBookingRequestBean.Participant[0]);
                }
            }
            meetingBookingRequestBean.hostWpsUserId = hostWpsUserId;
            if (submitMeetingExtend == null) {
                submitMeetingExtend = new MeetingExtend();
            }
            submitMeetingExtend.hostWpsUserId = hostWpsUserId;

            // Example: a maximum of 100 with 101 rows gives MEETING_MEMBER_OVER_ERROR and a
            // message saying the members exceed 100 people. The request is already filled by then,
            // so continuing past the warning sends all 101.
            long maxPeople = MeetingSDKApp.getInstance().getWpsPlusMeetingMaxMember();
            //当 maxPeople<0，不需要检测
            if (maxPeople >= 0 && joinDataList.size() > maxPeople) {
                return new MeetingBookingErrorMsg(
                        MeetingBookingErrorMsg.MEETING_MEMBER_OVER_ERROR,
                        "添加的会议成员超过" + maxPeople + "人"
                );
            }
        } catch (Exception e) {
            // Any exception becomes OTHER_ERROR, which ends the submit with its message shown as a
            // toast.
            return new MeetingBookingErrorMsg(MeetingBookingErrorMsg.OTHER_ERROR,
                    e.getMessage());
        }

        return null;
    }

    /**
     * Copies start and end into the request and validates them. Returns OTHER_ERROR when the start
     * is after the end, and MEETING_DURATION_OVER_ERROR when the span exceeds the configured
     * maximum minutes. Otherwise it returns null.
     */
    private MeetingBookingErrorMsg setBooingTime(MeetingBookingRequestBean meetingBookingRequestBean) {
        if (meetingBookingRequestBean == null) {
            return new MeetingBookingErrorMsg(MeetingBookingErrorMsg.PARAMS_ERROR,
                    "参数错误");
        }
        // actionType 2 marks an all-day meeting and 1 a timed one, the same values initIsAllDay
        // reads back.
        meetingBookingRequestBean.actionType = isAllDay ? 2 : 1;
        Calendar startCalendar = null;
        if (startTimeLiveData != null
                && startTimeLiveData.getValue() != null
                && startTimeLiveData.getValue().calendar != null) {
            startCalendar = startTimeLiveData.getValue().calendar;
        }
        Calendar endCalendar = null;
        if (endTimeLiveData != null
                && endTimeLiveData.getValue() != null
                && endTimeLiveData.getValue().calendar != null) {
            endCalendar = endTimeLiveData.getValue().calendar;
        }
        // All-day: the start is floored to 00:00 of its day and the end raised to 23:59 of its
        // day. Example: a start at 15:20 and an end at 10:00 on the same day become 00:00 and
        // 23:59, which passes. An end date before the start date fails.
        if (isAllDay) {
            if (startCalendar != null && endCalendar != null) {
                Calendar startCompareCalendar = Calendar.getInstance();
                startCompareCalendar.setTime(startCalendar.getTime());
                startCompareCalendar.set(Calendar.HOUR_OF_DAY, 0);
                startCompareCalendar.set(Calendar.MINUTE, 0);
                startCompareCalendar.set(Calendar.SECOND, 0);
                startCompareCalendar.set(Calendar.MILLISECOND, 0);

                Calendar endCompareCalendar = Calendar.getInstance();
                endCompareCalendar.setTime(endCalendar.getTime());
                endCompareCalendar.set(Calendar.HOUR_OF_DAY, 23);
                endCompareCalendar.set(Calendar.MINUTE, 59);
                endCompareCalendar.set(Calendar.SECOND, 0);
                endCompareCalendar.set(Calendar.MILLISECOND, 0);
                boolean isAfter = endCompareCalendar.after(startCompareCalendar);
                if (isAfter) {
                    if (startCalendar != null) {
                        meetingBookingRequestBean.startTime = startCompareCalendar.getTimeInMillis();
                    }
                    if (endCalendar != null) {
                        meetingBookingRequestBean.endTime = endCompareCalendar.getTimeInMillis();
                    }
                } else {
                    return new MeetingBookingErrorMsg(MeetingBookingErrorMsg.OTHER_ERROR,
                            "开始时间不能大于结束时间");
                }
            }
        } else {
            if (startCalendar != null && endCalendar != null) {
                // Timed meetings: equal start and end pass; only a start strictly after the end is
                // rejected.
                boolean isAfter = startCalendar.after(endCalendar);
                if (isAfter) {
                    return new MeetingBookingErrorMsg(MeetingBookingErrorMsg.OTHER_ERROR,
                            "开始时间不能大于结束时间");
                }
            }
            if (startCalendar != null) {
                meetingBookingRequestBean.startTime = startCalendar.getTimeInMillis();
            }
            if (endCalendar != null) {
                meetingBookingRequestBean.endTime = endCalendar.getTimeInMillis();
            }
        }

        // A non-positive maximum means no duration limit. Example with 60: a 90-minute span is
        // 5,400,000 ms, above 3,600,000, so the warning is returned. A single all-day meeting
        // spans 1439 minutes, so it trips any limit below that.
        long maxPeopleDuration =
                MeetingSDKApp.getInstance().getWpsPlusMeetingMaxDuration();
        long curDuration = meetingBookingRequestBean.endTime - meetingBookingRequestBean.startTime;
        if (maxPeopleDuration > 0 && curDuration > maxPeopleDuration * 60 * 1000L) {
            return new MeetingBookingErrorMsg(MeetingBookingErrorMsg.MEETING_DURATION_OVER_ERROR,
                    "会议时长不允许超过" + maxPeopleDuration + "分钟");
        }
        return null;
    }

    /**
     * Builds reminders from the current selection. If "no reminder" (id 0) is selected, useDefault
     * is sent with no overrides. Otherwise useCreate is sent with one single-key map per selected
     * option; for example, ids 2 and 6 give [{minutes:5},{days:1}]. A null or empty list leaves
     * reminders unset.
     */
    private void setBooingHint(MeetingBookingRequestBean meetingBookingRequestBean) {
        if (meetingBookingRequestBean == null) {
            return;
        }
        try {
            List<MeetingBookingSelectItemBean> meetingBookingSelectItemBeanList;
            meetingBookingSelectItemBeanList = hintDataLiveData.getValue();
            if (meetingBookingSelectItemBeanList != null && meetingBookingSelectItemBeanList.size() > 0) {
                MeetingBookingRequestBean.Reminders reminders = new MeetingBookingRequestBean.Reminders();
                MeetingBookingSelectItemBean temp = null;
                for (MeetingBookingSelectItemBean bean : meetingBookingSelectItemBeanList) {
                    if (bean.id == 0) {
                        temp = bean;
                        break;
                    }
                }
                // "No reminder" wins even if other entries are selected too.
                if (temp != null && temp.isSelect) {
                    reminders.useDefault = true;
                    reminders.useCreate = false;
                    meetingBookingRequestBean.reminders = reminders;
                    return;
                }
                reminders.useDefault = false;
                reminders.useCreate = true;
                List<Map<String, Integer>> overrides = new ArrayList<>();
                for (MeetingBookingSelectItemBean item : meetingBookingSelectItemBeanList) {
                    if (item.isSelect) {
                        int id = item.id;
                        if (id == 0) {
                            continue;
                        }
                        if (id == 1) {
                            overrides.add(createOverride("on_time", 1));
                        } else if (id == 2) {
                            overrides.add(createOverride("minutes", 5));
                        } else if (id == 3) {
                            overrides.add(createOverride("minutes", 15));
                        } else if (id == 4) {
                            overrides.add(createOverride("minutes", 30));
                        } else if (id == 5) {
                            overrides.add(createOverride("hours", 1));
                        } else if (id == 6) {
                            overrides.add(createOverride("days", 1));
                        } else if (id == 7) {
                            overrides.add(createOverride("days", 3));
                        } else if (id == 8) {
                            overrides.add(createOverride("weeks", 1));
                        }
                    }
                }
                reminders.overrides = overrides;
                meetingBookingRequestBean.reminders = reminders;
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One-entry map in the shape sent to the server, such as {hours:1}; values are integers here,
     * while initHintData(List) reads them back as strings.
     */
    private Map<String, Integer> createOverride(String key, int value) {
        Map<String, Integer> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /**
     * Stores the ids of the first selected join-range entry in submitMeetingExtend. With nothing
     * selected, the earlier value is kept.
     */
    private void setMeetingRight(MeetingBookingRequestBean meetingBookingRequestBean) {
        if (meetingBookingRequestBean == null) {
            return;
        }
        if (rightLiveData == null || rightLiveData.getValue() == null) {
            return;
        }
        List<MeetingBookingSelectItemBean> rightDatas = rightLiveData.getValue();
        if (rightDatas == null || rightDatas.size() <= 0) {
            return;
        }
        for (MeetingBookingSelectItemBean item : rightDatas) {
            if (item.isSelect) {
                if (submitMeetingExtend == null) {
                    submitMeetingExtend = new MeetingExtend();
                }
                submitMeetingExtend.allowUserRange = item.ids;
                break;
            }
        }
    }

    /**
     * Copies the approval switch. An unset LiveData leaves any earlier value in
     * submitMeetingExtend.
     */
    private void setIsNeedApply(MeetingBookingRequestBean meetingBookingRequestBean) {
        if (meetingBookingRequestBean == null) {
            return;
        }
        if (meetingApply == null || meetingApply.getValue() == null) {
            return;
        }
        if (submitMeetingExtend == null) {
            submitMeetingExtend = new MeetingExtend();
        }
        submitMeetingExtend.joinNeedApprove = meetingApply.getValue();
    }

    /**
     * Copies the camera switch under the same rule; startMeetingSuccess reads the same LiveData
     * when entering a started meeting.
     */
    private void setIsOpenCamera(MeetingBookingRequestBean meetingBookingRequestBean) {
        if (meetingBookingRequestBean == null) {
            return;
        }
        if (meetingOpenCamera == null || meetingOpenCamera.getValue() == null) {
            return;
        }
        if (submitMeetingExtend == null) {
            submitMeetingExtend = new MeetingExtend();
        }
        submitMeetingExtend.needOpenVideo = meetingOpenCamera.getValue();
    }

    /**
     * Copies the early-start switch under the same rule.
     */
    private void setIsAllowStart(MeetingBookingRequestBean meetingBookingRequestBean) {
        if (meetingBookingRequestBean == null) {
            return;
        }
        if (meetingAllowStart == null || meetingAllowStart.getValue() == null) {
            return;
        }
        if (submitMeetingExtend == null) {
            submitMeetingExtend = new MeetingExtend();
        }
        submitMeetingExtend.allowStartAdvanced = meetingAllowStart.getValue();
    }

    /**
     * Sends the id of the posted mic option (0, 1 or 2).
     */
    private void setMuteMicroStatus(MeetingBookingRequestBean meetingBookingRequestBean) {
        if (meetingBookingRequestBean == null) {
            return;
        }
        if (muteMicroEnterLiveData == null || muteMicroEnterLiveData.getValue() == null) {
            return;
        }
        if (submitMeetingExtend == null) {
            submitMeetingExtend = new MeetingExtend();
        }
        submitMeetingExtend.joinMuteMic = muteMicroEnterLiveData.getValue().id;
    }

    /**
     * The description comes from the text the view passes to onClickBooking, not from
     * maskLiveData.
     */
    private void setMask(MeetingBookingRequestBean meetingBookingRequestBean, String mask) {
        if (meetingBookingRequestBean == null) {
            return;
        }
        meetingBookingRequestBean.description = mask;
    }

    /**
     * Writes the repeat end into the selected rule bean itself, then sends that bean. In update
     * mode a missing rule is replaced by an empty one with blank freq and interval 0, so the
     * update still carries a recurrence object.
     */
    private void setRepeat(MeetingBookingRequestBean meetingBookingRequestBean) {
        if (meetingBookingRequestBean == null) {
            return;
        }
        MeetingRecurrenceBean temp = recurrenceLiveData != null && recurrenceLiveData.getValue() != null ?
                recurrenceLiveData.getValue().meetingRecurrenceBean : null;
        if (temp != null) {
            if (repeatEndLiveData != null && repeatEndLiveData.getValue() != null
                    && repeatEndLiveData.getValue().calendar != null) {
                // The rule bean held by the list entry is changed in place, so it keeps this
                // repeat end after the submit.
                temp.untilDate = repeatEndLiveData.getValue().calendar.getTimeInMillis();
            }
        }
        MeetingRecurrenceBean recurrence = recurrenceLiveData != null && recurrenceLiveData.getValue() != null
                && recurrenceLiveData.getValue().meetingRecurrenceBean != null ?
                recurrenceLiveData.getValue().meetingRecurrenceBean : null;
        meetingBookingRequestBean.recurrence = recurrence;
        if (typeLiveData != null
                && typeLiveData.getValue() != null
                && typeLiveData.getValue() == TYPE_UPDATE
                && meetingBookingRequestBean.recurrence == null) {
            MeetingRecurrenceBean newRecurrence = new MeetingRecurrenceBean();
            newRecurrence.freq = "";
            newRecurrence.interval = 0;
            meetingBookingRequestBean.recurrence = newRecurrence;
        }
    }

    /**
     * Adds team and day to the request, then picks the modification type. It sends 0 when neither
     * the old nor the new rule exists, and 3 after confirmation when the rule changed. Otherwise
     * it uses whatever ScheduleModeTypeDialog returns. Cancelling either dialog drops the submit.
     */
    private void update(MeetingBookingRequestBean meetingBookingRequestBean) {
        if (meetingBookingRequestBean == null) {
            return;
        }
        meetingBookingRequestBean.teamId = teamId;
        meetingBookingRequestBean.whichDayTime = whichDayTime;
        if (isAlwaysNullRecurrence()) {
            meetingBookingRequestBean.modType = 0;
            realUpdate(meetingBookingRequestBean);
            return;
        }

        // The dialog asks the user to confirm editing this and later occurrences of the schedule.
        if (isModifyRecurrence()) {
            MeetingCommonDialog.Builder builder =
                    new MeetingCommonDialog.Builder();
            builder.setTitle("编辑会议");
            builder.setMsg("请确定对后续日程进行编辑？");
            builder.setPositive("确认");
            builder.setNegative("取消");
            builder.setMeetingCommonDialogListener(new MeetingCommonDialog.MeetingCommonDialogListener() {
                @Override
                public void onClickPositive() {
                    meetingBookingRequestBean.modType = 3;
                    realUpdate(meetingBookingRequestBean);
                }

                @Override
                public void onClickNegative() {
                }
            });
            MeetingCommonDialog dialog = builder.build();
            dialog.show(mFragmentManager, "modify");
        } else {
            mScheduleModeTypeDialog = new ScheduleModeTypeDialog();
            mScheduleModeTypeDialog.setListener(new ScheduleModeTypeDialog.ModeTypeListener() {
                @Override
                public void onSelect(int type) {
                    meetingBookingRequestBean.modType = type;
                    realUpdate(meetingBookingRequestBean);
                }

                @Override
                public void onCancel() {

                }
            });
            // Without a fragment manager the dialog is not shown, and the update does not go
            // ahead.
            if (mFragmentManager != null) {
                mScheduleModeTypeDialog.show(
                        mFragmentManager,
                        "ScheduleModeTypeDialog"
                );
            }
        }
    }

    /**
     * Compares the current list with defMemberWpsUserId and returns ids to delete under
     * TYPE_MEMBER_ORIGIN and ids to add under TYPE_MEMBER_ADD. Example: loaded {101, 102} and
     * current {101, 103} turn the map into 101→COVER, 102→ORIGIN and 103→ADD, so del is [102] and
     * add is [103].
     */
    private Map<Integer, List<Long>> getDiffMembers() {
        Map<Integer, List<Long>> map = new HashMap<>();
        List<Long> del = new ArrayList<>();
        List<Long> add = new ArrayList<>();
        map.put(TYPE_MEMBER_ORIGIN, del);
        map.put(TYPE_MEMBER_ADD, add);
        if (defMemberWpsUserId == null) {
            return map;
        }
        if (joinDataList != null && joinDataList.size() > 0) {
            long userId;
            for (MeetingPadBookingAdapter.MeetingJoinerBean temp : joinDataList) {
                // Ids that do not parse become -1 and are counted as additions.
                userId = transLong(temp.id);
                if (defMemberWpsUserId.containsKey(userId)) {
                    defMemberWpsUserId.put(userId, TYPE_MEMBER_COVER);
                } else {
                    defMemberWpsUserId.put(userId, TYPE_MEMBER_ADD);
                }
            }
        }
        if (defMemberWpsUserId.size() > 0) {
            Set<Long> set = defMemberWpsUserId.keySet();
            for (long key : set) {
                //原始参会人成员
                if (defMemberWpsUserId.get(key) != null
                        && defMemberWpsUserId.get(key) == TYPE_MEMBER_ORIGIN) {
                    del.add(key);
                } else if (defMemberWpsUserId.get(key) != null
                        && defMemberWpsUserId.get(key) == TYPE_MEMBER_ADD) {
                    //新增参会人
                    add.add(key);
                }
            }
        }
        return map;
    }

    /**
     * Sends the base update and, when needed, separate add and delete calls in parallel.
     * requestCount is set before any call so addResponseMap knows how many answers to wait for.
     */
    private synchronized void realUpdate(MeetingBookingRequestBean meetingBookingRequestBean) {
        if (model != null) {
            Map<Integer, List<Long>> map = getDiffMembers();
            LogUtil.d(TAG, "realUpdate | memberDiff = " + map.toString());
            List<Long> add = map.get(TYPE_MEMBER_ADD);
            List<Long> del = map.get(TYPE_MEMBER_ORIGIN);
            boolean isAddMember = add != null && add.size() > 0;
            boolean isDelMember = del != null && del.size() > 0;
            // Example: one added and one removed member make requestCount 3, and the result is
            // reported only after the third answer.
            requestCount = 1;
            if (isAddMember) {
                requestCount++;
            }
            if (isDelMember) {
                requestCount++;
            }
            if (isDelMember) {
                // Deleted members go both in the base update body and through the delMember call
                // below.
                meetingBookingRequestBean.delParticipants = getDelMembers(del);
            }
            LogUtil.d(TAG, "realUpdate | isAddMember = "
                    + isAddMember + "    isDelMember = " + isDelMember + "    requestCount = " + requestCount);
            model.updateMeetingInfo(scheduleId,
                    meetingBookingRequestBean,
                    new HttpCallback<MeetingScheduleUpdateData>() {
                @Override
                public void onFailed(int status, int errorCode, String message) {
                    super.onFailed(status, errorCode, message);
                    Log.d(TAG, "onError() updateMeetingInfo called with: e = [" + message + "]");
                    try {
                        // Error code 340 counts as success here, just as code 340 with error_code
                        // 0 does on the success path.
                        if (errorCode == 340) {
                            addResponseMap(TYPE_REQUEST_BASE_UPDATE, true);
                            return;
                        }
                        addResponseMap(TYPE_REQUEST_BASE_UPDATE, false);
                    } catch (Exception e1) {
                        Log.d(TAG, "onError() called with:  e = [" + e1 + "]");
                    }
                }

                @Override
                public void onSucceed(int status, MeetingScheduleUpdateData response) {
                    super.onSucceed(status, response);
                    Log.d(TAG, "onSuccess() updateMeetingInfo called with: response = [" + response + "]");
                    if (response == null) {
                        addResponseMap(TYPE_REQUEST_BASE_UPDATE, false);
                        return;
                    }
                    if ((response.error_code == 0 && response.code == 0)
                            || (response.error_code == 0 && response.code == 340)) {
                        meetingScheduleUpdateBean = response.data;
                        addResponseMap(TYPE_REQUEST_BASE_UPDATE, true);
                    } else {
                        addResponseMap(TYPE_REQUEST_BASE_UPDATE, false);
                    }
                }
            });
            // Add call. On success each added id becomes ORIGIN, so the next diff treats it as
            // loaded. On any failure resetDefMemberMap drops the pending ADD entries.
            if (isAddMember) {
                MeetingBookingRequestBean.Participant[] adds = getAddMembers(add);
                model.addMember(scheduleId,
                        adds,
                        new HttpCallback<BaseCommonResult>() {
                    @Override
                    public void onFailed(int status, int errorCode, String message) {
                        super.onFailed(status, errorCode, message);
                        Log.d(TAG, "onError() addMember called with: e = [" + message + "]");
                        addResponseMap(TYPE_REQUEST_MEMBER_ADD, false);
                        resetDefMemberMap();
                    }

                    @Override
                    public void onSucceed(int status, BaseCommonResult response) {
                        super.onSucceed(status, response);
                        Log.d(TAG, "onSuccess() addMember called with: response = [" + response + "]");
                        if (response == null) {
                            addResponseMap(TYPE_REQUEST_MEMBER_ADD, false);
                            resetDefMemberMap();
                            return;
                        }
                        if (response.error_code == 0
                                && response.code == 0) {
                            if (defMemberWpsUserId != null
                                    && defMemberWpsUserId.size() > 0) {
                                for (long id : add) {
                                    defMemberWpsUserId.put(id, TYPE_MEMBER_ORIGIN);
                                }
                            }
                            addResponseMap(TYPE_REQUEST_MEMBER_ADD, true);
                        } else {
                            addResponseMap(TYPE_REQUEST_MEMBER_ADD, false);
                            resetDefMemberMap();
                        }
                    }
                });
            }
            // Delete call. On success the deleted ids are marked ORIGIN; on failure the map is
            // reset the same way as on the add path.
            if (isDelMember) {
                MeetingBookingRequestBean.DelParticipant[] dels = getDelMembers(del);
                model.delMember(scheduleId,
                        dels,
                        new HttpCallback<BaseCommonResult>() {
                    @Override
                    public void onFailed(int status, int errorCode, String message) {
                        super.onFailed(status, errorCode, message);
                        Log.d(TAG, "onError() delMember called with:  e = [" + message + "]");
                        addResponseMap(TYPE_REQUEST_MEMBER_DEL, false);
                        resetDefMemberMap();
                    }

                    @Override
                    public void onSucceed(int status, BaseCommonResult response) {
                        super.onSucceed(status, response);
                        Log.d(TAG, "onSuccess() delMember called with: response = [" + response + "]");
                        if (response == null) {
                            addResponseMap(TYPE_REQUEST_MEMBER_DEL, false);
                            resetDefMemberMap();
                            return;
                        }
                        if (response.error_code == 0
                                && response.code == 0) {
                            if (defMemberWpsUserId != null
                                    && defMemberWpsUserId.size() > 0) {
                                for (long id : del) {
                                    defMemberWpsUserId.put(id, TYPE_MEMBER_ORIGIN);
                                }
                            }
                            addResponseMap(TYPE_REQUEST_MEMBER_DEL, true);
                        } else {
                            addResponseMap(TYPE_REQUEST_MEMBER_DEL, false);
                            resetDefMemberMap();
                        }
                    }
                });
            }
        }
    }

    /**
     * Drops every ADD entry and marks all remaining ids ORIGIN, so the next save diffs against the
     * loaded members again.
     */
    private void resetDefMemberMap() {
        if (defMemberWpsUserId != null && defMemberWpsUserId.size() > 0) {
            Map<Long, Integer> temp = new HashMap<>();
            for (long key : defMemberWpsUserId.keySet()) {
                if (defMemberWpsUserId.get(key) == TYPE_MEMBER_ADD) {
                    continue;
                }
                temp.put(key, TYPE_MEMBER_ORIGIN);
            }
            defMemberWpsUserId.clear();
            defMemberWpsUserId.putAll(temp);
        }
    }

    /**
     * Collects one answer per request type. Once there are requestCount answers, the outcome
     * depends on how many succeeded. None shows a retry toast; a partial success shows a
     * partial-failure toast. If all succeeded, it shows the updated toast, closes the form and
     * refreshes the detail. The map is then cleared, and a map holding more answers than expected
     * is cleared as well.
     */
    private synchronized void addResponseMap(int type, boolean isSuccess) {
        LogUtil.d(TAG, "addResponseMap() called with: type = [" + type + "], isSuccess = [" + isSuccess + "]");
        if (responseMap == null) {
            return;
        }
        responseMap.put(type, isSuccess);
        LogUtil.d(TAG, "addResponseMap() called with: map size = [" + responseMap.size() + "]  requestCount = [" + requestCount + "]");
        // Example: requestCount 3 with answers base=true, add=true and del=false gives 2
        // successes, so the partial-failure message is shown.
        if (responseMap.size() == requestCount) {
            Set<Integer> set = responseMap.keySet();
            int size = 0;
            for (int key : set) {
                if (responseMap.get(key)) {
                    size++;
                }
            }
            String msg = "";
            if (size == 0) {
                msg = "保存失败，请重试";
            } else if (size == requestCount) {
                msg = "";
            } else {
                msg = "部分信息保存失败，请重试";
            }
            LogUtil.d(TAG, "addResponseMap | successCount = " + size + "   msg = " + msg);
            if (TextUtils.isEmpty(msg)) {
                ToastUtil.showCenterToast("更新日程成功");
                meetingLinkLiveData.postValue(new MeetingBookingResultBean(MeetingBookingResultBean.ResultType.CLOSE));
                if (meetingViewModel != null && meetingViewModel.getDetailRefreshLiveData() != null) {
                    if (meetingScheduleUpdateBean == null) {
                        // With no update data returned, an empty bean is posted so the detail view
                        // still refreshes.
                        meetingScheduleUpdateBean = new MeetingScheduleUpdateData.MeetingScheduleUpdateBean();
                    }
                    meetingViewModel.getDetailRefreshLiveData().postValue(meetingScheduleUpdateBean);
                }
            } else {
                ToastUtil.showCenterToast(msg);
            }
            clearResponseMap();
        } else if (responseMap.size() > requestCount){
            clearResponseMap();
        }
    }

    private void clearResponseMap() {
        if (responseMap == null) {
            return;
        }
        responseMap.clear();
    }

    /**
     * Builds the add array in the order of the add list, reading each company id from joinDataMap.
     * An id with no matching row leaves a null slot in the array. Returns null for an empty list.
     */
    private MeetingBookingRequestBean.Participant[] getAddMembers(List<Long> add) {
        if (add != null && add.size() > 0) {
            MeetingBookingRequestBean.Participant[] adds =
                    new MeetingBookingRequestBean.Participant[add.size()];
            Long id;
            MeetingBookingRequestBean.Participant temp;
            MeetingPadBookingAdapter.MeetingJoinerBean meetingJoinerBean;
            for (int i = 0; i < add.size(); i++) {
                id = add.get(i);
                if (id != null) {
                    // joinDataMap is keyed by the raw row ids, so the Long is turned into text to
                    // look it up.
                    meetingJoinerBean = joinDataMap.get(id + "");
                    //当前companyId
                    if (meetingJoinerBean != null) {
                        temp = new MeetingBookingRequestBean.Participant(
                                id.intValue(), 1, meetingJoinerBean.companyId);
                        adds[i] = temp;
                    }
                }
            }
            return adds;
        }
        return null;
    }

    /**
     * Builds the delete array with the same fixed second argument 1 used for participants. Returns
     * null for an empty list.
     */
    private MeetingBookingRequestBean.DelParticipant[] getDelMembers(List<Long> del) {
        if (del != null && del.size() > 0) {
            MeetingBookingRequestBean.DelParticipant[] dels =
                    new MeetingBookingRequestBean.DelParticipant[del.size()];
            Long id;
            MeetingBookingRequestBean.DelParticipant temp;
            for (int i = 0; i < del.size(); i++) {
                id = del.get(i);
                if (id != null) {
                    temp = new MeetingBookingRequestBean.DelParticipant(id.intValue(),
                            1);
                    dels[i] = temp;
                }
            }
            return dels;
        }
        return null;
    }

    /**
     * Returns -1 for null or non-numeric text.
     */
    private long transLong(String str) {
        try {
            return Long.parseLong(str);
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * True when neither the current rule nor the loaded one has a non-empty freq. update() then
     * sends modType 0 without asking.
     */
    private boolean isAlwaysNullRecurrence() {
        MeetingRecurrenceBean recurrence = null;
        if (recurrenceLiveData != null && recurrenceLiveData.getValue() != null) {
            recurrence = recurrenceLiveData.getValue().meetingRecurrenceBean;
        }
        //当设置的重复数据为空或freq为空，都判定数据为空
        boolean curIsNull = recurrence == null || TextUtils.isEmpty(recurrence.freq);
        boolean defIsNull = defRecurrence == null || TextUtils.isEmpty(defRecurrence.freq);
        //当重复数据和原数据同时修改为空时或freq同时为空时，才算原数据和重复数据都为空
        return curIsNull && defIsNull;
    }

    /**
     * True when the rule differs from the loaded one: one of the two is present and the other
     * absent, or freq, interval, end date, by-day, by-month or by-month-day differs.
     */
    private boolean isModifyRecurrence() {
        MeetingRecurrenceBean recurrence = null;
        if (recurrenceLiveData != null && recurrenceLiveData.getValue() != null) {
            recurrence = recurrenceLiveData.getValue().meetingRecurrenceBean;
        }
        if (recurrence == null && defRecurrence == null) {
            //表示都为空，未修改过重复
            return false;
        }

        if (recurrence != null && defRecurrence == null) {
            //原先为不重复（recurrence 为null），现在为重复
            return true;
        }

        if (recurrence == null && defRecurrence != null) {
            //原先为重复，现在为不重复（recurrence 为null）
            return true;
        }
        // Reached only when both rules exist, since the checks above return for every null
        // combination.
        if (!TextUtils.equals(recurrence.freq, defRecurrence.freq)
                || recurrence.interval != defRecurrence.interval
                || !isEqualLong(recurrence.untilDate, defRecurrence.until_date)
                || !TextUtils.equals(recurrence.byDay, defRecurrence.by_day)
                || !TextUtils.equals(recurrence.byMonth, defRecurrence.by_month)
                || !TextUtils.equals(recurrence.byMonthDay, defRecurrence.by_month_day)) {
            return true;
        }
        return false;
    }

    /**
     * Null-safe equality of boxed longs; two nulls count as equal.
     */
    private boolean isEqualLong(Long a, Long b) {
        if (a == null && b == null) {
            return true;
        }

        if (a == null && b != null) {
            return false;
        }

        if (a != null && b == null) {
            return false;
        }

        if (a.longValue() != b.longValue()) {
            return false;
        }

        return true;
    }

    /**
     * Rebuilds the date-dependent repeat entries, ids 4 to 8, for the given start date, then
     * selects the entry matching the loaded rule. It expects the base list from initData, so that
     * each new id lands at its own position.
     */
    public void updateRecurrentData(Calendar calendar) {
        updateRecurrentWeek(calendar);
        updateRecurrentMonth(calendar);
        updateRecurrentMonthWeek(calendar);
        updateRecurrentYear(calendar);
        updateRecurrentLunarYear(calendar);
        setDefRecurrence();
    }

    /**
     * Inserts the entry at the position equal to its id, or updates the title and wrap when the id
     * is already present. If the currently posted rule has this id, it is re-posted with the new
     * wrap.
     */
    private void updateRecurrentData(int fregId, String desc, MeetingRecurrenceWarpBean warpBean) {
        MeetingBookingSelectItemBean item = findRecurrentBeanById(fregId);
        if (item == null) {
            //添加
            MeetingBookingSelectItemBean newItem = new MeetingBookingSelectItemBean(
                    fregId, desc, false, 0,
                    warpBean
            );
            // Example: the base list [0, 1, 2, 3, custom] of size 5 takes id 4 at position 4, and
            // ids 5 to 8 follow, giving [0..8, custom]. An id larger than the list size is not
            // added.
            if (recurrenceListData != null && fregId <=recurrenceListData.size()) {
                recurrenceListData.add(fregId, newItem);
            }
        } else {
            //更新
            item.title = desc;
            item.meetingRecurrenceWarpBean = warpBean;
        }
        if (recurrenceLiveData != null && recurrenceLiveData.getValue() != null
                && recurrenceLiveData.getValue().id == fregId) {
            recurrenceLiveData.postValue(warpBean);
        }
    }

    /**
     * Linear search by id; null for an empty list or no match.
     */
    private MeetingBookingSelectItemBean findRecurrentBeanById(int fregId) {
        if (recurrenceListData == null || recurrenceListData.size() == 0) {
            return null;
        }
        for (MeetingBookingSelectItemBean item : recurrenceListData) {
            if (item.id == fregId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Two-letter day code for rules, indexed by DAY_OF_WEEK minus 1, so Sunday maps to SU.
     */
    public String getWeekTagOfCalendar(Calendar calendar) {
        if (calendar == null) {
            return "";
        }
        String[] weeks = new String[]{"SU", "MO", "TU", "WE", "TH", "FR", "SA"};
        return weeks[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Chinese weekday name for the labels, using the same indexing as getWeekTagOfCalendar.
     */
    public String getWeekStrOfCalendar(Calendar calendar) {
        if (calendar == null) {
            return "";
        }
        String[] weeks = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        return weeks[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Yearly lunar entry (id 8): converts the date with LunarCalendar.solarToLunar and uses
     * elements 1 and 2 of the result as by-month and by-month-day. A result with fewer than three
     * elements leaves the entry unchanged. A null calendar means today.
     */
    private void updateRecurrentLunarYear(Calendar calendar) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        int[] day = LunarCalendar.solarToLunar(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        if (day != null) {
            if (day.length >= 3) {
                String title = "每年(农历" + ChinaDate.oneDay(
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DAY_OF_MONTH)
                ) + ")";
                String monthTag = day[1] + "";
                String dayTag = day[2] + "";
                LogUtil.d(TAG, "updateRecurrentLunarYear | index = " + 8
                        + "    title = " + title + "    yearTag1 = " + monthTag + "  yearTag2 = " + dayTag);
                updateRecurrentData(8, title,
                        createRecurrenceBean(8,
                                title,
                                "LUNAR_YEARLY",
                                null,
                                dayTag,
                                monthTag));
            }
        }
    }

    /**
     * Yearly entry (id 7) for the date's month and day. Example: a calendar in month 7 on day 9
     * gives by-month 7 and by-month-day 9, with the title 每年(7月9日).
     */
    private void updateRecurrentYear(Calendar calendar) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        String title = "每年(" + (calendar.get(Calendar.MONTH) + 1) +
                "月" + (calendar.get(Calendar.DAY_OF_MONTH)) + "日)";
        String monthTag = (calendar.get(Calendar.MONTH) + 1) + "";
        String dayTag = calendar.get(Calendar.DAY_OF_MONTH) + "";
        LogUtil.d(TAG, "updateRecurrentYear | index = " + 7
                + "    title = " + title + "    yearTag1 = " + monthTag + "  yearTag2 = " + dayTag);
        updateRecurrentData(7, title,
                createRecurrenceBean(7,
                        title,
                        "YEARLY",
                        null,
                        dayTag,
                        monthTag));
    }

    /**
     * Monthly-by-weekday entry (id 6). by-day is the ordinal of the weekday within its month
     * followed by the day code, such as 2WE for the second Wednesday.
     */
    private void updateRecurrentMonthWeek(Calendar calendar) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        String title = "每月(第" + getCurWeekIndex(calendar) + "个" + getWeekStrOfCalendar(calendar) + ")";
        String monChooseTag = getCurWeekIndex(calendar) + getWeekTagOfCalendar(calendar);
        LogUtil.d(TAG, "updateRecurrentMonthWeek | index = " + 6
                + "    title = " + title + "    monthWeekTag = " + monChooseTag);
        updateRecurrentData(6, title,
                createRecurrenceBean(6,
                        title,
                        "MONTHLY",
                        monChooseTag,
                        null,
                        null));
    }

    /**
     * Monthly-by-day entry (id 5); by-month-day is the day of the month, such as 15 for the 15th.
     */
    private void updateRecurrentMonth(Calendar calendar) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        String title = "每月(" + calendar.get(Calendar.DATE) + "日)";
        String monthTag = calendar.get(Calendar.DATE) + "";
        LogUtil.d(TAG, "updateRecurrentMonth | index = " + 5
                + "    title = " + title + "    monthTag = " + monthTag);
        updateRecurrentData(5, title,
                createRecurrenceBean(5,
                        title,
                        "MONTHLY",
                        null,
                        monthTag,
                        null));
    }

    /**
     * Weekly entry (id 4) on the weekday of the given date.
     */
    private void updateRecurrentWeek(Calendar calendar) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        String title = "每周(" + getWeekStrOfCalendar(calendar) + ")";
        String weekTag = getWeekTagOfCalendar(calendar);
        LogUtil.d(TAG, "updateRecurrentWeek | index = " + 4
                + "    title = " + title + "    weekTag = " + weekTag);
        updateRecurrentData(4, title,
                createRecurrenceBean(4,
                        title,
                        "WEEKLY",
                        weekTag,
                        null,
                        null));
    }

    /**
     * Returns which occurrence of its weekday the date is within its month. WEEK_OF_MONTH counts
     * week rows, and one is subtracted when the month's first row lacks this weekday. With a
     * Sunday-first week and a month starting on Wednesday, Monday the 6th is in row 2 and row 1
     * has no Monday, giving 1. Wednesday the 8th is in row 2 and row 1 has a Wednesday, giving 2.
     */
    private int getCurWeekIndex(Calendar calendar) {
        if (calendar == null) {
            return 0;
        }
        int curWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int firstWeek = getCurMonthFirstDayWeek(calendar);
        LogUtil.d(TAG, "getCurWeekIndex() called with: curWeek = [" + curWeek + "]    firstWeek = " + firstWeek);
        boolean isFirstWeekHave = isFirstWeekHave(curWeek, firstWeek);
        LogUtil.d(TAG, "getCurWeekIndex() called isFirstWeekHave = " + isFirstWeekHave);
        return isFirstWeekHave ?
                calendar.get(Calendar.WEEK_OF_MONTH) : calendar.get(Calendar.WEEK_OF_MONTH) - 1;
    }

    /**
     * Whether the month's first week row contains weekday curWeek, given the month starts on
     * firstWeek (0 Sunday to 6 Saturday). That row runs from the 1st to Saturday, so it holds
     * curWeek when curWeek is not before firstWeek. Sunday is in it only when the month starts on
     * Sunday.
     */
    private boolean isFirstWeekHave(int curWeek, int firstWeek) {
        if (curWeek == 0) {
            //0表示周日，周日为一周中的第一天
            return firstWeek == 0;
        }
        if (firstWeek == 0) {
            return true;
        }
        if (firstWeek > curWeek) {
            return false;
        }
        return true;
    }

    /**
     * Weekday of the 1st of the date's month, from 0 for Sunday to 6 for Saturday.
     */
    private int getCurMonthFirstDayWeek(Calendar calendar) {
        if (calendar == null) {
            return 0;
        }
        Calendar curCalendar = Calendar.getInstance();
        curCalendar.setTime(calendar.getTime());
        curCalendar.set(Calendar.DAY_OF_MONTH, 1);
        return curCalendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * Selects the list entry whose rule matches the loaded one on freq, by-values and interval,
     * and posts it. With no match, a new entry with id 9 built from the loaded rule is inserted at
     * position 9, just ahead of the custom entry, and posted. Without a loaded rule, "no repeat"
     * is posted and position 0 is selected.
     */
    private void setDefRecurrence() {
        if (defRecurrence != null && !TextUtils.isEmpty(defRecurrence.freq)) {
            for (MeetingBookingSelectItemBean curBean : recurrenceListData) {
                if (curBean.meetingRecurrenceWarpBean == null) {
                    continue;
                }
                if (curBean.meetingRecurrenceWarpBean.meetingRecurrenceBean == null) {
                    continue;
                }
                if (TextUtils.equals(defRecurrence.freq,
                        curBean.meetingRecurrenceWarpBean.meetingRecurrenceBean.freq)
                    && TextUtils.equals(defRecurrence.by_day,
                            curBean.meetingRecurrenceWarpBean.meetingRecurrenceBean.byDay)
                    && TextUtils.equals(defRecurrence.by_month,
                            curBean.meetingRecurrenceWarpBean.meetingRecurrenceBean.byMonth)
                    && TextUtils.equals(defRecurrence.by_month_day,
                            curBean.meetingRecurrenceWarpBean.meetingRecurrenceBean.byMonthDay)
                    && defRecurrence.interval == curBean.meetingRecurrenceWarpBean.meetingRecurrenceBean.interval) {
                    //日程重复数据和列表数据相匹配
                    curBean.isSelect = true;
                    if (recurrenceLiveData != null) {
                        recurrenceLiveData.postValue(curBean.meetingRecurrenceWarpBean);
                    }
                    return;
                }
            }

            //不相匹配, 新增一条自定义数据
            MeetingBookingSelectItemBean meetingBookingSelectItemBean =
                    new MeetingBookingSelectItemBean(9, defRecurrence.desc,
                            true, 0,
                            createRecurrenceBean(9,
                                    defRecurrence.desc,
                                    defRecurrence.freq,
                                    defRecurrence.by_day,
                                    defRecurrence.by_month_day,
                                    defRecurrence.by_month));
            // Position 9 exists only after the updateRecurrent calls have inserted ids 4 to 8.
            recurrenceListData.add(9, meetingBookingSelectItemBean);
            if (recurrenceLiveData != null) {
                recurrenceLiveData.postValue(meetingBookingSelectItemBean.meetingRecurrenceWarpBean);
            }
            return;
        }
        MeetingRecurrenceWarpBean warpBean = new MeetingRecurrenceWarpBean();
        warpBean.id = 0;
        warpBean.desc = "不重复";
        recurrenceLiveData.postValue(warpBean);
        recurrenceListData.get(0).isSelect = true;
    }

    //结果回调
    private void startMeetingSuccess(String meetingUrl, String accessCode) {
        // Tells the view to enter the meeting with its URL, access code and camera switch; a null
        // camera value counts as off.
        LogUtil.d(TAG, "startMeetingSuccess() called with: meetingUrl = [" + meetingUrl + "," + accessCode + "]");
        if (meetingLinkLiveData != null) {
            MeetingBookingResultBean bean = new MeetingBookingResultBean(MeetingBookingResultBean.ResultType.ENTER_MEETING);
            bean.meetingUrl = meetingUrl;
            bean.accessCode = accessCode;
            bean.joinMeetingOpenCamera = Boolean.TRUE.equals(meetingOpenCamera.getValue());
            meetingLinkLiveData.postValue(bean);
        }
    }

    /**
     * Tells the view to close. The toast is skipped when the start was blocked by the web meeting
     * wrapper.
     */
    private void startMeetingFail(boolean isShowToast) {
        LogUtil.d(TAG, "startMeetingFail() called");
        if (isShowToast) {
            ToastUtil.showCenterToast("开始会议失败");
        }
        if (meetingLinkLiveData != null) {
            meetingLinkLiveData.postValue(new MeetingBookingResultBean(MeetingBookingResultBean.ResultType.CLOSE));
        }
    }

    /**
     * Starts a meeting that was just created. It stops without a toast when the current
     * WebMeetingWrap disables meetings. Otherwise it calls startBookMeeting with the access code
     * and hands the answer to handleStartBookMeetingResult. An empty code or URL fails at once.
     */
    private void startMeeting(String accessCode, String meetingUrl) {
        LogUtil.d(TAG, "startMeeting() called with: accessCode = [" + accessCode + "], meetingUrl = [" + meetingUrl + "]");
        WebMeetingWrap webMeetingWrap = WebMeetingWrapManager.getInstance().getWebMeetingWrap();
        if (webMeetingWrap != null && webMeetingWrap.disableMeeting()) {
            LogUtil.d(TAG, "meeting booking start meeting block");
            startMeetingFail(false);
            return;
        }
        if (!TextUtils.isEmpty(accessCode)&& !TextUtils.isEmpty(meetingUrl)) {
            ApiServer.getInstance().startBookMeeting(accessCode, new HttpCallback<CommonResultV2>() {
                @Override
                public void onFailed(int status, int errorCode, String message) {
                    LogUtil.d(TAG, "startBookMeeting | onSucceed");
                    startMeetingFail(true);
                }

                @Override
                public void onSucceed(int status, CommonResultV2 response) {
                    LogUtil.d(TAG, "startBookMeeting | onSucceed");
                    handleStartBookMeetingResult(response, meetingUrl, accessCode);
                }
            }, "MeetingBookingViewModel-StartMeeting");
        } else {
            startMeetingFail(true);
        }
    }

    /**
     * error_code 0 enters the meeting; a null response or any other code reports a start failure.
     */
    public void handleStartBookMeetingResult(CommonResultV2 response, String meetingUrl, String accessCode) {
        LogUtil.d(TAG, "handleStartBookMeetingResult() called with: response code = [" + (response == null ? "" : response.error_code) + "], meetingUrl = [" + meetingUrl + "]");
        if (response != null && response.error_code == 0) {
            startMeetingSuccess(meetingUrl, accessCode);
        } else {
            startMeetingFail(true);
        }
    }

    /**
     * Turns a step error into user feedback. Member-limit and duration-limit errors show a
     * two-button dialog. One answer opens the privilege upgrade page for the matching key; the
     * other runs proceedRunnable to continue the submit. All other codes only toast the message,
     * which ends the submit.
     */
    private void handleMeetingBookingErrorMsg(MeetingBookingErrorMsg bookingErrorMsg, Runnable proceedRunnable) {
        if (bookingErrorMsg == null) {
            return;
        }

        int code = bookingErrorMsg.code;
        String memberText = null;
        String durationText = null;
        String content = null;
        String agreeText = null;
        String privilege = null;
        if (code == MeetingBookingErrorMsg.MEETING_MEMBER_OVER_ERROR) {
            memberText = MeetingSDKApp.getInstance().getWpsPlusMeetingMaxMember() + "人";
            // Without a context, content stays null, and the method returns below without a
            // dialog, so the submit stops with no message.
            if (context != null) {
                content = context.getString(R.string.meetingsdk_meeting_over_members, memberText);
                agreeText = "继续";
                privilege = "kmeeting_participants";
            }
        } else if (code == MeetingBookingErrorMsg.MEETING_DURATION_OVER_ERROR) {
            durationText = MeetingSDKApp.getInstance().getWpsPlusMeetingMaxDuration() + "分钟";
            if (context != null) {
                content = context.getString(R.string.meetingsdk_meeting_over_duration, durationText, durationText);
                agreeText = "更改并继续";
                privilege = "kmeeting_max_duration";
            }
        } else {
            ToastUtil.showCenterToast(bookingErrorMsg.msg);
            return;
        }
        IFragmentCallback fragmentCallback = MeetingSDKApp.getInstance().getFragmentCallback();
        // A missing host fragment callback also stops the submit without feedback.
        if (fragmentCallback == null || content == null || agreeText == null) {
            return;
        }
        // Upgrade page URL carrying the company id and the privilege key set above.
        String url = String.format(Locale.CHINA,
                "https://upgrade.example/fab/pcapps/app/?id=upgrade_priv&comp_id=%d&privilege=%s",
                MeetingSDKApp.getInstance().getCompanyId(), privilege);
        DialogUtil.showDialog(fragmentCallback.getHostActivity(),
                "提示",
                content,
                "了解更多",
                agreeText,
                (isOk, dialogContent) -> {
                    // isOk opens the upgrade page and does not resume the submit; the other answer
                    // continues it.
                    if (isOk) {
                        PrivilegeCheckUtil.showPrivilegeWebFragment(url, fragmentCallback);
                    } else {
                        if (proceedRunnable != null) {
                            proceedRunnable.run();
                        }
                    }
                });
    }

    /**
     * Result of a submit step; a step returns null when there is no problem. Codes 2 and 3 are
     * warnings the user may override in handleMeetingBookingErrorMsg. Codes -1 and 0 end the
     * submit with msg shown as a toast.
     */
    public static class MeetingBookingErrorMsg {
        public static final int PARAMS_ERROR = -1;
        public static final int OTHER_ERROR = 0;
        public static final int MEETING_DURATION_OVER_ERROR = 2;
        public static final int MEETING_MEMBER_OVER_ERROR = 3;
        public int code;
        public String msg;

        public MeetingBookingErrorMsg(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }
}
