package common.network.download;

import java.io.File;

/**
 * One download of the library: the url and the name of the file it is saved under in
 * {@link DownloadManager#getDownloadDir()}.
 */
public class DownloadTask {
    private final String url;
    private final String name;
    private volatile boolean canceled;

    public DownloadTask(String url, String name) {
        this.url = url;
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public File getFile() {
        return new File(DownloadManager.getDownloadDir(), name);
    }

    public boolean isCanceled() {
        return canceled;
    }

    void cancel() {
        canceled = true;
    }
}
