/*
 * Finds the most recently added video in external MediaStore and fills one LocalVideoInfo with its
 * path, duration, size, width and height. That object is the result handed to the listener. Only
 * an existing .mp4 or .mov file is recorded; otherwise the info stays unfilled while the task
 * still reports success.
 */
package com.baidu.ugc.localfile.task;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.baidu.ugc.localfile.entity.LocalVideoInfo;
import com.baidu.ugc.localfile.listener.OnTaskResultListener;

import java.io.File;

/**
 * 首个视频封面预览图
 */
public class FirstVideoCoverTask extends BaseTask {

    private Context mContext = null;

    private LocalVideoInfo mFirstVideoInfo = new LocalVideoInfo();

    public FirstVideoCoverTask(Context ctx, OnTaskResultListener listener) {
        // The application context is kept, so the task holds no Activity while it runs in the
        // background.
        mContext = ctx.getApplicationContext();
        // result points at the same object doInBackground fills, so the listener sees the filled
        // fields.
        result = mFirstVideoInfo;
        setOnResultListener(listener);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Cursor cursor = null;

        try {
            // 只取最新添加的一条视频
            cursor = mContext.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null,
                    null,
                    null,
                    "date_added DESC limit 1 offset 0");

            if (cursor == null) {
                return false;
            }

            int columnData, columnDuration, columnSize, columnWidth, columnHeight;
            // If any of the five columns is missing, the task fails before reading rows.
            try {
                columnData = cursor.getColumnIndexOrThrow("_data");
                columnDuration = cursor.getColumnIndexOrThrow("duration");
                columnSize = cursor.getColumnIndexOrThrow("_size");
                columnWidth = cursor.getColumnIndexOrThrow("width");
                columnHeight = cursor.getColumnIndexOrThrow("height");
            } catch (Exception e) {
                return false;
            }

            // The sort clause asks for one row; if more came back, the last row that qualifies
            // would win.
            while (cursor.moveToNext()) {
                String path = cursor.getString(columnData);
                if (TextUtils.isEmpty(path))
                    continue;

                // A path without a dot has no extension and is skipped. The extension is
                // lower-cased, so '.MP4' also matches.
                int dotPos = path.lastIndexOf('.');
                if (dotPos < 0)
                    continue;

                // 后缀
                String ext = path.substring(dotPos);
                ext = ext.toLowerCase();

                if(!(".mp4".equals(ext) || ".mov".equals(ext)))
                    continue;

                long duration = cursor.getInt(columnDuration);
                long size = cursor.getLong(columnSize);
                int width = cursor.getInt(columnWidth);
                int height = cursor.getInt(columnHeight);
                if(new File(path).exists()) {
                    mFirstVideoInfo.setPath(path);
                    mFirstVideoInfo.setDuration(duration);
                    mFirstVideoInfo.setSize(size);
                    mFirstVideoInfo.width = width;
                    mFirstVideoInfo.heigth = height;
                }
            }
            // Returns true even when no row qualified, leaving the info unset.
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e)
            {
                // A return in finally replaces the earlier result, so a failure while closing
                // turns the outcome into false.
                return false;
            }
        }

    }
}
