/*
 * Zips the SDK log folder on a worker thread and posts the zip to the meeting server's log API,
 * telling a listener each step on the main thread. uploadLogFiles cancels an earlier upload, zips,
 * then hands the zip to send, which builds the multipart request. Its HTTP callbacks end in
 * finish, which deletes the zip. cancelUpload bumps uploadId on the main thread, and each upload
 * carries the id it started with, so steps of an older upload are dropped.
 */
package cn.norvavio.yun.meetingsdk.util.logmanager;

import cn.norvavio.yun.meeting.common.net.http.callback.HttpCallback;
import cn.norvavio.yun.meeting.common.net.http.request.MeetingCommonHttpManager;
import cn.norvavio.yun.meeting.common.net.http.request.MeetingHttpRequest;
import cn.norvavio.yun.meetingbase.common.ThreadManager;
import cn.norvavio.yun.meetingbase.net.http.params.RequestParams;
import cn.norvavio.yun.meetingbase.net.http.response.HttpResponse;
import cn.norvavio.yun.meetingbase.util.AppUtil;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingbase.util.log.MeetingSDKLogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs the SDK's log folder into one zip file and sends it to the meeting server. The listener
 * hears every step on the main thread; a cancelled upload tells it nothing more.
 */
public class MeetingLogManager {
    private static final String TAG = "MeetingLogManager";
    private static final String API_UPLOAD_LOG = "/api/v3/logs";
    private static final MeetingLogManager INSTANCE = new MeetingLogManager();

    /** Counts uploads on the main thread; a step of an older upload is dropped. */
    private int uploadId;
    private MeetingHttpRequest request;

    public interface UploadStatusListener {
        void beforeUpload();

        void startUpload();

        void uploadProcess(int percent);

        void afterUpload(boolean result);
    }

    public static MeetingLogManager getInstance() {
        return INSTANCE;
    }

    /**
     * A new upload replaces one still under way.
     */
    public void uploadLogFiles(UploadStatusListener listener) {
        ThreadManager.getInstance().runOnUi(() -> {
            cancelUpload();
            // Captured for the send and finish steps; if uploadId has moved on by then, through a
            // cancel or a newer upload, those steps do nothing for this listener.
            int id = uploadId;
            listener.beforeUpload();
            // Zipping reads and writes files, so it runs off the main thread; the result comes
            // back to the main thread to be sent.
            ThreadManager.getInstance().execute(() -> {
                File zip = zipLogs();
                ThreadManager.getInstance().runOnUi(() -> send(id, zip, listener));
            }, TAG);
        });
    }

    public static void cancelUpload() {
        ThreadManager.getInstance().runOnUi(() -> {
            INSTANCE.uploadId++;
            if (INSTANCE.request != null) {
                INSTANCE.request.cancel();
                INSTANCE.request = null;
            }
        });
    }

    private void send(int id, File zip, UploadStatusListener listener) {
        // Cancelled since it started: nothing is sent and the listener is not told.
        if (id != uploadId) {
            return;
        }
        // No log files, or a failed zip, ends the upload as failed without startUpload.
        if (zip == null) {
            listener.afterUpload(false);
            return;
        }
        listener.startUpload();
        request = new MeetingHttpRequest.Builder()
                .hostTag("meeting")
                .api(API_UPLOAD_LOG)
                .post()
                .bodyType(RequestParams.BodyType.MULTIPART)
                .files(zip)
                .addCallback(new HttpCallback() {
                    @Override
                    public void onSucceedSource(int what, HttpResponse response) {
                        // A response that arrives still fails when its body carries a business
                        // error, as hasBusinessError judges it.
                        finish(id, zip, listener, !MeetingCommonHttpManager.hasBusinessError(response.getContent()));
                    }

                    @Override
                    public void onFailed(int what, int errorCode, String errorMsg) {
                        LogUtil.e(TAG, "upload failed " + errorCode + " " + errorMsg);
                        finish(id, zip, listener, false);
                    }

                    @Override
                    public void onProgress(int what, int progress, long currentLength, long totalLength) {
                        // Each progress report is posted to the main thread and dropped once the
                        // upload is cancelled or replaced.
                        ThreadManager.getInstance().runOnUi(() -> {
                            if (id == uploadId) {
                                listener.uploadProcess(progress);
                            }
                        });
                    }
                })
                .tag(TAG)
                .build()
                .request();
    }

    private void finish(int id, File zip, UploadStatusListener listener, boolean result) {
        // The zip is deleted on every outcome, even when the upload is stale and its listener is
        // not told.
        zip.delete();
        if (id == uploadId) {
            request = null;
            listener.afterUpload(result);
        }
    }

    /**
     * The zip of every file in the log folder, or null when there is none or packing fails.
     */
    private static File zipLogs() {
        // Every entry of the folder that holds the current log file is taken; sub-folders are
        // skipped below.
        File[] logs = MeetingSDKLogUtils.Config.getInstance(AppUtil.getApp()).getLogFile().getParentFile().listFiles();
        if (logs == null || logs.length == 0) {
            return null;
        }
        // The time in the name gives each zip its own file in the app's cache folder.
        File zip = new File(AppUtil.getApp().getCacheDir(), "meeting_log_" + System.currentTimeMillis() + ".zip");
        byte[] buffer = new byte[8192];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File log : logs) {
                if (!log.isFile()) {
                    continue;
                }
                // Entries are flat, named by file name only.
                out.putNextEntry(new ZipEntry(log.getName()));
                try (InputStream in = new FileInputStream(log)) {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                out.closeEntry();
            }
            return zip;
        } catch (Exception e) {
            LogUtil.e(TAG, "zip logs failed " + e.getMessage());
            // Any error, such as an unreadable log file, drops the partial zip and fails the whole
            // upload rather than sending some of the files.
            zip.delete();
            return null;
        }
    }
}
