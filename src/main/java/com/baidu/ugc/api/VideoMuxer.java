package com.baidu.ugc.api;

/**
 * The muxer's callbacks, from its start to its end.
 */
public interface VideoMuxer {

    interface OnMuxerListener {
        void onMuxerStart();

        void onMuxerProgress(int progress);

        /**
         * The muxed video's path; null when muxing ended without output.
         */
        void onMuxerEnd(String videoPath);

        void onMuxerAbord();

        /**
         * errorInfo is an ErrorLogInfo as JSON.
         */
        void onMuxerFail(String errorInfo);

        void onMuxerMusicEnd();
    }
}
