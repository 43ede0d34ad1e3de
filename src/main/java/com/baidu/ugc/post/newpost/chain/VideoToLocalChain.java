/*
 * Copies the post's video into the device's public DCIM folder as one step of a post-processing
 * chain. handle() reports a start status, checks the path, and then runs moveToAlbum on a new
 * worker thread. moveToAlbum checks the SD card and free space, then copies the file in 1 KB
 * chunks to a new timestamped path from createLocalStoragePath. If the copy fails, it deletes the
 * partly written file. Each result goes to noticeUserStatus, which switches to the main thread,
 * shows a toast for error states, and then either advances the chain or reports a move-video
 * error.
 */
package com.baidu.ugc.post.newpost.chain;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.ugc.R;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.localfile.util.AlbumNotifyUtils;
import com.baidu.ugc.log.ErrorLogInfo;
import com.baidu.ugc.post.data.VLogPostManagerData;
import com.baidu.ugc.post.newpost.IVLogChain;
import com.baidu.ugc.post.newpost.PostErrorConstant;
import com.baidu.ugc.utils.FileUtils;
import com.baidu.ugc.utils.IoUtils;
import com.baidu.ugc.provided.MToast;
import com.baidu.ugc.utils.RomUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class VideoToLocalChain extends BaseVLogChain {

    /**
     * Bound to the main looper so that toasts and chain callbacks run on the UI thread, even
     * though the copy itself runs on a worker thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static final String LOCAL_STORAGE_PATH = "Camera";
    /**
     * Status codes given to noticeUserStatus. SUCCESS moves on to the next chain, and any other
     * value ends in onFail.
     */
    public static final int START = 1001;
    public static final int PROGRESS = 1002;
    public static final int SUCCESS = 1003;
    public static final int SD_CARD_NOT_AVAILABLE = 1004;
    public static final int NO_SPACE = 1005;
    public static final int FAILED = 1006;
    public static final int CANCEL_STATUS = 1007;
    public static final int NO_PERMISSION = 1008;

    public VideoToLocalChain(VLogPostManagerData postManagerData, int chainId, IVLogChain.OnStateChangedListener
            onVLogChainStatusChangeCallback) {
        super(postManagerData, chainId, onVLogChainStatusChangeCallback);
    }

    @Override
    public void handle() {
        super.handle();
        // 开始保存到本地
        notifyStatusChanged(17);

        // With no post data or an empty path, this reports FAILED with the message at once and
        // never starts the worker thread.
        if (mVideoPostManagerData == null || TextUtils.isEmpty(mVideoPostManagerData.getVideoPath())) {
            noticeUserStatus(FAILED, "地址为空");
            return;
        }

        final String videoPath = mVideoPostManagerData.getVideoPath();
        // The file copy is blocking I/O, so it runs off the calling thread. Its result comes back
        // through mMainHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                moveToAlbum(videoPath);
            }
        }).start();
    }

    private void moveToAlbum(String prePath) {
        if (TextUtils.isEmpty(prePath)) {
            return;
        }
        // The source length is read before the checks so that haveSpace can compare the free space
        // against the size of the copy.
        long preLength = FileUtils.getFileLength(prePath);
        if (!FileUtils.checkSDCard()) {
            noticeUserStatus(SD_CARD_NOT_AVAILABLE, "");
            return;
        }
        if (!FileUtils.haveSpace(preLength, true)) {
            noticeUserStatus(NO_SPACE, "");
            return;
        }


        // Local outcome code: 1 means copied, 3 means a general failure, and 4 means the exception
        // message mentions "Permission".
        int state = 1;
        // 创建存储地址
        String localPath = createLocalStoragePath(prePath);
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        String errVal = "";
        try {
            inputStream = FileUtils.openFileInputStream(prePath);
            fileOutputStream = FileUtils.openFileOutputStream(localPath);
            byte[] b = new byte[1024];
            int n;
            // The loop ends when read returns -1 at end of stream. Each write uses n, so a short
            // final chunk (for example 300 of 1024 bytes) writes only 300 bytes.
            while ((n = inputStream.read(b)) > 0) {
                fileOutputStream.write(b, 0, n);
            }

            fileOutputStream.flush();

        } catch (Exception e) {
            state = 3;
            errVal = e.getMessage();
            // For example, an exception whose message is "Permission denied" gives state 4. A null
            // or empty message stays at state 3.
            if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("Permission")) {
                state = 4;
            }
        } finally {
            // Closing in finally releases both streams whether the copy finished or threw.
            IoUtils.close(fileOutputStream);
            IoUtils.close(inputStream);
        }

        // The partly written output is removed on failure so that no truncated video is left in
        // the album folder.
        if (state != 1) {
            new File(localPath).delete();
        }

        if (state == 1) {
            // Stores the album path in the shared post data so that later chain steps can read it.
            mVideoPostManagerData.setLocalVideoPath(localPath);

            AlbumNotifyUtils.notifyScanDcim(UgcSdk.getInstance().getContext(), localPath);
            noticeUserStatus(SUCCESS, "");
            return;
        }

        if (state == 3) {
            noticeUserStatus(FAILED, errVal);
        }

        if (state == 4) {
            noticeUserStatus(NO_PERMISSION, errVal);
        }
    }


    /**
     * Runs on the main thread through noticeUserStatus. It reports status 19 and hands control to
     * the next chain step.
     */
    private void onSuccess() {
        notifyStatusChanged(19);
        nextChain();
    }

    /**
     * Reports status 18 and wraps the message in an ErrorLogInfo tagged with
     * MOVE_VIDEO_ERROR_CODE. nextChain is not called on this path.
     */
    private void onFail(String err) {
        notifyStatusChanged(18);
        ErrorLogInfo info = new ErrorLogInfo();
        info.msg = err;
        handlePostVideoFail(PostErrorConstant.MOVE_VIDEO_ERROR_CODE, info, null);

    }


    /**
     * Example: "/x/a.mp4" at time 1700000000000 gives "<DCIM>/Camera/1700000000000.mp4". A name
     * without a dot, or ending with a dot, falls back to "mp4", and only the part after the last
     * dot is used as the suffix.
     */
    public static String createLocalStoragePath(String preLocalPath) {
        // 后缀
        String suffix = "mp4";
        String[] split = preLocalPath.split("/");
        // split drops trailing empty strings, so "/" gives an empty array. In that case fileName
        // is null and the suffix stays "mp4".
        String fileName = split.length > 0 ? split[split.length - 1] : null;
        if (fileName != null && fileName.contains(".")) {
            String ext = fileName.substring(fileName.lastIndexOf('.') + 1);
            if (!TextUtils.isEmpty(ext)) {
                suffix = ext;
            }
        }

        String localStoragePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
        String loaclPathtem = File.separator + LOCAL_STORAGE_PATH;
        // The name is the current time in milliseconds, so two calls in the same millisecond with
        // the same suffix return the same path.
        String localName = File.separator + System.currentTimeMillis() + "." + suffix;
        //flyme系统不添加Camera子目录
        if (RomUtil.isFlyme()) {
            return localStoragePath + localName;
        }
        return localStoragePath + loaclPathtem + localName;
    }


    /**
     * Error states get a localized toast, and the onFail message is that text plus the raw
     * message. For example, FAILED with "disk full" gives "<save error text>: disk full". If the
     * SDK context is null, errContent stays empty and the message becomes "未知异常status：1006".
     */
    private void noticeUserStatus(final int state, final String msg) {
        if (mMainHandler != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    String errContent = "";
                    if (UgcSdk.getInstance().getContext() != null) {
                        if (state == SD_CARD_NOT_AVAILABLE) {
                            errContent = UgcSdk.getInstance().getContext().getString(R.string.void_publish_sdcard_no_available);
                            MToast.showToastMessage(errContent);
                        } else if (state == NO_SPACE) {
                            errContent = UgcSdk.getInstance().getContext().getString(R.string.void_publish_no_space);
                            MToast.showToastMessage(errContent);
                        } else if (state == FAILED) {
                            errContent = UgcSdk.getInstance().getContext().getString(R.string.void_publish_save_error);
                            MToast.showToastMessage(errContent);
                        } else if (state == NO_PERMISSION) {
                            errContent = UgcSdk.getInstance().getContext().getString(R.string.void_publish_no_permission);
                            MToast.showToastMessage(errContent);
                        }
                    }
                    // SUCCESS shows no toast and goes straight to onSuccess.
                    if (state == SUCCESS) {
                        onSuccess();
                    } else {
                        onFail(TextUtils.isEmpty(errContent) ? "未知异常status：" + state : errContent + ": " + msg);
                    }
                }
            });
        }
    }

    /**
     * Callback set with one method for each outcome named by the status constants. onProgress
     * carries the bytes done and the total.
     */
    public interface LocalStorageListener {


        void onStart();

        void onProgress(long progress, long total);

        void onSuccess();

        void onFailed();

        void onSdNoAvailable();

        void onNoSpace();

        void onCancel();

        void onNoPermission();
    }

}
