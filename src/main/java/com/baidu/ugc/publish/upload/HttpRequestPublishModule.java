package com.baidu.ugc.publish.upload;

import java.io.Serializable;

/**
 * The publish request of the post chain.
 */
public class HttpRequestPublishModule {

    /**
     * The uploaded video as the publish request names it: its media id and size in bytes.
     */
    public static class VideoUploadModel implements Serializable {
        public String mediaId;
        public long size;

        @Override
        public String toString() {
            return "VideoUploadModel{mediaId='" + mediaId + "', size=" + size + '}';
        }
    }
}
