package com.baidu.ugc.editvideo.editvideo.addfilter;

import android.media.MediaMetadataRetriever;

/**
 * The frame fetcher the timeline keeps a few of, over the platform MediaMetadataRetriever.
 * forceUseMediaCodec asks that frames be decoded through MediaCodec, which the platform
 * retriever does already.
 */
public class BdMediaMetadataRetriever {
    private final MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();

    public void forceUseMediaCodec() {
    }

    public void release() {
        try {
            mRetriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
