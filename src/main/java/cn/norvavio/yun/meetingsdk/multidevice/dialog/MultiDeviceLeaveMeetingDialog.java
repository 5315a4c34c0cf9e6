/*
 * Dialog that lets the user leave the meeting either on this device only or on every device, and
 * lists the devices in the current multi-device session. newInstance stores the engine in a static
 * field and the listener on the instance. Each DeviceAdapter reads its rows from that static
 * engine's meeting view model when it is constructed. Once the view exists, the dialog observes
 * the shared multi-device list: fewer than two entries close it, and any other change swaps in a
 * fresh adapter so the rows are reloaded. Button clicks notify the listener first, then dismiss.
 */
package cn.norvavio.yun.meetingsdk.multidevice.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean;
import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meetingbase.common.base.CommonDialogFragment;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;
import cn.norvavio.yun.meetingsdk.util.MeetingBusinessUtil;

import java.util.List;

/**
 * 多设备离开会议弹窗
 *
 */
public class MultiDeviceLeaveMeetingDialog extends CommonDialogFragment implements View.OnClickListener {
    /**
     * Static, so it is shared by every instance and overwritten by each newInstance call.
     * DeviceAdapter reads it, so it must be set before onCreateView builds the list.
     */
    public static IMeetingEngine meetingEngine;
    public TextView leaveOnlyPhoneText;
    public TextView leaveAllText;
    public RecyclerView deviceList;
    public ImageView closeImage;
    /**
     * Set by newInstance and may be null, in which case both leave buttons only dismiss the
     * dialog.
     */
    public LeaveMeetingListener listener;

    /**
     * Called from onCreateView after deviceList is looked up. The adapter fills itself at
     * construction, so the rows show the engine's device list as it is at that moment.
     */
    public final void initView() {
        deviceList.setLayoutManager(new LinearLayoutManager(getActivity()));
        deviceList.setAdapter(new DeviceAdapter());
    }

    @Override
    public void onClick(View v) {
        // Each leave option informs the listener before dismissing, and the close icon only
        // dismisses; allowing state loss keeps the dismissal from throwing if the fragment's state
        // has already been saved.
        if (v.getId() == R.id.tv_leave_only_phone) {
            if (listener != null) {
                listener.leaveMeetingWithPhone();
            }
            dismissAllowingStateLoss();
        } else if (v.getId() == R.id.tv_leave_all) {
            if (listener != null) {
                listener.leaveMeetingAll();
            }
            dismissAllowingStateLoss();
        } else if (v.getId() == R.id.iv_close) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.meetingsdk_dialog_multidevice_leave_meeting, container, false);
        leaveOnlyPhoneText = root.findViewById(R.id.tv_leave_only_phone);
        leaveOnlyPhoneText.setOnClickListener(this);
        leaveAllText = root.findViewById(R.id.tv_leave_all);
        leaveAllText.setOnClickListener(this);
        deviceList = root.findViewById(R.id.rv_device);
        closeImage = root.findViewById(R.id.iv_close);
        closeImage.setOnClickListener(this);
        initView();
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without an engine and view model no observer is registered, so the rows stay as built in
        // onCreateView and the dialog never closes itself on device changes.
        if (getMeetingEngine() == null || getMeetingEngine().getMeetingVM() == null) {
            return;
        }
        getMeetingEngine().getMeetingVM();
        // Updates are tied to this dialog's view lifecycle owner.
        DataEngine.INSTANCE.getDataHelper().observerMultiDeviceList(getViewLifecycleOwner(), this::onDeviceListChanged);
    }

    /**
     * The engine goes into the static field rather than the instance, so creating a second dialog
     * changes the engine that the first dialog's later adapters read.
     */
    public static MultiDeviceLeaveMeetingDialog newInstance(LeaveMeetingListener l, IMeetingEngine engine) {
        MultiDeviceLeaveMeetingDialog.meetingEngine = engine;
        MultiDeviceLeaveMeetingDialog dialog = new MultiDeviceLeaveMeetingDialog();
        dialog.listener = l;
        return dialog;
    }

    public static IMeetingEngine getMeetingEngine() {
        return meetingEngine;
    }

    /**
     * The observed list is used only for its size: one or zero devices dismisses the dialog, while
     * two or more rebuild the adapter, which re-reads the engine's list rather than this argument.
     * The adapter is replaced only if one is already set, which initView guarantees once the view
     * exists.
     */
    private void onDeviceListChanged(List<MeetingUserBean> meetingUserBeans) {
        if (meetingUserBeans.size() < 2) {
            dismissAllowingStateLoss();
        } else {
            if (deviceList != null && deviceList.getAdapter() != null) {
                deviceList.setAdapter(new DeviceAdapter());
            }
        }
    }

    /**
     * Row data is captured once in the constructor; devices stays null when the engine or its view
     * model is missing, and getItemCount then reports zero rows.
     */
    public static class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {
        public List<MeetingUserBean> devices;

        public DeviceAdapter() {
            IMeetingEngine engine = MultiDeviceLeaveMeetingDialog.getMeetingEngine();
            if (engine != null && engine.getMeetingVM() != null) {
                devices = engine.getMeetingVM().getMultiDeviceList();
            }
        }

        @Override
        public int getItemCount() {
            if (devices != null) {
                return devices.size();
            }
            return 0;
        }

        @NonNull
        @Override
        public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates with the application context from MeetingSDKApp rather than the parent's
            // context, while still attaching layout params from parent.
            return new DeviceViewHolder(LayoutInflater.from(MeetingSDKApp.getInstance().getContext())
                    .inflate(R.layout.meetingsdk_dialog_item_device, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
            // devices is non-null here because getItemCount returns 0 otherwise; a null entry
            // leaves the recycled row showing whatever it was last bound to.
            MeetingUserBean deviceBean = devices.get(position);
            if (deviceBean != null) {
                if (MeetingSDKApp.getInstance().getContext() != null) {
                    // The logo is touched only when the app context is available, whereas the name
                    // below is set regardless.
                    int resId = MeetingBusinessUtil.getTypeLogoWithBg(deviceBean.getDeviceType());
                    // Only a positive resource id sets the logo. Otherwise the row's logo is
                    // cleared.
                    if (resId > 0) {
                        holder.logoImage.setImageDrawable(MeetingSDKApp.getInstance().getContext().getDrawable(resId));
                    } else {
                        holder.logoImage.setImageDrawable(null);
                    }
                }
                holder.nameText.setText(deviceBean.getDeviceName());
            }
        }

        /**
         * Looks up the logo and name views once per row, so each bind reuses them without
         * searching the layout again.
         */
        public static class DeviceViewHolder extends RecyclerView.ViewHolder{
            public ImageView logoImage;
            public TextView nameText;
            public DeviceViewHolder(@NonNull View itemView) {
                super(itemView);
                logoImage = itemView.findViewById(R.id.iv_logo_device);
                nameText = itemView.findViewById(R.id.tv_device_name);
            }
        }
    }

    /**
     * Supplied through newInstance; whichever method matches the tapped option is invoked just
     * before the dialog dismisses itself.
     */
    public interface LeaveMeetingListener {
        /**
         * 仅本机离开会议
         */
        void leaveMeetingWithPhone();
        /**
         * 退出会议
         */
        void leaveMeetingAll();
    }
}
