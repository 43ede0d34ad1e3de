/*
 * Resolves a track's download link and brings the audio file to local storage, reporting progress
 * and results through a DownloadStatus. startDownload() checks the bean and connectivity, then
 * asks MusicLinkManager for link data by the track id. The reply fills url, size, sk and rate on
 * the bean and derives localPath from sk. A file already at that path skips the transfer;
 * otherwise DownloadManager fetches it, with sk as both file name and key. In both cases
 * CheckMusicTask then probes the audio format off the main thread before completion is reported,
 * and cancelDownloadMusic() uses the same sk to stop the transfer and delete the file.
 */
package com.baidu.ugc.feature.music.manager;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.baidu.ugc.R;
import com.baidu.ugc.bean.MusicData;
import com.baidu.ugc.download.DownloadManager;
import com.baidu.ugc.download.DownloadRequest;
import com.baidu.ugc.download.base.DownloadCallback;
import com.baidu.ugc.download.exception.DownloadException;
import com.baidu.ugc.encoder.audio.MediaUtils;
import com.baidu.ugc.provided.MToast;
import com.baidu.ugc.ui.manager.UgcFileManager;
import com.baidu.ugc.utils.NetUtils;

import common.utils.ThreadPool;

import java.io.File;

import org.json.JSONObject;

public class MusicDownloadManager {

    /**
     * The MusicData bean is changed in place (url, size, sk, rate, localPath, mProgress), so the
     * caller's reference sees the resolved values; view is used only for its Context and must not
     * be null.
     */
    public static void startDownload(final MusicData baseBean, View view, final DownloadStatus statusCallback) {

        if (baseBean == null || TextUtils.isEmpty(baseBean.id)) {
            MToast.showToastMessage(R.string.ugc_capture_download_fail);
            if (statusCallback != null) {
                statusCallback.onFailed(new DownloadException());
            }
            return;
        }
        if (!NetUtils.isNetworkConnected(view.getContext())) {
            MToast.showToastMessage(R.string.ugc_capture_network_error);
            if (statusCallback != null) {
                statusCallback.onFailed(new DownloadException());
            }
            return;
        }
        // A new MusicLinkManager is made per call, so lookups for different tracks do not disable
        // each other.
        MusicLinkManager manager = new MusicLinkManager(new MusicLinkManager.MusicLinkListener() {
            @Override
            public void onResponse(boolean resultOk, String tid, JSONObject data) {
                if (resultOk && data != null) {
                    baseBean.url = data.optString("path");
                    baseBean.size = data.optLong("size");
                    baseBean.sk = data.optString("sk");
                    baseBean.rate = data.optInt("rate");
                    // Both url and sk must be present; if either is empty, this callback returns
                    // without ever calling statusCallback.
                    if (!TextUtils.isEmpty(baseBean.url) && !TextUtils.isEmpty(baseBean.sk)) {
                        baseBean.localPath = UgcFileManager.getMusicFilePath(baseBean.sk);
                        File file = new File(baseBean.localPath);
                        // An existing file is not fetched again but still goes through the format
                        // check, which reports failure and sets mProgress to 0 if the file is not
                        // readable audio.
                        if (file.exists()) {
                            // The check is started only when there is a callback to receive its
                            // result.
                            if (statusCallback != null) {
                                new CheckMusicTask().setStatusCallback(statusCallback)
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, baseBean);
                            }
                            return;
                        }
                        final String key = baseBean.sk;
                        if (TextUtils.isEmpty(key)) {
                            return;
                        }
                        // sk doubles as the DownloadManager key, which is how
                        // cancelDownloadMusic() finds this transfer later.
                        DownloadRequest request = new DownloadRequest.Builder().setUri(baseBean.url)
                                .setFolder(UgcFileManager.getMusicFile()).setName(key).build();

                        DownloadManager.getInstance().download(request, key, new DownloadCallback() {

                            @Override
                            public void onProgress(long bytesWriteed, long totalSize, int percentage) {
                                super.onProgress(bytesWriteed, totalSize, percentage);
                                // Percent is recomputed from bytes in long arithmetic, so large
                                // files do not overflow: 512 of 2048 bytes gives 51200 / 2048 =
                                // 25.
                                baseBean.mProgress = (int) ((bytesWriteed * 100) / totalSize);
                                if (statusCallback != null) {
                                    statusCallback.onProgress(bytesWriteed, totalSize, percentage);
                                }
                            }

                            @Override
                            public void onCompleted(String result) {
                                // Completion is not forwarded directly; the format check decides
                                // whether the caller gets onCompleted or onFailed.
                                super.onCompleted(result);
                                if (statusCallback != null) {
                                    new CheckMusicTask().setStatusCallback(statusCallback)
                                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, baseBean);
                                }
                            }

                            @Override
                            public void onFailed(DownloadException ex) {
                                super.onFailed(ex);
                                // Progress returns to 0 on failure, as it does on cancel and on a
                                // failed format check.
                                baseBean.mProgress = 0;
                                if (statusCallback != null) {
                                    statusCallback.onFailed(ex);
                                }
                            }
                        });
                    }
                } else {
                    // Covers a failed lookup, a nonzero server status and an empty data array, all
                    // of which MusicLinkManager reports as resultOk false.
                    if (statusCallback != null) {
                        statusCallback.onFailed(new DownloadException());
                    }
                }
            }
        });
        // If the network or API base is missing at this point, MusicLinkManager returns without
        // calling back, so statusCallback receives nothing.
        manager.request(baseBean.id);

    }


    public static void cancelDownloadMusic(final MusicData baseBean) {
        // Without sk there is no download key, so nothing is cancelled and no file is deleted.
        if (baseBean != null && !TextUtils.isEmpty(baseBean.sk)) {
            baseBean.mProgress = 0;
            DownloadManager.getInstance().cancel(baseBean.sk);
            if (!TextUtils.isEmpty(baseBean.localPath)) {
                // The deletion runs on ThreadPool, off the caller's thread, and removes whatever
                // is at localPath, including a fully downloaded file.
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        File file = new File(baseBean.localPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                });
            }
        }
    }


    /**
     * Runs on AsyncTask.THREAD_POOL_EXECUTOR with one MusicData. doInBackground returns the bean
     * only when MediaUtils finds an audio format. onPostExecute, on the main thread, turns that
     * result into onCompleted(localPath) or onFailed.
     */
    static class CheckMusicTask extends AsyncTask<MusicData, Void, MusicData> {

        private DownloadStatus mStatusCallback;

        public CheckMusicTask setStatusCallback(DownloadStatus statusCallback) {
            mStatusCallback = statusCallback;
            return this;
        }

        @Override
        protected MusicData doInBackground(MusicData... params) {
            // A missing parameter or an empty path returns null, which onPostExecute reports as a
            // format error.
            if (params.length <= 0 || params[0] == null) {
                return null;
            }
            MusicData musicData = params[0];
            String filePath = musicData.localPath;
            if (TextUtils.isEmpty(filePath)) {
                return null;
            }
            if (MediaUtils.getAudioFormat(filePath) != null) {
                return musicData;
            }
            // The download's last progress already set 100; a file that is no audio goes back to 0.
            musicData.mProgress = 0;
            return null;
        }

        @Override
        protected void onPostExecute(MusicData musicData) {
            super.onPostExecute(musicData);
            // With no callback nothing is reported, though doInBackground may already have reset
            // mProgress.
            if (mStatusCallback == null) {
                return;
            }
            if (musicData == null) {
                mStatusCallback.onFailed(new DownloadException("Check music format error ! musicData is null"));
                return;
            }
            String filePath = musicData.localPath;
            // Reached only if localPath was emptied after the background check, since
            // doInBackground returns null for an empty path.
            if (TextUtils.isEmpty(filePath)) {
                musicData.mProgress = 0;
                mStatusCallback.onFailed(new DownloadException("Check music format error !"));
                return;
            }
            // A verified file is marked fully downloaded before the caller is told, so the bean
            // already reads 100 inside onCompleted.
            musicData.mProgress = 100;
            mStatusCallback.onCompleted(filePath);
        }
    }


    /**
     * 下载状态接口
     */
    public interface DownloadStatus {

        void onCompleted(String result);

        void onProgress(long writeed, long size, int percentage);

        void onFailed(DownloadException ex);
    }

    public interface onCancelDownloadListener {
        void CancelDownload();
    }

}
