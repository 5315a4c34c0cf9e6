package cn.norvavio.yun.meetingsdk.ui.meeting.view;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import cn.norvavio.yun.meetingsdk.common.base.CommonBaseFragment;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingSelectedEnterViewModel;

/**
 * A part of the meeting screen shown as a fragment inside the meeting screen; T is the callback
 * type of the part.
 */
public abstract class MeetingChildBaseView<T> extends CommonBaseFragment implements IMeetingChildView {

    protected IMeetingEngine engine;

    public void setMeetingEngine(IMeetingEngine engine) {
        this.engine = engine;
    }

    /** Whether the members show as a grid (not one member's big view), as the meeting screen chose. */
    public boolean isGridViewMode() {
        if (engine != null && engine.getMainView() instanceof ViewModelStoreOwner) {
            return new ViewModelProvider((ViewModelStoreOwner) engine.getMainView())
                    .get(MeetingSelectedEnterViewModel.class).isGridViewModel();
        }
        return false;
    }

    @Override
    public boolean onFragmentBackPressed() {
        return false;
    }
}
