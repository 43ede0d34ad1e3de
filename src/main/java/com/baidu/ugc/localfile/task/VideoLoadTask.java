/*
 * Scans the media store for .mp4 and .mov videos on a worker thread and fills videoList, which is
 * also the inherited result, in DATE_ADDED descending order. Each entry gets a durationType
 * measured against a range that defaults to 3000 to 600000 ms and is replaced by the SDK limits
 * when an SDK callback is set. mLogInfo and mVideoAbleNum keep a trace of the scan for getLogInfo,
 * and clearLogInfo resets them.
 */
package com.baidu.ugc.localfile.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.localfile.entity.LocalVideoInfo;
import com.baidu.ugc.localfile.listener.OnTaskResultListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @notice 获取存储的视频列表
 *
 */
public class VideoLoadTask extends BaseTask {
    /**
     * 600000 ms is 10 minutes and 3000 ms is 3 seconds; these are only defaults.
     */
    private static final int SHORT_VIDEO_MAX_TIME_LONG = 600000;
    private static final int SHORT_VIDEO_MIN_TIME_LONG = 3000;
    private Context mContext = null;
    /*本地视频列表*/
    private List<LocalVideoInfo> videoList = new ArrayList<LocalVideoInfo>();

    private StringBuilder mLogInfo = null;
    private int mVideoAbleNum = 0;

    public VideoLoadTask(Context mContext, OnTaskResultListener resultListener) {
        this.mContext = mContext;
        // Binds the inherited result to videoList; the list is filled in place, so the reference
        // stays current.
        this.result = videoList;
        setOnResultListener(resultListener);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Cursor sqlQurey = null;
        mLogInfo = new StringBuilder();
        mVideoAbleNum = 0;
        //Range limit
        int minTimeLen = SHORT_VIDEO_MIN_TIME_LONG;
        int maxTimeLen = SHORT_VIDEO_MAX_TIME_LONG;
        mLogInfo.append("defRange[").append(minTimeLen).append(',').append(maxTimeLen)
            .append("], ");
        // The max limit is parsed and assigned before the min, so if only the min string is not a
        // number, the task keeps the new max with the default min and skips the Range log entry.
        // Both values are seconds times 1000, so any value above 2147483 seconds overflows int.
        try {
            if (null != UgcSdk.getInstance().getUgcSdkCallback()) {
                maxTimeLen = Integer.parseInt(UgcSdk.getInstance().getMaxPhotoTimeLimit()) * 1000;
                minTimeLen = Integer.parseInt(UgcSdk.getInstance().getMinPhotoTimeLimit()) * 1000;
            }
            mLogInfo.append("Range[").append(minTimeLen).append(',').append(maxTimeLen)
                .append("], ");
        } catch (NumberFormatException e) {
            if (UgcSdk.DEBUG) {
                e.printStackTrace();
            }
        }
        try {
            ContentResolver contentResolver = mContext.getContentResolver();
            sqlQurey = contentResolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null,
                    null,
                    null,
                    MediaStore.Video.Media.DATE_ADDED + " DESC");
            if (null == sqlQurey) {
                mLogInfo.append("sqlQurey:null, ");
                return false;
            }
            mLogInfo.append("sqlQureySize:").append(sqlQurey.getCount()).append(", ");

            int indexData = sqlQurey.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);
            int indexDuration = sqlQurey.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION);
            int indexSize = sqlQurey.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE);
            int indexWidth = sqlQurey.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.WIDTH);
            int indexHeigth = sqlQurey.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.HEIGHT);

            String path = null;
            String suffix = null;
            // Log marks: E for an empty path, '.' for a path without a dot, the suffix for a
            // rejected extension, N for a missing file, '<' when the cursor is closed, and Y when
            // the scan finishes.
            while (sqlQurey.moveToNext()) {
                path = sqlQurey.getString(indexData);
                if (TextUtils.isEmpty(path)) {
                    mLogInfo.append('E');
                    continue;
                }
                int lastDot = path.lastIndexOf('.');
                if (lastDot < 0) {
                    mLogInfo.append('.');
                    continue;
                }
                suffix = path.substring(lastDot).toLowerCase();
                boolean isVideo = ".mp4".equals(suffix)
                        || ".mov".equals(suffix);
                if (!isVideo) {
                    mLogInfo.append(suffix);
                    continue;
                }

                // Unlike in VideoImageLoadTask, zero or negative durations are kept here; with the
                // default range they get durationType 1.
                long duration = sqlQurey.getInt(indexDuration);
                long size = sqlQurey.getLong(indexSize);
                int width = sqlQurey.getInt(indexWidth);
                int heigth = sqlQurey.getInt(indexHeigth);
                boolean exists = new File(path).exists();
                if (exists) {
                    LocalVideoInfo localVideoInfo = new LocalVideoInfo();
                    localVideoInfo.setPath(path);
                    localVideoInfo.setDuration(duration);
                    localVideoInfo.setSize(size);
                    localVideoInfo.width = width;
                    localVideoInfo.heigth = heigth;
                    // 2: 过长，1: 过短，0: 正常
                    if (duration > maxTimeLen) {
                        // Example with the default range: 2999 ms gives 1, 3000 and 600000 ms give
                        // 0, and 600001 ms gives 2.
                        localVideoInfo.durationType = 2;
                    } else if (duration < minTimeLen) {
                        localVideoInfo.durationType = 1;
                    } else {
                        localVideoInfo.durationType = 0;
                    }
                    videoList.add(localVideoInfo);
                    mVideoAbleNum++;
                } else {
                    mLogInfo.append('N');
                }
            }

        } catch (Exception e) {
            mLogInfo.append(e.getMessage()).append(',');
            return false;
        } finally  {
            if (null != sqlQurey) {
                if (!sqlQurey.isClosed()) {
                    sqlQurey.close();
                }
                mLogInfo.append('<');
            }
        }
        mLogInfo.append('Y');
        return true;
    }

    /**
     * Returns null before the first run and after clearLogInfo; otherwise it returns the trace
     * followed by ',AbleNum:' and the accepted count, for example '...<Y,AbleNum:3'.
     */
    public String getLogInfo() {
        if (null != mLogInfo) {
            return mLogInfo.toString() + ",AbleNum:" + mVideoAbleNum;
        }
        return null;
    }

    public void clearLogInfo() {
        this.mLogInfo = null;
        this.mVideoAbleNum = 0;
    }
}
