/*
 * Shows a list of IdName items in a RecyclerView and returns the adapter's selected items as a map
 * keyed by Integer. createView builds the adapter from items, and setItems later updates the
 * adapter if it already exists. The yes handler forwards the map the base dialog passes it to the
 * PositiveClickListener; the no handler only logs.
 */
package app.dialog;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.norvavio.yun.meetingbase.bean.IdName;
import cn.norvavio.yun.meetingbase.common.base.dialog.base.CommonBaseDialog;
import cn.norvavio.yun.meetingbase.common.base.dialog.base.DialogParams;
import cn.norvavio.yun.meetingbase.ui.adapter.SelectItemAdapter;
import cn.norvavio.yun.meetingbase.util.CommonUtil;
import cn.norvavio.yun.meetingsdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectItemDialog2 extends CommonBaseDialog<HashMap<Integer, IdName>> {

    /**
     * Kept so that createView can seed the adapter when items are set before the view exists.
     */
    public List<IdName> items;
    public PositiveClickListener listener;
    /**
     * Null until createView runs; getResult and setItems both check for this.
     */
    public SelectItemAdapter adapter;

    public SelectItemDialog2(Context context, DialogParams<HashMap<Integer, IdName>> params) {
        super(context);
        setDialogParams(params);
    }

    @Override
    public View createView(Context context, LayoutInflater inflater) {
        // Without a context or an inflater no view is built, and the adapter stays null.
        if (context == null || inflater == null) {
            return null;
        }
        View layout = inflater.inflate(R.layout.meetingbase_dialog_item_select_list, null);

        setYesOnclickListener(new CommonBaseDialog.onYesOnclickListener<HashMap<Integer, IdName>>() {
            @Override
            public void onYesClick(HashMap<Integer, IdName> data) {
                if (listener != null) {
                    listener.clickPositive(data);
                }
            }
        });

        setNoOnclickListener(new CommonBaseDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                // A negative click only logs; the listener is not told.
                Log.i("SelectItemDialog", "onNoClick");
            }
        });

        // When CommonUtil.isListValid rejects items, the adapter starts with an empty list, so
        // getResult returns an empty map until setItems supplies data.
        RecyclerView itemRecycler = layout.findViewById(R.id.select_items_view);
        itemRecycler.setLayoutManager(new LinearLayoutManager(context));
        adapter = new SelectItemAdapter(context).setData(CommonUtil.isListValid(items) ? items : new ArrayList<IdName>());
        itemRecycler.setAdapter(adapter);
        return layout;
    }

    @Override
    public HashMap<Integer, IdName> getResult() {
        // Before createView has run, an empty map is returned rather than null.
        if (adapter != null) {
            return adapter.getSelectedItems();
        }
        return new HashMap<>();
    }


    public void setItems(List<IdName> items) {
        this.items = items;
        // Before the view exists only the field changes, and createView picks it up later.
        if (this.adapter != null) {
            this.adapter.updateDataList(items);
        }
    }

    public void setListener(PositiveClickListener listener) {
        this.listener = listener;
    }

    public interface PositiveClickListener {
        void clickPositive(HashMap<Integer, IdName> selectIds);
    }
}
