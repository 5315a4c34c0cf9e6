/*
 * Shows a bottom-anchored, full-width dialog holding a menu list plus download and cancel views.
 * Tapping download calls the MenuOnClickLinstener's downLoadClick and then dismisses the dialog.
 * Tapping a list row only shows a toast with the row's name.
 */
package com.syrotro.ecs.plugin.pictureoperation.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.syrotro.ecs.plugin.image.R;
import com.syrotro.ecs.plugin.pictureoperation.adapter.MenuLvAdapter;
import com.syrotro.ecs.plugin.pictureoperation.bean.MenuItem;

import java.util.ArrayList;

public class BottomDialog {
    private View view;

    /**
     * May stay null; a download tap then just dismisses the dialog.
     */
    MenuOnClickLinstener linstener;

    public MenuOnClickLinstener getLinstener() {
        return linstener;
    }

    public void setLinstener(MenuOnClickLinstener linstener) {
        this.linstener = linstener;
    }

    public void showBottomDialog(final Context context, ArrayList<MenuItem> data) {
        // Each call builds a new Dialog, so repeated calls stack separate dialogs.
        final Dialog dialog = new Dialog(context, R.style.DialogTheme);
        view = View.inflate(context, R.layout.dialog, null);

        dialog.setContentView(view);

        // The window is configured before show: bottom gravity, the menu animation style, and
        // match-parent width with wrap-content height.
        Window window = dialog.getWindow();
        // 设置显示位置
        window.setGravity(Gravity.BOTTOM);
        // 设置显示动画
        window.setWindowAnimations(R.style.main_menu_animStyle);
        // 设置宽度为屏幕的宽度
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();


        // Looked up after setContentView, which is what lets the dialog's findViewById reach the
        // inflated views.
        ListView mListView = dialog.findViewById(R.id.lv_menu);

        mListView.setAdapter(new MenuLvAdapter(context, mListView, data));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 当 ListView 子条目被点击时，调用
            /*
             * 参数意义：
		     * parent:ListView
		     * position:当前点击item条目的下标
		     */

                MenuItem item = (MenuItem) parent.getItemAtPosition(position);

                Toast.makeText(context, "点击了：" + item.getName(), Toast.LENGTH_SHORT).show();

            }
        });


        View downloadTxtv = dialog.findViewById(R.id.tv_download);
        downloadTxtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at tap time, so one set after showBottomDialog still takes
                // effect.
                if (linstener != null) {
                    linstener.downLoadClick();
                }

                dialog.dismiss();
            }
        });
        View cancelTxtv = dialog.findViewById(R.id.tv_cancel);
        cancelTxtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    public interface MenuOnClickLinstener {
        void downLoadClick();
    }
}
