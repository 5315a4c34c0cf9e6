/*
 * A tap on the avatar opens a one-row menu whose row starts the system picker for any image. The
 * picked picture is copied into the cache and handed to UploadPictureViewModel. The view model
 * answers twice: first with the new URL, which is shown and kept in uploadedUrl, then with the
 * upload's state. Only SUCCESS after a URL saves it into the account and sends the broadcast, so
 * the two observers share uploadedUrl and depend on that order.
 */
package cn.norvavio.yun.meetingsdk.ui.personal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingbase.util.ToastUtil;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.bean.MenuBean;
import cn.norvavio.yun.meetingsdk.common.base.BaseFragment;
import cn.norvavio.yun.meetingsdk.ui.personal.popupwindow.PicChooseFromPopupWindow;
import cn.norvavio.yun.meetingsdk.ui.personal.viewmodel.UploadPictureViewModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

/**
 * The user's own page (type 5): avatar and name. A tap on the avatar offers its sources; a picture
 * picked is uploaded as the new avatar, and the SDK's pages are told its URL by local broadcast.
 */
public class UserInfoFragment extends BaseFragment {
    private static final String TAG = "UserInfoFragment";
    /**
     * Receivers find the new picture's address in the "url" extra.
     */
    public static final String ACTION_USER_ICON_CHANGED = "cn.norvavio.yun.meetingsdk_USER_ICON_CHANGED";
    /**
     * The id of the menu's only row.
     */
    private static final int FROM_ALBUM = 1;

    private ImageView avatar;
    private UploadPictureViewModel uploadViewModel;
    private String uploadedUrl;
    /**
     * Registered as a field initializer, while the fragment is being constructed, since AndroidX
     * requires result launchers to be registered before the fragment is created.
     */
    private final ActivityResultLauncher<String> pickPicture = registerForActivityResult(
            new ActivityResultContracts.GetContent(), this::upload);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.meetingsdk_fragment_user_info, container, false);
        avatar = root.findViewById(R.id.iv_avatar);
        ((TextView) root.findViewById(R.id.tv_name)).setText(MeetingSDKApp.getInstance().getUserName());
        showAvatar(MeetingSDKApp.getInstance().getUserAvatar());
        avatar.setOnClickListener(v -> new PicChooseFromPopupWindow(getActivity(),
                Collections.singletonList(new MenuBean(FROM_ALBUM, getString(R.string.meetingsdk_avatar_from_album), "album")))
                .createDevicePopMenu()
                .setCallback((item, view, position) -> pickPicture.launch("image/*"))
                .showPopUpMenu(avatar));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        uploadViewModel = new ViewModelProvider(this).get(UploadPictureViewModel.class);
        // the URL of an upload arrives before its SUCCESS
        uploadViewModel.addUserIconChangeListener(getViewLifecycleOwner(), url -> {
            uploadedUrl = url;
            showAvatar(url);
        });
        // FAILED shows a toast; SUCCESS with no URL yet changes nothing.
        uploadViewModel.state.observe(getViewLifecycleOwner(), state -> {
            if (state == UploadPictureViewModel.UploadingState.FAILED) {
                ToastUtil.showCenterToast(R.string.meetingsdk_avatar_upload_failed);
            } else if (state == UploadPictureViewModel.UploadingState.SUCCESS && uploadedUrl != null) {
                // Keeps the current name and stores the new avatar URL in the app's account.
                MeetingSDKApp.getInstance().setAccount(MeetingSDKApp.getInstance().getUserName(), uploadedUrl);
                LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(new Intent(ACTION_USER_ICON_CHANGED).putExtra("url", uploadedUrl));
            }
        });
    }

    private void showAvatar(String url) {
        // With no loader callback or no URL, the current picture stays.
        if (mCallback != null && url != null && !url.isEmpty()) {
            mCallback.loadImage(url, avatar, R.drawable.ic_index_default_avatar);
        }
    }

    /** Copies the picked picture into the cache (the upload sends a file) and uploads it. */
    private void upload(Uri picture) {
        // A cancelled picker delivers a null Uri.
        if (picture == null || getContext() == null) {
            return;
        }
        // Every upload writes the same cache file, replacing the previous one.
        File copy = new File(requireContext().getCacheDir(), "avatar-upload");
        try (InputStream in = requireContext().getContentResolver().openInputStream(picture);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            // Copies 8 KB at a time until read reports the end of the stream.
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "upload: " + e.getMessage());
            ToastUtil.showCenterToast(R.string.meetingsdk_avatar_upload_failed);
            return;
        }
        uploadViewModel.uploadUserIcon(copy.getPath());
    }
}
