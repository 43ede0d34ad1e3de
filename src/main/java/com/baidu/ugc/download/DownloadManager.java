/*
 * Downloads files over HTTP on a background OkHttp client and reports each one to a
 * DownloadCallback on the main thread. download builds a Task, which is both the entry in mTasks
 * under its key and the OkHttp Callback of its Call. The entry goes away when the task completes,
 * fails or is cancelled. While it is there, a second download under the same key is dropped.
 * cancel and the Task's response handling meet through the task's canceled flag, which decides
 * whether a partial file is deleted and which event the callback hears.
 */
package com.baidu.ugc.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.ugc.download.base.DownloadCallback;
import com.baidu.ugc.download.exception.DownloadException;

import common.network.client.OkHttpHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The SDK's file downloads (music, lyrics, templates, effects, AI models) on the shared OkHttp
 * client. Each download runs under a key (the caller's key, or the url); while it runs, another
 * download with the same key is not started. The file is written to folder/name; a failed or
 * cancelled download deletes what was written. Callbacks come on the main thread.
 */
public class DownloadManager {
    private static volatile DownloadManager sInstance;

    private final OkHttpClient mClient = OkHttpHolder.clientBuilder().build();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Task> mTasks = new ConcurrentHashMap<>();

    public static DownloadManager getInstance() {
        if (sInstance == null) {
            synchronized (DownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new DownloadManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Downloads url into dir/name under the key url.
     */
    public void download(String url, String dir, String name, DownloadCallback callback) {
        download(url, new File(dir), name, callback);
    }

    public void download(String url, File dir, String name, DownloadCallback callback) {
        // The url doubles as the key, so calls for the same url run one at a time even with
        // different folders or names.
        download(new DownloadRequest.Builder().setUri(url).setFolder(dir).setName(name).build(), url, callback);
    }

    public void download(DownloadRequest request, String key, final DownloadCallback callback) {
        // An empty key or a key that is still running is dropped silently: the callback hears
        // nothing, not even onFailed.
        if (TextUtils.isEmpty(key) || mTasks.containsKey(key)) {
            return;
        }
        final Task task = new Task(key, request, callback);
        try {
            task.call = mClient.newCall(new Request.Builder().url(request.getUri()).build());
        } catch (IllegalArgumentException e) {
            // not an http(s) url
            task.failed(new DownloadException(e.getMessage()));
            return;
        }
        // Registered before enqueue so that cancel and isRunning find the task before any OkHttp
        // callback can run for it.
        mTasks.put(key, task);
        task.post(new Runnable() {
            @Override
            public void run() {
                callback.onStarted();
            }
        });
        task.call.enqueue(task);
    }

    public boolean isRunning(String key) {
        return key != null && mTasks.containsKey(key);
    }

    /**
     * Stops the download under key; its callback gets onDownloadCanceled.
     */
    public void cancel(String key) {
        // Removing first lets a later download under the same key start at once, and means a
        // second cancel finds nothing and posts no second onDownloadCanceled.
        Task task = key == null ? null : mTasks.remove(key);
        if (task != null) {
            // The flag is set before call.cancel so that the onFailure or IOException the
            // cancellation causes sees it and posts no onFailed.
            task.canceled = true;
            task.call.cancel();
            task.post(new Runnable() {
                @Override
                public void run() {
                    task.callback.onDownloadCanceled();
                }
            });
        }
    }

    private class Task implements Callback {
        final String key;
        final DownloadRequest request;
        final DownloadCallback callback;
        Call call;
        /**
         * Written by cancel on the caller's thread and read during the copy on an OkHttp thread,
         * hence volatile.
         */
        volatile boolean canceled;

        Task(String key, DownloadRequest request, DownloadCallback callback) {
            this.key = key;
            this.request = request;
            this.callback = callback;
        }

        void post(Runnable runnable) {
            if (callback != null) {
                mHandler.post(runnable);
            }
        }

        @Override
        public void onFailure(Call call, IOException e) {
            if (!canceled) {
                failed(new DownloadException(e.getMessage()));
            }
        }

        @Override
        public void onResponse(Call call, Response response) {
            File folder = request.getFolder();
            final File file = new File(folder, request.getName());
            try {
                if (!response.isSuccessful()) {
                    // A non-2xx status becomes an IOException, so it takes the same cleanup and
                    // onFailed path as a broken stream.
                    throw new IOException("HTTP " + response.code() + " " + request.getUri());
                }
                folder.mkdirs();
                ResponseBody body = response.body();
                final long total = body.contentLength();
                InputStream in = body.byteStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    long finished = 0;
                    int lastProgress = -1;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        // Checked once per chunk, so a cancel stops the copy within one buffer;
                        // the IOException leads to the cleanup in catch.
                        if (canceled) {
                            throw new IOException("canceled");
                        }
                        out.write(buffer, 0, read);
                        finished += read;
                        // Progress is reported when the percent changes; without a length no
                        // progress is reported.
                        final int progress = total > 0 ? (int) (finished * 100 / total) : -1;
                        // With total 20,000 bytes and full 8,192-byte reads, 40, 81 and then 100
                        // percent are posted; when total is -1, progress stays -1 and is never
                        // above lastProgress.
                        if (progress > lastProgress) {
                            lastProgress = progress;
                            final long done = finished;
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgress(done, total, progress);
                                }
                            });
                        }
                    }
                } finally {
                    out.close();
                    response.close();
                }
                // Catches a cancel that arrived after the last read, before onCompleted is posted.
                if (canceled) {
                    throw new IOException("canceled");
                }
                // The two-argument remove drops the entry only while it still maps to this task,
                // so a newer task under the same key stays registered.
                mTasks.remove(key, this);
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompleted(file.getAbsolutePath());
                    }
                });
            } catch (IOException e) {
                response.close();
                // On failure the partial file is deleted; after a cancel it is kept only while a
                // task is again registered under the key, since that task may be writing the same
                // path.
                if (!canceled || !mTasks.containsKey(key)) {
                    file.delete();
                }
                // A cancelled task's callback already got onDownloadCanceled from cancel, so no
                // onFailed follows.
                if (!canceled) {
                    failed(new DownloadException(e.getMessage()));
                }
            }
        }

        void failed(final DownloadException e) {
            // Uses the same guarded remove as on completion, so a failure never unregisters a
            // newer task for the key.
            mTasks.remove(key, this);
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailed(e);
                }
            });
        }
    }
}
