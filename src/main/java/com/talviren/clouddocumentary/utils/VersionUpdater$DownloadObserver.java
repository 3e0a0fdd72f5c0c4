package com.talviren.clouddocumentary.utils;

import android.database.ContentObserver;

class VersionUpdater$DownloadObserver extends ContentObserver {
    final VersionUpdater updater;

    public VersionUpdater$DownloadObserver(VersionUpdater updater) {
        super(null);
        this.updater = updater;
    }

    @Override
    public void onChange(boolean selfChange) {
        updater.dispatchStatus();
    }
}
