/*
 * Receives a video download's start with its initial fraction, its progress fractions, and either
 * a local path or a failure.
 */
package common.video;

import common.network.download.DownloadTask;

/**
 * 下载视频的回调
 */
public interface DownloadCallback2 {

    public void onFailure();

    public void onProgress(float progress);

    /**
     * 下载开始
     */
    public void onStart(String url, DownloadTask downloadTask, float progress);

    public void onSuccess(String result);
}
