/*
 * Queues an APK download with the system DownloadManager and waits for that download's completion
 * broadcast. It then opens the package installer on the downloaded file.
 */
package com.telridex.tjxapp.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

/**
 * Downloads the new APK with the system DownloadManager and opens the installer when it is done.
 */
public class DownloadUtils {
    private final Context mContext;
    private DownloadManager mDownloadManager;
    private long mDownloadId;

    public DownloadUtils(Context context) {
        // The application context keeps the receiver registration and the installer launch from
        // depending on the screen that asked for the download.
        mContext = context.getApplicationContext();
    }

    public void downloadAPK(String url, String name, String description) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(name);
        request.setDescription(description);
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Saved as name plus ".apk" in the public Downloads folder; the same name is the
        // notification title.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name + ".apk");
        mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        mDownloadId = mDownloadManager.enqueue(request);
        mContext.registerReceiver(mReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast covers every download in the system, so only the ID returned by
            // enqueue is acted on.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != mDownloadId) {
                return;
            }
            // Unregistered once its own download ends, so one registration handles exactly one
            // completion.
            mContext.unregisterReceiver(this);
            Uri uri = mDownloadManager.getUriForDownloadedFile(mDownloadId);
            // A null URI means the file is not available, that is, the download did not succeed.
            if (uri == null) {
                ToastUtils.getInstance().show("下载失败");
                return;
            }
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK is required to start an Activity from a non-Activity context. The read
            // grant lets the installer open the content URI.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mContext.startActivity(install);
        }
    };
}
