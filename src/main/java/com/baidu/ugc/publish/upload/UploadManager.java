/*
 * Runs batches of upload tasks one at a time on a single worker thread and relays their events to
 * the main thread. startAll cancels any running batch and submits a ProcessTasksCallable. That
 * callable first compresses every task in order. It then picks a video, audio or image upload path
 * from the type of the first task, obtains STS credentials, builds BOS and VOD clients and runs
 * each task synchronously. Task events and errors are reposted through a main-looper Handler to
 * the single mCallback. release clears that callback and shuts down the executor, and the next
 * startAll creates a new one.
 */
package com.baidu.ugc.publish.upload;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.ugc.Config;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.editvideo.editsubtitle.textvideo.UploadAudioFragmentTask;
import com.baidu.ugc.log.ErrorLogInfo;
import com.baidu.ugc.log.PageInfo;
import com.baidu.ugc.post.PostConstant;
import com.baidu.ugc.post.VLogPostLoggerBean;
import com.baidu.ugc.post.newpost.PostVLogManager;
import com.baidu.ugc.post.newpost.VLogLogHelper;
import com.baidu.ugc.publish.utils.FileUtils;
import com.baidu.ugc.utils.LogUtils;
import com.baidubce.BceClientConfiguration;
import com.baidubce.auth.DefaultBceSessionCredentials;
import com.baidubce.http.DefaultRetryPolicy;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.BosClientConfiguration;
import com.baidubce.services.vod.VodClient;

import common.utils.ThreadPool;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class UploadManager {
    private static final String TAG = "UploadManager";
    public static final int DEFAULT_CONNECTION_TIMEOUT_IN_MILLIS = 30 * 1000;
    public static final int DEFAULT_SOCKET_TIMEOUT_IN_MILLIS = 60 * 1000;
    /**
     * Passed with RETRY_DELAY into the DefaultRetryPolicy that createBosClient installs on every
     * BosClient it builds.
     */
    private static final int RETRY_MAX = 2;
    private static final int RETRY_DELAY = 3000;
    /**
     * The VOD endpoint serves video uploads. The Beijing BOS endpoint is used when no CDN domains
     * are configured, and the Guangzhou one always serves audio uploads.
     */
    private static final String VOD_ENDPIONT = "vod.bj.baidubce.com";
    private static final String BOS_ENDPOINT = "bj.bcebos.com";
    private static final String GZ_BOS_ENDPOINT = "gz.bcebos.com";
    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * instance to another thread.
     */
    private static volatile UploadManager instance;

    /**
     * Set to the current time just before uploadImage requests its token.
     */
    public long mMVodStartTime;

    public long mPublishTaskStartTime;

    /**
     * Double-checked lazy init: the unsynchronized check keeps later calls lock-free, and the
     * check inside the lock stops two racing threads from both constructing.
     */
    public static UploadManager getInstance() {
        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) instance = new UploadManager();
            }
        }
        return instance;
    }

    /**
     * Adds an error channel to the task callbacks. UNKNOWN comes from the catch-all in call, 101
     * and 102 from compression failures, 103 from video and audio token failures, and 104 from
     * image token failures.
     */
    public interface UploadCallback extends UploadFileTask.TaskCallback {
        int UNKNOWN = 100;
        int VIDEO_COMPRESS_TRANS_ERROR = 101;
        int IMAGE_COMPRESS_ERROR = 102;
        int VIDEO_AUTHENTICATION_ERROR = 103;
        int IMAGE_AUTHENTICATION_ERROR = 104;
        void onError(int errorCode, ErrorLogInfo errorLogInfo);
    }

    /**
     * 任务处理队列
     */
    private ExecutorService sThreadPool;
    /**
     * The most recently submitted batch, which stopAll cancels.
     */
    private ProcessTasksCallable mCurrCallable;
    private String mBosAuthUrl;
    private UploadCallback mCallback;
    /**
     * Bound to the main looper, so every callback to mCallback runs on the UI thread whichever
     * thread the task reports from.
     */
    private Handler mHandler;
    private PageInfo mPageInfo;
    /**
     * Relay handed to every task: each event is posted to the main thread. mCallback is read when
     * the runnable runs, not when it is posted, so events arriving after release are dropped.
     */
    private UploadFileTask.TaskCallback mTaskCallback = new UploadFileTask.TaskCallback() {

        @Override
        public void onProgress(final UploadFileTask task, final int progress) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onProgress(task, progress);
                    }
                }
            });
        }

        @Override
        public void onStart(final UploadFileTask task) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onStart(task);
                    }
                }
            });

        }

        @Override
        public void onSuccess(final UploadFileTask task) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onSuccess(task);
                    }
                }
            });
        }

        @Override
        public void onFailed(final UploadFileTask task) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onFailed(task);
                    }
                }
            });
        }
    };

    private UploadManager() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * A null or empty list returns early without stopping the current batch, though mPageInfo is
     * still replaced. The copy shields the submitted batch from later changes to the caller's
     * list.
     */
    public void startAll(PageInfo pageInfo, List<UploadFileTask> tasks, int partSize) {
        mPageInfo = pageInfo;
        if (tasks == null || tasks.size() == 0) {
            return;
        }
        List<UploadFileTask> filteredTasks = new ArrayList<>(tasks);

        // A single thread means a new batch waits until the previous call returns or is
        // interrupted.
        if (null == sThreadPool) {
            sThreadPool = Executors.newFixedThreadPool(1);
        }
        // Cancels the previous batch and drops its queued main-thread events before submitting, so
        // stale progress is not shown for the new batch.
        stopAll();

        if (PostConstant.DEBUG) {
            String pathDir = tasks.get(0).getFileName();
            File pathFile = new File(pathDir);
            Log.e(PostConstant.TAG, "file exist = " + pathFile.exists());
        }
        startProcessTasks(filteredTasks);
    }

    /**
     * start compress and upload data
     *
     * @param tasks
     */
    private void startProcessTasks(List<UploadFileTask> tasks) {
        if (null == tasks || tasks.size() == 0) {
            return;
        }
        mCurrCallable = new ProcessTasksCallable(tasks);
        if (null != sThreadPool) {
            Future future = sThreadPool.submit(mCurrCallable);
            mCurrCallable.setFuture(future);
        }
    }

    public void setBosAuthUrl(String bosAuthUrl) {
        this.mBosAuthUrl = bosAuthUrl;
    }

    public String getBosAuthUrl() {
        return this.mBosAuthUrl;
    }

    /**
     * Interrupts the worker if it is running, stops every task of the current batch and removes
     * every pending runnable on mHandler, including queued progress and error notifications.
     */
    public void stopAll() {
        if (null != mCurrCallable) {
            mCurrCallable.cancel();
        }
        mHandler.removeCallbacksAndMessages(null);

    }

    /**
     * The callback is cleared first so nothing already queued can still reach it. shutdownNow
     * interrupts the worker, and nulling the pool makes the next startAll create a fresh one.
     */
    public void release() {
        mCallback = null;
        mHandler.removeCallbacksAndMessages(null);
        stopAll();
        if (null != sThreadPool) {
            sThreadPool.shutdownNow();
        }
        sThreadPool = null;
    }

    /**
     * Runs the deletion on the shared thread pool so the caller is not blocked by file I/O.
     */
    public void deleteVideoCover(final String filePath) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FileUtils.deleteFile(filePath);
            }
        });
    }

    /**
     * Clears the whole upload cache directory on a new thread once publishing is done.
     */
    public void publishSuccess() {
        new Thread() {
            @Override
            public void run() {
                FileUtils.deleteAllFiles(FileUtils.getUploadCacheDir());
            }
        }.start();

    }

    public void setUploadCallback(UploadCallback callback) {
        this.mCallback = callback;
    }


    /**
     * One batch: compresses every task, then uploads them all with one set of credentials. Its
     * cancel state comes from the Future returned by submit.
     */
    private class ProcessTasksCallable implements Callable<Void> {
        private List<UploadFileTask> mTasks;

        private Future mFuture;

        public void setFuture(Future future) {
            mFuture = future;
        }

        /**
         * cancel(true) interrupts the worker thread. Each task is also told to stop, which covers
         * a startSync that is already running.
         */
        public void cancel() {
            if (mFuture != null)
                mFuture.cancel(true);
            if (null != mTasks && mTasks.size() != 0) {
                for (UploadFileTask task : mTasks) {
                    task.stop();
                }
            }
        }

        public boolean isCanceled() {
            if (mFuture != null)
                return mFuture.isCancelled();
            return false;
        }

        public ProcessTasksCallable(List<UploadFileTask> tasks) {
            mTasks = tasks;
        }

        /**
         * Checks for cancellation before each compression and again before uploading. The first
         * compression failure ends the batch with no upload. Any Throwable, including a failed
         * token request that throws, becomes an UNKNOWN error with an error log built from the
         * exception message.
         */
        @Override
        public Void call() {
            try {
                if (UgcSdk.DEBUG) {
                    Log.e(TAG, "处理线程开始执行");
                }
                if (null == mTasks || mTasks.size() == 0) {
                    return null;
                }
                for (UploadFileTask task : mTasks) {
                    if (isCanceled()) {
                        return null;
                    }
                    if (PostConstant.DEBUG) {
                        String pathDir = task.getFileName();
                        File pathFile = new File(pathDir);
                        Log.e(PostConstant.TAG, "2 file exist = " + pathFile.exists());
                    }
                    task.setCallback(mTaskCallback);
                    // The error code follows the failing task's type: 101 for an UploadVideoTask,
                    // 102 for any other type.
                    if (!task.handleCompress()) {
                        if (task instanceof UploadVideoTask) {
                            notifyError(UploadCallback.VIDEO_COMPRESS_TRANS_ERROR, null, task);
                        } else {
                            notifyError(UploadCallback.IMAGE_COMPRESS_ERROR, null, task);
                        }
                        return null;
                    }
                }
                if (isCanceled()) {
                    return null;
                }
                // Only the first task's type is tested, so every task in a list goes down that
                // same path.
                if (mTasks.get(0) instanceof UploadVideoTask) {
                    uploadVideo(mTasks);
                } else if (mTasks.get(0) instanceof UploadAudioFragmentTask) {
                    uploadAudio(mTasks);
                } else {
                    uploadImage(mTasks);
                }
                return null;
            } catch (Throwable throwable) {
                if (Config.DEBUG) {
                    throwable.printStackTrace();
                }
                ErrorLogInfo errorLog = new ErrorLogInfo(24, "error_uploadfile",
                        "1529", "鉴权和上传异常： " + throwable.getMessage(), null);
                // The list-taking overload is called with null, so no progress animation is
                // cancelled for this failure.
                notifyError(null, UploadCallback.UNKNOWN, errorLog);
            }
            return null;
        }


        /**
         * Video tokens are requested for the compressed file names. The outcome of acquiring
         * credentials is reported with its elapsed time before any client is built.
         */
        private void uploadVideo(List<UploadFileTask> tasks) {
            long sts_start = System.currentTimeMillis();
            List<String> list = new ArrayList<>();
            for (UploadFileTask task : tasks) {
                list.add(task.getCompressFileName());

                if (PostConstant.DEBUG) {
                    String pathDir = task.getFileName();
                    File pathFile = new File(pathDir);
                    Log.e(PostConstant.TAG, "3 file exist = " + pathFile.exists());
                }
            }
            ErrorLogInfo errorLogInfo = new ErrorLogInfo();
            HttpRequestTokenModule.STSInfo stsInfo = null;
            // reuse the cached STS credentials when complete, otherwise request new ones and cache them
            if (ProcessCacheManager.getInstance().uploadCacheBean.stsInfo != null &&
                    !TextUtils.isEmpty(ProcessCacheManager.getInstance().uploadCacheBean.stsInfo.ak)
                    && !TextUtils.isEmpty(ProcessCacheManager.getInstance().uploadCacheBean.stsInfo.sk)
                    && !TextUtils.isEmpty(ProcessCacheManager.getInstance().uploadCacheBean.stsInfo.token)) {
                stsInfo = ProcessCacheManager.getInstance().uploadCacheBean.stsInfo;
            } else {
                stsInfo = new HttpRequestTokenModule().requestToken(errorLogInfo, list, true);
                if (stsInfo != null) {
                    if (ProcessCacheManager.getInstance().uploadCacheBean.stsInfo == null) {
                        ProcessCacheManager.getInstance().uploadCacheBean.stsInfo = new HttpRequestTokenModule.STSInfo();
                    }
                    ProcessCacheManager.getInstance().uploadCacheBean.stsInfo.ak = stsInfo.ak;
                    ProcessCacheManager.getInstance().uploadCacheBean.stsInfo.sk = stsInfo.sk;
                    ProcessCacheManager.getInstance().uploadCacheBean.stsInfo.token = stsInfo.token;
                }
            }

            if (UgcSdk.DEBUG) {
                LogUtils.d("stsInfo:" + stsInfo);
            }
            // On a cache hit the report still records success, with an elapsed time near zero.
            if (stsInfo == null) {
                videoTokenReport(false, errorLogInfo.toString(), sts_start);
                notifyError(tasks, UploadCallback.VIDEO_AUTHENTICATION_ERROR, errorLogInfo);
                return;
            }else{
                videoTokenReport(true, "", sts_start);
            }
            VodClient vodClient = createVodClient(stsInfo.ak, stsInfo.sk, stsInfo.token);
            BosClient bosClient = null;
            // The CDN domain is used only when both the video and the image domains are set. If
            // either is empty, the default Beijing BOS endpoint is used.
            if (null != UgcSdk.getInstance().getStartData() && !TextUtils.isEmpty(UgcSdk.getInstance().getStartData().videoCdnAccelerateDomain)
                    && !TextUtils.isEmpty(UgcSdk.getInstance().getStartData().imageCdnAccelerateDomain)) {
                bosClient = createBosClient(stsInfo.ak, stsInfo.sk, stsInfo.token, UgcSdk.getInstance().getStartData().videoCdnAccelerateDomain);
            } else {
                bosClient = createBosClient(stsInfo.ak, stsInfo.sk, stsInfo.token);
            }

            // Every task shares the same credentials and clients. Uploads run strictly in list
            // order, and the first startSync returning false or a cancel stops the rest.
            for (UploadFileTask task : tasks) {
                if (PostConstant.DEBUG) {
                    String pathDir = task.getFileName();
                    File pathFile = new File(pathDir);
                    Log.e(PostConstant.TAG, "4 file exist = " + pathFile.exists());
                }
                task.setSTSInfo(stsInfo);
                task.setVodClient(vodClient);
                task.setBosClient(bosClient);
                if (isCanceled()) {
                    return;
                }
                if (!task.startSync()) {
                    return;
                }
            }
        }

        /**
         * Every task gets the same bucket, object key and media id from one audio token, and uses
         * the Guangzhou endpoint. A failure is reported with the video authentication code, and no
         * timing report is made.
         */
        private void uploadAudio(List<UploadFileTask> tasks) {
            List<String> list = new ArrayList<>();
            for (UploadFileTask task : tasks) {
                list.add(task.getCompressFileName());
            }
            ErrorLogInfo errorLogInfo = new ErrorLogInfo();

            HttpRequestTokenModule.STSInfo stsInfo;
            // From call this branch is always taken, since call routes here only when the first
            // task is an UploadAudioFragmentTask.
            if (null != tasks && tasks.get(0) instanceof UploadAudioFragmentTask) {
                stsInfo = new HttpRequestTokenModule().requestAudioToken(errorLogInfo, list);
            } else {
                stsInfo = new HttpRequestTokenModule().requestToken(errorLogInfo, list, true);
            }
            if (UgcSdk.DEBUG) {
                LogUtils.d("stsInfo:" + stsInfo);
            }
            if (stsInfo == null) {
                notifyError(tasks, UploadCallback.VIDEO_AUTHENTICATION_ERROR, errorLogInfo);
                return;
            }
            BosClient bosClient = createBosClient(stsInfo.ak, stsInfo.sk, stsInfo.token, GZ_BOS_ENDPOINT);
            for (UploadFileTask task : tasks) {
                task.setBucketName(stsInfo.bucket);
                task.setBosKey(stsInfo.bosobject);
                task.setUrl(stsInfo.mediaId);
                task.setSTSInfo(stsInfo);
                task.setBosClient(bosClient);
                if (isCanceled()) {
                    return;
                }
                if (!task.startSync()) {
                    return;
                }
            }
        }

        /**
         * Image tokens are requested for the original file names rather than the compressed ones.
         * Unlike video, no cached credentials are used and no VodClient or STSInfo is given to the
         * tasks.
         */
        private void uploadImage(List<UploadFileTask> tasks) {
            long sts_start = System.currentTimeMillis();
            LogUtils.d("begin..");
            List<String> list = new ArrayList<>();
            for (UploadFileTask task : tasks) {
                list.add(task.getFileName());
            }
            mMVodStartTime = System.currentTimeMillis();
            ErrorLogInfo errorLogInfo = new ErrorLogInfo();
            HttpRequestTokenModule.STSInfo stsInfo = new HttpRequestTokenModule().requestToken(errorLogInfo, list, false);
            if (stsInfo == null) {
                imageTokenReport(false, errorLogInfo.toString(), sts_start);
                notifyError(tasks, UploadCallback.IMAGE_AUTHENTICATION_ERROR, errorLogInfo);
                return;
            }else{
                imageTokenReport(true, "", sts_start);
            }
            BosClient bosClient = null;
            if (null != UgcSdk.getInstance().getStartData() && !TextUtils.isEmpty(UgcSdk.getInstance().getStartData().videoCdnAccelerateDomain)
                    && !TextUtils.isEmpty(UgcSdk.getInstance().getStartData().imageCdnAccelerateDomain)) {
                bosClient = createBosClient(stsInfo.ak, stsInfo.sk, stsInfo.token, UgcSdk.getInstance().getStartData().imageCdnAccelerateDomain);
            } else {
                bosClient = createBosClient(stsInfo.ak, stsInfo.sk, stsInfo.token);
            }
            // All tasks receive the same cover URL, object key and bucket from the single token
            // response.
            for (UploadFileTask task : tasks) {
                HttpRequestTokenModule.STSInfo.BosInfo info = stsInfo.map.get(task.getFileName());
                task.setCoverUrl(stsInfo.coverUrl);
                task.setBosKey(stsInfo.bosobject);
                task.setBucketName(stsInfo.bucket);
                task.setBosClient(bosClient);
                LogUtils.d("isCanceled():" + isCanceled());
                if (isCanceled()) {
                    return;
                }
                if (!task.startSync()) {
                    return;
                }
            }
        }

        /**
         * The progress animation is cancelled even for a cancelled batch. The error itself is
         * suppressed if the batch is cancelled by the time the runnable runs.
         */
        private void notifyError(final int error, final ErrorLogInfo errorLog, final UploadFileTask task) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (task != null) {
                        task.cancelProgressAnim();
                    }
                    if (isCanceled()) {
                        return;
                    }
                    if (null != mCallback) {
                        mCallback.onError(error, errorLog);
                    }
                }
            });
        }

        /**
         * Same as the single-task variant, but cancels the progress animation of every non-null
         * task in the list first.
         */
        private void notifyError(final List<UploadFileTask> tasks, final int error, final ErrorLogInfo errorLog) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (tasks != null && tasks.size() > 0) {
                        for (int i = 0; i < tasks.size(); i++) {
                            UploadFileTask task = tasks.get(i);
                            if (task != null) {
                                task.cancelProgressAnim();
                            }
                        }
                    }
                    if (isCanceled()) {
                        return;
                    }
                    if (null != mCallback) {
                        mCallback.onError(error, errorLog);
                    }
                }
            });
        }


        /**
         * Builds a client from session credentials with the VOD endpoint. Unlike createBosClient,
         * it sets no retry policy or timeout here.
         */
        public VodClient createVodClient(String ak, String sk, String token) {
            DefaultBceSessionCredentials credentials1 = new DefaultBceSessionCredentials(ak, sk, token);
            BceClientConfiguration cfg = new BceClientConfiguration();
            cfg.setCredentials(credentials1);
            cfg.setEndpoint(VOD_ENDPIONT);
            VodClient client = new VodClient(cfg);
            return client;
        }
    }

    /**
     * Every BOS client gets session credentials, up to RETRY_MAX retries governed by RETRY_DELAY,
     * and a 60 000 ms socket timeout.
     */
    public static BosClient createBosClient(String ak, String sk, String token, String endpoint) {
        BosClientConfiguration config = new BosClientConfiguration();
        config.setCredentials(new DefaultBceSessionCredentials(ak, sk, token));
        config.setEndpoint(endpoint);
        config.setRetryPolicy(new DefaultRetryPolicy(RETRY_MAX, RETRY_DELAY));
        config.setSocketTimeoutInMillis(DEFAULT_SOCKET_TIMEOUT_IN_MILLIS);
        BosClient client = new BosClient(config);
        return client;
    }

    /**
     * Default to the Beijing BOS endpoint.
     */
    public static BosClient createBosClient(String ak, String sk, String token) {
        return createBosClient(ak, sk, token,  BOS_ENDPOINT);
    }

    /**
     * Cost is now minus sts_start: a token step started at 1000 and reported at 1450 is sent as
     * "450". Without a logger bean the extra list is empty. The model id fills both the template
     * and model keys, and success is sent as "1" or "0".
     */
    public void videoTokenReport(boolean isSuccess,String reason, long sts_start){
        long sts_end  = System.currentTimeMillis();
        long stsCostTime = sts_end - sts_start;
        VLogPostLoggerBean vLogPostLoggerBean = PostVLogManager.getInstance().getVLogPostLoggerBean();
        List<AbstractMap.SimpleEntry<String, String>> ext = new ArrayList<>();
        if(vLogPostLoggerBean != null) {
            ext.add(new AbstractMap.SimpleEntry<>("mv_template_id", vLogPostLoggerBean.modelId));
            ext.add(new AbstractMap.SimpleEntry<>("model_id", vLogPostLoggerBean.modelId));
            ext.add(new AbstractMap.SimpleEntry<>("from", vLogPostLoggerBean.pageFrom));
            ext.add(new AbstractMap.SimpleEntry<>("theme_id", vLogPostLoggerBean.themeId));
        }
        VLogLogHelper.vlogComposeReport("vlog_token", "", "video",
                reason, "", String.valueOf(stsCostTime), isSuccess ? "1":"0", ext);
    }

    /**
     * Same report as videoTokenReport, tagged "image" instead of "video", and timed the same way
     * from sts_start.
     */
    public void imageTokenReport(boolean isSuccess,String reason, long sts_start){
        long s_time = System.currentTimeMillis();
        long stsCostTime = s_time - sts_start;
        VLogPostLoggerBean vLogPostLoggerBean = PostVLogManager.getInstance().getVLogPostLoggerBean();
        List<AbstractMap.SimpleEntry<String, String>> ext = new ArrayList<>();
        if(vLogPostLoggerBean != null) {
            ext.add(new AbstractMap.SimpleEntry<>("mv_template_id", vLogPostLoggerBean.modelId));
            ext.add(new AbstractMap.SimpleEntry<>("model_id", vLogPostLoggerBean.modelId));
            ext.add(new AbstractMap.SimpleEntry<>("from", vLogPostLoggerBean.pageFrom));
            ext.add(new AbstractMap.SimpleEntry<>("theme_id", vLogPostLoggerBean.themeId));
        }
        VLogLogHelper.vlogComposeReport("vlog_token", "", "image",
                reason, "", String.valueOf(stsCostTime), isSuccess ? "1":"0", ext);
    }

}
