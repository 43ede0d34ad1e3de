/*
 * Fetches a video into a local file and reports to a DownloadCallback2. download first looks in
 * the external cache's video folder for a file named after the URL, then for one named from the
 * URL's md5 without its query. If either exists it reports success at once. Otherwise it starts a
 * DownloadManager2 task whose listener posts messages with what 0 to 3 (start, progress, complete,
 * error) to handler. handler then invokes the callback on its own thread. On completion it copies
 * the download into videoPath when external cache is available. videoPath and downloadTask are
 * per-instance fields that a second download call overwrites.
 */
package common.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import common.network.download.DownloadListener;
import common.network.download.DownloadManager2;
import common.network.download.DownloadTask;
import common.utils.FileUtils2;
import common.utils.UrlUtils;

import java.io.File;

public class VideoDownloader {
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null || msg.getData() == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    if (msg.obj != null && callback != null) {
                        // msg.obj holds a boxed Float from the listener, and the cast unboxes it.
                        callback.onStart(videoPath, downloadTask, (float) msg.obj);
                    }
                    break;
                case 1:
                    if (msg.obj != null && callback != null) {
                        callback.onProgress((float) msg.obj);
                    }
                    break;
                case 2:
                    finished = true;
                    // 下载完成需要将缓存文件copy到指定的文件夹中
                    if (context.getExternalCacheDir() != null && context.getExternalCacheDir().exists()) {
                        File videos = new File(context.getExternalCacheDir(), "video");
                        if (!videos.exists()) {
                            // Only the video folder is created; its parent was checked to exist
                            // just above.
                            videos.mkdir();
                        }
                        if (msg.obj != null) {
                            String downloadPath = (String) msg.obj;
                            if (VideoFileUtils.fileExists(downloadPath)) {
                                FileUtils2.copyFile(downloadPath, videoPath);
                                FileUtils2.deleteFile(new File(downloadPath));
                                if (callback != null) {
                                    callback.onSuccess(videoPath);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailure();
                                }
                            }
                        }
                    } else {
                        // Without an external cache, the downloaded file is reported where it
                        // lies.
                        if (msg.obj != null) {
                            String downloadPath = (String) msg.obj;
                            if (VideoFileUtils.fileExists(downloadPath)) {
                                if (callback != null) {
                                    callback.onSuccess(downloadPath);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailure();
                                }
                            }
                        }
                    }
                    break;
                case 3:
                    // Removes any file at the target path; VideoFileUtils.deleteFile does nothing
                    // for a null or missing path.
                    VideoFileUtils.deleteFile(videoPath);
                    if (callback != null) {
                        callback.onFailure();
                    }
                    break;
                default:
            }
        }
    };
    private DownloadCallback2 callback;
    private Context context;
    private boolean finished;
    private DownloadTask downloadTask;
    private String videoPath;

    public VideoDownloader(Context context,  DownloadCallback2 callback) {
        this.context = context;
        this.callback = callback;
    }

    public void download(String vid) {
        // An empty id fails synchronously on the caller's thread, before any handler message.
        if (TextUtils.isEmpty(vid)) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        // First candidate: a cached file named after the URL's file name.
        String fileName = UrlUtils.getFileName(vid);
        if (context.getExternalCacheDir() != null && context.getExternalCacheDir().exists()) {
            if (!TextUtils.isEmpty(fileName)) {
                String path = new File(context.getExternalCacheDir(), "video/" + fileName).getAbsolutePath();
                videoPath = path;
                if (VideoFileUtils.fileExists(videoPath)) {
                    if (callback != null) {
                        callback.onSuccess(videoPath);
                    }
                    return;
                }
            }
        }
        // 下载路径为 url
        String md5 = FileUtils2.md5(vid.split("[?]")[0]);
        if (context.getExternalCacheDir() != null && context.getExternalCacheDir().exists()) {
            String path = new File(context.getExternalCacheDir(), "video/" + VideoFileUtils.getVideoFileName(md5)).getAbsolutePath();
            videoPath = path;
            if (VideoFileUtils.fileExists(videoPath)) {
                if (callback != null) {
                    callback.onSuccess(videoPath);
                }
                return;
            }
        }

        // The task's file name matches the second cache candidate.
        downloadTask = new DownloadTask(vid, VideoFileUtils.getVideoFileName(md5));
        DownloadManager2.getInstance().download(downloadTask, new DownloadListener() {
            @Override
            public void onProgress(int current, int totalImageSize) {
                super.onProgress(current, totalImageSize);
                if (handler != null) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    // Float division: a total of 0 gives NaN or Infinity instead of throwing.
                    msg.obj = current * 1.0f / totalImageSize;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onComplete(File file) {
                if (handler != null) {
                    Message msg = Message.obtain();
                    msg.what = 2;
                    // The handler treats this path as the downloaded file, which it copies and
                    // deletes.
                    msg.obj = file.getAbsolutePath();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onError(Exception error) {
                if (handler != null) {
                    Message msg = Message.obtain();
                    msg.what = 3;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onStart(File file, int downloadSize, int fileSize) {
                if (handler != null) {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.obj = (downloadSize * 1.0f / fileSize);
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Returns the last candidate path set by download, or null before any lookup with an external
     * cache.
     */
    public String getVideoPath() {
        return videoPath;
    }
}
