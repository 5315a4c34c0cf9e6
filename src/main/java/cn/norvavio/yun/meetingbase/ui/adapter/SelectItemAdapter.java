package cn.norvavio.yun.meetingbase.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.norvavio.yun.meetingbase.bean.IdName;

/**
 * Multi-select list: one check box a row. The selection is kept by item id.
 */
public class SelectItemAdapter extends RecyclerView.Adapter<SelectItemAdapter.ItemHolder> {

    public final Context context;
    public final List<IdName> items = new ArrayList<>();
    public final HashMap<Integer, IdName> selectedItems = new HashMap<>();

    public SelectItemAdapter(Context context) {
        this.context = context;
    }

    public SelectItemAdapter setData(List<IdName> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        return this;
    }

    /**
     * Shows a new list; the old selection is dropped.
     */
    public void updateDataList(List<IdName> data) {
        selectedItems.clear();
        setData(data);
        notifyDataSetChanged();
    }

    public HashMap<Integer, IdName> getSelectedItems() {
        return new HashMap<>(selectedItems);
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CheckBox box = new CheckBox(context);
        box.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ItemHolder(box);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        IdName item = items.get(position);
        CheckBox box = (CheckBox) holder.itemView;
        box.setOnCheckedChangeListener(null);
        box.setText(item.name);
        box.setChecked(selectedItems.containsKey(item.id));
        box.setOnCheckedChangeListener((view, checked) -> {
            if (checked) {
                selectedItems.put(item.id, item);
            } else {
                selectedItems.remove(item.id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public ItemHolder(@NonNull CheckBox itemView) {
            super(itemView);
        }
    }
}
