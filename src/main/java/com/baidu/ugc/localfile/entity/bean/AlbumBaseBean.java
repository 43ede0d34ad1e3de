/*
 * Base for an album-memory list item whose index string, split on ';', gives its title and
 * optional subtitle. On construction it counts the videos and images in the album's selected list
 * held by AlbumDataManager. It caps the videos at a configured limit, writes the trimmed list back
 * under the same index, and stores both counts. Subclasses supply the grid span.
 */
package com.baidu.ugc.localfile.entity.bean;

import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.aiphoto.AlbumDataManager;
import com.baidu.ugc.bean.LocalAlbumInfo;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 相册回忆基类
 */
public abstract class AlbumBaseBean {
    public String mIndex;
    /**
     *  mType 表示类型
     *  -1 无效参数
     */
    public int mType = -1;
    /**
     * 相册回忆标题
     */
    public String mTitle = "test";

    /**
     * 相册回忆副标题
     */
    public String mSubTitle;

    /**
     * 照片数量
     */
    public int mImageCount;

    /**
     * 视频数量
     */
    public int mVideoCount;

    /**
     * 每个item的size
     */
    public abstract int getSpanSize();

    public int getType(){
        return mType;
    }
    /**
     * index must not be null; with no ';' the whole string becomes the title and mSubTitle stays
     * null.
     */
    public AlbumBaseBean(String index) {
        mIndex = index;
        String[] subStrs = index.split(";");
        mTitle = subStrs[0];
        if(subStrs.length > 1){
            mSubTitle = subStrs[1];
        }
        updateMediaCount();
    }

    public void updateMediaCount(){
        // Runs only while both counts are zero, so once media has been counted later calls do
        // nothing; a null or empty list leaves both counts at zero.
        if(mVideoCount == 0 && mImageCount == 0){
            ArrayList<LocalAlbumInfo> list = AlbumDataManager.getInstance().getSelectedList(mIndex);
            if(list == null || list.size() <= 0)
                return;
            ArrayList<LocalAlbumInfo> finalList = new ArrayList<>();
            Iterator<LocalAlbumInfo> iterator = list.iterator();
            int videoCount = 0;
            int imageCount = 0;
            int videoCountLimit = 0;
            try {
                videoCountLimit = Integer.parseInt(UgcSdk.getInstance().getStartData().albumMemoryEntity.maxVideoNum);
            }catch (Exception e){

            }
            // A missing or unparsable limit leaves 0, which means the default of 7: with 10 videos
            // in the list, the first 7 are kept and 3 dropped.
            videoCountLimit = videoCountLimit==0 ? 7 : videoCountLimit;
            while(iterator.hasNext()){
                LocalAlbumInfo item = iterator.next();
                // mediaType 1 counts as video; every other type counts as an image and is always
                // kept.
                if(item.mediaType == 1) {
                    if(videoCount >= videoCountLimit)
                        continue;
                    videoCount++;
                    finalList.add(item);
                }else {
                    imageCount++;
                    finalList.add(item);
                }
            }
            AlbumDataManager.getInstance().setSelectedList(mIndex, finalList);
            mVideoCount = videoCount;
            mImageCount = imageCount;
        }
    }
}
