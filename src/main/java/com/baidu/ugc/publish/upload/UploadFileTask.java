/*
 * Base for uploading one file. handleCompress picks and checks the file, and setters supply
 * clients, credentials, bucket and key. startSync then runs the upload on the calling thread and
 * reports through TaskCallback. run moves the status from 2 to 4 or 5 and counts the latch down
 * before the success or failure callback. Subclasses override innerUpload to set bucket, key or
 * url around the base putObject call. stop only raises a flag, which is checked before starting,
 * before uploading and before each progress report.
 */
package com.baidu.ugc.publish.upload;

import android.text.TextUtils;

import com.baidu.ugc.log.PageInfo;
import com.baidu.ugc.publish.utils.FileUtils;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.model.ObjectMetadata;
import com.baidubce.services.vod.VodClient;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * One file of an upload batch: UploadManager compresses it (handleCompress), hands it the
 * credentials and clients, then runs it with startSync on its worker thread. Status: 1 waiting, 2
 * running, 4 done, 5 failed.
 */
public abstract class UploadFileTask implements Runnable {

    public interface TaskCallback {
        void onProgress(UploadFileTask task, int progress);

        void onStart(UploadFileTask task);

        void onSuccess(UploadFileTask task);

        void onFailed(UploadFileTask task);
    }

    protected PageInfo mPageInfo;
    protected BosClient mBosClient;
    protected VodClient mVodClient;
    protected HttpRequestTokenModule.STSInfo mSTSInfo;
    protected String mBucketName;
    protected String mBosKey;
    protected ObjectMetadata mObjectMetadata;
    protected int mStatus = 1;
    protected boolean isCanceledByUser;
    protected int mUploadVideoType;
    /**
     * Counted down when the progress has reached its end (or was stopped), so a task can wait
     * for it before it reports success.
     */
    protected CountDownLatch latch = new CountDownLatch(1);
    private String mFileName;
    private String mCompressFileName;
    private String mUrl;
    private String mCoverUrl;
    private TaskCallback mCallback;

    public UploadFileTask(PageInfo pageInfo) {
        mPageInfo = pageInfo;
    }

    /**
     * Prepares the file to upload; the file is sent as it is, so this only checks it.
     */
    public boolean handleCompress() {
        // Without a compressed name the original file is used, so getCompressFileName is non-empty
        // for the upload whenever mFileName is. The check then requires a regular file longer than
        // 0 bytes.
        if (TextUtils.isEmpty(mCompressFileName)) {
            mCompressFileName = mFileName;
        }
        return FileUtils.checkFileValid(mCompressFileName);
    }

    /**
     * Runs the upload on the calling thread; true when it succeeded.
     */
    public boolean startSync() {
        // A task stopped before it starts returns false with no onStart, onFailed or status
        // change.
        if (isCanceledByUser) {
            return false;
        }
        if (mCallback != null) {
            mCallback.onStart(this);
        }
        // run executes on this same thread, so the result can be read from the status right after:
        // only 4 counts as success.
        run();
        return mStatus == 4;
    }

    @Override
    public void run() {
        setStatus(2);
        try {
            // Any exception, such as one thrown by putObject, is caught and handled like a false
            // result.
            if (uploadFile(getCompressFileName())) {
                // The order on success is: progress 100 and latch release, then status 4, then
                // onSuccess. The base innerUpload has already reported 100, so onProgress receives
                // 100 twice.
                finishPlayProgress();
                mStatus = 4;
                notifySuccessOrFailed(true);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Failure path for a false upload or a thrown exception. It releases the latch without a
        // final progress report, then sets status 5 and calls onFailed.
        stopPlayProgress();
        mStatus = 5;
        notifySuccessOrFailed(false);
    }

    protected boolean uploadFile(String path) {
        // A stopped task, an empty path or a path that is not a regular file fails without calling
        // innerUpload.
        if (isCanceledByUser || TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return false;
        }
        return innerUpload(new File(path));
    }

    /**
     * Puts the file into the bucket under the BOS key.
     */
    protected boolean innerUpload(File uploadFile) {
        // mBucketName and mBosKey must be set before this point. The video subclass sets them from
        // mSTSInfo; other callers must use the setters.
        if (mBosClient == null) {
            return false;
        }
        // Progress is reported only once the whole put returns, as a single jump to 100.
        mBosClient.putObject(mBucketName, mBosKey, uploadFile, mObjectMetadata);
        playProgressByPercent(100);
        return true;
    }

    protected void playProgressByPercent(int percent) {
        // After stop, progress is no longer reported.
        if (mCallback != null && !isCanceledByUser) {
            mCallback.onProgress(this, percent);
        }
    }

    protected void finishPlayProgress() {
        playProgressByPercent(100);
        latch.countDown();
    }

    protected void stopPlayProgress() {
        latch.countDown();
    }

    /**
     * Lets outside code release anything waiting on the latch without finishing the upload.
     */
    public void cancelProgressAnim() {
        stopPlayProgress();
    }

    protected void notifySuccessOrFailed(boolean success) {
        if (mCallback == null) {
            return;
        }
        if (success) {
            mCallback.onSuccess(this);
        } else {
            mCallback.onFailed(this);
        }
    }

    /**
     * Sets only the flag. A putObject already under way is not interrupted.
     */
    public void stop() {
        isCanceledByUser = true;
    }

    /**
     * The type is logged as its decimal text; for example, 2 becomes "2".
     */
    protected String getLogUploadVideoType() {
        return String.valueOf(mUploadVideoType);
    }

    public void setUploadVideoType(int uploadVideoType) {
        mUploadVideoType = uploadVideoType;
    }

    public void setCallback(TaskCallback callback) {
        mCallback = callback;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public String getCompressFileName() {
        return mCompressFileName;
    }

    public void setCompressFileName(String compressFileName) {
        mCompressFileName = compressFileName;
    }

    public void setObjectMetadata(ObjectMetadata objectMetadata) {
        mObjectMetadata = objectMetadata;
    }

    public void setSTSInfo(HttpRequestTokenModule.STSInfo stsInfo) {
        mSTSInfo = stsInfo;
    }

    public void setVodClient(VodClient vodClient) {
        mVodClient = vodClient;
    }

    public void setBosClient(BosClient bosClient) {
        mBosClient = bosClient;
    }

    public String getBucketName() {
        return mBucketName;
    }

    public void setBucketName(String bucketName) {
        mBucketName = bucketName;
    }

    public String getBosKey() {
        return mBosKey;
    }

    public void setBosKey(String bosKey) {
        mBosKey = bosKey;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        mCoverUrl = coverUrl;
    }
}
