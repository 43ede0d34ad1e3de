package com.baidu.ugc.ar;

import com.baidu.ugc.ar.duar.DuFilterItem;
import com.baidu.ugc.download.DownloadManager;
import com.baidu.ugc.download.base.DownloadCallback;
import com.baidu.ugc.download.exception.DownloadException;
import com.baidu.ugc.utils.BdFileHelper;

import java.io.File;
import java.io.IOException;

/**
 * Downloads the resource package (a zip) of an AR sticker or filter (item.file, a url) into the
 * item's folder, unpacks it there into a folder named by the item's id, and then points the item
 * at that folder. Runs under the url as key, so a resource already downloading is not fetched
 * twice. Callbacks come on the main thread.
 */
public class StickerDownloadManager {
    /** Download stage given to onFailed. */
    public static final int STAGE_DOWNLOAD = 1;

    public static <T extends DuFilterItem> void download(final T item, final OnStickerDownloadCallback<T> callback) {
        final File target = new File(item.getFolder(), String.valueOf(item.id));
        DownloadManager.getInstance().download(item.file, item.getFolder(), target.getName() + ".zip", new DownloadCallback() {
            @Override
            public void onStarted() {
                callback.onStarted(item);
            }

            @Override
            public void onProgress(long finished, long total, int progress) {
                callback.onProgress(item, finished, total, progress);
            }

            @Override
            public void onCompleted(String path) {
                try {
                    BdFileHelper.unzipFile(new File(path), target.getAbsolutePath());
                } catch (IOException e) {
                    BdFileHelper.deleteFile(target);
                    callback.onFailed(item, 0, STAGE_DOWNLOAD, e.getMessage());
                    return;
                } finally {
                    new File(path).delete();
                }
                item.setFilePath(target.getAbsolutePath());
                callback.onCompleted(item);
            }

            @Override
            public void onFailed(DownloadException e) {
                callback.onFailed(item, 0, STAGE_DOWNLOAD, e.getMessage());
            }

            @Override
            public void onDownloadCanceled() {
                callback.onFailed(item, 0, STAGE_DOWNLOAD, "canceled");
            }
        });
    }

    public interface OnStickerDownloadCallback<T> {
        void onStarted(T item);

        void onProgress(T item, long downloadedBytes, long totalBytes, int progress);

        void onCompleted(T item);

        void onFailed(T item, int errCode, int method, String message);
    }
}
