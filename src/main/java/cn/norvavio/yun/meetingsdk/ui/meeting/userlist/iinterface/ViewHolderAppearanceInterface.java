package cn.norvavio.yun.meetingsdk.ui.meeting.userlist.iinterface;

/**
 * A member-list row's section look: the section title on a section's first row, the divider, and
 * the rounded background of a section's first and last rows.
 */
public interface ViewHolderAppearanceInterface {

    void setTitle(String title);

    void setLine(boolean showLine);

    void setBodyBg(boolean isTop, boolean isBottom);
}
