/*
 * Downloads an APK with the system DownloadManager and opens the package installer when that
 * download finishes. downloadApk picks a file name and queues a request into the public Downloads
 * directory, keeping the returned id in downloadId. register must be called before this so
 * DownloadReceiver hears the completion broadcast and DownloadObserver hears changes in the
 * downloads provider. Each provider change re-reads the stored id and turns its status into
 * OnDownloadListener callbacks, while the receiver reports completion and calls startInstall.
 * unregister removes both registrations and expects register to have run first.
 */
package com.talviren.clouddocumentary.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;

public class VersionUpdater {
    private final String downloadDir = Environment.DIRECTORY_DOWNLOADS;
    private final String apkSuffix = ".apk";
    private DownloadManager downloadManager;
    private Activity activity;
    /**
     * Holds only the most recently queued id; a second downloadApk overwrites it, so the earlier
     * download no longer triggers callbacks or an install.
     */
    long downloadId;
    private DownloadReceiver downloadReceiver;
    private DownloadObserver downloadObserver;
    /**
     * Set directly by callers and may stay null, so every callback site checks it first.
     */
    OnDownloadListener listener;


    public VersionUpdater(Activity activity) {
        this.activity = activity;
        downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadReceiver = new DownloadReceiver(this);
        downloadObserver = new DownloadObserver(this);
    }


    public void register(){
        activity.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // notifyForDescendants is true so changes to individual download rows under this URI also
        // reach onChange.
        activity.getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, downloadObserver);
    }

    public void downloadApk(@NonNull String url, @Nullable String suffix, @Nullable String desc) {
        if (suffix == null) {
            suffix = "";
        }
        String appName;
        if (url.endsWith(apkSuffix)) {
            appName = url.substring(url.lastIndexOf("/") + 1);
        } else {
            appName = getAppLabel() + suffix + apkSuffix;
        }
        // The same name serves as both the saved file name and the notification title.
        enqueueDownload(url, appName, appName, desc);
    }

    public void unregister(){
        activity.unregisterReceiver(downloadReceiver);
        activity.getContentResolver().unregisterContentObserver(downloadObserver);
    }


    final void startInstall(Context context, long id) {
        // Returns null unless the download succeeded; DownloadReceiver checks this before calling.
        Uri uri = downloadManager.getUriForDownloadedFile(id);
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Needed because the context may come from the broadcast receiver rather than an activity.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(installIntent);
    }

    private void enqueueDownload(@NonNull String downloadUrl, @Nullable String fileName, @Nullable String title, @Nullable String desc) {
        File dir = Environment.getExternalStoragePublicDirectory(downloadDir);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        // downloadApk always passes non-null name and title, so only desc can actually take its
        // fallback here.
        fileName = fileName != null ? fileName : getAppLabel() + apkSuffix;
        title = title != null ? title : getAppLabel();
        desc = desc != null ? desc : "";
        Uri uri = Uri.parse(downloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDestinationInExternalPublicDir(downloadDir, fileName);
        request.setTitle(title);
        request.setDescription(desc);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(false);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        // The id is stored before onStart fires so that observer callbacks can match it.
        downloadId = downloadManager.enqueue(request);
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * @param id
     * @return index 0: 已下载值,index 1: 总值,index 2: 状态
     */
    private int[] queryProgress(long id) {
        // If the id has no row, status stays 0, which matches no case in dispatchStatus, so
        // nothing is dispatched.
        int[] result = new int[]{0,1,0};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                int currentIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                int downloadedAndTotalIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                result[0] = cursor.getInt(currentIndex);
                result[1] = cursor.getInt(downloadedAndTotalIndex);
                result[2] = cursor.getInt(statusIndex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private String getAppLabel() {
        String appName = "app";
        try {
            PackageManager packageManager = activity.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(activity.getPackageName(), 0);
            // Falls back to "app" only when the package lookup throws.
            appName = (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * Runs on every provider change for any download, always re-querying only downloadId; since
     * the observer has no handler, callbacks may arrive off the main thread.
     */
    final void dispatchStatus() {
        int[] data = queryProgress(downloadId);
        int status = data[2];
        int downloaded = data[0];
        int total = data[1];
        // Success and pending statuses are ignored here; completion is reported by
        // DownloadReceiver instead.
        switch (status) {
            case DownloadManager.STATUS_FAILED:
                if (listener != null) {
                    listener.onFailed();
                }
                break;
            case DownloadManager.STATUS_PAUSED:
                if (listener != null) {
                    listener.onPaused();
                }
                break;
            case DownloadManager.STATUS_RUNNING:
                // DownloadManager reports total size as -1 until it is known, so progress is
                // withheld until then; note total is passed before downloaded.
                if (listener != null && total > 0) {
                    listener.onProgress(total, downloaded);
                }
                break;
        }
    }

    static class DownloadReceiver extends BroadcastReceiver {
        final VersionUpdater updater;

        DownloadReceiver(VersionUpdater updater) {
            this.updater = updater;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            // The -1 default never equals a real queued id, so foreign or malformed broadcasts are
            // ignored.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // Completion broadcasts also fire for failed downloads; the non-null URI check limits
            // install to successful ones.
            if (id == updater.downloadId && downloadManager.getUriForDownloadedFile(id) != null) {
                if (updater.listener != null) {
                    updater.listener.onComplete();
                }
                updater.startInstall(context, id);
            }
        }
    }

    static class DownloadObserver extends ContentObserver {
        final VersionUpdater updater;

        public DownloadObserver(VersionUpdater updater) {
            // A null handler means onChange is delivered directly on the notifying thread.
            super(null);
            this.updater = updater;
        }

        @Override
        public void onChange(boolean selfChange) {
            updater.dispatchStatus();
        }
    }

    public interface OnDownloadListener {
        void onStart();

        void onProgress(int total, int downloaded);

        void onPaused();

        void onComplete();

        void onFailed();
    }
}
