/*
 * Paired hooks: onCreate receives a Context, onDestroy takes no arguments.
 */
package cn.norvavio.yun.meetingbase.common.iInterface;

import android.content.Context;

public interface LifeCycle {
    void onCreate(Context context);

    void onDestroy();
}
