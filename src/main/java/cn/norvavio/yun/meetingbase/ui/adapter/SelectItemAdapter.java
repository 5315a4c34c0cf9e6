/*
 * Shows IdName entries as checkable rows and keeps the checked ones in a map keyed by id rather
 * than by row position. setData or updateDataList replaces the rows without clearing the checked
 * set, so an item stays checked if its id comes back in the new list. setSeletedItem adds ids to
 * that set, and a tap on a row flips its id and rebinds only that row. getSelectedItems hands back
 * a copy of the set.
 */
package cn.norvavio.yun.meetingbase.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.norvavio.yun.meetingbase.bean.IdName;
import cn.norvavio.yun.meetingsdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A checklist of IdName items; a tap toggles an item, and the checked ones are kept by id.
 */
public class SelectItemAdapter extends RecyclerView.Adapter<SelectItemAdapter.Holder> {

    private final Context context;
    private List<IdName> items = new ArrayList<>();
    /**
     * Keyed by id, so two items with the same id share one checked state and the later one put
     * wins.
     */
    private final HashMap<Integer, IdName> selected = new HashMap<>();

    public SelectItemAdapter(Context context) {
        this.context = context;
    }

    public SelectItemAdapter setData(List<IdName> items) {
        // A null list becomes empty, so getItemCount and onBindViewHolder never dereference null.
        this.items = items != null ? items : new ArrayList<>();
        notifyDataSetChanged();
        return this;
    }

    /**
     * Checks the given items.
     */
    public SelectItemAdapter setSeletedItem(List<IdName> items) {
        // Adds to the current selection; ids already checked stay checked, and nothing is
        // unchecked here.
        if (items != null) {
            for (IdName item : items) {
                selected.put(item.id, item);
            }
        }
        notifyDataSetChanged();
        return this;
    }

    public void updateDataList(List<IdName> items) {
        setData(items);
    }

    public HashMap<Integer, IdName> getSelectedItems() {
        // A copy, so changes the caller makes never reach the adapter's own selection.
        return new HashMap<>(selected);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cast needs the layout's root view to be a CheckedTextView.
        return new Holder((CheckedTextView) LayoutInflater.from(context)
                .inflate(R.layout.meetingbase_item_select, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        IdName item = items.get(position);
        holder.view.setText(item.name);
        holder.view.setChecked(selected.containsKey(item.id));
        holder.view.setOnClickListener(v -> {
            // remove returns null only when the id was not checked, so one lookup both unchecks a
            // checked row and tells when to check an unchecked one.
            if (selected.remove(item.id) == null) {
                selected.put(item.id, item);
            }
            // Asks the holder for its current position instead of using the bound one, since rows
            // may have moved since binding.
            notifyItemChanged(holder.getBindingAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckedTextView view;

        Holder(CheckedTextView view) {
            super(view);
            this.view = view;
        }
    }
}
