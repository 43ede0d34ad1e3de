package com.baidu.ugc.download.base;

import com.baidu.ugc.download.exception.DownloadException;

/**
 * Events of one download, called on the main thread. Callers override the ones they need.
 */
public abstract class DownloadCallback {

    public void onStarted() {
    }

    /**
     * finished and total are bytes; progress is the percent done (0-100).
     */
    public void onProgress(long finished, long total, int progress) {
    }

    /**
     * path is the downloaded file's absolute path.
     */
    public void onCompleted(String path) {
    }

    public void onFailed(DownloadException e) {
    }

    public void onDownloadCanceled() {
    }
}
