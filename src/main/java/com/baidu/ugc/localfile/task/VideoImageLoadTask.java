/*
 * Scans the device media store for videos and images on a worker thread and builds three lists
 * plus a set of per-directory folders. doInBackground resets all state, runs the video scan and
 * then the image scan, and each scan adds its accepted entries to dataList and to a folder keyed
 * by parent directory. It then sorts the lists newest first by addTime. The video scan must run
 * first because it creates the mLogInfo builder that the image scan appends to. The first folder
 * is always the aggregate myFolder, whose datas ends up as the same dataList object that is also
 * the task's result.
 */
package com.baidu.ugc.localfile.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.baidu.ugc.localfile.entity.LocalAlbumInfo;
import com.baidu.ugc.localfile.entity.LocalEntity;
import com.baidu.ugc.localfile.entity.LocalVideoInfo;
import com.baidu.ugc.localfile.entity.VideoImageFolder;
import com.baidu.ugc.localfile.listener.OnTaskResultListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @notice 获取存储的视频和图片列表
 *
 */
public class VideoImageLoadTask extends BaseTask {
    private Context mContext = null;
    /*本地视频列表*/
    private List<LocalEntity> videoList = new ArrayList<>();
    private List<LocalEntity> imageList = new ArrayList<>();
    /**
     * dataList holds videos, then images, in scan order until it is sorted; it is also the object
     * handed to BaseTask as result, so it is cleared and refilled in place rather than replaced.
     */
    private List<LocalEntity> dataList = new ArrayList<>();

    /**
     * Index 0 is myFolder; each later entry stands for one parent directory, matched through
     * VideoImageFolder.equals by contains and indexOf.
     */
    private List<VideoImageFolder> videoImageFolders = new ArrayList<VideoImageFolder>();
    private VideoImageFolder myFolder = new VideoImageFolder();

    /**
     * Trace of the scans: E for an empty path, '.' for a path without a dot, the suffix itself for
     * a rejected extension, N for a missing file or a GIF, '<' when a cursor is closed, Y when the
     * video scan finishes, and exception messages followed by a comma.
     */
    private StringBuilder mLogInfo = null;
    /**
     * Counts the entries accepted by both scans together.
     */
    private int mVideoAbleNum = 0;

    public VideoImageLoadTask(Context mContext, OnTaskResultListener resultListener) {
        this.mContext = mContext;
        // Binds the inherited result to dataList once; later runs keep that reference valid
        // because the list is only cleared and refilled.
        this.result = dataList;
        setOnResultListener(resultListener);
    }

    @Override
    public void setOnResultListener(OnTaskResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Clearing first keeps entries from an earlier run out of this one.
        dataList.clear();
        imageList.clear();
        videoList.clear();
        videoImageFolders.clear();
        // myFolder is the same object on every run and is re-added as the first folder; its cover
        // and lastFile are assigned only by the scans below.
        myFolder.name = "我的相册";
        myFolder.path = "";

        videoImageFolders.add(myFolder);
        // Order matters: getLocalVideo creates mLogInfo, so running getLocalImage first on a fresh
        // task would fail on the null builder.
        boolean localVideo = getLocalVideo();
        boolean localImage = getLocalImage();

        // Fails only when both scans fail. A failed scan contributes nothing to dataList, because
        // each scan adds to dataList only after its loop completes, but its partial entries may
        // remain in videoList or imageList and in the folders.
        if (!localVideo && !localImage) {
            return false;
        }
        try {
            // SortByTime orders by addTime descending, and Collections.sort is stable, so equal
            // times keep scan order, with videos ahead of images in dataList. A sort exception is
            // swallowed, the run still returns true, and the lists keep whatever order they had
            // when it was thrown.
            Collections.sort(dataList, new SortByTime());
            Collections.sort(videoList, new SortByTime());
            Collections.sort(imageList, new SortByTime());
        } catch (Exception e) {
        }
        // Because this is the same object, myFolder.datas reflects the sorted dataList.
        myFolder.datas = dataList;
        return true;
    }

    /**
     * Limits in milliseconds: 40*60*1000 = 2,400,000 (40 minutes) and 2*1000 = 2000 (2 seconds),
     * used to set durationType below.
     */
    private static final int SHORT_VIDEO_MAX_TIME_LONG = 40 * 60 * 1000;
    private static final int SHORT_VIDEO_MIN_TIME_LONG = 2 * 1000;


    /**
     * Reads every external video row, newest first by DATE_ADDED, and keeps existing .mp4 and .mov
     * files with a positive duration, filing each one under the folder for its parent directory.
     * Returns false when the query yields no cursor or when any exception occurs; in both cases
     * nothing from this scan reaches dataList.
     */
    private boolean getLocalVideo() {
        Cursor sqlQurey = null;
        mLogInfo = new StringBuilder();
        mVideoAbleNum = 0;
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

            // getColumnIndexOrThrow throws if a column is absent, which ends the scan through the
            // catch with false.
            int indexData = sqlQurey.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);
            int indexDuration = sqlQurey.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION);
            int indexSize = sqlQurey.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE);
            int indexWidth = sqlQurey.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.WIDTH);
            int indexHeigth = sqlQurey.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.HEIGHT);
            int indexAdd = sqlQurey.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_ADDED);

            String path = null;
            String suffix = null;
            while (sqlQurey.moveToNext()) {
                path = sqlQurey.getString(indexData);
                if (TextUtils.isEmpty(path)) {
                    mLogInfo.append('E');
                    continue;
                }
                // The suffix is taken from the last dot in the whole path, so '/a/B.MOV' gives
                // '.mov' and passes, while '/a.dir/clip' gives '.dir/clip' and is logged as
                // rejected.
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

                // Duration is read as an int and widened; rows with a zero or negative duration
                // are dropped without a log mark.
                long duration = sqlQurey.getInt(indexDuration);
                if (duration <= 0) {
                    continue;
                }
                long size = sqlQurey.getLong(indexSize);
                int width = sqlQurey.getInt(indexWidth);
                int heigth = sqlQurey.getInt(indexHeigth);
                long addTime = sqlQurey.getLong(indexAdd);
                File file = new File(path);
                // Rows whose file no longer exists on disk are only logged as N.
                if (file.exists()) {
                    LocalVideoInfo localVideoInfo = new LocalVideoInfo();
                    localVideoInfo.setPath(path);
                    localVideoInfo.setDuration(duration);
                    localVideoInfo.setSize(size);
                    localVideoInfo.width = width;
                    localVideoInfo.heigth = heigth;
                    localVideoInfo.addTime = addTime;
                    // 2: 过长，1: 过短，0: 正常
                    if (duration > SHORT_VIDEO_MAX_TIME_LONG) {
                        // Example: 1500 ms gives 1, 2000 and 2,400,000 ms give 0 because both
                        // bounds are inclusive, and 2,400,001 ms gives 2.
                        localVideoInfo.durationType = 2;
                    } else if (duration < SHORT_VIDEO_MIN_TIME_LONG) {
                        localVideoInfo.durationType = 1;
                    } else {
                        localVideoInfo.durationType = 0;
                    }
                    // A fresh name-and-path probe is compared with the existing folders: if one
                    // matches, the video is appended to it; otherwise the probe itself becomes the
                    // new folder.
                    File parentFile = file.getParentFile();
                    VideoImageFolder videoImageFolder = new VideoImageFolder();
                    videoImageFolder.name = parentFile.getName();
                    videoImageFolder.path = parentFile.getAbsolutePath();
                    if (!videoImageFolders.contains(videoImageFolder)) {
                        videoImageFolder.datas=new ArrayList<>();
                        videoImageFolder.datas.add(localVideoInfo);
                        // Because rows arrive newest first, lastFile is the newest video of each
                        // folder, and myFolder.lastFile is the newest accepted video overall.
                        videoImageFolder.lastFile = path;
                        if (videoList.isEmpty()) {
                            myFolder.lastFile = path;
                        }
                        videoImageFolders.add(videoImageFolder);
                    } else {
                        VideoImageFolder videoImageFolder1 = videoImageFolders.get(videoImageFolders.indexOf(videoImageFolder));
                        videoImageFolder1.datas.add(localVideoInfo);
                    }
                    videoList.add(localVideoInfo);
                    mVideoAbleNum++;
                } else {
                    mLogInfo.append('N');
                }
            }

        } catch (Exception e) {
            // Entries accepted before the failure stay in videoList and in the folders, but this
            // return skips dataList.addAll.
            mLogInfo.append(e.getMessage()).append(',');
            return false;
        } finally {
            // Runs on every return, so the cursor is closed even when the loop throws.
            if (null != sqlQurey) {
                if (!sqlQurey.isClosed()) {
                    sqlQurey.close();
                }
                mLogInfo.append('<');
            }
        }
        mLogInfo.append('Y');
        dataList.addAll(videoList);
        return true;
    }

    /**
     * Walks the image table the same way as getLocalVideo, but with no suffix or duration checks.
     * Instead it skips paths carrying all three of the ugc_capture, duar and filters markers, and
     * any row whose MIME type mentions gif. It appends to mLogInfo without creating it and adds no
     * Y mark on success.
     */
    private boolean getLocalImage() {
        Cursor sqlQurey = null;
        try {
            ContentResolver contentResolver = mContext.getContentResolver();
            // The sort column and the column names come from the Video constants; they are looked
            // up on the image cursor by name, and a missing one throws into the catch.
            sqlQurey = contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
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
            int indexSize = sqlQurey.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE);
            int indexWidth = sqlQurey.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.WIDTH);
            int indexHeigth = sqlQurey.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.HEIGHT);
            int indexAdd = sqlQurey.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_ADDED);
            int indexMine = sqlQurey.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.MIME_TYPE);

            String path = null;
            String mimeType;
            boolean isGif = false;

            while (sqlQurey.moveToNext()) {
                path = sqlQurey.getString(indexData);
                if (TextUtils.isEmpty(path)) {
                    mLogInfo.append('E');
                    continue;
                }

                // 跳过 ugc_capture/duar/filters 产出的文件
                if (path.contains("ugc_capture") && path.contains("duar") && path.contains("filters")) {
                    continue;
                }

                long size = sqlQurey.getLong(indexSize);
                int width = sqlQurey.getInt(indexWidth);
                int heigth = sqlQurey.getInt(indexHeigth);
                long addTime = sqlQurey.getLong(indexAdd);
                mimeType = sqlQurey.getString(indexMine);
                // The check ignores case, so image/GIF is excluded too; a null or empty type
                // counts as not GIF. Excluded GIFs are logged as N, the same as missing files.
                isGif = !TextUtils.isEmpty(mimeType) && mimeType.toLowerCase().contains("gif");
                File file = new File(path);
                if (file.exists() && !isGif) {
                    LocalAlbumInfo localAlbumInfo = new LocalAlbumInfo();
                    localAlbumInfo.setUri(path);
                    localAlbumInfo.setPath(path);
                    localAlbumInfo.setSize(size);
                    localAlbumInfo.width = width;
                    localAlbumInfo.height = heigth;
                    localAlbumInfo.addTime = addTime;
                    // Images get a fixed duration of 5000 ms.
                    localAlbumInfo.duration = 5000L;
                    File parentFile = file.getParentFile();
                    VideoImageFolder videoImageFolder = new VideoImageFolder();
                    videoImageFolder.name = parentFile.getName();
                    videoImageFolder.path = parentFile.getAbsolutePath();
                    if (!videoImageFolders.contains(videoImageFolder)) {
                        videoImageFolder.datas = new ArrayList<>();
                        videoImageFolder.datas.add(localAlbumInfo);
                        // The cover is the first image seen in each folder, which is the newest by
                        // DATE_ADDED. myFolder.cover is the first image seen overall.
                        videoImageFolder.cover = localAlbumInfo;
                        videoImageFolders.add(videoImageFolder);
                    } else {
                        VideoImageFolder videoImageFolder1 = videoImageFolders.get(videoImageFolders.indexOf(videoImageFolder));
                        videoImageFolder1.datas.add(localAlbumInfo);
                    }

                    if (imageList.isEmpty()) {
                        myFolder.cover = localAlbumInfo;
                    }
                    imageList.add(localAlbumInfo);
                    mVideoAbleNum++;
                } else {
                    mLogInfo.append('N');
                }
            }

        } catch (Exception e) {
            mLogInfo.append(e.getMessage()).append(',');
            return false;
        } finally {
            if (null != sqlQurey) {
                if (!sqlQurey.isClosed()) {
                    sqlQurey.close();
                }
                mLogInfo.append('<');
            }
        }
        // Reached only when the loop finishes; images land after the videos already in dataList.
        dataList.addAll(imageList);
        return true;
    }

    /**
     * Returns the live list that this task clears and refills, not a copy; the same holds for the
     * other getters.
     */
    public List<LocalEntity> getVideoList() {
        return videoList;
    }


    public List<LocalEntity> getImageList() {
        return imageList;
    }


    public List<LocalEntity> getDataList() {
        return dataList;
    }

    public List<VideoImageFolder> getVideoImageFolders() {
        return videoImageFolders;
    }

    /**
     * Orders newest first: the larger addTime returns -1 and sorts earlier, so 200 against 100
     * gives -1, while equal times give 0.
     */
    class SortByTime implements Comparator<LocalEntity> {

        @Override
        public int compare(LocalEntity file, LocalEntity file2) {
            if (file.addTime > file2.addTime) {
                return -1;
            } else if (file.addTime == file2.addTime) {
                return 0;
            } else {
                return 1;
            }
        }
    }
}
