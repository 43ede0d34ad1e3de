/*
 * Immutable description of one download: the url to fetch, and the folder and file name to write
 * it to, made through Builder.
 */
package com.baidu.ugc.download;

import java.io.File;

/**
 * What to download (uri) and where to save it (folder/name).
 */
public class DownloadRequest {
    private final String mUri;
    private final File mFolder;
    private final String mName;

    private DownloadRequest(String uri, File folder, String name) {
        mUri = uri;
        mFolder = folder;
        mName = name;
    }

    public String getUri() {
        return mUri;
    }

    public File getFolder() {
        return mFolder;
    }

    public String getName() {
        return mName;
    }

    /**
     * Each setter returns the builder so calls chain. build checks nothing, so unset fields stay
     * null, and DownloadManager reads all three when the download runs.
     */
    public static class Builder {
        private String mUri;
        private File mFolder;
        private String mName;

        public Builder setUri(String uri) {
            mUri = uri;
            return this;
        }

        public Builder setFolder(File folder) {
            mFolder = folder;
            return this;
        }

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(mUri, mFolder, mName);
        }
    }
}
