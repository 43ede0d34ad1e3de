/*
 * Static helpers that resolve, and mostly create, the app's storage folders: capture, template and
 * lyrics folders under the external files dir, the camera folder on external storage, and draft,
 * music and media-cache folders under UgcSdk's cache dir. Draft paths all hang off one static
 * current draft name, made lazily from the clock and replaceable through setDraftFilePath, so they
 * refer to the same draft until that name changes. It also reports free space and file sizes.
 */
package com.baidu.ugc.ui.manager;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.baidu.ugc.Config;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class UgcFileManager {

    //这里相对摄像头路径
    private static final String DIR_UGC_VEDIO = "DCIM" + File.separator + "Camera";

    //ugc拍摄目录
    private static final String DIR_UGC_DEFAULT = "ugccapture";

    private static final String DIR_TEMPLATE_DEFAULT = "template";

    private static final String DIR_MUXER_DEFAULT = "muxer";

    private static final String MEDIA_CACHE_DIR = "meidaCache";

    private static final String DIR_LYRICS_DEFAULT = "lyrics";

    private static final String DIR_VIDEO_BREAK_POINT = "breakpoint";

    public static final String DIR_AEFFECT = "aeffect";

    public static final String DIR_STICKER = "sticker";
    public static final String DIR_DUAR = "duar";

    public static final String DIR_NETWORK = "network";
    /**
     * 草稿参数文件根目录名
     */
    public static final String DRAFT_FILE_NAME = "draft";

    /**
     * 音乐文件名
     */
    public static final String MUSIC_FILE_NAME = "music";

    /**
     * The current draft name that getDraftFileName, setDraftFilePath and every draft-path helper
     * share.
     */
    private static String CURRENT_DRAFT_FILE_NAME;

    /**
     * UgcCapture cache目录
     */
    public static File getBaiDuUgcCacheFile() {
        // When storage isn't mounted the parent stays null, and new File(null, name) gives the
        // relative path "ugccapture".
        File ugcBaiduPath = null;
        if (FileUtils.isSDMounted()) {
            ugcBaiduPath = UgcSdk.getInstance().getContext().getExternalFilesDir(null);
        }
        File resultFile = new File(ugcBaiduPath, DIR_UGC_DEFAULT);
        if (!resultFile.exists()) {
            resultFile.mkdirs();
        }
        return resultFile;
    }

    /**
     * muxer缓存目录
     */
    public static File getMuxerCacheFile() {
        File resultFile = new File(getBaiDuUgcCacheFile(),
                DIR_MUXER_DEFAULT);
        if (!resultFile.exists()) {
            resultFile.mkdirs();
        }
        return resultFile;
    }

    /**
     * 清除muxer缓存目录下的文件
     */
    public static void removeMuxerCacheFile() {
        // Builds the path directly instead of calling getMuxerCacheFile, so an absent folder is
        // not created just to be emptied.
        File muxerLocalFile = new File(getBaiDuUgcCacheFile(),
                DIR_MUXER_DEFAULT);
        if (muxerLocalFile.exists()) {
            FileUtils.deleteAllFiles(muxerLocalFile);
        }
    }

    /**
     * 清除所有草稿数据
     */
    public static void removeAllDraftCacheFile() {
        File localDraftFile = getPrivateCaptureRootChildDir(DRAFT_FILE_NAME);
        if (localDraftFile.exists()) {
            FileUtils.deleteAllFilesRecursion(localDraftFile);
        }
    }

    /**
     * 删除切片视频文件
     */
    public static void removeDraftCacheFile(String videoPath) {
        // Clears the whole folder holding the video, e.g. .../draft/123/merge_1.mp4 empties
        // .../draft/123.
        File file = new File(videoPath).getParentFile();
        if (file.exists()) {
            FileUtils.deleteAllFilesRecursion(file);
        }
    }

    /**
     * UgcCamera视频缓存目录
     */
    public static File getUgcVedioCacheFile() {
        File vedioPath = null;
        if (FileUtils.isSDMounted()) {
            // Camera folder relative to external storage root; it is relative to the working
            // directory when storage isn't mounted.
            vedioPath = Environment.getExternalStorageDirectory();
        }
        File resultFile = new File(vedioPath, DIR_UGC_VEDIO);
        if (!resultFile.exists()) {
            resultFile.mkdirs();
        }
        return resultFile;
    }

    /**
     * Source of TemplateInfoManager's effectDir; it follows the same null-parent rule as
     * getBaiDuUgcCacheFile.
     */
    public static File getTemplateCacheFile() {
        File ugcBaiduPath = null;
        if (FileUtils.isSDMounted()) {
            ugcBaiduPath = UgcSdk.getInstance().getContext().getExternalFilesDir(null);
        }
        File resultFile = new File(ugcBaiduPath, DIR_TEMPLATE_DEFAULT);
        if (!resultFile.exists()) {
            resultFile.mkdirs();
        }
        return resultFile;
    }

    //音频分享歌词缓存目录
    public static File getLyricsCacheFile() {
        File lyricsPath = null;
        if (FileUtils.isSDMounted()) {
            lyricsPath = UgcSdk.getInstance().getContext().getExternalFilesDir(null);
        }
        File resultFile = new File(lyricsPath, DIR_LYRICS_DEFAULT);
        if (!resultFile.exists()) {
            resultFile.mkdirs();
        }
        return resultFile;
    }

    /**
     * 获得外部有父级路径的   私有目录下的子目录
     */
    public static File getPrivateCaptureRootChildDir(final String childDir) {
        // childDir may hold separators (getDraftChildFile passes "draft/<name>"), and mkdirs
        // creates each level; if creation fails, debug builds throw, while others return the
        // context cache dir itself rather than a child.
        File rootDir = new File(UgcSdk.getInstance().getCacheDir(), childDir);
        if (!rootDir.exists()) {
            boolean boolDir = rootDir.mkdirs();
            if (!boolDir) {
                if (Config.DEBUG) {
                    throw new RuntimeException(new Throwable());
                }
                return UgcSdk.getInstance().getContext().getCacheDir();
            } else {
                return rootDir;
            }
        } else {
            return rootDir;
        }
    }

    public static String getRootCacheDirPath() {
        // UgcSdk.getCacheDir yields a path string here, and that configured path is returned
        // unless the folder cannot be created.
        File rootDir = new File(UgcSdk.getInstance().getCacheDir());
        if (!rootDir.exists()) {
            boolean boolDir = rootDir.mkdirs();
            if (!boolDir) {
                if (Config.DEBUG) {
                    throw new RuntimeException(new Throwable());
                }
                return UgcSdk.getInstance().getContext().getCacheDir().getAbsolutePath();
            } else {
                return UgcSdk.getInstance().getCacheDir();
            }
        } else {
            return UgcSdk.getInstance().getCacheDir();
        }
    }

    public static File getDraftChildFile(String childDir) {
        // For draft name 123 this resolves <cacheDir>/draft/123, creating it if needed.
        return getPrivateCaptureRootChildDir(DRAFT_FILE_NAME + File.separator + childDir);
    }

    //音乐文件路径
    public static String getMusicFilePath(String musicMD5) {
        // The argument is used as the file name inside the music folder.
        return new File(getMusicFile(), musicMD5).getAbsolutePath();
    }

    /**
     * 获取音乐目录
     */
    public static File getMusicFile() {
        return getPrivateCaptureRootChildDir(MUSIC_FILE_NAME);
    }


    /**
     * 对应到不同类型的数据根目录路径
     */
    public static String getDetailDraftFilePath(String childPath) {
        // For draft name 123 and child "a.txt" this gives <cacheDir>/draft/123/a.txt.
        return new File(getDraftChildFile(getDraftFileName()), childPath).getAbsolutePath();
    }

    /**
     * 草稿根目录
     */
    public static File getDraftRootFile() {
        File rootDir = new File(UgcSdk.getInstance().getCacheDir(), DRAFT_FILE_NAME);
        if (!rootDir.exists()) {
            boolean boolDir = rootDir.mkdirs();
            if (!boolDir) {
                if (Config.DEBUG) {
                    throw new RuntimeException(new Throwable());
                }
                return UgcSdk.getInstance().getContext().getCacheDir();
            } else {
                return rootDir;
            }
        } else {
            return rootDir;
        }
    }

    /**
     * 方便外部获取所有草稿数据
     */
    public static ArrayList<String> getAllDraftFile() {
        // listFiles returns null for an unreadable folder, which yields an empty list; only names
        // are returned.
        File[] fileArray = getDraftRootFile().listFiles();
        ArrayList<String> resultFileNames = new ArrayList<>();
        if (fileArray != null) {
            for (int i = 0; i < fileArray.length; i++) {
                resultFileNames.add(fileArray[i].getName());
            }
        }
        return resultFileNames;
    }

    /**
     * 草稿文件名称为当前时间
     * <p/>
     * 这里单独区分开，是针对草稿库存放路径
     */
    public static String getDraftFileName() {
        // Both null and an empty name trigger a new name from the current milliseconds, which then
        // stays until setDraftFilePath replaces it.
        if (TextUtils.isEmpty(CURRENT_DRAFT_FILE_NAME)) {
            CURRENT_DRAFT_FILE_NAME = String.valueOf(System.currentTimeMillis());
        }
        return CURRENT_DRAFT_FILE_NAME;
    }

    /**
     * Sets a name, not a full path; null or empty makes the next getDraftFileName create a fresh
     * one.
     */
    public static void setDraftFilePath(String draftFilePath) {
        CURRENT_DRAFT_FILE_NAME = draftFilePath;
    }

    //断点保存数据路径
    public static String getDraftBreakPointFilePath() {
        // A relative path, "<draftName>/breakpoint", not an absolute one.
        return getDraftFileName() + File.separator + DIR_VIDEO_BREAK_POINT;
    }

    /**
     * 获取切片视频路径
     */
    public static String getDraftRecordMergeAbsolutePath() {
        File mergeFile = getDraftChildFile(getDraftFileName());
        if (mergeFile != null && !mergeFile.exists()) {
            mergeFile.mkdirs();
        }
        // The leading "/" in the child is resolved against mergeFile, giving <draft
        // folder>/merge_<millis>.mp4.
        return new File(mergeFile, "/merge_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
    }

    /**
     * 展示视频路径
     */
    public static String getMixVideoAudioAbsolutePath() {
        return getDraftChildFile(getDraftFileName()).getAbsolutePath();
    }

    public static File getMediaCacheDir() {
        return getPrivateCaptureRootChildDir(MEDIA_CACHE_DIR);
    }

    /**
     * 草稿根目录下，生成一个音频文件，用于合成视频
     */
    public static File generateAudioTranstFile() {
        // Only a path is built; the file itself is not created.
        File resultFile = new File(getDraftChildFile(getDraftFileName()), "transt_" + System.currentTimeMillis() + ".aac");
        return resultFile;
    }


    /**
     * 获取 ugccapture 文件夹所在的存储块可用
     * 空间大小
     *
     * @return byte; 用 KB计算太小，会出现为0的可能
     */
    public static long getAvailableSize() {
        long avaliableSize = 0;

        try {
            File ugcCatpureFile = UgcFileManager.getBaiDuUgcCacheFile();

            if (ugcCatpureFile == null) {
                return 0;
            }
            // Free bytes = available blocks × block size, e.g. 1000 × 4096 = 4096000; the older
            // int getters widen into long locals before multiplying, and any failure returns 0.
            StatFs statFs = new StatFs(ugcCatpureFile.toString());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                long blockSize = statFs.getBlockSizeLong();
                long avaliableCount = statFs.getAvailableBlocksLong();

                avaliableSize = avaliableCount * blockSize;
            } else {
                long blockSize = statFs.getBlockSize();
                long avaliableCount = statFs.getAvailableBlocks();

                avaliableSize = avaliableCount * blockSize;
            }
        } catch (Exception e) {

        }

        return avaliableSize;
    }

    public static long getFileSize(String filePath) {
        try {
            if (TextUtils.isEmpty(filePath)) {
                return 0;
            }

            File file = new File(filePath);

            // File.length gives 0 for a missing file, just like the failure cases.
            return file.length();
        } catch (Exception e) {
            return 0;
        }

    }

    /**
     * 获取音频波形路径
     */
    public static String getMusicWaveTempPath() {
        // getDetailDraftFilePath adds the draft name once more, so for draft 123 this gives
        // <cacheDir>/draft/123/123/music_wave_temp__<millis>.
        return getDetailDraftFilePath(getDraftFileName()) + "/music_wave_temp__" + System.currentTimeMillis();
    }

}
