package common.network.download;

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
 * Runs {@link DownloadTask}s on the shared OkHttp client. A task writes to its file in the
 * library's download dir; a failed or cancelled task leaves no file behind.
 */
public class DownloadManager2 {
    private static volatile DownloadManager2 sInstance;

    private final OkHttpClient mClient = OkHttpHolder.clientBuilder().build();
    private final Map<DownloadTask, Call> mCalls = new ConcurrentHashMap<>();

    public static DownloadManager2 getInstance() {
        if (sInstance == null) {
            synchronized (DownloadManager2.class) {
                if (sInstance == null) {
                    sInstance = new DownloadManager2();
                }
            }
        }
        return sInstance;
    }

    public void download(final DownloadTask task, final DownloadListener listener) {
        Call call = mClient.newCall(new Request.Builder().url(task.getUrl()).build());
        mCalls.put(task, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(task, e, listener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = task.getFile();
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + task.getUrl());
                    }
                    ResponseBody body = response.body();
                    int total = (int) body.contentLength();
                    listener.onStart(file, 0, total);
                    InputStream in = body.byteStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int current = 0;
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            if (task.isCanceled()) {
                                throw new IOException("canceled");
                            }
                            out.write(buffer, 0, read);
                            current += read;
                            listener.onProgress(current, total);
                        }
                    } finally {
                        out.close();
                        response.close();
                    }
                    mCalls.remove(task);
                    listener.onComplete(file);
                } catch (Exception e) {
                    response.close();
                    file.delete();
                    finish(task, e, listener);
                }
            }
        });
    }

    private void finish(DownloadTask task, Exception e, DownloadListener listener) {
        mCalls.remove(task);
        // A cancelled task reports nothing more.
        if (!task.isCanceled()) {
            listener.onError(e);
        }
    }

    public void cancel(DownloadTask task) {
        if (task == null) {
            return;
        }
        task.cancel();
        Call call = mCalls.remove(task);
        if (call != null) {
            call.cancel();
        }
    }
}
