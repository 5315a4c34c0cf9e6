package cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.plugin;

import android.content.res.Configuration;

import cn.norvavio.yun.meetingsdk.ui.meeting.view.MeetingViewManager;

/**
 * The engine's part that follows a fold screen opening or closing: the meeting's views are built
 * again for the pad or phone layout, and the speaker and audio route are set again afterwards.
 */
public interface IMeetingEngineFoldScreenPlugin {
    /** Sets the speaker and audio route kept from before the fold change, once; true if it did. */
    boolean handlerSpeakerRouteForFoldScreen();

    void onConfigurationChanged(Configuration newConfig);

    /** Builds the meeting's views again with this view manager. */
    void reloadView(MeetingViewManager meetingViewManager);
}
