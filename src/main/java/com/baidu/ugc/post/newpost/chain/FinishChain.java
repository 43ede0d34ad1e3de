/*
 * Last link: reports full progress, signals success to the listener with a null argument, then
 * deletes the draft cache file at the post data's video path and the video cover through
 * UploadManager. Each deletion happens only when the data and that path are non-empty, and
 * nextChain is never called here.
 */
package com.baidu.ugc.post.newpost.chain;

import android.text.TextUtils;

import com.baidu.ugc.post.data.VLogPostManagerData;
import com.baidu.ugc.post.newpost.IVLogChain;
import com.baidu.ugc.publish.upload.UploadManager;
import com.baidu.ugc.ui.manager.UgcFileManager;

/**
 * 完成合成操作
 */

public class FinishChain extends BaseVLogChain {

    public FinishChain(VLogPostManagerData data, int percentage, OnStateChangedListener listener) {
        super(data, percentage, listener);
    }

    @Override
    public void handle() {
        super.handle();
        finishPostVideo();
    }

    private void finishPostVideo() {
        // 100 is the local progress, reported with this link's weight.
        notifyPostProgress(100);
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onSuccess(null);
        }
        // Cleanup runs after onSuccess, so the listener is told of success before files are
        // removed; the video path here is the one set by earlier links.
        if (mVideoPostManagerData != null && !TextUtils.isEmpty(mVideoPostManagerData.getVideoPath())) {
            UgcFileManager.removeDraftCacheFile(mVideoPostManagerData.getVideoPath());
        }
        if (mVideoPostManagerData != null && !TextUtils.isEmpty(mVideoPostManagerData.getVideoCover())) {
            UploadManager.getInstance().deleteVideoCover(mVideoPostManagerData.getVideoCover());
        }

    }

}
