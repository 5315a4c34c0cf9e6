/*
 * Plain Dialog that shows a title, a message, an optional selectable list and two buttons from one
 * layout. Callers set the public text fields, items and listeners before the dialog is first
 * shown, because onCreate copies them into the views only once. Within onCreate, initViews finds
 * the views, setupContent fills them and bindClickListeners wires the buttons. The positive button
 * reports the adapter's selected items, the negative button calls NoClickListener, and both then
 * dismiss the dialog.
 */
package cn.norvavio.yun.meetingsdk.common.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.norvavio.yun.meetingbase.bean.IdName;
import cn.norvavio.yun.meetingbase.common.base.dialog.window.IWindow;
import cn.norvavio.yun.meetingbase.common.base.dialog.window.OnWindowDismissListener;
import cn.norvavio.yun.meetingbase.ui.adapter.SelectItemAdapter;
import cn.norvavio.yun.meetingbase.util.CommonUtil;
import cn.norvavio.yun.meetingsdk.R;

import java.util.HashMap;
import java.util.List;

public class BaseDialog extends Dialog implements IWindow {
    public TextView positiveButton;
    public TextView negativeButton;
    public TextView titleView;
    public TextView messageView;
    public RecyclerView recyclerView;
    public String positiveText, negativeText, title, message;
    public ItemSelectListener itemSelectListener;
    public NoClickListener noClickListener;
    public List<IdName> items;
    public SelectItemAdapter adapter;

    public BaseDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be found before setupContent and bindClickListeners use them, so this
        // order is fixed.
        setContentView(R.layout.meetingsdk_dialog_item_select_content);
        initViews();
        setupContent();
        bindClickListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the dialog directly, and every other key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void show(FragmentActivity activity) {

    }

    @Override
    public void setOnWindowDismissListener(OnWindowDismissListener dismissListener) {

    }

    /**
     * A null string keeps the layout's own text. The list is shown only when
     * CommonUtil.isListValid accepts items, and otherwise it is hidden and adapter stays null.
     */
    public final void setupContent() {
        // 设置文本
        if (title != null) {
            titleView.setText(title);
        }

        if (message != null) {
            messageView.setText(message);
        }

        // 设置按钮文本
        if (positiveText != null) {
            positiveButton.setText(positiveText);
        }
        if (negativeText != null) {
            negativeButton.setText(negativeText);
        }

        // 设置RecyclerView
        if (recyclerView != null && CommonUtil.isListValid(items)) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            adapter = new SelectItemAdapter(getContext()).setData(items);
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    public final void bindClickListeners() {
        // If the list was hidden, adapter is null, so the listener receives null instead of a map.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemSelectListener != null) {
                    itemSelectListener.onItemsSelected(adapter != null ? adapter.getSelectedItems() : null);
                }
                dismiss();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noClickListener != null) {
                    noClickListener.onNoClick();
                }
                dismiss();
            }
        });
    }

    public final void initViews() {
        // 按钮
        positiveButton = findViewById(R.id.positiveTextView);
        negativeButton = findViewById(R.id.negativeTextView);
        // 标题
        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.message);
        // RecyclerView
        recyclerView = findViewById(R.id.select_items_view);
    }

    // 回调接口
    public interface ItemSelectListener {
        /**
         * Receives the map of selected items keyed by Integer that
         * SelectItemAdapter.getSelectedItems returns.
         */
        void onItemsSelected(HashMap<Integer, IdName> selectedItems);
    }

    public interface NoClickListener {
        void onNoClick();
    }
}
