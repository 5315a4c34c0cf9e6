package cn.norvavio.yun.meetingbase.common.base.layoutManager;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical LinearLayoutManager that logs, instead of crashing on, the inconsistency error
 * RecyclerView throws when the list changed without a matching notify.
 */
public class TryCatchLinearLayoutManager extends LinearLayoutManager {

    public TryCatchLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("TryCatchLinearLayoutManager", "onLayoutChildren", e);
        }
    }
}
