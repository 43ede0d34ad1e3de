package com.baidu.ugc.download.exception;

/**
 * Why a download failed; the message may be null.
 */
public class DownloadException extends Exception {

    public DownloadException() {
        super();
    }

    public DownloadException(String message) {
        super(message);
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
