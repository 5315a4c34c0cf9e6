/*
 * DialogFragment that shows a title, a message and a list of IdName items, and on confirm passes
 * the adapter's selected items to PositiveClickListener. onCreateView builds the whole view from
 * the public fields, makes the dialog non-cancelable and removes the window title. onStart then
 * makes the window background transparent, and both buttons dismiss the dialog.
 */
package cn.norvavio.yun.meetingsdk.common.base.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.norvavio.yun.meetingbase.bean.IdName;
import cn.norvavio.yun.meetingbase.ui.adapter.SelectItemAdapter;
import cn.norvavio.yun.meetingbase.util.CommonUtil;
import cn.norvavio.yun.meetingsdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * DialogFragment 实现
 */
public class BaseSelectItemDialog extends DialogFragment {
    /**
     * DialogFragment version of the item dialog. title, message, items and positiveListener must
     * be set before the view is created; a dialog the system rebuilds has none and closes at once.
     */
    public PositiveClickListener positiveListener;
    public String title, message;
    public TextView titleView,messageView;
    public SelectItemAdapter adapter;
    /**
     * Starts empty rather than null, and an empty list hides the RecyclerView.
     */
    public List<IdName> items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // Inflated with a null parent, so the layout params of the layout root are not applied.
        View view = inflater.inflate(R.layout.meetingsdk_dialog_item_select_content, null);
        // 设置文本
        titleView = view.findViewById(R.id.title);
        messageView = view.findViewById(R.id.message);
        // Unlike BaseDialog, a null string here clears the layout's text instead of keeping it.
        titleView.setText(title == null ? "" : title);
        messageView.setText(message == null ? "" : message);
        // 设置按钮
        TextView positive = view.findViewById(R.id.positiveTextView);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called only when it is set and the list was shown, because
                // adapter is null otherwise.
                if (adapter != null && positiveListener != null) {
                    positiveListener.clickPositive(adapter.getSelectedItems());
                }
                BaseSelectItemDialog.this.dismiss();
            }
        });
        TextView negative = view.findViewById(R.id.negativeTextView);
        negative.setOnClickListener(v -> {
            BaseSelectItemDialog.this.dismiss();
        });
        // 设置列表
        RecyclerView recyclerView = view.findViewById(R.id.select_items_view);
        if (CommonUtil.isListValid(items)) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // setSeletedItem receives the same list that setData does, so the adapter's selection
            // starts from all of the given items.
            adapter = new SelectItemAdapter(getActivity()).setData(items).setSeletedItem(items);
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setVisibility(View.GONE);
        }

        // Non-cancelable, so back presses and outside touches do not close the dialog and only the
        // two buttons do.
        setCancelable(false);
        if (dialog != null) {
            // Runs before the returned view is placed in the dialog, which requestWindowFeature
            // requires.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // 设置对话框背景透明
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    // 回调接口
    public interface PositiveClickListener {
        /**
         * Receives the map of selected items keyed by Integer that
         * SelectItemAdapter.getSelectedItems returns.
         */
        void clickPositive(HashMap<Integer, IdName> selectedItems);
    }
}
