/*
 * Puts one inflated layout, holding a screen-share area and a document area, into the body's
 * container and switches between the two. addToContainer must run first: it builds the
 * ScreenShareView and the DocFileView, and until then every other method finds them null and does
 * nothing. Which area shows is decided from the meeting data on each check, with a document
 * winning over a screen share. The enter methods hide the other area before showing their own. The
 * rest forward document, full-screen and lifecycle calls to whichever child exists.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.body.childView;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.bean.meeting.CreateMeetingInfo;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingFileBus;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.data.MeetingData;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;

/**
 * The meeting's shared content in one container: the shared screen (ScreenShareView) or the
 * shared document (DocFileView, a web preview with its bar), whichever the meeting shares.
 */
public class MeetingShareContentView {

    /**
     * May be null; then there is no meeting data, nothing counts as shared and the document view
     * gets no activity.
     */
    private final IMeetingEngine mEngine;
    private ScreenShareView screenShareView;
    private DocFileView docFileView;
    private View screenContent;
    private View docContent;

    public MeetingShareContentView(IMeetingEngine engine) {
        this.mEngine = engine;
    }

    private MeetingData getMeetingData() {
        return mEngine == null ? null : mEngine.getMeetingData();
    }

    /** Builds the screen and document views into the container. */
    public void addToContainer(FrameLayout container) {
        if (container == null) {
            return;
        }
        // Inflated without attaching so the root takes the container's layout params, then added
        // explicitly.
        View root = LayoutInflater.from(container.getContext())
                .inflate(R.layout.meetingsdk_meeting_share_content, container, false);
        container.addView(root);
        screenContent = root.findViewById(R.id.fl_screen_share_content);
        docContent = root.findViewById(R.id.rl_doc_share_content);

        screenShareView = new ScreenShareView(container.getContext(), (FrameLayout) screenContent);
        // The screen view gets the engine before initViews and its listeners after it, the order
        // its base class expects.
        screenShareView.setCallback(mEngine);
        screenShareView.initViews();
        screenShareView.setListener();

        Activity activity = mEngine == null ? null : mEngine.getActivity();
        // The document view is configured fully through its setters before its views are set up
        // from the document area.
        docFileView = new DocFileView()
                .setActivity(activity)
                .setEngine(mEngine)
                .setMeetingData(getMeetingData())
                .setWebViewContainer(root.findViewById(R.id.fl_doc_webview_container));
        docFileView.initDocViews(docContent);
        docFileView.initViews();
    }

    public ScreenShareView getScreenShareView() {
        return screenShareView;
    }

    private boolean hasDoc() {
        return getMeetingData() != null && getMeetingData().hasMeetingShareFile();
    }

    private boolean hasScreen() {
        return getMeetingData() != null && getMeetingData().hasMeetingShareScreen();
    }

    private void show(View content, boolean visible) {
        if (content != null) {
            content.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private boolean isShown(View content) {
        return content != null && content.getVisibility() == View.VISIBLE;
    }

    /** Shows what the meeting shares now, or nothing when it shares nothing. */
    public void checkNoneShareContentAndUpdate() {
        // Document first. Example: with hasDoc true and hasScreen true, a GONE document area leads
        // to enterDocShareView; if that area is already VISIBLE, nothing is redone.
        if (hasDoc()) {
            // Entering only while the area is hidden keeps repeated checks from running the enter
            // steps again.
            if (!isShown(docContent)) {
                enterDocShareView();
            }
        } else if (hasScreen()) {
            if (!isShown(screenContent)) {
                enterScreenShareView();
            }
        } else {
            show(docContent, false);
            show(screenContent, false);
        }
    }

    public void enterDocShareView() {
        show(screenContent, false);
        show(docContent, true);
        // The screen view is told of the switch too, even though its area was just hidden.
        if (screenShareView != null) {
            screenShareView.enterDocShareView();
        }
        if (docFileView != null) {
            docFileView.showDocWebView();
        }
    }

    public void enterScreenShareView() {
        show(docContent, false);
        show(screenContent, true);
        if (screenShareView != null) {
            screenShareView.enterScreenShareView();
        }
    }

    /**
     * The grid, member and unjoined views hide only the screen area; the document area keeps its
     * visibility.
     */
    public void enterGridView() {
        show(screenContent, false);
        if (screenShareView != null) {
            screenShareView.enterGridView();
        }
    }

    public void enterSelectedUserView() {
        show(screenContent, false);
        if (screenShareView != null) {
            screenShareView.enterSelectedUserView();
        }
    }

    public void enterUnjoinedUserView() {
        show(screenContent, false);
        if (screenShareView != null) {
            screenShareView.enterUnjoinedUserView();
        }
    }

    /** The document share stopped: its page is cleared and hidden. */
    public void clearWebView() {
        show(docContent, false);
        if (docFileView != null) {
            docFileView.clearView();
        }
    }

    /** The screen share stopped: its video is taken away. */
    public void resetScreenShareData() {
        show(screenContent, false);
        if (screenShareView != null) {
            screenShareView.removeScreenShareVideoView();
            screenShareView.resetData();
        }
    }

    public void docFullscreen(boolean enable) {
        // Applies only once the document view has its bar.
        if (docFileView != null && docFileView.rlDocBar != null) {
            docFileView.docFullscreen(enable);
        }
    }

    public void screenShareFullscreen(boolean enable) {
        if (screenShareView != null) {
            screenShareView.screenShareFullscreen(enable);
        }
    }

    public void videoFullscreen(boolean enable) {
        if (screenShareView != null) {
            screenShareView.videoFullscreen(enable);
        }
    }

    /** VISIBLE shows what the meeting shares now; anything else hides the shared content. */
    public void setVisible(int visibility) {
        if (visibility == View.VISIBLE) {
            checkNoneShareContentAndUpdate();
        } else {
            show(docContent, false);
            show(screenContent, false);
        }
    }

    /** The container changed size (the pad body's side panel moved): the document's page is laid out again. */
    public void requestWebViewLayout() {
        if (docContent != null) {
            docContent.requestLayout();
        }
    }

    public void evaluateJavascript(String js) {
        if (docFileView != null) {
            docFileView.evaluateJavascript(js);
        }
    }

    public void hideWebView() {
        if (docFileView != null) {
            docFileView.hideWebView();
        }
    }

    public boolean mustUpdateScreenShareView(int width, int height) {
        // False when no screen view was built.
        return screenShareView != null && screenShareView.mustUpdateScreenShareView(width, height);
    }

    public void updateScreenShareView() {
        // Nothing is added while the screen area is hidden.
        if (screenShareView != null && isShown(screenContent)) {
            screenShareView.addScreenShareVideoView();
        }
    }

    /** Meeting events: the share content follows the sharer's state only, none of these. */
    public void notifyEvent(int type, Object data) {
    }

    public void notifyFileChanged() {
        if (docFileView != null) {
            docFileView.notifyFileChanged();
        }
    }

    public void notifyFileDisplaySync(boolean isSync) {
        if (docFileView != null) {
            docFileView.notifyFileDisplaySync(isSync);
        }
    }

    public void notifyFileLoaded() {
        if (docFileView != null) {
            // Marks the document's page as loaded in the document view.
            docFileView.setLoadFinished(true);
        }
    }

    public void openDocFile(MeetingFileBus.MeetingFile meetingFile) {
        if (docFileView != null) {
            docFileView.openDocFile(meetingFile);
        }
    }

    public void refreshDocWebView() {
        // Same as refreshWebView.
        refreshWebView();
    }

    public void refreshWebView() {
        if (docFileView != null) {
            docFileView.refreshWebView();
        }
    }

    /** Shows the current share again (after the page came back). */
    public void refreshShareContent() {
        // The check does not re-enter an area already shown, so the video is added here instead.
        // Example: with a screen share whose area is VISIBLE, the check does nothing and
        // updateScreenShareView adds the video.
        checkNoneShareContentAndUpdate();
        if (isShown(screenContent)) {
            updateScreenShareView();
        }
    }

    public void setDocFollowViewVisible(boolean visible) {
        if (docFileView != null) {
            docFileView.setDocFollowViewVisible(visible);
        }
    }

    public void updateSyncState() {
        if (docFileView != null) {
            docFileView.updateSyncState();
        }
    }

    /** The back key steps back in the shared document's page while it shows. */
    public boolean onFragmentBackPressed() {
        // False while the document area is hidden or its page does not take the key, so the back
        // press goes on to the caller.
        return isShown(docContent) && docFileView != null && docFileView.handleBack();
    }

    public void joinMeeting(CreateMeetingInfo info) {
        // The join info is not read; joining only shows what is shared now.
        checkNoneShareContentAndUpdate();
    }

    /** A turned screen gets the shared screen's video again at its new size. */
    public void onConfigurationChanged(Configuration newConfig) {
        // Only a shown screen area reloads its video.
        if (screenShareView != null && isShown(screenContent)) {
            screenShareView.reloadVideoView();
        }
    }

    public void destroyMeeting() {
        // The document view is destroyed before the screen view.
        if (docFileView != null) {
            docFileView.destroy();
        }
        if (screenShareView != null) {
            screenShareView.destroy();
        }
    }
}
