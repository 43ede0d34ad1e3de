package com.baidu.ugc.publish.upload;

/**
 * What the upload flow keeps between batches of one post: the STS credentials, whether the cover
 * is uploaded, and the video last prepared (path and MD5).
 */
public class ProcessCacheManager {

    private static final ProcessCacheManager sInstance = new ProcessCacheManager();

    public final UploadCacheBean uploadCacheBean = new UploadCacheBean();

    public static ProcessCacheManager getInstance() {
        return sInstance;
    }

    public static class UploadCacheBean {
        public HttpRequestTokenModule.STSInfo stsInfo;
        public boolean completeUploadImage;
        public String videoPath;
        public String videoPathMd5;

        /**
         * Forgets everything, after a post is published.
         */
        public void initBean() {
            stsInfo = null;
            completeUploadImage = false;
            videoPath = null;
            videoPathMd5 = null;
        }

        public void updateNewVideo(String path, String md5) {
            videoPath = path;
            videoPathMd5 = md5;
        }
    }
}
