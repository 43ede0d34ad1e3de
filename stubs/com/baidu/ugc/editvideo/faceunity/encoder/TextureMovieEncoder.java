// Stands in for the GL texture -> MediaCodec video encoder of the recorder. MediaCodec can't run
// here; the recorder stand-in (RecordController) reports through this listener type and writes no
// video.
package com.baidu.ugc.editvideo.faceunity.encoder;

public class TextureMovieEncoder {

    /**
     * The encoder's status as the recorder reports it.
     */
    public interface OnEncoderStatusUpdateListener {
        void onStartSuccess();

        void onProgress(long recordTimeMs);

        void onStopSuccess();

        void onError(int errorCode, String errorMsg);
    }
}
