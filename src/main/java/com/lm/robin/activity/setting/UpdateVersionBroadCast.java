package com.lm.robin.activity.setting;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

/**
 * 类描述：新版本下载完成的广播（DownloadManager.ACTION_DOWNLOAD_COMPLETE），打开安装界面
 *
 */
public class UpdateVersionBroadCast extends BroadcastReceiver {

    /** 安装包类型 */
    public static final String APK_TYPE = "application/vnd.android.package-archive";

    /** 下载目录与文件名，与 SoftwareUpdateActivity 中的下载请求一致 */
    public static final String APK_DIR = Environment.DIRECTORY_DOWNLOADS;
    public static final String APK_NAME = "Robin.apk";

    private Context mContext;

    public UpdateVersionBroadCast(Context context) {
        this.mContext = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        DownloadManager downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);

        Uri apkUri = null;
        if (downloadManager != null && id != -1) {
            if (!isSuccessful(downloadManager, id)) {
                Toast.makeText(context, "新版本下载失败", Toast.LENGTH_SHORT).show();
                unregister();
                return;
            }
            apkUri = downloadManager.getUriForDownloadedFile(id);
        }
        if (apkUri == null) {
            File apk = getApkFile();
            if (!apk.exists()) {
                Toast.makeText(context, "未找到下载的安装包", Toast.LENGTH_SHORT).show();
                unregister();
                return;
            }
            apkUri = Uri.fromFile(apk);
        }
        install(context, apkUri);
        unregister();
    }

    /** 下载是否成功 */
    private boolean isSuccessful(DownloadManager downloadManager, long id) {
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
            if (cursor != null && cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                return status == DownloadManager.STATUS_SUCCESSFUL;
            }
            // 查不到记录时按下载目录中的文件处理
            return true;
        } catch (Exception e) {
            return true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** 下载的安装包文件 */
    public static File getApkFile() {
        return new File(Environment.getExternalStoragePublicDirectory(APK_DIR), APK_NAME);
    }

    /** 打开安装界面 */
    private void install(Context context, Uri apkUri) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(apkUri, APK_TYPE);
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(install);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "无法打开安装程序", Toast.LENGTH_SHORT).show();
        }
    }

    /** 只处理一次下载完成，处理后注销 */
    private void unregister() {
        if (mContext == null) {
            return;
        }
        try {
            mContext.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // 已经注销
        }
        mContext = null;
    }
}
