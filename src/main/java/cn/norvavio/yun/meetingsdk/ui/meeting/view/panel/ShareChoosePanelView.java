package cn.norvavio.yun.meetingsdk.ui.meeting.view.panel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.norvavio.yun.meeting.common.bean.config.FunctionConfigManager;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;

/**
 * What to share: the screen (or stop sharing it) or a document. Added into a container it is a
 * part of the share page; added without one (the engine's share choice) it shows as a dialog.
 * With closeOnChoose it goes away once a choice is made; with showCancel it has a cancel row.
 */
public class ShareChoosePanelView extends DialogFragment implements View.OnClickListener {
    private final IMeetingEngine engine;
    private final boolean closeOnChoose;
    private final boolean showCancel;
    private View screenItem;
    private TextView screenText;

    public ShareChoosePanelView() {
        this(null, true, true);
    }

    public ShareChoosePanelView(IMeetingEngine engine, boolean closeOnChoose, boolean showCancel) {
        this.engine = engine;
        this.closeOnChoose = closeOnChoose;
        this.showCancel = showCancel;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.meetingsdk_share_choose_panel, container, false);
        screenItem = root.findViewById(R.id.rl_share_screen);
        screenText = root.findViewById(R.id.tv_share_screen);
        screenItem.setOnClickListener(this);
        root.findViewById(R.id.rl_share_doc).setOnClickListener(this);
        View cancel = root.findViewById(R.id.tv_cancel);
        cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(this);
        setScreenShareViewVisible();
        updateShareScreenView();
        return root;
    }

    /** The screen item shows only where screen sharing is offered: the meeting's own app, with the function on. */
    public void setScreenShareViewVisible() {
        if (screenItem == null) {
            return;
        }
        boolean offered = MeetingSDKApp.getInstance().isKMeeting()
                && FunctionConfigManager.getInstance().isFuncAvailable(FunctionConfigManager.FUNCTION_SHARE_SCREEN);
        screenItem.setVisibility(offered ? View.VISIBLE : View.GONE);
    }

    /** The screen item offers to stop while this device shares its screen. */
    public void updateShareScreenView() {
        if (screenText != null) {
            screenText.setText(isSharingScreen() ? R.string.meetingsdk_share_screen_stop : R.string.meetingsdk_share_screen);
        }
    }

    private boolean isSharingScreen() {
        return engine != null && engine.getMeetingData() != null && engine.getMeetingData().isLocalSharingScreen();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_share_screen && engine != null) {
            if (isSharingScreen()) {
                engine.stopScreenShareServiceMySelf();
            } else {
                engine.onClickShareScreen();
            }
        } else if (v.getId() == R.id.rl_share_doc && engine != null && engine.getMainView() != null) {
            engine.getMainView().onClickShareDoc();
        }
        if (v.getId() == R.id.tv_cancel || closeOnChoose) {
            if (getShowsDialog()) {
                dismissAllowingStateLoss();
            } else if (engine != null) {
                engine.dismissFragment(ShareChoosePanelView.class.getName());
            }
        }
    }
}
