/*
 * Thirteen trigger tags, with UNKNOWN for an unspecified cause. The rest name window, scroll,
 * list-cover, visibility, focus and page events.
 */
package cn.norvavio.yun.meeting.common.view.widget.expose

/** Why a view's exposure was (re)checked. */
enum class ExposeReason {
    UNKNOWN,
    ATTACHED_TO_WINDOW,
    DETACHED_FROM_WINDOW,
    CHILD_ATTACHED_TO_WINDOW,
    CHILD_DETACHED_FROM_WINDOW,
    SCROLL_EVENT,
    LIST_COVERED,
    LIST_COVERED_RECOVER,
    VISIBILITY_CHANGED,
    WINDOW_FOCUS_CHANGED,
    FORCE_CHANGE_STATUS,
    ON_PAGE_START,
    ON_PAGE_STOP
}
