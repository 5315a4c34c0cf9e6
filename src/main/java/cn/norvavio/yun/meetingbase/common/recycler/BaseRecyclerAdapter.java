/*
 * Single-layout adapter: onCreateViewHolder inflates getItemLayoutResId for every row, and both
 * bind paths pass the row's item to convert.
 */
package cn.norvavio.yun.meetingbase.common.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of one row layout; subclasses give the layout and bind each row in convert.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {

    protected Context context;
    protected List<T> data = new ArrayList<>();
    /**
     * Stored as given by setSelectedItem; setting it does not refresh any row, so a redraw needs a
     * notify call.
     */
    protected Object selectedItem;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemLayoutResId();

    public abstract void convert(RecyclerViewHolder holder, int position, T item, List<Object> payloads);

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> list) {
        // Keeps the caller's list itself rather than a copy, and turns null into an empty list so
        // getItemCount never sees null; then every row is redrawn.
        data = list != null ? list : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setSelectedItem(Object item) {
        selectedItem = item;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutResId(), parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        // An empty payload list marks a full bind for convert.
        convert(holder, position, data.get(position), new ArrayList<>());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position, @NonNull List<Object> payloads) {
        convert(holder, position, data.get(position), payloads);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
