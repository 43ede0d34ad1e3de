/*
 * Plain holder of one draft's display data (id, title, cover path, timestamp, duration and state)
 * plus two list flags, isSelected and isShowSelected. All fields are public and mutable, and both
 * flags start false.
 */
package com.baidu.ugc.drafs.model;

/**
 * 草稿类
 * 仅用于存放的实体类
 */
public class DraftEntity {
    /**
     * 草稿ID
     */
    public String id; //草稿箱id
    /**
     * 草稿标题
     */
    public String mMainTitle;
    /**
     * 草稿预览图
     */
    public String mCoverPath;
    /**
     * 草稿时间戳
     */
    public long mTimeStamp;
    /**
     * 草稿时长
     */
    public long mDuration;
    /**
     * 发布状态
     */
    public String mState;
    /**
     * 是否选中
     */
    public boolean isSelected = false;

    /**
     * 是否显示选中状态
     */
    public boolean isShowSelected = false;

    public DraftEntity() {

    }

    /**
     * Fills the six data fields from the arguments and clears isSelected again; isShowSelected
     * keeps its false initializer.
     */
    public DraftEntity(String id, String mMainTitle, String mCoverPath, long mTimeStamp, long mDuration, String mState) {
        this.id = id;
        this.mMainTitle = mMainTitle;
        this.mCoverPath = mCoverPath;
        this.mTimeStamp = mTimeStamp;
        this.mDuration = mDuration;
        this.mState = mState;
        this.isSelected = false;
    }
}
