package cn.norvavio.yun.meetingsdk.ui.personal.dialog;

import android.view.View;

import cn.norvavio.yun.meetingsdk.bean.MenuBean;

/**
 * The avatar source choice (album or camera).
 */
public class PicChooseDialog {

    /** The source picked from the menu. */
    public interface Callback {
        void onItemClick(MenuBean item, View view, int position);
    }
}
