package cn.norvavio.yun.meetingsdk.ui.meeting.userlist.popwindow;

import android.view.View;

/**
 * Where a popup sits against its anchor, as bit flags: one horizontal rule (align with the
 * anchor's left or right edge, sit to its left or right, or centre on it) and one vertical rule
 * (align with its top or bottom edge, sit above or below it, or centre on it).
 */
public class LayoutGravity {
    public static final int ALIGN_LEFT = 0x1;
    public static final int ALIGN_ABOVE = 0x2;
    public static final int ALIGN_RIGHT = 0x4;
    public static final int ALIGN_BOTTOM = 0x8;
    public static final int TO_LEFT = 0x10;
    public static final int TO_ABOVE = 0x20;
    public static final int TO_RIGHT = 0x40;
    public static final int TO_BOTTOM = 0x80;
    public static final int CENTER_HORI = 0x100;
    public static final int CENTER_VERT = 0x200;

    private static final int HORI_MASK = ALIGN_LEFT | ALIGN_RIGHT | TO_LEFT | TO_RIGHT | CENTER_HORI;
    private static final int VERT_MASK = ALIGN_ABOVE | ALIGN_BOTTOM | TO_ABOVE | TO_BOTTOM | CENTER_VERT;

    private int layoutGravity;

    public LayoutGravity(int gravity) {
        layoutGravity = gravity;
    }

    public int getHoriGravity() {
        return layoutGravity & HORI_MASK;
    }

    public int getVertGravity() {
        return layoutGravity & VERT_MASK;
    }

    public void setHoriGravity(int gravity) {
        layoutGravity = (layoutGravity & ~HORI_MASK) | (gravity & HORI_MASK);
    }

    public void setVertGravity(int gravity) {
        layoutGravity = (layoutGravity & ~VERT_MASK) | (gravity & VERT_MASK);
    }

    /**
     * The popup's offset from the anchor's bottom-left corner (PopupWindow.showAsDropDown's
     * origin) for a popup of the given size.
     */
    public int[] getOffset(View anchor, int width, int height) {
        int anchorWidth = anchor.getWidth();
        int anchorHeight = anchor.getHeight();
        int x = 0;
        if ((layoutGravity & ALIGN_RIGHT) != 0) {
            x = anchorWidth - width;
        } else if ((layoutGravity & TO_LEFT) != 0) {
            x = -width;
        } else if ((layoutGravity & TO_RIGHT) != 0) {
            x = anchorWidth;
        } else if ((layoutGravity & CENTER_HORI) != 0) {
            x = (anchorWidth - width) / 2;
        }
        int y = 0;
        if ((layoutGravity & ALIGN_ABOVE) != 0) {
            y = -anchorHeight;
        } else if ((layoutGravity & ALIGN_BOTTOM) != 0) {
            y = -height;
        } else if ((layoutGravity & TO_ABOVE) != 0) {
            y = -anchorHeight - height;
        } else if ((layoutGravity & CENTER_VERT) != 0) {
            y = -(anchorHeight + height) / 2;
        }
        return new int[]{x, y};
    }
}
