package cn.norvavio.yun.meetingsdk.ui.meeting.view.panel;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import cn.norvavio.yun.meeting.common.bean.bus.MeetingFileBus;
import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meetingbase.bean.IdName;
import cn.norvavio.yun.meetingbase.util.CommonUtil;
import cn.norvavio.yun.meetingbase.util.DimensUtil;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.bean.MenuBean;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.viewmodel.panel.DocPermissionViewModel;

/**
 * The shared document's link permission on a phone (the share page's more item 224): the
 * permissions of MeetingConstant.PERMISSION_MAP with the current one marked. A pick goes through
 * the meeting screen's DocPermissionViewModel, which the share page follows; a member who may only
 * read the document sees it and can't change it.
 */
public class DocPermissionPanel extends Fragment {
    private final IMeetingEngine engine;
    private DocPermissionViewModel permissionViewModel;
    private LinearLayout list;

    public DocPermissionPanel() {
        this(null);
    }

    public DocPermissionPanel(IMeetingEngine engine) {
        this.engine = engine;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.meetingsdk_doc_permission_panel, container, false);
        list = root.findViewById(R.id.ll_doc_permission);
        root.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            if (engine != null) {
                engine.dismissFragment(DocPermissionPanel.class.getName());
            }
        });
        permissionViewModel = new ViewModelProvider(requireParentFragment()).get(DocPermissionViewModel.class);
        permissionViewModel.setMeetingWSSCtrl(engine == null ? null : engine.getWebSocketCtrl());
        permissionViewModel.getCurLinkPerm().observe(getViewLifecycleOwner(), this::showPermissions);
        MeetingFileBus.MeetingFile file = DataEngine.INSTANCE.getDataHelper().getMeetingFile();
        // the share page's fetch may have brought it already; a second fetch could land after a pick
        if (file != null && file.getFileId() > 0 && file.getFileUrl() != null && permissionViewModel.getCurLinkPerm().getValue() == null) {
            permissionViewModel.setFileType(file.getFileType()).setFileId(file.getFileId())
                    .setFileLinkId(CommonUtil.getUrlLinkId(file.getFileUrl())).getLinkInfo();
        }
        return root;
    }

    /** One row a permission, the current one marked; a reader's rows take no pick. */
    private void showPermissions(IdName current) {
        list.removeAllViews();
        for (MenuBean bean : permissionViewModel.getMenuBeanList()) {
            TextView row = new TextView(requireContext());
            row.setText(bean.menuName);
            row.setGravity(Gravity.CENTER);
            row.setMinHeight(DimensUtil.dp2px(requireContext(), 48));
            row.setSelected(current != null && bean.menuCode.equals(current.name));
            row.setTextColor(ContextCompat.getColor(requireContext(), row.isSelected() ? R.color.meetingbase_blue : R.color.meetingbase_title_color));
            row.setEnabled(!permissionViewModel.isReadMember());
            row.setOnClickListener(v -> permissionViewModel.handleOnclickPermission(bean.menuCode));
            list.addView(row);
        }
    }
}
