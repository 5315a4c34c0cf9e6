// Stand-in for the host app's network framework (com.syrotro.ecs.android.framewrok): a GET saved to a file in the
// app's download folder, with a progress dialog shown from the start of the download until its answer.
package com.syrotro.ecs.android.framewrok.net.listener;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileResponseListener extends ResponseListener<File> {
    private final File file;
    private final ProgressDialog dialog;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Made on the main thread; tag names the download as the GET's tag does. */
    public FileResponseListener(Context context, String fileName, String progressText, String tag) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        file = new File(dir != null ? dir : context.getFilesDir(), fileName);
        dialog = new ProgressDialog(context);
        dialog.setMessage(progressText);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public File parse(InputStream body) throws IOException {
        return parse(body, -1);
    }

    @Override
    public File parse(InputStream body, long length) throws IOException {
        File part = new File(file.getPath() + ".part");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(part)) {
            byte[] buf = new byte[8192];
            long done = 0;
            int n;
            while ((n = body.read(buf)) > 0) {
                out.write(buf, 0, n);
                done += n;
                if (length > 0) {
                    int percent = (int) (done * 100 / length);
                    mainHandler.post(() -> dialog.setProgress(percent));
                }
            }
        }
        if (!part.renameTo(file)) {
            throw new IOException("cannot write " + file);
        }
        return file;
    }

    @Override
    public void onEnd() {
        dialog.dismiss();
    }
}
