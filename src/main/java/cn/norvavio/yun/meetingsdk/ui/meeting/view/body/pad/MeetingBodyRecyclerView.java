package cn.norvavio.yun.meetingsdk.ui.meeting.view.body.pad;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The pad body's member grid (a RecyclerView the body moves between its gallery and side panel).
 */
public class MeetingBodyRecyclerView extends RecyclerView {

    public MeetingBodyRecyclerView(Context context) {
        super(context);
    }

    public MeetingBodyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetingBodyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
