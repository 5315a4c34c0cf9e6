/*
 * Binds the tablet booking form to a MeetingBookingViewModel in both directions. initView finds
 * the views, adds the top bar fragment and wires click, check and text listeners that forward user
 * actions to the view model. Each listener checks for a null viewModel, so the view model can
 * arrive later through onViewCreated. onViewCreated stores the view model and observes its
 * LiveData on the fragment's view lifecycle to render times, joiners, attachments, recurrence,
 * hints, rights and toggles, and to close the page or enter the meeting. The create button sends
 * the typed texts and receives status updates that briefly disable it.
 */
package cn.norvavio.yun.meetingsdk.ui.booking.viewholder.pad;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.norvavio.yun.meeting.common.bean.config.FunctionConfigManager;
import cn.norvavio.yun.meeting.common.constant.Constant;
import cn.norvavio.yun.meetingbase.bean.MeetingPickerBean;
import cn.norvavio.yun.meetingbase.common.ThreadManager;
import cn.norvavio.yun.meetingbase.common.base.MeetingDatePickerviewDialog;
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
import cn.norvavio.yun.meetingsdk.ui.home.manager.config.SDKConfigManager;
import cn.norvavio.yun.meetingsdk.ui.home.pad.top.MeetingPadCommonTopBarFragment;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingViewModel;
import cn.norvavio.yun.meetingsdk.web.IFragmentCallback;
import cn.norvavio.yun.meetingsdk.web.IWebMeetingCallback;
import cn.norvavio.yun.meetingsdk.widget.create.MeetingCommonEditItem;

import java.util.LinkedList;
import java.util.List;

/**
 * Also acts as the click listener handed to MeetingPadBookingAdapter, so head and delete taps in
 * the joiner grid come back through onClick.
 */
public class MeetingPadBookingViewHolder extends MeetingBaseBookingViewHolder implements IMeetingBookingViewHolder,
		View.OnClickListener {

	private final static String TAG = "MeetingPadBookingViewHolder";

	private RelativeLayout topRL;

	private EditText etTheme;
	private TextView tvTitleWarn;

	private TextView joinUsersTv;
	private LinearLayout joinUsersLL;
	private RecyclerView rvSelectedJoiner;
	private TextView tvChangeHost;
	private MeetingPadBookingAdapter adapter;

	private RelativeLayout rlStart;
	private RelativeLayout rlEnd;
	private TextView tvStartTime;
	private TextView tvEndTime;
	private CheckBox cbAllDay;
	private CheckBox cbOpenCamera;
	private TextView tvOpenCameraSubtitle;

	private RelativeLayout rlMore;
	private ImageView ivExpand;
	private View viewMoreSetting;

	private ImageView ivAttach;
	private RecyclerView rvAttach;
	private TextView tvAttach;
	private ImageView ivAttachDelete;
	private MeetingBookingAttachAdapter attachAdapter;

	private RelativeLayout rlRepeat;
	private TextView tvRepeat;
	private TextView tvRepeateEnd;
	private RelativeLayout rlRepeatEnd;
	private RelativeLayout rlRepeatEndValue;

	private RelativeLayout rlHint;
	private TextView tvHint;

	private EditText etLocation;
	private TextView tvLocationWarn;

	private RelativeLayout rlRight;
	private TextView tvRight;

	private Button btCreate;

	private RelativeLayout rlMeetingApply;
	private CheckBox cbApply;

	private LinearLayout llAllowStart;
	private CheckBox cbAllowStart;

	private EditText etMask;
	private TextView tvMarkWarn;

	private MeetingCommonEditItem mceMuteMicEnter;
	private boolean isShowMuteMicEnterSwitch = SDKConfigManager.getInstance()
		.isShowMuteEnter();

	public MeetingPadBookingViewHolder(Fragment fragment,
									   FragmentActivity activity,
									   FragmentManager fragmentManager,
									   View view,
									   IWebMeetingCallback callback,
									   IFragmentCallback fragmentCallback) {
		super(fragment, activity, fragmentManager, view, callback, fragmentCallback);
	}

	/**
	 * Writes year, zero-padded month and day, and a fixed suffix. For example, month 3 and day 7
	 * become "/03/07". A null view or bean returns without touching the label.
	 */
	private void setTvRepeatEndDate(TextView textView,
									MeetingPickerBean meetingPickerBean) {
		if (textView == null || meetingPickerBean == null) {
			return;
		}

		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder.append(meetingPickerBean.year)
			.append("/")
			.append(transIntString(meetingPickerBean.month))
			.append("/")
			.append(transIntString(meetingPickerBean.day));
		stringBuilder.append(  " 结束重复");

		textView.setText(stringBuilder.toString());
	}

	/**
	 * Builds the date like setTvRepeatEndDate, then appends the bean's week text unchanged. The
	 * time is added only when isAllDay is false; for example, hour 9 and minute 5 give " 09:05".
	 * All-day beans show the date and week alone.
	 */
	private void setTvTime(TextView textView,
						   MeetingPickerBean meetingPickerBean) {

		if (textView == null || meetingPickerBean == null) {
			return;
		}

		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder.append(meetingPickerBean.year)
			.append("/")
			.append(transIntString(meetingPickerBean.month))
			.append("/")
			.append(transIntString(meetingPickerBean.day))
			.append(" ")
			.append(meetingPickerBean.week);

		if (!meetingPickerBean.isAllDay) {
			stringBuilder.append(" ")
				.append(transIntString(meetingPickerBean.hour))
				.append(":")
				.append(transIntString(meetingPickerBean.minute));
		}

		textView.setText(stringBuilder.toString());
	}

	/**
	 * The confirm callback ignores checkList and scans the list from getMuteMicroEnterDataList. It
	 * posts only the first item whose isSelect is set to the mute LiveData, whose observer in
	 * onViewCreated updates mceMuteMicEnter. If no item is selected, nothing is posted.
	 */
	private void showMuteMicEnterPage() {
		if (activity == null || viewModel == null) {
			return;
		}

		MeetingBookingJoinRight dialog = new MeetingBookingJoinRight(
				viewModel.getMuteMicroEnterDataList(),
                checkList->{
                	for (MeetingBookingSelectItemBean itemBean : viewModel.getMuteMicroEnterDataList()) {
		                if (itemBean.isSelect) {
			                viewModel.getMuteMicroEnterLiveData().postValue(itemBean);
			                break;
		                }
	                }
                },
				"成员静音入会"
		);
		dialog.show(activity.getSupportFragmentManager(), TAG);
	}

	/**
	 * Pads single-digit values with a leading zero: 7 gives "07" and 12 gives "12".
	 */
	private String transIntString(int num) {

		if (num < 10) {
			return "0" + num;
		} else {
			return "" + num;
		}

	}

	/**
	 * Pops one fragment when the back stack holds more than one entry, so the page returns to the
	 * previous screen. Otherwise it finishes the whole activity. Nothing happens while activity is
	 * null.
	 */
	@Override
	public void finish() {
		if (activity != null) {
			FragmentManager fragmentManager = activity.getSupportFragmentManager();
			if (fragmentManager.getBackStackEntryCount() > 1) {
				fragmentManager.popBackStack();
			} else {
				activity.finish();
			}
		}
	}

	@Override
	public void initView(View layout) {

		if(layout == null) {
			return;
		}

		// commitAllowingStateLoss lets the top bar be added even after the activity saved its
		// state, instead of throwing. The bar's back listener routes to finish().
		if (fragmentManager != null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			if (transaction != null) {
				MeetingPadCommonTopBarFragment topBarFragment =
						new MeetingPadCommonTopBarFragment.TopBarBuild()
								.setTitle(activity.getString(R.string.meetingsdk_new_meeting))
								.setShowBack(true)
								.setShowScan(true)
								.setShowHelp(true)
								.setShowLogo(false)
								.setShowAccountChange(false)
								.setCallback(callback)
								.setListener(() -> {
									finish();
								})
								.build();
				transaction.add(R.id.fl_top_bar, topBarFragment);
				transaction.commitAllowingStateLoss();
			}
		}

		etTheme = layout.findViewById(R.id.et_meeting_theme);
		tvTitleWarn = layout.findViewById(R.id.tv_title_warn);
		// Shows tvTitleWarn once the theme text reaches 200 characters.
		etTheme.addTextChangedListener(new EditTextListener(200, tvTitleWarn));

		tvTitleWarn = layout.findViewById(R.id.tv_title_warn);
		etTheme.addTextChangedListener(new EditTextListener(200, tvTitleWarn));

		joinUsersTv = layout.findViewById(R.id.tv_join_meeting);
		joinUsersLL = layout.findViewById(R.id.ll_select);
		rvSelectedJoiner = layout.findViewById(R.id.rv_selecte);
		if (activity != null) {
			// Six columns per row. The adapter receives this class as its click listener so that
			// onClick handles head and delete taps.
			GridLayoutManager layoutManager = new GridLayoutManager(activity, 6);
			rvSelectedJoiner.setLayoutManager(layoutManager);
			adapter = new MeetingPadBookingAdapter(activity, callback, this);
			rvSelectedJoiner.setAdapter(adapter);
		}


		tvChangeHost = layout.findViewById(R.id.tv_change_host);
		tvChangeHost.setOnClickListener(v -> {
			if (viewModel == null) {
				return;
			}
			viewModel.onClickChangeHost();
		});

		// Feature 37 from FunctionConfigManager decides whether the joiner section appears. When
		// it is off, the label goes INVISIBLE and keeps its space, the list and change-host link
		// go GONE, and the container gets a white background.
		if(FunctionConfigManager.getInstance().isFuncAvailable(37)){
			joinUsersTv.setVisibility(View.VISIBLE);
			rvSelectedJoiner.setVisibility(View.VISIBLE);
			tvChangeHost.setVisibility(View.VISIBLE);
		}else{
			joinUsersTv.setVisibility(View.INVISIBLE);
			rvSelectedJoiner.setVisibility(View.GONE);
			tvChangeHost.setVisibility(View.GONE);
			joinUsersLL.setBackgroundResource(R.drawable.meetingbase_common_bg_white);
		}


		rlStart = layout.findViewById(R.id.ll_start);
		rlEnd = layout.findViewById(R.id.ll_end);
		tvStartTime = layout.findViewById(R.id.tv_start_time);
		tvStartTime.setOnClickListener(view -> {
			if (viewModel == null) {
				return;
			}
			viewModel.onClickStartTime();
		});
		tvEndTime = layout.findViewById(R.id.tv_end_time);
		tvEndTime.setOnClickListener(view -> {
			if (viewModel == null) {
				return;
			}
			viewModel.onClickEndTime();
		});
		cbAllDay = layout.findViewById(R.id.cb_all_day);
		cbAllDay.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (viewModel == null) {
				return;
			}
			viewModel.onCheckBoxAllDayChange(isChecked);
		});


		cbOpenCamera = layout.findViewById(R.id.cb_open_camera);
		cbOpenCamera.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (viewModel == null) {
				return;
			}
			// postValue hands the change to the main thread asynchronously, so observers see only
			// the latest value if several arrive quickly.
			viewModel.getMeetingOpenCamera().postValue(isChecked);
		});
		tvOpenCameraSubtitle = layout.findViewById(R.id.tv_open_camera_sub_title);

		rlMore = layout.findViewById(R.id.rl_more);
		// Expanding is one-way: the tap reveals the extra settings and hides the arrow, and no
		// listener here collapses them again.
		rlMore.setOnClickListener(view -> {
			if (viewMoreSetting != null && viewMoreSetting.getVisibility() == View.GONE) {
				viewMoreSetting.setVisibility(View.VISIBLE);
			}
			if (ivExpand != null && ivExpand.getVisibility() == View.VISIBLE) {
				ivExpand.setVisibility(View.GONE);
			}
		});
		ivExpand = layout.findViewById(R.id.iv_expand);
		viewMoreSetting = layout.findViewById(R.id.ll_seetting_more);

		ivAttach = layout.findViewById(R.id.iv_attach_add);
		// Feature 4 controls whether attachments can be added; when it is off, the add icon is
		// hidden and gets no listener.
		if (FunctionConfigManager.getInstance().isFuncAvailable(4)) {
			ivAttach.setVisibility(View.VISIBLE);
			ivAttach.setOnClickListener(v -> {
				if (viewModel == null) {
					return;
				}
				viewModel.onClickAttachAdd();
			});
		} else {
			ivAttach.setVisibility(View.GONE);
		}


		rvAttach = layout.findViewById(R.id.rv_attach);
		// Both scroll directions are disabled, so the attachment list lays out all its rows inline
		// inside the surrounding page instead of scrolling on its own.
		rvAttach.setLayoutManager(new LinearLayoutManager(activity) {

			@Override
			public boolean canScrollVertically() {
				return false;
			}

			@Override
			public boolean canScrollHorizontally() {
				return false;
			}
		});
		attachAdapter = new MeetingBookingAttachAdapter(activity, (v) -> {
			if (v == null) {
				return;
			}
			Object object = v.getTag();
			// The adapter must tag each delete view with its Integer position; unboxing a missing
			// tag here would throw.
			int position = (int) object;
			if (viewModel == null) {
				return;
			}

			viewModel.onClickAttachDelete(position);
		});
		rvAttach.setAdapter(attachAdapter);


		rlRepeat = layout.findViewById(R.id.rl_repeat);
		// The sheet receives the current recurrence options serialized under the simple class name
		// of MeetingBookingSelectItemBean. A chosen rule is forwarded to onRecurrenceSelect, and
		// the custom option does nothing here.
		rlRepeat.setOnClickListener(v -> {
			MeetingBookingRepeat meetingBookingRepeat = new MeetingBookingRepeat();

			Bundle bundle = new Bundle();
			if (viewModel != null) {
				bundle.putSerializable(MeetingBookingSelectItemBean.class.getSimpleName(), viewModel.getRecurrenceListData());
			}
			meetingBookingRepeat.setArguments(bundle);

			meetingBookingRepeat.setListener(new IMeetingRecurrenceListener() {

				@Override
				public void onSelect(MeetingRecurrenceWarpBean bean) {

					if (viewModel == null) {
						return;
					}
					viewModel.onRecurrenceSelect(bean);
				}

				@Override
				public void onSelectCustomize() {

				}
			});
			meetingBookingRepeat.show(fragmentManager, MeetingBookingRepeat.class.getSimpleName());
		});
		tvRepeat = layout.findViewById(R.id.tv_repeat_value);
		tvRepeateEnd = layout.findViewById(R.id.tv_rend_value);
		rlRepeatEnd = layout.findViewById(R.id.rl_repeat_end);
		rlRepeatEndValue = layout.findViewById(R.id.rl_repeat_end_value);
		// The picked date goes to onSelectRepeatEnd. The visible label changes only through the
		// getRepeatEndLiveData observer, which calls setTvRepeatEndDate.
		rlRepeatEndValue.setOnClickListener(view -> {
			new MeetingDatePickerviewDialog(new MeetingDatePickerviewDialog.MeetingPickerListener() {

				@Override
				public void success(MeetingPickerBean meetingPickerBean) {
					LogUtil.d(TAG , "end time meetingPickerBean is " + (meetingPickerBean == null ? "" : meetingPickerBean.toString()));
					if (viewModel == null) {
						return;
					}
					viewModel.onSelectRepeatEnd(meetingPickerBean);
				}

				@Override
				public void cancel() {

				}
			}).show(fragmentManager, "MeetingTimePickerviewDialog");
		});

		rlHint = layout.findViewById(R.id.rl_hint);
		rlHint.setOnClickListener((v) -> {
			if (viewModel == null) {
				return;
			}

			// Seeds the picker with the current hint list value, which is null until the view
			// model has posted one.
			MeetingBookingHintSelect hintSelect = new MeetingBookingHintSelect(meetingBookingSelectItemBeanList -> {
				LogUtil.d(TAG , "meetingBookingSelectItemBean " + meetingBookingSelectItemBeanList);

				if (viewModel != null) {
					viewModel.onClickHint(meetingBookingSelectItemBeanList);
				}
			}, viewModel.getHintDataLiveData().getValue());

			hintSelect.show(fragmentManager, MeetingBookingHintSelect.class.getSimpleName());
		});
		tvHint = layout.findViewById(R.id.tv_hint_value);

		etLocation = layout.findViewById(R.id.et_location);
		tvLocationWarn = layout.findViewById(R.id.tv_location_warn);
		etLocation.addTextChangedListener(new EditTextListener(200, tvLocationWarn));

		rlRight = layout.findViewById(R.id.rl_right_container);
		// Hides the soft keyboard first, then waits 200 ms on the UI thread before building the
		// rights dialog. The choice is posted back to getRightLiveData, whose observer shows the
		// first selected title in tvRight.
		rlRight.setOnClickListener(v -> {

			if (rlRight != null) {
				InputUtil.hideKeyboard(rlRight);
			}

			ThreadManager.getInstance().runOnUiDelayed(() -> {

				if (viewModel == null) {
					return;
				}

				MeetingBookingJoinRight dialog = new MeetingBookingJoinRight(
						viewModel.getRightLiveData().getValue(), (checkList -> {

							if (viewModel == null) {
								return;
							}

							viewModel.getRightLiveData().postValue(checkList);
				}));

				dialog.show(fragmentManager, MeetingBookingRepeat.class.getSimpleName());
			} , 200);
		});
		tvRight = layout.findViewById(R.id.tv_right_value);

		// SDKConfigManager decides whether the mute-on-entry row is shown; its expand arrow opens
		// showMuteMicEnterPage.
		boolean showMuteEnter = SDKConfigManager.getInstance().isShowMuteEnter();
		mceMuteMicEnter = layout.findViewById(R.id.mute_enter_permission_Edit_view);
		if (showMuteEnter) {
			mceMuteMicEnter.setVisibility(View.VISIBLE);
		} else  {//默认隐藏
			mceMuteMicEnter.setVisibility(View.GONE);
		}
		if(mceMuteMicEnter != null) {
			mceMuteMicEnter.setShowClose(false);
			mceMuteMicEnter.setExpandViewClickListener(v -> {
				showMuteMicEnterPage();
			});
		}


		rlMeetingApply = layout.findViewById(R.id.rl_meeting_apply);
		cbApply = layout.findViewById(R.id.cb_apply);
		// The observers in onViewCreated set these boxes back from the same LiveData.
		// CompoundButton notifies listeners only when the checked state actually changes, so this
		// round trip does not loop.
		cbApply.setOnCheckedChangeListener((buttonView, isChecked) -> {

			if (viewModel == null) {
				return;
			}

			viewModel.getMeetingApply().postValue(isChecked);
		});

		llAllowStart = layout.findViewById(R.id.ll_allow_start);
		cbAllowStart = layout.findViewById(R.id.cb_allow_start);
		cbAllowStart.setOnCheckedChangeListener((buttonView, isChecked) -> {

			if (viewModel == null) {
				return;
			}

			viewModel.getMeetingAllowStart().postValue(isChecked);
		});

		etMask = layout.findViewById(R.id.et_mask);
		tvMarkWarn = layout.findViewById(R.id.tv_mark_warn);
		// The remark field warns at 500 characters, while theme and location warn at 200.
		etMask.addTextChangedListener(new EditTextListener(500, tvMarkWarn));

		btCreate = layout.findViewById(R.id.bt_create);
		// Each text falls back to an empty string when its view or Editable is null. The method
		// reference lets the view model report progress to updateCreateButtonStatus.
		btCreate.setOnClickListener(view -> {

			if (viewModel == null) {
				return;
			}

			String title = etTheme != null && etTheme.getText() != null ? etTheme.getText().toString() : "";
			String location = etLocation != null && etLocation.getText() != null ? etLocation.getText().toString() : "";
			String mask = etMask != null && etMask.getText() != null ? etMask.getText().toString() : "";

			viewModel.onClickBooking(
					title,
					location,
					mask,
					this::updateCreateButtonStatus
			);
		});

	}

	@Override
	public void onClick(View view) {

		if (view == null) {
			return;
		}

		// The view's tag carries the adapter position, which is resolved to a joiner bean through
		// adapter.getItem before it is passed to the view model.
		if (view.getId() == R.id.iv_head) {
			if (viewModel == null || adapter == null) {
				return;
			}

			int position = (int) view.getTag();
			viewModel.onClickJoinUserListHead(adapter.getItem(position));

		} else if (view.getId() == R.id.iv_delete) {

			if (viewModel == null) {
				return;
			}

			int position = (int) view.getTag();
			viewModel.onClickJoinUserListDelete(adapter.getItem(position));
		}
	}

	/**
	 * Replaces the grid contents as given, without the leading and overflow entries that the
	 * getJoinDataList observer adds.
	 */
	@Override
	public void setJoinerList(List<MeetingPadBookingAdapter.MeetingJoinerBean> list) {
		if (adapter != null) {
			adapter.setDataList(list);
		}
	}

	/**
	 * Posting to the view's message queue lets callers on any thread update the subtitle. The
	 * resource string is formatted with the message and skipped when the fragment has no context.
	 */
	public void setOpenCameraSubTitle(String message) {

		if (tvOpenCameraSubtitle == null) {
			return;
		}

		tvOpenCameraSubtitle.post(() -> {

			if (fragment != null && fragment.getContext() != null) {
				String str = fragment.getString(R.string.meetingsdk_open_camera_join_meeting_subtitle,
						message);
				tvOpenCameraSubtitle.setText(str);
			}

		});
	}

	/**
	 * Milliseconds the create button stays disabled after a STARTED or PROCESSING report.
	 */
	private final static long btEnableTime = 2000;

	/**
	 * STARTED and PROCESSING disable the button and dim it to half opacity. Removing any pending
	 * task first means repeated reports restart the 2000 ms timer instead of queueing several
	 * re-enables. Other statuses leave the button as it is, so the timer alone turns it back on.
	 */
	public void updateCreateButtonStatus(Constant.ProcessStatus processStatus) {

		if (btCreate == null) {
			return;
		}

		if (processStatus == Constant.ProcessStatus.STARTED ||
				processStatus == Constant.ProcessStatus.PROCESSING) {

			btCreate.setEnabled(false);
			btCreate.setAlpha(0.5f);
			btCreate.removeCallbacks(btEnableTask);
			btCreate.postDelayed(btEnableTask, btEnableTime);
		}
	}

	/**
	 * Re-enables and restores full opacity unless AppUtil reports the activity as destroyed.
	 */
	private final Runnable btEnableTask = () -> {

		if (AppUtil.isDestroy(activity)) {
			return;
		}

		if (btCreate != null) {
			btCreate.setEnabled(true);
			btCreate.setAlpha(1f);
		}
	};

	/**
	 * Shows the selected item's title on the mute-on-entry row through a post to that view; a null
	 * bean is ignored.
	 */
	private void updateMuteMicEnterViewStatus(MeetingBookingSelectItemBean bean) {
		if(bean == null) {
			return;
		}
		final String rightStr = bean.title;
		if(mceMuteMicEnter != null) {
			mceMuteMicEnter.post(() -> mceMuteMicEnter.setRightStr(rightStr));
		}
	}

	/**
	 * A null view model or fragment returns before any observer is registered, and the page then
	 * stays unbound. Every observer uses the fragment's view lifecycle owner, so the observers are
	 * removed when the fragment's view is destroyed.
	 */
	@Override
	public void onViewCreated(MeetingBookingViewModel viewModel) {

		LogUtil.d(TAG, "onViewCreated");

		this.viewModel = viewModel;
		if (this.viewModel == null || fragment == null) {
			return;
		}

		this.viewModel.setFragmentManager(fragmentManager);
		this.viewModel.setCallBack(callback);

		this.viewModel.getThemeLiveData()
				.observe(fragment.getViewLifecycleOwner() , (data) -> {

					if (etTheme != null) {
						etTheme.setText(data);
					}
				});

		this.viewModel.getJoinDataList()
				.observe(fragment.getViewLifecycleOwner() , (data) -> {

					List<MeetingPadBookingAdapter.MeetingJoinerBean> list = new LinkedList<>();

					if (data != null) {
						list.addAll(data);
					}

					// keep at most 10 joiners plus a trailing overflow entry, then prepend the leading entry
					if (list.size() > 10) {
						// subList is a view, so the following add writes into it. For example, 13
						// joiners become 10 plus the overflow entry, then 12 with the leading
						// entry, while exactly 10 joiners become 11.
						list = list.subList(0, 10);
						list.add(this.viewModel.createLastJoinerBean());
					}

					list.add(0, this.viewModel.createFirstJoinerBean());

					if (adapter != null) {
						adapter.setDataList(list);
					}
				});

		this.viewModel.getStartTimeLiveData()
				.observe(fragment.getViewLifecycleOwner(), (data) -> {

					// Besides updating the label, the new start date's calendar is passed to
					// updateRecurrentData so the recurrence options follow the chosen day.
					setTvTime(tvStartTime , data);
					if (this.viewModel != null && data != null) {
						this.viewModel.updateRecurrentData(data.calendar);
					}
				});

		this.viewModel.getEndTimeLiveData()
				.observe(fragment.getViewLifecycleOwner() , (data) -> setTvTime(tvEndTime , data));

		this.viewModel.getAttachLiveData()
				.observe(fragment.getViewLifecycleOwner() , (data) -> {

					if (attachAdapter != null) {
						attachAdapter.setDataList(data);
					}
				});

		this.viewModel.getMeetingLinkLiveData()
				.observe(fragment.getViewLifecycleOwner(), (data) -> {

					if (data == null || data.resultType == null) {
						return;
					}

					// CLOSE leaves the page through finish(). ENTER_MEETING opens the meeting with
					// the returned URL, camera flag and access code. Any other result type is
					// ignored.
					if (data.resultType == MeetingBookingResultBean.ResultType.CLOSE) {

						finish();

					} else if (data.resultType == MeetingBookingResultBean.ResultType.ENTER_MEETING) {

						goToMeetingFragment(data.meetingUrl , data.joinMeetingOpenCamera , data.accessCode);
					}
				});

		this.viewModel.getHintDataLiveData()
				.observe(fragment.getViewLifecycleOwner(), (data) -> {

					if (data == null) {
						return;
					}

					String message = "";

					// Joins the selected titles in list order with "、". For example, selected
					// titles A and C give "A、C", and no selection gives an empty label.
					for (MeetingBookingSelectItemBean value : data) {

						if (value.isSelect) {

							if (TextUtils.isEmpty(message)) {
								message = value.title;
							} else {
								message += "、" + value.title;
							}

						}
					}

					if (tvHint != null) {
						tvHint.setText(message);
					}
				});

		this.viewModel.getRecurrenceLiveData()
				.observe(fragment.getViewLifecycleOwner(), (data) -> {

					if (data == null) {

						if (rlRepeatEnd != null) {
							rlRepeatEnd.setVisibility(View.GONE);
						}
					} else {

						// An id of 0 hides the repeat-end row and any other id shows it. A null
						// value also hides the row but leaves tvRepeat's previous text in place.
						if (data.id == 0) {

							if (rlRepeatEnd != null) {
								rlRepeatEnd.setVisibility(View.GONE);
							}
						} else {

							if (rlRepeatEnd != null) {
								rlRepeatEnd.setVisibility(View.VISIBLE);
							}
						}

						if (tvRepeat != null) {
							tvRepeat.setText(data.desc);
						}

					}

				});

		this.viewModel.getRepeatEndLiveData()
				.observe(fragment.getViewLifecycleOwner(), (data) -> {
					setTvRepeatEndDate(tvRepeateEnd, data);
				});


		this.viewModel.getIsBookingMeeting().observe(fragment.getViewLifecycleOwner(), (data) -> {

			if(btCreate == null || activity == null) {
				return;
			}
			// True shows the schedule label from resources; false shows a fixed literal text.
			if (data) {
				btCreate.setText(activity.getString(R.string.meetingsdk_home_tab_schedule));
			} else {
				btCreate.setText("立即开会");
			}

		});

		this.viewModel.getRightLiveData()
				.observe(fragment.getViewLifecycleOwner(), (data) -> {

					if (data == null) {
						return;
					}

					String message = "";

					// Only the first selected title is shown, so the rights options are treated as
					// a single choice; no selection clears the label.
					for (MeetingBookingSelectItemBean value : data) {
						if (value.isSelect) {
							message = value.title;
							break;
						}
					}

					if (tvRight != null) {
						tvRight.setText(message);
					}

				});

		this.viewModel.getMeetingApply().observe(fragment.getViewLifecycleOwner(),
                (data) -> {

                	if(cbApply != null) {
		                cbApply.setChecked(data);
	                }

                });

		this.viewModel.getMeetingAllowStart().observe(fragment.getViewLifecycleOwner()
                , (data) -> {

                	if(cbAllowStart != null) {
		                cbAllowStart.setChecked(data);
	                }
                });

		this.viewModel.getIsDisableMeetingPermission().observe(fragment.getViewLifecycleOwner(),
                (isDisable) -> {

                    LogUtil.d(TAG ,"isDisableMeetingPermission isDisable = " + isDisable);
                    // When disabled, the rights, approval and allow-start rows are all hidden.
                    // Otherwise rights and approval appear only for a corporate account per
                    // MeetingSDKApp, and allow-start always appears.
                    if (isDisable) {
                    	if(rlRight != null) {
                    		rlRight.setVisibility(View.GONE);
	                    }

	                    if(rlMeetingApply != null) {
		                    rlMeetingApply.setVisibility(View.GONE);
	                    }

	                    if(llAllowStart != null) {
		                    llAllowStart.setVisibility(View.GONE);
	                    }
                    } else {
                    	if (MeetingSDKApp.getInstance().isCorpAccount()) {
		                    if(rlRight != null) {
			                    rlRight.setVisibility(View.VISIBLE);
		                    }

		                    if(rlMeetingApply != null) {
			                    rlMeetingApply.setVisibility(View.VISIBLE);
		                    }
	                    } else {
		                    if(rlRight != null) {
			                    rlRight.setVisibility(View.GONE);
		                    }

		                    if(rlMeetingApply != null) {
			                    rlMeetingApply.setVisibility(View.GONE);
		                    }
	                    }

	                    if(llAllowStart != null) {
		                    llAllowStart.setVisibility(View.VISIBLE);
	                    }
                    }
                });

		if (this.fragment != null) {
			// Obtained from the activity's ViewModelProvider, so the instance is shared with other
			// fragments of the same activity.
			mMeetingViewModel = new ViewModelProvider(fragment.getActivity())
					.get(MeetingViewModel.class);
		}

		if (this.viewModel != null) {
			this.viewModel.getMaxPushNumData()
					.observe(fragment.getViewLifecycleOwner() , (data) -> setOpenCameraSubTitle(data + ""));
		}

		if(this.viewModel != null && fragment != null) {
			this.viewModel.getMuteMicroEnterLiveData().observe(fragment.getViewLifecycleOwner(), (bean) -> updateMuteMicEnterViewStatus(bean));
		}
	}

	/**
	 * Configuration changes need no handling on this layout.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void handleScreenChange(boolean isFullScreen) {

	}

	/**
	 * Watches an EditText and shows warnView once the text length reaches max; for example, with
	 * max 200, 199 characters hide it and 200 show it. Only afterTextChanged acts, and the text
	 * itself is never cut.
	 */
	public static class EditTextListener implements TextWatcher {

		private View warnView;
		private int max;

		public EditTextListener(int max , View warnView) {
			this.max = max;
			this.warnView = warnView;
		}

		@Override
		public void beforeTextChanged(CharSequence s , int start , int count ,
									  int after) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence , int start ,
								  int before , int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			if (s != null && s.toString() != null && s.toString().length() >= max) {

				if (warnView != null) {
					warnView.setVisibility(View.VISIBLE);
				}
			} else {

				if (warnView != null) {
					warnView.setVisibility(View.GONE);
				}
			}
		}
	}
}
