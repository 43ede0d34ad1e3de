package com.baidu.ugc;

import java.io.File;

/**
 * Paths and limits the media processor asks of its host.
 */
public interface MediaProcessorSdkCallBack {

    String getMixVideoAudioDir();

    File generateAudioTranstFile();

    long getMiniRecordSdCardSize();
}
