package com.baidu.ugc.publish.upload;

import com.baidu.ugc.log.PageInfo;
import com.baidubce.services.bos.BosClient;

import java.io.File;

/**
 * Sends one file of a task to BOS and reports its percent.
 */
public class FileUploadSession {

    public interface MultipartUploadProgressListener {
        void notifyPercent(int percent);
    }

    private final UploadFileTask mTask;
    private final BosClient mBosClient;
    private MultipartUploadProgressListener mListener;

    public FileUploadSession(UploadFileTask task, BosClient bosClient, MultipartUploadProgressListener listener) {
        mTask = task;
        mBosClient = bosClient;
        mListener = listener;
    }

    /**
     * Puts the file under bucket/key; false when it could not be stored.
     */
    public boolean upload(File file, String bucketName, String bosKey, PageInfo pageInfo, int partSize, boolean isRetry) {
        try {
            mBosClient.putObject(bucketName, bosKey, file, mTask.mObjectMetadata);
        } catch (Exception e) {
            return false;
        }
        if (mListener != null) {
            mListener.notifyPercent(100);
        }
        return true;
    }

    public void releaseUploadListener() {
        mListener = null;
    }

    public void singlePoolShutDownNow() {
    }
}
