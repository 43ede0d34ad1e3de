package com.baidu.ugc.record;

/**
 * Progress of merging the recorded clips into one video.
 */
public interface OnVideoMergeProgressListener {

    /**
     * @param progress percent, 0..100
     */
    void onUpdateProgress(int progress);

    /**
     * @param usTime the presentation time reached in the merged video, in µs
     */
    void onPtsTime(long usTime);

    void onUpdateProgressFinished();
}
