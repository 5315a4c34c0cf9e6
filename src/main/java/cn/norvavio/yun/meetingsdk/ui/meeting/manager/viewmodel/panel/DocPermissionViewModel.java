package cn.norvavio.yun.meetingsdk.ui.meeting.manager.viewmodel.panel;

import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meeting.common.net.http.callback.HttpCallback;
import cn.norvavio.yun.meetingbase.bean.IdName;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingsdk.bean.MenuBean;
import cn.norvavio.yun.meetingsdk.net.ApiServer;
import cn.norvavio.yun.meetingsdk.ui.meeting.Tool.MeetingConstant;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.socket.IMeetingWSSCtrl;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.panel.DocPermissionUpdateCallback;

/**
 * The link permission of the document shared in the meeting: fetched from the document service
 * for the file's link, changed from the permission menu (then the meeting is told, so the others
 * fetch it again), and fetched again when the meeting says it changed.
 */
public class DocPermissionViewModel extends ViewModel {

    private static final String TAG = "DocPermissionViewModel";
    /** The meeting file bus event of a permission change (MeetingFilesSharePlugin). */
    private static final String EVENT_PERMISSION_UPDATE = "doc.permission.update";
    /** The meeting file bus event of a document share that stopped. */
    private static final String EVENT_CLOSE_DOC = "close.doc";
    /** A role on the document that may only read it, not set its link. */
    private static final String ROLE_READ = "read";

    public static final String EVENT_PERMISSION_UPDATE_FAILED = "doc.permission.update.failed";

    /** The document service's answer for a link. */
    public static class LinkInfo {
        public String permission;
        public String role;
    }

    private final MutableLiveData<IdName> curLinkPerm = new MutableLiveData<>();
    private IMeetingWSSCtrl meetingWSSCtrl;
    private DocPermissionUpdateCallback permissionUpdateCallback;
    private int fileType;
    private long fileId;
    private String fileLinkId;
    private boolean readMember;

    public DocPermissionViewModel setMeetingWSSCtrl(IMeetingWSSCtrl ctrl) {
        this.meetingWSSCtrl = ctrl;
        return this;
    }

    public DocPermissionViewModel setPermissionUpdateCallback(DocPermissionUpdateCallback callback) {
        this.permissionUpdateCallback = callback;
        return this;
    }

    public DocPermissionViewModel setFileType(int fileType) {
        this.fileType = fileType;
        return this;
    }

    public DocPermissionViewModel setFileId(long fileId) {
        this.fileId = fileId;
        return this;
    }

    public DocPermissionViewModel setFileLinkId(String fileLinkId) {
        this.fileLinkId = fileLinkId;
        return this;
    }

    /** The current link permission: its name is the permission's code; null while unknown. */
    public MutableLiveData<IdName> getCurLinkPerm() {
        return curLinkPerm;
    }

    /** Whether this account may only read the shared document, so it can't set its permission. */
    public boolean isReadMember() {
        return readMember;
    }

    /** The permission menu: one item a permission, its code as the item's code. */
    public List<MenuBean> getMenuBeanList() {
        List<MenuBean> list = new ArrayList<>();
        int id = 0;
        for (Map.Entry<String, String> entry : MeetingConstant.PERMISSION_MAP.entrySet()) {
            list.add(new MenuBean(id++, entry.getValue(), entry.getKey()));
        }
        return list;
    }

    /**
     * The meeting's notice that the document's permission changed asks the view to fetch it; a
     * document share that stopped leaves no permission known.
     */
    public void observerFilePermission(LifecycleOwner owner) {
        DataEngine.INSTANCE.getDataHelper().observerMeetingFile(owner, bus -> {
            if (bus == null) {
                return;
            }
            if (EVENT_PERMISSION_UPDATE.equals(bus.getEvent()) && permissionUpdateCallback != null) {
                permissionUpdateCallback.updateDocPermissions();
            } else if (EVENT_CLOSE_DOC.equals(bus.getEvent())) {
                clearData();
            }
        });
    }

    /** Fetches the link's permission and this account's role for the file set before. */
    public void getLinkInfo() {
        if (TextUtils.isEmpty(fileLinkId)) {
            clearData();
            return;
        }
        final String linkId = fileLinkId;
        ApiServer.getInstance().requestDocLinkInfo(linkId, new HttpCallback<LinkInfo>() {
            @Override
            public void onSucceed(int what, LinkInfo response) {
                // an answer for a link no longer shown is dropped
                if (response == null || !TextUtils.equals(linkId, fileLinkId)) {
                    return;
                }
                readMember = ROLE_READ.equals(response.role);
                setCurrent(response.permission);
            }

            @Override
            public void onFailed(int what, int errorCode, String errorMsg) {
                LogUtil.e(TAG, "getLinkInfo failed: " + errorCode + " " + errorMsg);
            }
        });
    }

    /**
     * Sets the link's permission to the one picked (its code); once the document service took
     * it, the meeting is told, so the other members fetch it again.
     */
    public void handleOnclickPermission(String permission) {
        IdName current = curLinkPerm.getValue();
        if (readMember || TextUtils.isEmpty(fileLinkId) || TextUtils.isEmpty(permission)
                || !MeetingConstant.PERMISSION_MAP.containsKey(permission)
                || (current != null && TextUtils.equals(current.name, permission))) {
            return;
        }
        final String linkId = fileLinkId;
        ApiServer.getInstance().updateDocLinkPermission(linkId, permission, new HttpCallback<LinkInfo>() {
            @Override
            public void onSucceed(int what, LinkInfo response) {
                if (!TextUtils.equals(linkId, fileLinkId)) {
                    return;
                }
                setCurrent(permission);
                if (meetingWSSCtrl != null) {
                    meetingWSSCtrl.sendRequestDOCPermissionChange(fileId, fileType);
                }
            }

            @Override
            public void onFailed(int what, int errorCode, String errorMsg) {
                LogUtil.e(TAG, "set permission failed: " + errorCode + " " + errorMsg);
                if (permissionUpdateCallback != null) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("permission", permission);
                    params.put("code", errorCode);
                    params.put("message", errorMsg == null ? "" : errorMsg);
                    permissionUpdateCallback.handleEvent(EVENT_PERMISSION_UPDATE_FAILED, params);
                }
            }
        });
    }

    /** No document is shared: the permission is unknown again. */
    public void clearData() {
        fileType = 0;
        fileId = 0;
        fileLinkId = null;
        readMember = false;
        curLinkPerm.setValue(null);
    }

    private void setCurrent(String permission) {
        IdName old = curLinkPerm.getValue();
        if (old != null && TextUtils.equals(old.name, permission)) {
            return;
        }
        int id = new ArrayList<>(MeetingConstant.PERMISSION_MAP.keySet()).indexOf(permission);
        IdName now = new IdName(id, permission);
        curLinkPerm.setValue(now);
        if (old != null && permissionUpdateCallback != null) {
            permissionUpdateCallback.docPermissionChanged(old, now);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        permissionUpdateCallback = null;
        meetingWSSCtrl = null;
    }
}
