package cn.norvavio.yun.meetingsdk.web.js;

/**
 * Commands the meeting screen sends into the page of a shared document.
 */
public interface MeetingJSCommand {
    /** The page goes back one step (the screen's back key while the page is open). */
    void evaluateJSCallCommandBack();

    /** Tells the page the screen's orientation (0 portrait). */
    void evaluateJSCallCommandSetOrientation(int orientation);

    /** The page follows the presenter's document again. */
    void evaluateJSCallCommandFollowDoc();
}
