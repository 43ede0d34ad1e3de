package com.baidu.ugc.publish.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.post.data.VLogPostManagerData;
import com.baidu.ugc.utils.IoUtils;
import com.baidu.ugc.utils.Md5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the publish flow.
 */
public class FileUtils {

    /**
     * MD5 of the file as 32 lower-case hex digits; null when it can't be read.
     */
    public static String getFileMD5(String filePath) {
        return Md5Utils.getFileMD5(filePath);
    }

    /**
     * True when the path names an existing, non-empty file.
     */
    public static boolean checkFileValid(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }

    public static boolean isExistFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Size of the file in bytes; 0 when it is missing.
     */
    public static long getFileSize(String path) {
        return TextUtils.isEmpty(path) ? 0 : new File(path).length();
    }

    public static boolean deleteFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }

    /**
     * Deletes everything inside dir; dir itself stays.
     */
    public static void deleteAllFiles(File dir) {
        if (dir != null) {
            com.baidu.ugc.utils.FileUtils.deleteAllFilesRecursion(dir);
        }
    }

    /**
     * True when the path names a video by its extension.
     */
    public static boolean isVideo(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String lower = path.toLowerCase();
        return lower.endsWith(".mp4") || lower.endsWith(".3gp") || lower.endsWith(".mov")
                || lower.endsWith(".mkv") || lower.endsWith(".avi") || lower.endsWith(".flv");
    }

    /**
     * The video's first frame; null when it can't be read.
     */
    public static Bitmap getLocalVideoBitmap(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            return retriever.getFrameAtTime(0);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Saves the bitmap as a JPEG in the cover cache; its path, or null when nothing was saved.
     */
    public static String saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(getVideoCoverCacheDir(), "cover_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        } finally {
            IoUtils.close(out);
        }
    }

    /**
     * When the post's cover is no valid image file, a frame of its video becomes the cover.
     */
    public static void checkPostVideoCover(VLogPostManagerData data) {
        if (data == null || (checkFileValid(data.getVideoCover()) && !isVideo(data.getVideoCover()))) {
            return;
        }
        String coverPath = saveBitmap(getLocalVideoBitmap(data.getVideoPath()));
        if (coverPath != null) {
            data.setVideoCover(coverPath);
        }
    }

    public static File getUploadCacheDir() {
        return getCacheDir("upload");
    }

    public static File getVideoCoverCacheDir() {
        return getCacheDir("video_cover");
    }

    public static String getMuteAutoCachePath() {
        return getCacheDir("mute_audio").getAbsolutePath();
    }

    /**
     * Copies the asset fileName into dirPath under the same name.
     */
    public static boolean copyAssetsSingleFile(Context context, String dirPath, String fileName) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(fileName);
            out = new FileOutputStream(new File(dirPath, fileName));
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            IoUtils.close(in);
            IoUtils.close(out);
        }
    }

    private static File getCacheDir(String name) {
        File dir = new File(UgcSdk.getInstance().getContext().getCacheDir(), name);
        dir.mkdirs();
        return dir;
    }
}
