/*
 * Copies one video file into the public DCIM directory on a worker thread. doInBackground first
 * checks for an SD card and for enough space. It then streams the file in 1 KB chunks to a
 * time-stamped path from createLocalStoragePath and, on success, calls
 * AlbumNotifyUtils.notifyScanDcim with the new path. Cancellation or an error deletes the partial
 * copy. SD card, space, copy and permission failures are shown as toasts posted to the main
 * thread, while cancellation and success show none.
 */
package com.baidu.ugc.localfile.task;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.ugc.R;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.localfile.util.AlbumNotifyUtils;
import com.baidu.ugc.provided.MToast;
import com.baidu.ugc.utils.FileUtils;
import com.baidu.ugc.utils.IoUtils;
import com.baidu.ugc.utils.RomUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class VideoLocalStorageTask extends AsyncTask<String, Void, Void> {

    /**
     * Subfolder of DCIM used as the target, except on Flyme.
     */
    public static final String LOCAL_STORAGE_PATH = "Camera";
    /**
     * Status values: doInBackground resolves the copy to SUCCESS, CANCEL_STATUS, FAILED or
     * NO_PERMISSION, and the checks before the copy to SD_CARD_NOT_AVAILABLE or NO_SPACE.
     */
    public static final int START = 1001;
    public static final int PROGRESS = 1002;
    public static final int SUCCESS = 1003;
    public static final int SD_CARD_NOT_AVAILABLE = 1004;
    public static final int NO_SPACE = 1005;
    public static final int FAILED = 1006;
    public static final int CANCEL_STATUS = 1007;
    public static final int NO_PERMISSION = 1008;

    /**
     * Bound to the main looper so that toasts from noticeUserStatus run on the UI thread while
     * doInBackground runs on a worker.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(String... params) {
        // Needs at least one argument; an empty or null path returns without any notice.
        String inputFile = params[0];
        FileOutputStream fos = null;
        InputStream fis = null;
        if (TextUtils.isEmpty(inputFile)) {
            return null;
        }
        // The source length is passed to haveSpace as the amount to check for.
        long inputFileLength = FileUtils.getFileLength(inputFile);

        //step1: 判断sd卡可用
        if (!FileUtils.checkSDCard()) {
            noticeUserStatus(SD_CARD_NOT_AVAILABLE);
            return null;
        }

        //step2: 判断sd卡剩余存储空间
        boolean b = FileUtils.haveSpace(inputFileLength, true);
        if (!b) {
            noticeUserStatus(NO_SPACE);
            return null;
        }

        //step3: 拷贝视频文件
        String outPutPath = createLocalStoragePath(inputFile);
        // code is assigned on every path through the try and the catch, and the checks after
        // finally rely on that.
        int code;
        try {
            fis = FileUtils.openFileInputStream(inputFile);
            fos = FileUtils.openFileOutputStream(outPutPath);
            byte[] buffer = new byte[1024];
            int len;
            // Cancellation is checked before each 1 KB write; breaking out still flushes what was
            // already written, before the partial file is deleted.
            while ((len = fis.read(buffer)) > 0) {
                if (isCancelled()) {
                    break;
                }
                fos.write(buffer, 0, len);
            }
            fos.flush();
            // Checked again after the loop, so a cancel that lands after the last write still
            // discards the copy.
            if (isCancelled()) {
                code = CANCEL_STATUS;
                FileUtils.deleteFile(outPutPath);
            } else {
                code = SUCCESS;
            }
        } catch (Exception e) {
            // A failure while opening either stream or while copying deletes the output path. A
            // message containing 'Permission' maps to NO_PERMISSION, and a null or empty message
            // is treated as FAILED.
            FileUtils.deleteFile(outPutPath);
            if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("Permission")) {
                code = NO_PERMISSION;
            } else {
                code = FAILED;
            }
        } finally {
            // Both streams are passed here whatever the outcome; either may still be null if its
            // open failed.
            IoUtils.close(fos);
            IoUtils.close(fis);
        }

        // CANCEL_STATUS matches none of these branches, so a cancelled save shows no toast.
        if (code == SUCCESS) {
            AlbumNotifyUtils.notifyScanDcim(UgcSdk.getInstance().getContext(),outPutPath);
            doSaveLocalSuccessReport();
        } else if (code == FAILED) {
            noticeUserStatus(FAILED);
        } else if (code == NO_PERMISSION) {
            noticeUserStatus(NO_PERMISSION);
        }
        return null;
    }

    /**
     * 显示存储本地视频时文件命名
     *
     * @param inputFile 原视频
     * @return 命名
     */
    public static String createLocalStoragePath(String inputFile) {
        // The name is the current time in milliseconds plus the source extension; for example
        // "/x/clip.mov" becomes DCIM/Camera/<millis>.mov. It stays "mp4" when the file name has no
        // dot or ends with one. On Flyme the Camera subfolder is left out.
        String videoSufix = "mp4";
        // Only the last '/' segment is examined, so a dot in a directory name does not count:
        // 'a.b/clip' has no dot in 'clip' and keeps mp4.
        String itemArr[] = inputFile.split("/");
        String videoName = itemArr.length > 0 ? itemArr[itemArr.length - 1] : null;
        if (videoName != null && videoName.contains(".")) {
            String ext = videoName.substring(videoName.lastIndexOf('.') + 1);
            if (!TextUtils.isEmpty(ext)) {
                videoSufix = ext;
            }
        }
        String file = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).getPath();
        String camera = File.separator + LOCAL_STORAGE_PATH;
        // Two saves with the same extension started in the same millisecond get the same path.
        String path = File.separator + System.currentTimeMillis() + "." + videoSufix;
        String outPutPath;
        if (RomUtil.isFlyme()) {
            outPutPath = file + path;
        } else {
            outPutPath = file + camera + path;
        }
        return outPutPath;
    }

    /**
     * 结果在主线程中返回
     * @param status 1004(无存储sd卡)；1005(sd卡空间不足)；1006(存储本地失败)；1008(无权限)；
     */
    private void noticeUserStatus(final int status) {
        // A status other than the four matched below posts a runnable that shows nothing, and the
        // toast is also dropped if the SDK context is null when the runnable runs.
        if (null != mMainHandler) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (UgcSdk.getInstance().getContext() == null) {
                        return;
                    }
                    if (status == SD_CARD_NOT_AVAILABLE) {
                        MToast.showToastMessage(UgcSdk.getInstance().getContext().getString(
                                R.string.void_publish_sdcard_no_available));
                    } else if (status == NO_SPACE) {
                        MToast.showToastMessage(UgcSdk.getInstance().getContext().getString(
                                R.string.void_publish_no_space));
                    } else if (status == FAILED) {
                        MToast.showToastMessage(UgcSdk.getInstance().getContext().getString(
                                R.string.void_publish_save_error));
                    } else if (status == NO_PERMISSION) {
                        MToast.showToastMessage(UgcSdk.getInstance().getContext().getString(
                                R.string.void_publish_no_permission));
                    }
                }
            });
        }
    }

    private void doSaveLocalSuccessReport() {

    }

    /**
     * One callback for each status constant above, from onStart to onNoPermission; onProgress
     * takes a total and a current value.
     */
    public interface LocalStorageListener {

        void onStart();

        void onFailed();

        void onCancel();

        void onProgress(long total, long current);

        void onSuccess();

        void onSdNoAvailable();

        void onNoSpace();

        void onNoPermission();
    }
}
