package cn.norvavio.yun.meetingsdk.ui.meeting.view.panel;

import java.util.Map;

import cn.norvavio.yun.meetingbase.bean.IdName;

/**
 * What a view showing the shared document hears from its DocPermissionViewModel.
 */
public interface DocPermissionUpdateCallback {

    /** The document's link permission changed from oldPerm to newPerm. */
    void docPermissionChanged(IdName oldPerm, IdName newPerm);

    /** A permission (its code) was picked from the permission menu. */
    void handleOnclickPermission(String permission);

    /** Another outcome of the permission calls, e.g. a change the document service refused. */
    void handleEvent(String event, Map<String, Object> params);

    /** The meeting says the document's permission changed: fetch it again. */
    void updateDocPermissions();
}
