/*
 * Base for member-list rows. It finds the section title, name, divider and body views shared by
 * every row layout, and implements the appearance calls that set them by the row's position within
 * its group. Subclasses add their own views and their binding.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.userlist.viewHolder;

import android.view.View;
import android.widget.TextView;

import cn.norvavio.yun.meetingbase.common.base.BaseViewHolder;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.iinterface.ViewHolderAppearanceInterface;

/**
 * The parts every member-list row has: the section title above it, its name, its divider and its
 * background.
 */
abstract class UserRowViewHolder extends BaseViewHolder implements ViewHolderAppearanceInterface {

    protected final TextView tvTitle;
    protected final TextView tvName;
    protected final View line;
    protected final View body;

    /**
     * Each subclass layout must contain these four ids; a missing one leaves its field null, and
     * the setter that uses it throws.
     */
    UserRowViewHolder(View itemView) {
        super(itemView);
        tvTitle = itemView.findViewById(R.id.tv_section_title);
        tvName = itemView.findViewById(R.id.tv_name);
        line = itemView.findViewById(R.id.v_line);
        body = itemView.findViewById(R.id.ll_body);
    }

    @Override
    public void setTitle(String title) {
        tvTitle.setText(title);
        // A null or empty title hides the title view instead of showing a blank line.
        tvTitle.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setLine(boolean showLine) {
        line.setVisibility(showLine ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setBodyBg(boolean isTop, boolean isBottom) {
        // Only a group's top row keeps its title, so order matters. Calling setTitle after
        // setBodyBg on a non-top row would show the title again.
        if (!isTop) {
            tvTitle.setVisibility(View.GONE);
        }
        int bg;
        // Example: a group of one row is both top and bottom and gets the single background. In a
        // group of three, the rows get top, middle and bottom.
        if (isTop && isBottom) {
            bg = R.drawable.meetingsdk_user_list_item_bg_single;
        } else if (isTop) {
            bg = R.drawable.meetingsdk_user_list_item_bg_top;
        } else if (isBottom) {
            bg = R.drawable.meetingsdk_user_list_item_bg_bottom;
        } else {
            bg = R.drawable.meetingsdk_user_list_item_bg_middle;
        }
        body.setBackgroundResource(bg);
    }
}
