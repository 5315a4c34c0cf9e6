/*
 * Offers a bottom sheet for a PDF Uri with open, save and cancel actions. showBottomDialog stores
 * the activity and the Uri in fields that openWithAnotherApp and copyFile read later, so it must
 * run before either. Open sends an ACTION_VIEW chooser for the Uri as application/pdf. Save copies
 * the Uri's content into the public Downloads directory under the Uri's last path segment and
 * toasts the resulting path or a failure. uriToFileApiQ handles the file and content schemes and
 * returns null for any other scheme.
 */
package com.syrotro.ecs.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.syrotro.ecs.plugin.pdf.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BottomDialog {
    private View view;
    private Uri pdfUri;
    private Activity mContext;

    public void showBottomDialog(final Activity context, Uri uri) {
        mContext = context;
        pdfUri = uri;
        final Dialog dialog = new Dialog(context, R.style.DialogTheme);
        view = View.inflate(context, R.layout.dialog, null);

        dialog.setContentView(view);

        Window window = dialog.getWindow();
        // 设置显示位置
        window.setGravity(Gravity.BOTTOM);
        // 设置显示动画
        window.setWindowAnimations(R.style.main_menu_animStyle);
        // 设置宽度为屏幕的宽度
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        Log.i("BottomDialog", "对话框打开了");
        View tvOpenSth = view.findViewById(R.id.tv_open);
        if (tvOpenSth == null) {
            Log.i("BottomDialog", "获取不到视图对象");
        }
        tvOpenSth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWithAnotherApp();
                // Each action dismisses the dialog after running, whether or not it succeeded.
                dialog.dismiss();
            }
        });
        View tvDownloadSth = view.findViewById(R.id.tv_download);
        tvDownloadSth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyFile();
                dialog.dismiss();
            }
        });
        View tvCancelSth = view.findViewById(R.id.tv_cancel);
        tvCancelSth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 拷贝文件到download目录
     */
    private void copyFile() {
        // A null result covers every failure path of uriToFileApiQ: a null Uri, an unusable file
        // name, a failed read or copy, or an unhandled scheme.
        File file = uriToFileApiQ(pdfUri, mContext);
        if (file != null) {
            Toast.makeText(mContext, getAppName(mContext) + ":文件已保存到" + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(mContext, getAppName(mContext) + ":保存失败:您还没给应用给予存储权限，请返回，重新同意，或者自行去手机应用设置", Toast.LENGTH_LONG).show();
        }
    }

    //获取应用名称
    public static String getAppName(Context context) {
        // Returns "" when the package lookup throws, so the toast then starts with just the colon.
        PackageManager pm = context.getPackageManager();
        String appName = "";
        try {
            ApplicationInfo ai = pm.getApplicationInfo(context.getApplicationInfo().packageName, 0);
            if (ai != null) {
                appName = (String) pm.getApplicationLabel(ai);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }


    /**
     * Uri转File
     */
    public static File uriToFileApiQ(Uri uri, Context context) {
        File file = null;
        if (uri == null) {
            return file;
        }
        //android10以上转换
        Log.d("Bottom", "uri.getScheme()" + uri.getScheme());
        // For a file Uri, the source is the path itself and the target is Downloads plus the same
        // name. The result is kept only if the source is a readable file and the target is a file
        // of equal length. copyfile reports nothing, so this check is how a failed copy is
        // detected. Example: a 5000-byte source copied in full gives a 5000-byte target, which is
        // returned.
        if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            File file1 = new File(uri.getPath());
            Log.d("Bottom", "fromFile：" + file1.getAbsolutePath());
            file = downloadFile(uri);
            if (file != null) {
                copyfile(file1, file);
                file = file1.isFile() && file1.canRead() && file.isFile() && file.length() == file1.length() ? file : null;
            }
        } else if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            //把文件复制到下载目录
            ContentResolver contentResolver = context.getContentResolver();
            try {
                File file2 = downloadFile(uri);
                // Without a usable file name, nothing is copied and null is returned.
                if (file2 == null) {
                    return file;
                }
                // A content URI is read through the resolver and copied in 1 KB chunks into the
                // Downloads file. The file is returned only after the loop completes. The copy goes
                // to a side file first: the URI may name file2 itself, and opening file2 for
                // writing would empty the source.
                Log.d("Bottom", "cache：" + file2.getAbsolutePath());
                File part = new File(file2.getPath() + ".part");
                try (InputStream is = contentResolver.openInputStream(uri);
                     FileOutputStream cache = new FileOutputStream(part)) {
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = is.read(buf)) > 0) {
                        cache.write(buf, 0, len);
                    }
                }
                // If the rename fails, the side file is removed and null is returned, so no partly
                // written file is left under the final name.
                if (!part.renameTo(file2)) {
                    part.delete();
                    return file;
                }
                file = file2;
                Log.d("Bottom", "toFile：" + file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Builds the Downloads target from the Uri's last path segment. new File(name).getName() drops
     * everything up to the last "/", so a decoded segment "docs/a.pdf" becomes "a.pdf". Empty, "."
     * and ".." are refused with null, so a returned file always names an entry directly inside
     * Downloads.
     */
    private static File downloadFile(Uri uri) {
        String name = uri.getLastPathSegment();
        if (name == null) {
            return null;
        }
        name = new File(name).getName();
        if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
            return null;
        }
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
    }


    /**
     * 文件拷贝
     *
     * @param srcFile   源文件
     * @param destFile  目标拷贝文件
     */
    public static void copyfile(File srcFile, File destFile) {
        // Each source check returns silently, so callers learn the outcome only by inspecting the
        // target.
        if (!srcFile.exists()) { // 源文件不存在则不执行拷贝
            return;
        }
        if (!srcFile.isFile()) { // 不能是文件夹
            return;
        }
        if (!srcFile.canRead()) { // 没有读权限则不执行拷贝
            return;
        }
        // 文件目录不存在创建新的目录
        if (!destFile.getParentFile().exists()) {
            destFile.getParentFile().mkdirs();
        }
        // 源文件与目标文件相同则不执行拷贝
        try {
            // This check must come before the delete below: when both paths resolve to the same
            // file, deleting the target would delete the source. If the canonical paths cannot be
            // resolved, nothing is copied.
            if (srcFile.getCanonicalFile().equals(destFile.getCanonicalFile())) {
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // 目标文件存在则删除文件
        if (destFile.exists()) {
            destFile.delete();
        }
        try {

            try (FileInputStream fis = new FileInputStream(srcFile);
                 FileOutputStream fos = new FileOutputStream(destFile)) {
                // Copies in 1 KB chunks. Stream errors are printed, not rethrown.
                byte[] buff = new byte[1024];
                int len = 0;
                while ((len = fis.read(buff)) > 0) {
                    fos.write(buff, 0, len);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public void openWithAnotherApp() {
        // pdfUri is null until showBottomDialog has stored one, or if a null Uri was passed to it.
        if (pdfUri == null) {
            Toast.makeText(mContext, "未找到文件", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = buildViewFileIntent();
        Intent chooser = Intent.createChooser(intent, "选择打开文件的应用");

        try {
            mContext.startActivity(chooser);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(mContext, "未找到可以打开此类文件的应用", Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    private Intent buildViewFileIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The read grant lets the chosen app open a content Uri it holds no permission for. The
        // type is fixed to application/pdf whatever the Uri holds, and the Uri is also put in
        // EXTRA_STREAM.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.setDataAndType(pdfUri, "application/pdf");
        intent.putExtra(Intent.EXTRA_STREAM, pdfUri);
        return intent;
    }


}
