/*
 * Receives a finished-download broadcast, asks DownloadManager for the file's content URI and
 * opens the package installer on it, or shows a failure toast when no URI comes back. The context
 * given to the constructor must be the one the receiver was registered on, since the receiver
 * unregisters itself through it after the first broadcast it handles.
 */
package com.lm.robin.activity.setting;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * 类描述：新版本下载完成的广播（DownloadManager.ACTION_DOWNLOAD_COMPLETE），打开安装界面
 *
 */
public class UpdateVersionBroadCast extends BroadcastReceiver {

    /** 安装包类型 */
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    private Context mContext;

    public UpdateVersionBroadCast(Context context) {
        this.mContext = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 stands in when the broadcast has no download id extra.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        DownloadManager downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        Uri apkUri = downloadManager.getUriForDownloadedFile(id);
        // A null URI is reported as a failed download, and no installer is opened.
        if (apkUri == null) {
            Toast.makeText(context, "新版本下载失败", Toast.LENGTH_SHORT).show();
        } else {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(apkUri, APK_TYPE);
            // NEW_TASK is needed to start an activity from a receiver's context; the read grant
            // lets the installer open the content URI.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(install);
        }
        // 只处理一次下载完成
        mContext.unregisterReceiver(this);
    }
}
