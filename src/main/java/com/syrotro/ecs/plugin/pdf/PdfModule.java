/*
 * Opens PDFs in the MuPDF DocumentActivity for JS callers and reports viewer events back. openPDF
 * reads a PdfPayload and opens a local path directly, or first downloads an http URL to a file. It
 * then starts the viewer for a result with request code 1. A single static JSCallback, replaced on
 * each openPDF call, receives the close result from onActivityResult and the favorites events that
 * PdfFavoritesReceiver forwards through sendMessage.
 */
package com.syrotro.ecs.plugin.pdf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.artifex.mupdf.viewer.DocumentActivity;
import com.artifex.mupdf.viewer.PdfDocViewConfig;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.syrotro.ecs.android.framewrok.net.EcsHttpClient;
import com.syrotro.ecs.android.framewrok.net.listener.FileResponseListener;
import com.syrotro.ecs.android.framewrok.util.Md5Util;

import java.io.File;

/**
 * 调用mupdf 执行pdf文件的操作
 */

public class PdfModule extends WXModule {

    private final String TAG = PdfModule.class.getSimpleName();

    /**
     * Action of the favorites broadcast; because the receiver is registered as not exported, only
     * this app's own broadcasts reach it.
     */
    public static final String INTENT_PDF_FAVORITES_RECEIVER = "com.syrotro.ecs.plug.pdf.FAVORITES";

    /**
     * Static and called through invokeAndKeepAlive, so one callback can receive several close and
     * favorites messages.
     */
    private static JSCallback startPdfCallBack;

    private PdfFavoritesReceiver pdfFavoritesReceiver;

    @JSMethod(uiThread = true)
    public void openPDF(JSON params, JSCallback callback) {
        if (mWXSDKInstance != null) {
            if (mWXSDKInstance.getContext() instanceof Activity) {
                try {
                    final Activity activity = (Activity) mWXSDKInstance.getContext();

                    // Registered once per module instance and unregistered in onActivityDestroy.
                    if (pdfFavoritesReceiver == null) {
                    pdfFavoritesReceiver = new PdfFavoritesReceiver();
                    ContextCompat.registerReceiver(activity, pdfFavoritesReceiver, new IntentFilter(INTENT_PDF_FAVORITES_RECEIVER), ContextCompat.RECEIVER_NOT_EXPORTED);
                    }
                    final PdfPayload pdfPayload = params.toJavaObject(PdfPayload.class);
                    final String filePath = pdfPayload.getFilePath();
                    final PdfDocViewConfig pdfDocViewConfig = new PdfDocViewConfig(pdfPayload);
                    if (TextUtils.isEmpty(filePath)) {
                        Toast.makeText(activity, "PDF文件路径不能为空", Toast.LENGTH_LONG).show();
                        return;
                    }else if (filePath.toLowerCase().startsWith("http")) {
                        // Naming the download after the MD5 of its URL gives the same URL the same
                        // file name on every call.
                        String fileName = Md5Util.md5(filePath) + ".pdf";
                        // On success the downloaded file is opened like a local one; on failure a
                        // dialog with a single close button is shown and the viewer is not
                        // started.
                        FileResponseListener listener = new FileResponseListener(activity, fileName, "PDF文件下载中", "PDFDownloadTag") {
                            @Override
                            public void onSuccess(File response) {
                                startDocumentActivity(activity, response, pdfDocViewConfig);
                            }

                            @Override
                            public void onFailure(Exception e) {
                                AlertDialog dialog = new AlertDialog.Builder(activity).create();
                                dialog.setTitle("PDF文件下载失败");
                                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "关闭", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }

                                });
                                dialog.show();
                            }
                        };
                        EcsHttpClient.get(filePath, "PDFDownloadTag", null, listener);

                    } else {
                        startDocumentActivity(activity, new File(filePath), pdfDocViewConfig);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
        // Runs after the try block, so the callback is stored even while a download is still
        // running. The empty-path return skips this line and keeps the previous callback.
        startPdfCallBack = callback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches startDocumentActivity. Only result code 2 is reported, and both
        // page extras default to 1 when absent.
        if (requestCode == 1) {
            if (resultCode == 2) {
                int countPages = data.getIntExtra("countPages", 1);
                int currentPage = data.getIntExtra("currentPage", 1);
                PdfResult pdfResult = new PdfResult();
                pdfResult.setAction("closeAction");
                pdfResult.setCurrentPage(currentPage);
                pdfResult.setPageCount(countPages);
                Log.i(TAG, JSON.toJSONString(pdfResult));
                // Unlike sendMessage, this passes the PdfResult object rather than a JSON string.
                startPdfCallBack.invokeAndKeepAlive(pdfResult);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static void sendMessage(String message) {
        startPdfCallBack.invokeAndKeepAlive(message);

    }

    @Override
    public void onActivityDestroy() {
        // Unregisters from the same Activity context used for registration, before the base class
        // tears down.
        if (mWXSDKInstance != null) {
            if (mWXSDKInstance.getContext() instanceof Activity) {
                Activity activity = (Activity) mWXSDKInstance.getContext();
                if (null != pdfFavoritesReceiver) {
                    activity.unregisterReceiver(pdfFavoritesReceiver);
                }
            }
        }
        super.onActivityDestroy();
    }

    private void startDocumentActivity(Activity context, File file, PdfDocViewConfig pdfDocViewConfig) {
        Intent intent = new Intent(context, DocumentActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 24 the file is shared as a FileProvider content URI, whose authority is the
        // package name plus .fileprovider and must match the provider declared in the app's
        // manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName()
                    + ".fileprovider", file);
            intent.setDataAndType(contentUri, "application/pdf");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        }
        intent.putExtra("pdfDocViewConfig", pdfDocViewConfig);
        context.startActivityForResult(intent, 1);
    }
}
