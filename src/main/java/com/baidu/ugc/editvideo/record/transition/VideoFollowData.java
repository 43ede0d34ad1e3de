package com.baidu.ugc.editvideo.record.transition;

import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * Describes a follow recording (together / chorus shoot): the template video, whose audio is
 * recorded, the follow layout and the small windows of preview and record (px).
 */
public class VideoFollowData {

    /**
     * Follow type of the together shoot: the template plays in a small window over the camera.
     * The chorus shoot ("0") shows both screens side by side.
     */
    public static final String FOLLOW_TYPE_BIG_SMALL = "1";

    public int mPreviewSmallWindowX;
    public int mPreviewSmallWindowY;
    public int mPreviewSmallWindowWidth;
    public int mPreviewSmallWindowHeight;

    public int mRecordSmallWindowX;
    public int mRecordSmallWindowY;
    public int mRecordSmallWindowWidth;
    public int mRecordSmallWindowHeight;

    private String mFollowRecordVideoPath;
    /** 1: the microphone is recorded, 0: only the template's audio. */
    private int mAudioType;
    private String mFollowType;
    private String mFollowVid;
    private int mOritation;
    private boolean mNeedSmallWindowWhiteEdge;
    private int mPreviewScaleType;

    public static boolean isBigSmallFollowType(String followType) {
        return FOLLOW_TYPE_BIG_SMALL.equals(followType);
    }

    public String getFollowRecordVideoPath() {
        return mFollowRecordVideoPath;
    }

    public void setFollowRecordVideoPath(String followRecordVideoPath) {
        mFollowRecordVideoPath = followRecordVideoPath;
    }

    public int getAudioType() {
        return mAudioType;
    }

    public void setAudioType(int audioType) {
        mAudioType = audioType;
    }

    public String getFollowType() {
        return mFollowType;
    }

    public void setFollowType(String followType) {
        mFollowType = followType;
    }

    public void setFollowVid(String followVid) {
        mFollowVid = followVid;
    }

    public int getOritation() {
        return mOritation;
    }

    public void setOritation(int oritation) {
        mOritation = oritation;
    }

    public boolean isNeedSmallWindowWhiteEdge() {
        return mNeedSmallWindowWhiteEdge;
    }

    public void setNeedSmallWindowWhiteEdge(boolean needSmallWindowWhiteEdge) {
        mNeedSmallWindowWhiteEdge = needSmallWindowWhiteEdge;
    }

    public int getPreviewScaleType() {
        return mPreviewScaleType;
    }

    public void setPreviewScaleType(int previewScaleType) {
        mPreviewScaleType = previewScaleType;
    }

    /**
     * Parses the JSON a draft keeps in its follow_data column; empty or bad JSON gives null.
     */
    public static VideoFollowData parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, VideoFollowData.class);
        } catch (Exception e) {
            return null;
        }
    }
}
