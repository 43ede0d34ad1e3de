package com.baidu.ugc.localfile;

import com.baidu.ugc.localfile.entity.LocalEntity;
import com.baidu.ugc.localfile.entity.VideoImageFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker's shared state: the media lists from the last scan, the folder shown, the items the
 * user selected (in selection order, numbered from 1) and the items already loaded in the editor.
 */
public class VideoImagePicker {
    /**
     * 素材总时长上限（毫秒）
     */
    public static long MAX_MATERIAL_TIME = 240 * 1000;

    private static volatile VideoImagePicker sInstance;

    private List<LocalEntity> mAllDatas = new ArrayList<>();
    private List<LocalEntity> mVideoList = new ArrayList<>();
    private List<LocalEntity> mImageList = new ArrayList<>();
    private List<VideoImageFolder> mVideoImageFolders = new ArrayList<>();
    private int mCurrentFolderPosition = 0;

    private List<LocalEntity> mSelectedMedias = new ArrayList<>();
    private List<LocalEntity> mLoadedMedias = new ArrayList<>();

    public static VideoImagePicker getInstance() {
        if (sInstance == null) {
            synchronized (VideoImagePicker.class) {
                if (sInstance == null) {
                    sInstance = new VideoImagePicker();
                }
            }
        }
        return sInstance;
    }

    /**
     * Forgets the lists of the last scan.
     */
    public void clear() {
        mAllDatas = new ArrayList<>();
        mVideoList = new ArrayList<>();
        mImageList = new ArrayList<>();
        mVideoImageFolders = new ArrayList<>();
        mCurrentFolderPosition = 0;
    }

    /**
     * Unselects everything; the list object stays the same.
     */
    public void clearSelectedMedia() {
        for (LocalEntity entity : mSelectedMedias) {
            entity.isSelected = false;
            entity.indexNum = 0;
        }
        mSelectedMedias.clear();
    }

    public List<LocalEntity> getSelectedMedias() {
        return mSelectedMedias;
    }

    public int getSelectMediasCount() {
        return mSelectedMedias.size();
    }

    /**
     * Items already in the editor; the editor fills this list.
     */
    public List<LocalEntity> getLoadeddMedias() {
        return mLoadedMedias;
    }

    public void addSelectedMediaItem(LocalEntity item, boolean select) {
        selectedMediaItem(-1, item, select);
    }

    /**
     * Adds the item at the end of the selection or removes it; the remaining items are numbered
     * again from 1 in selection order.
     */
    public void selectedMediaItem(int position, LocalEntity item, boolean select) {
        if (item == null) {
            return;
        }
        if (select) {
            if (!mSelectedMedias.contains(item)) {
                mSelectedMedias.add(item);
            }
        } else {
            mSelectedMedias.remove(item);
            item.indexNum = 0;
        }
        item.isSelected = select;
        for (int i = 0; i < mSelectedMedias.size(); i++) {
            mSelectedMedias.get(i).indexNum = i + 1;
        }
    }

    /**
     * Sum of the selected items' durations in ms.
     */
    public long computeMaterialDuration() {
        long total = 0;
        for (LocalEntity entity : mSelectedMedias) {
            total += entity.duration;
        }
        return total;
    }

    public List<LocalEntity> getmAllDatas() {
        return mAllDatas;
    }

    public void setmAllDatas(List<LocalEntity> allDatas) {
        mAllDatas = allDatas;
    }

    public List<LocalEntity> getmVideoList() {
        return mVideoList;
    }

    public void setmVideoList(List<LocalEntity> videoList) {
        mVideoList = videoList;
    }

    public List<LocalEntity> getmImageList() {
        return mImageList;
    }

    public void setmImageList(List<LocalEntity> imageList) {
        mImageList = imageList;
    }

    public List<VideoImageFolder> getmVideoImageFolders() {
        return mVideoImageFolders;
    }

    public void setmVideoImageFolders(List<VideoImageFolder> videoImageFolders) {
        mVideoImageFolders = videoImageFolders;
    }

    public void setCurrentFolderPosition(int position) {
        mCurrentFolderPosition = position;
    }
}
