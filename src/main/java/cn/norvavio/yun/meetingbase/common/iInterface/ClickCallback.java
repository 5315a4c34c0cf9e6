/*
 * Delivers a result together with the view that was clicked.
 */
package cn.norvavio.yun.meetingbase.common.iInterface;

import android.view.View;

public interface ClickCallback<T> {
    void result(T result, View view);
}
