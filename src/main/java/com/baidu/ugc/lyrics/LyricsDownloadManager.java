/*
 * Fetches a lyrics file for a URL into the lyrics cache folder and reports the outcome through a
 * DownloadStatus callback. startDownload rejects an empty URL or a missing network with a toast,
 * then takes the local file name from getFileName. If that file already exists it reports
 * completion at once; otherwise it hands a DownloadRequest to the shared DownloadManager and
 * forwards each download event to the caller. Both the cache hit and a finished download go
 * through onSucess, which turns an empty path into a failure. A null callback simply drops every
 * event.
 */
package com.baidu.ugc.lyrics;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.baidu.ugc.R;
import com.baidu.ugc.download.DownloadManager;
import com.baidu.ugc.download.DownloadRequest;
import com.baidu.ugc.download.base.DownloadCallback;
import com.baidu.ugc.download.exception.DownloadException;
import com.baidu.ugc.provided.MToast;
import com.baidu.ugc.ui.manager.UgcFileManager;
import com.baidu.ugc.utils.NetUtils;

import java.io.File;

/**
 * 用于从歌词库拉取歌词的下载管理
 * 1、下载歌词库到本地的歌词下载地址
 */
public class LyricsDownloadManager {

    /**
     * 歌词下载状态 callback
     */
    public interface DownloadStatus {
        /** 下载进度回调 */
        void onProgress(long current, long total, int percent);

        /** 开始下载 */
        void onStarted();

        /** 下载完成 */
        void onCompleted(String filePath);

        /** 下载失败 */
        void onFailed(DownloadException e);

        /** 下载取消*/
        void onDownloadCanceled();
    }

    /**
     * 歌词下载logic
     *
     * @param context        上下文 context
     * @param downloadUrl    资源下载地址
     * @param statusCallback 下载状态 callback
     */
    public static void startDownload(@NonNull Context context,
                                     String downloadUrl,
                                     DownloadStatus statusCallback) {
        // An empty URL or a missing network only shows a toast. statusCallback gets no event in
        // either case, so a caller waiting on it hears nothing back.
        if (TextUtils.isEmpty(downloadUrl)) {
            MToast.showToastMessage(R.string.ugc_capture_download_fail);
            return;
        }

        if (!NetUtils.isNetworkConnected(context)) {
            MToast.showToastMessage(R.string.ugc_capture_network_error);
            return;
        }
        // 开始下载素材资源
        File folder = UgcFileManager.getLyricsCacheFile();

        // The local name is only the last path segment of the URL. For example, ".../a/song.lrc"
        // and ".../b/song.lrc" both map to song.lrc and so share one cached file.
        String fileName = getFileName(downloadUrl);
        File lyricsFile = new File(folder, fileName);
        // A cache hit is reported synchronously on the calling thread. onStarted and onProgress
        // are never called on this path.
        if (lyricsFile.exists()) {
            // 如果本地已有下载好的歌词文件，直接返回
            onSucess(statusCallback, lyricsFile.getAbsolutePath());
            return;
        }

        DownloadRequest request = new DownloadRequest.Builder()
                .setUri(downloadUrl)
                .setFolder(folder)
                .setName(fileName)
                .build();

        // Each override calls super first and then forwards the event to statusCallback only when
        // it is non-null.
        DownloadManager.getInstance().download(request, fileName, new DownloadCallback() {
            @Override
            public void onStarted() {
                super.onStarted();
                if (statusCallback != null) {
                    statusCallback.onStarted();
                }
            }

            @Override
            public void onProgress(long finished, long total, int progress) {
                super.onProgress(finished, total, progress);
                if (statusCallback != null) {
                    statusCallback.onProgress(finished, total, progress);
                }
            }

            @Override
            public void onCompleted(String path) {
                super.onCompleted(path);
                // Completion goes through onSucess, so an empty path from the downloader reaches
                // the caller as onFailed rather than onCompleted.
                LyricsDownloadManager.onSucess(statusCallback, path);
            }

            @Override
            public void onDownloadCanceled() {
                super.onDownloadCanceled();
                if (statusCallback != null) {
                    statusCallback.onDownloadCanceled();
                }
            }

            @Override
            public void onFailed(DownloadException e) {
                super.onFailed(e);
                if (statusCallback != null) {
                    statusCallback.onFailed(e);
                }
            }
        });
    }

    /**
     * Does nothing without a callback. Otherwise a non-empty path becomes onCompleted, and a null
     * or empty path becomes onFailed with a DownloadException carrying a fixed message.
     */
    private static void onSucess(DownloadStatus statusCallback, String path) {
        if ((statusCallback != null)) {
            if (!TextUtils.isEmpty(path)) {
                statusCallback.onCompleted(path);
            } else {
                statusCallback.onFailed(new DownloadException("get unzip file failed!"));
            }
        }
    }

    public static String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String name = "";
        int lastPosition = url.lastIndexOf("/");
        if (lastPosition > 0) {
            name = url.substring(lastPosition + 1);
        } else {
            name = url;
        }
        return name;
    }
}
