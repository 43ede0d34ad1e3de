package com.baidu.ugc.editvideo.editvideo.addfilter;

import android.media.MediaMetadataRetriever;

/**
 * The frame fetcher the timeline keeps a few of: the platform MediaMetadataRetriever, with a flag
 * asking that frames be decoded through MediaCodec.
 */
public class BdMediaMetadataRetriever extends MediaMetadataRetriever {
    private boolean mForceUseMediaCodec;

    public void forceUseMediaCodec() {
        mForceUseMediaCodec = true;
    }
}
