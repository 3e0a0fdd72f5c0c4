package com.talviren.clouddocumentary.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class VersionUpdater$DownloadReceiver extends BroadcastReceiver {
    final VersionUpdater updater;

    VersionUpdater$DownloadReceiver(VersionUpdater updater) {
        this.updater = updater;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (id == updater.downloadId && downloadManager.getUriForDownloadedFile(id) != null) {
            if (updater.listener != null) {
                updater.listener.onComplete();
            }
            updater.startInstall(context, id);
        }
    }
}
