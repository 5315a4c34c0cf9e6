package cn.norvavio.yun.meetingsdk.ui.dialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.norvavio.yun.meetingbase.bean.IdName;
import cn.norvavio.yun.meetingsdk.common.base.dialog.BaseSelectItemDialog;

/**
 * The item dialog over a list of choices (all ticked at first); confirming hands the ticked ones,
 * keyed by id, to the listener.
 */
public class SelectItemDialog extends BaseSelectItemDialog {

    public interface SelectItemsListener {
        void clickPositive(HashMap<Integer, IdName> selectedHashMap);
    }

    public SelectItemDialog() {
        this(new ArrayList<>());
    }

    public SelectItemDialog(List<IdName> items) {
        this.items = items;
    }

    public void setSelectItemsListener(SelectItemsListener listener) {
        positiveListener = listener == null ? null : listener::clickPositive;
    }
}
