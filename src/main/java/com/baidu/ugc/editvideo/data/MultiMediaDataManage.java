package com.baidu.ugc.editvideo.data;

import com.baidu.ugc.editvideo.record.source.multimedia.VlogEditManager;
import com.baidu.ugc.localfile.entity.LocalAlbumInfo;
import com.baidu.ugc.localfile.entity.LocalEntity;
import com.baidu.ugc.localfile.entity.LocalVideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The clips of the edit. Before an edit manager is bound it keeps the clips taken from a draft or
 * from the picker; once bound, the manager's clip list is the one list that the editor and the
 * timeline read and change.
 */
public class MultiMediaDataManage {

    /** Range of a picture on the timeline, in ms. */
    private static final long IMAGE_DURATION = 3000;

    private static volatile MultiMediaDataManage sInstance;

    private ArrayList<MultiMediaData> mMultiMediaDatas = new ArrayList<>();
    private VlogEditManager mVlogEditManager;

    public static MultiMediaDataManage getInstance() {
        if (sInstance == null) {
            synchronized (MultiMediaDataManage.class) {
                if (sInstance == null) {
                    sInstance = new MultiMediaDataManage();
                }
            }
        }
        return sInstance;
    }

    /**
     * The clips of a draft; null clears them. A bound manager takes them over.
     */
    public void setEntities(ArrayList<MultiMediaData> multiMediaDatas) {
        mMultiMediaDatas = multiMediaDatas == null ? new ArrayList<MultiMediaData>() : multiMediaDatas;
        if (mVlogEditManager != null) {
            mVlogEditManager.updateInputDataOrder(mMultiMediaDatas);
        }
    }

    /**
     * The clips picked in the local picker, for a new edit: the manager of the last edit is let go.
     */
    public void setLocalEntities(List<LocalEntity> localEntities) {
        mVlogEditManager = null;
        setEntities(localEntity2MultiMediaData(localEntities));
    }

    /**
     * Hands the clips to the manager, which from then on holds the list.
     */
    public void bindVlogEditManager(VlogEditManager vlogEditManager) {
        mVlogEditManager = vlogEditManager;
        if (vlogEditManager != null) {
            vlogEditManager.setMultiMediaData(mMultiMediaDatas);
        }
    }

    public ArrayList<MultiMediaData> getMultiMediaDatas() {
        if (mVlogEditManager != null) {
            return mVlogEditManager.getInputMultiMediaData();
        }
        return mMultiMediaDatas;
    }

    public MultiMediaData getMultiMediaData(int index) {
        ArrayList<MultiMediaData> datas = getMultiMediaDatas();
        return index >= 0 && index < datas.size() ? datas.get(index) : null;
    }

    public int getMultiMediaSize() {
        return getMultiMediaDatas().size();
    }

    /**
     * Fills the picker's list of medias already in the edit with the clips' files, so the picker
     * can mark them (LocalEntity compares by path).
     */
    public void updateLoadedMedias(List<LocalEntity> loadedMedias) {
        if (loadedMedias == null) {
            return;
        }
        loadedMedias.clear();
        for (MultiMediaData data : getMultiMediaDatas()) {
            LocalEntity entity = new LocalEntity();
            entity.path = data.path;
            entity.isLoaded = true;
            loadedMedias.add(entity);
        }
    }

    /**
     * A video keeps its cut (the whole video when uncut); a picture gets 0..3000 ms.
     */
    public ArrayList<MultiMediaData> localEntity2MultiMediaData(List<LocalEntity> localEntities) {
        ArrayList<MultiMediaData> list = new ArrayList<>();
        if (localEntities == null) {
            return list;
        }
        for (LocalEntity entity : localEntities) {
            if (entity == null) {
                continue;
            }
            MultiMediaData data = new MultiMediaData();
            data.path = entity.path;
            if (entity instanceof LocalVideoInfo) {
                LocalVideoInfo video = (LocalVideoInfo) entity;
                data.type = MultiMediaData.TYPE_VIDEO;
                data.start = entity.start >= 0 ? entity.start : 0;
                data.end = entity.end >= 0 ? entity.end : entity.duration;
                data.originalDuration = entity.duration;
                data.width = video.width;
                data.height = video.heigth;
            } else {
                data.type = MultiMediaData.TYPE_IMAGE;
                data.start = entity.start >= 0 ? entity.start : 0;
                data.end = entity.end >= 0 ? entity.end : IMAGE_DURATION;
                data.originalDuration = data.end - data.start;
                if (entity instanceof LocalAlbumInfo) {
                    data.width = ((LocalAlbumInfo) entity).width;
                    data.height = ((LocalAlbumInfo) entity).height;
                }
            }
            list.add(data);
        }
        return list;
    }
}
