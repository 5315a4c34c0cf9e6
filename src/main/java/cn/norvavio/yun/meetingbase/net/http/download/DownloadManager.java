/*
 * Streams an OkHttp response body into a file on OkHttp's callback thread and posts progress,
 * success, cancel and failure to a listener on the UI thread through ThreadManager. Cancelling
 * works by polling. cancelTag adds a tag to a shared synchronized set, and cancelAll sets a
 * volatile flag. Inside the read loop, isCanceled checks both before each chunk of up to 1024
 * bytes is written. handleDownloadRequest clears the call's tag and the global flag before
 * enqueueing, so a cancel issued earlier does not stop the new download. The single instance comes
 * from a holder class, which the JVM initialises on first use.
 */
package cn.norvavio.yun.meetingbase.net.http.download;

import cn.norvavio.yun.meetingbase.common.ThreadManager;
import cn.norvavio.yun.meetingbase.net.MeetingHttpTag;
import cn.norvavio.yun.meetingbase.net.http.callback.IDownLoadListener;
import cn.norvavio.yun.meetingbase.util.CloseUtils;
import cn.norvavio.yun.meetingbase.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DownloadManager {

    /**
     * Tags whose downloads should stop. An entry is removed when a download with that tag starts
     * or finishes cancelling, and the whole set is cleared once the global flag is seen.
     */
    private final Set<Object> tags = Collections.synchronizedSet(new HashSet<>());
    private static final String TAG = "DownloadManager";

    /**
     * Once set, every running download stops at its next chunk; a new download clears it.
     */
    private volatile boolean isCancelledAll = false;

    private DownloadManager() {

    }

    public static DownloadManager getInstance() {
        return DownloadManagerHolder.instance;
    }

    public static final class DownloadManagerHolder {
        private static final DownloadManager instance = new DownloadManager();

        private DownloadManagerHolder() {
        }
    }

    //是否取消
    private boolean isCanceled(Call call) {
        // With the global flag set, this returns true without cancelling the OkHttp call. The loop
        // breaks and the finally block closes the streams. The flag stays set, so other running
        // downloads stop too.
        if (isCancelledAll) {
            tags.clear();
            return true;
        } else if (!(call == null || !tags.contains(MeetingHttpTag.getRequestTag(call.request().tag())))) {
            if (!call.isCanceled()) {
                call.cancel();
            }
            return true;
        } else {
            return false;
        }
    }

    //下载失败回调
    private void onDownloadFailed(int code, String msg, IDownLoadListener downLoadListener) {
        if (downLoadListener != null) {
            // code is the HTTP status for a non-200 reply and -1002 for an I/O error or a cancel.
            ThreadManager.getInstance().runOnUi(() -> downLoadListener.onDownloadFailed(code, msg));
        }
    }

    public synchronized void cancelAll() {
        isCancelledAll = true;
    }

    public synchronized void cancelTag(Object tag) {
        tags.add(tag);
    }

    public void handleDownloadRequest(Call call, String savePath, IDownLoadListener downLoadListener) {
        File saveFile = new File(savePath);
        // Forget an earlier cancel of this tag or of everything, or a new download would stop at
        // its first chunk.
        tags.remove(MeetingHttpTag.getRequestTag(call.request().tag()));
        isCancelledAll = false;
        call.enqueue(new Callback() {
            //下载进度
            private int progress;

            @Override
            public void onFailure(Call call, IOException e) {
                onDownloadFailed(-1002, e.getMessage(), downLoadListener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream inputStream = null;
                FileOutputStream fos = null;
                try {
                    //http 状态码
                    int httpCode = response.code();
                    LogUtil.d(TAG, "handleDownloadResponse httpCode is " + httpCode);
                    // Any status other than 200 fails, including other 2xx codes such as 206.
                    if (httpCode != 200) {
                        onDownloadFailed(httpCode, "http request error", downLoadListener);
                        response.close();
                        return;
                    }
                    //文件的总大小
                    long total = 0;
                    //已下载的长度
                    long sum = 0;
                    if (response.body() != null) {
                        // contentLength is -1 when the length is unknown. The total > 0 guard
                        // below then keeps p at 0, and no progress is reported.
                        total = Objects.requireNonNull(response.body()).contentLength();
                        inputStream = Objects.requireNonNull(response.body()).byteStream();
                    }
                    // With no body, nothing is written and the listener gets no callback at all.
                    if (inputStream != null) {
                        //父目录不存在的话需要创建一下
                        File parentFile = saveFile.getParentFile();
                        // A savePath with no parent directory, such as a bare file name, throws
                        // NullPointerException here. The IOException catch doesn't handle it, so
                        // no failure callback is sent.
                        Objects.requireNonNull(parentFile);
                        if (!parentFile.exists()) {
                            saveFile.getParentFile().mkdirs();
                        }
                        // 新建文件输出流
                        fos = new FileOutputStream(saveFile);
                        // 读取缓冲区
                        byte[] buf = new byte[1024];
                        int len = 0;
                        boolean isCanceled = false;
                        // 开始循环下载
                        while ((len = inputStream.read(buf)) != -1) {
                            // The check runs after a read and before the write, so the chunk just
                            // read is dropped on cancel.
                            isCanceled = isCanceled(call);
                            if (isCanceled) {
                                break;
                            }
                            fos.write(buf, 0, len);
                            sum += len;
                            // Example: with total 2048, the first 1024-byte chunk gives sum 1024
                            // and p 50, and the second gives p 100.
                            int p = total > 0 ? (int) (sum * 100 / total) : 0;
                            // 下载中
                            if (progress != p) {
                                progress = p;
                                if (downLoadListener != null) {
                                    // The lambda reads the progress field when it runs on the UI
                                    // thread, so it may report a later value than the one that
                                    // triggered it.
                                    ThreadManager.getInstance().runOnUi(() -> downLoadListener.onDownloading(progress));
                                }
                            }
                        }
                        //写进去
                        fos.flush();
                        // 下载完成
                        if (downLoadListener != null) {
                            // Removing the tag lets a later download with the same tag run. The
                            // listener then gets onDownloadCancel followed by
                            // onDownloadFailed(-1002, "cancel").
                            if (isCanceled) {
                                tags.remove(MeetingHttpTag.getRequestTag(call.request().tag()));
                                ThreadManager.getInstance().runOnUi(() -> downLoadListener.onDownloadCancel());
                                onDownloadFailed(-1002, "cancel", downLoadListener);
                            } else {
                                ThreadManager.getInstance().runOnUi(() -> downLoadListener.onDownloadSuccess());
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A read or write error leaves whatever part of the file was already written
                    // on disk.
                    onDownloadFailed(-1002, e.getMessage(), downLoadListener);
                } finally {
                    CloseUtils.closeIOS(inputStream, fos);
                }
            }

        });
    }
}
