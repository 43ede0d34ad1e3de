package common.network.download;

import java.io.File;

/**
 * Events of one {@link DownloadTask}, called on the download thread. Sizes are in bytes; the
 * total is -1 when the server does not send it.
 */
public abstract class DownloadListener {

    public void onStart(File file, int downloadSize, int fileSize) {
    }

    public void onProgress(int current, int total) {
    }

    public void onComplete(File file) {
    }

    public void onError(Exception error) {
    }
}
