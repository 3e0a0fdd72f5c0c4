package com.talviren.clouddocumentary.utils;

public interface VersionUpdater$OnDownloadListener {
    void onStart();

    void onProgress(int total, int downloaded);

    void onPaused();

    void onComplete();

    void onFailed();
}
