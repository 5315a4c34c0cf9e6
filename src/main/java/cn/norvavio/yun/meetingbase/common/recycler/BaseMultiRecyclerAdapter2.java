/*
 * Adapter that reads each row's view type from its item and inflates the layout getLayoutId
 * returns for that type. On every bind it installs click and long-click handlers before handing
 * the row to convert. The handlers look the item up again at click time from the holder's current
 * position.
 */
package cn.norvavio.yun.meetingbase.common.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list whose rows take their layout from the item's type (IRecyclerItemType); row taps and
 * long presses go to the listeners with the row's item.
 */
public abstract class BaseMultiRecyclerAdapter2<T> extends RecyclerView.Adapter<RecyclerViewHolder> {

    public interface OnItemClickListener<T> {
        void onItemClick(View view, int position, T data);
    }

    public interface OnItemLongClickListener<T> {
        void onItemLongClick(View view, int position, T data);
    }

    /**
     * The live backing list; getData hands out this same list, so callers that change it must call
     * a notify method themselves.
     */
    protected List<T> data = new ArrayList<>();
    protected OnItemClickListener<T> onItemClickListener;
    protected OnItemLongClickListener<T> onItemLongClickListener;

    public abstract int getLayoutId(int viewType);

    public abstract void convert(RecyclerViewHolder holder, int position, T item, List<Object> payloads);

    public List<T> getData() {
        return data;
    }

    public void setOnItemClickLitener(OnItemClickListener<T> listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<T> listener) {
        onItemLongClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        T item = data.get(position);
        // Items that do not implement IRecyclerItemType all share view type 0, so getLayoutId(0)
        // must give their layout.
        return item instanceof IRecyclerItemType ? ((IRecyclerItemType) item).getItemType() : 0;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        // Full binds pass an empty payload list, so convert can treat an empty list as a complete
        // redraw.
        onBindViewHolder(holder, position, new ArrayList<>());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position, @NonNull List<Object> payloads) {
        T item = data.get(position);
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens rather than captured at bind, because rows
            // may have moved since; NO_POSITION means the row is being removed or its position is
            // pending.
            int pos = holder.getBindingAdapterPosition();
            if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(v, pos, data.get(pos));
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int pos = holder.getBindingAdapterPosition();
            if (onItemLongClickListener == null || pos == RecyclerView.NO_POSITION) {
                // Returning false leaves the long press unconsumed when no listener is set.
                return false;
            }
            onItemLongClickListener.onItemLongClick(v, pos, data.get(pos));
            return true;
        });
        convert(holder, position, item, payloads);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
