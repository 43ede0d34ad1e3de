/*
 * Resolves a video URL to a local file in the external cache's video folder. It reuses a file
 * saved under the older name or the md5 name before starting a Downloader task. Downloader
 * callbacks become Handler messages, so DownloadVideoListener hears start, progress, success and
 * failure on the handler's thread. Cache hits and an empty URL are reported at once on the
 * caller's thread. mFilePath is shared: downloadVideo sets it, the handler copies the finished
 * file into it, and destroy deletes it unless the download succeeded.
 */
package common.downloadvideo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import common.network.download.Downloader;
import common.network.download.Task;
import common.network.download.TaskListener;
import common.utils.DownloadVideoCacheUtils;
import common.utils.VLogUtils;

import java.io.File;

public class DownloadVideoManager {

    private static final int HANDLER_START = 0;//准备好开始下载
    private static final int HANDLER_PROGRESS = 1;
    private static final int HANDLER_SUCCESS = 2;
    private static final int HANDLER_FAILED = 3;

    private Context mContext;

    private Task mDownloadTask;
    private String mFilePath;//下载成功后存放视频文件的地址
    private DownloadVideoListener mDownloadVideoListener;
    /**
     * Set on the success message before any copying, so from then on destroy keeps mFilePath even
     * if that branch ends in onFailure.
     */
    private boolean mIsDownloadSuccess;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this manager, so
     * that thread needs a Looper and receives every message-driven listener callback.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if (msg == null || msg.getData() == null){
                return;
            }
            switch (msg.what){
                case HANDLER_START://准备好开始下载
                    if (msg.obj != null && mDownloadVideoListener != null){
                        // msg.obj is the Float fraction built in onStart, such as 0.25 when
                        // resuming at 25 of 100.
                        mDownloadVideoListener.onStart(mFilePath,mDownloadTask,(Float)msg.obj);
                    }
                    break;
                case HANDLER_PROGRESS:
                    if (msg.obj != null && mDownloadVideoListener != null){
                        mDownloadVideoListener.onProgress((Float)msg.obj);
                    }
                    break;
                case HANDLER_SUCCESS:
                    mIsDownloadSuccess = true;
                    // Without an external cache there is no video folder to copy into, so the
                    // downloader's own file is reported as the result.
                    if (mContext.getExternalCacheDir() == null || !mContext.getExternalCacheDir().exists()){
                        if (msg.obj != null){
                            String filePath = (String) msg.obj;
                            if (DownloadVideoHelper.fileIsExists(filePath)){
                                if (mDownloadVideoListener != null){
                                    //本地找不到下载文件夹，直接回调原地址的文件
                                    mDownloadVideoListener.onSuccess(filePath);
                                }
                            }else {
                                if (mDownloadVideoListener != null){
                                    mDownloadVideoListener.onFailure();
                                }
                            }
                        }
                        return;
                    }
                    File localDir = new File(mContext.getExternalCacheDir(), "video");
                    if (!localDir.exists()) {
                        localDir.mkdir();
                    }
                    if (msg.obj != null){
                        // The completed file is treated as temporary: its contents are copied to
                        // mFilePath, it is deleted, and onSuccess receives mFilePath.
                        String tempFilePath = (String)msg.obj;
                        if (DownloadVideoHelper.fileIsExists(tempFilePath)){
                            //拷贝到下载目录，并删去temp文件,再回调success
                            VLogUtils.copyFile(tempFilePath, mFilePath);
                            VLogUtils.delete(new File(tempFilePath));
                            if (mDownloadVideoListener != null) {
                                mDownloadVideoListener.onSuccess(mFilePath);
                            }
                        }else{
                            if (mDownloadVideoListener != null){
                                mDownloadVideoListener.onFailure();
                            }
                        }
                    }
                    break;
                case HANDLER_FAILED:
                    // Removes any file at mFilePath, because downloadVideo treats a file there as
                    // a finished cached video.
                    DownloadVideoHelper.deleteFile(mFilePath);
                    if (mDownloadVideoListener != null){
                        mDownloadVideoListener.onFailure();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    public DownloadVideoManager(Context context,DownloadVideoListener downloadVideoListener){
        this.mContext = context;
        this.mDownloadVideoListener = downloadVideoListener;
    }



    /**
     * 根据视频url下载视频,下载成功或者失败后回调到DownloadVideoListener
     * @param url 下载url
     */
    public void downloadVideo(String url) {

        // An empty URL fails synchronously, before mFilePath is set.
        if (TextUtils.isEmpty(url)) {
            if (mDownloadVideoListener != null) {
                mDownloadVideoListener.onFailure();
            }
            return;
        }

        //根据旧的命名方式查缓存目录是否有缓存文件
        String md5NameOld = DownloadVideoCacheUtils.generateUrl(url);
        // The older name comes from DownloadVideoCacheUtils.generateUrl, and an empty result skips
        // this check; mFilePath is set even when no file is found and is overwritten below.
        if (mContext.getExternalCacheDir() != null && mContext.getExternalCacheDir().exists() && !TextUtils.isEmpty(md5NameOld)) {
            File localFileOld = new File(mContext.getExternalCacheDir(), "video" + "/" + md5NameOld);
            mFilePath = localFileOld.getAbsolutePath();
            if (DownloadVideoHelper.fileIsExists(mFilePath)) {
                if (mDownloadVideoListener != null) {
                    mDownloadVideoListener.onSuccess(mFilePath);
                }
                return;
            }
        }

        //根据md5查缓存目录是否有缓存文件，使用url?前的内容取的md5生成名称
        String md5Name = VLogUtils.md5(url.split("[?]")[0]);
        if (mContext.getExternalCacheDir() != null && mContext.getExternalCacheDir().exists()) {
            File localFile = new File(mContext.getExternalCacheDir(), "video" + "/" + DownloadVideoHelper.getFileSuffix(md5Name));
            mFilePath = localFile.getAbsolutePath();
            if (DownloadVideoHelper.fileIsExists(mFilePath)) {
                if (mDownloadVideoListener != null) {
                    mDownloadVideoListener.onSuccess(mFilePath);
                }
                return;
            }
        }
        //需要下载
        mDownloadTask = new Task(url, DownloadVideoHelper.getFileSuffix(md5Name));
        Downloader.getInstance().start(mDownloadTask, new TaskListener() {
            //下载开始
            @Override
            public void onStart(File localFile, int initialProgress, int max) {
                if (mHandler != null) {
                    Message msg = Message.obtain();
                    msg.what = HANDLER_START;
                    // Float division avoids integer truncation: 25 of 100 gives 0.25 rather than
                    // 0, and a max of 0 gives NaN or Infinity instead of an exception.
                    msg.obj = initialProgress*1.0f/max;
                    mHandler.sendMessage(msg);
                }
            }


            // 下载失败
            @Override
            public void onFail(Exception e) {
                if (mHandler != null) {
                    Message msg = Message.obtain();
                    msg.what = HANDLER_FAILED;
                    mHandler.sendMessage(msg);
                }
            }

            // 下载进度更新
            @Override
            public void onProgress(int completed, int size) {
                super.onProgress(completed, size);
                if (mHandler != null) {
                    Message msg = Message.obtain();
                    msg.what = HANDLER_PROGRESS;
                    // Completed 512 of size 2048 gives 0.25.
                    msg.obj = completed*1.0f/size;
                    mHandler.sendMessage(msg);
                }
            }

            // 下载完成
            @Override
            public void onComplete(final File localFile) {
                if (mHandler != null) {
                    Message msg = Message.obtain();
                    msg.what = HANDLER_SUCCESS;
                    msg.obj = localFile.getAbsolutePath();
                    mHandler.sendMessage(msg);
                }
            }
        });
    }


    /**
     * Does nothing if no download was started, as after a cache hit. Otherwise it pauses the task,
     * deletes the unfinished file at mFilePath and clears the task, so a second call does nothing.
     */
    public void destroy(){
        if (mDownloadTask != null){
            Downloader.getInstance().pause(mDownloadTask);
            if (!mIsDownloadSuccess){
                DownloadVideoHelper.deleteFile(mFilePath);
            }
            mDownloadTask = null;
        }
    }

    /**
     * 获取视频保存的路径
     * @return
     */
    public String getVideoFilePath(){
        // Null before downloadVideo; afterwards the expected cache path, which may hold no file
        // until onSuccess.
        return mFilePath;
    }
}
