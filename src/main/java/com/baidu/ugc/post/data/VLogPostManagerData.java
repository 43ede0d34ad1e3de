/*
 * Holds everything one video post carries through its upload and publish steps: the muxer input,
 * local video and cover paths, title, topic, origin and draft flags, and the results that the
 * steps write back, such as the uploaded video model. UploadVideoChain reads the video path and
 * page info, fills in a default PageInfo when none is set, and stores the upload result through
 * setVideoInfo. Each field's Gson SerializedName equals its field name, so the JSON keys stay
 * fixed if a Java field is renamed. Changing an annotation value instead would stop older saved
 * JSON from mapping onto that field.
 */
package com.baidu.ugc.post.data;

import com.baidu.ugc.bean.TopicSelect;
import com.baidu.ugc.editvideo.data.VideoMuxerData;
import com.baidu.ugc.log.PageInfo;
import com.baidu.ugc.publish.upload.HttpRequestPublishModule;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VLogPostManagerData implements Serializable{

    /**
     * 原始数据
     */
    @SerializedName("mVideoMuxerData")
    private VideoMuxerData mVideoMuxerData;
    /**
     * 本地视频地址
     */
    @SerializedName("mVideoPath")
    private String mVideoPath;
    /**
     * 视频标题
     */
    @SerializedName("mTitle")
    private String mTitle;
    /**
     * 页面信息，log统计用
     */
    @SerializedName("mPageInfo")
    private PageInfo mPageInfo;
    /**
     * 本地视频封面
     */
    @SerializedName("mVideoCover")
    private String mVideoCover;
    /**
     * 视频封面上传地址
     */
    @SerializedName("mVideoCoverUrl")
    private String mVideoCoverUrl;
    /**
     * 视频上传完成后得到的mediaId
     */
    @SerializedName("mMediaId")
    private String mMediaId;
    /**
     * 视频上传完成后得到的视频对象
     */
    @SerializedName("mVideoInfo")
    private HttpRequestPublishModule.VideoUploadModel mVideoInfo;

    /**
     * 是否是重试上传标识 0初次上传
     */
    @SerializedName("isRetry")
    private int isRetry = 0;

    /**
     * 视频来源
     */
    @SerializedName("from")
    private String from;
    /**
     * 是否仅合成视频
     */
    @SerializedName("onlyCompose")
    private boolean onlyCompose;
    /**
     * 是否为原创开关,true:原创，false:非原创
     */
    @SerializedName("isOrigin")
    private boolean isOrigin;

    @SerializedName("callback")
    private String callback;

    @SerializedName("orientation")
    private String orientation;

    /**
     * Separate from mVideoPath: UploadVideoChain validates and uploads only mVideoPath, so setting
     * this field alone does not give the upload step a file.
     */
    @SerializedName("localVideoPath")
    private String localVideoPath;

    @SerializedName("mTopicSelect")
    private TopicSelect mTopicSelect;

    public TopicSelect getTopicSelect() {
        return mTopicSelect;
    }

    public void setTopicSelect(TopicSelect topicSelect) {
        mTopicSelect = topicSelect;
    }

    /**
     * 发布完成后是否删除草稿
     */
    @SerializedName("isDeleteDraft")
    private boolean isDeleteDraft;

    public void setVideoMuxerData(VideoMuxerData mVideoMuxerData) {
        this.mVideoMuxerData = mVideoMuxerData;
    }

    public VideoMuxerData getVideoMuxerData() {
        return mVideoMuxerData;
    }

    /**
     * UploadVideoChain fails before starting the upload when this is empty or does not pass
     * FileUtils.checkFileValid.
     */
    public String getVideoPath() {
        return mVideoPath;
    }

    public void setVideoPath(String videoPath) {
        this.mVideoPath = videoPath;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * May be null here; UploadVideoChain replaces a null value with a new PageInfo just before it
     * starts uploading.
     */
    public PageInfo getPageInfo() {
        return mPageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.mPageInfo = pageInfo;
    }

    public String getVideoCover() {
        return mVideoCover;
    }

    public void setVideoCover(String videoCover) {
        this.mVideoCover = videoCover;
    }

    public void setVideoCoverUrl(String videoCoverUrl) {
        this.mVideoCoverUrl = videoCoverUrl;
    }

    public String getVideoCoverUrl() {
        return mVideoCoverUrl;
    }

    public String getMediaId() {
        return mMediaId;
    }

    /**
     * UploadVideoChain does not call this; after an upload it writes the media id into the
     * VideoUploadModel that it passes to setVideoInfo, so the id is read from getVideoInfo()
     * there.
     */
    public void setMediaId(String mediaId) {
        this.mMediaId = mediaId;
    }

    public HttpRequestPublishModule.VideoUploadModel getVideoInfo() {
        return mVideoInfo;
    }

    /**
     * Set by UploadVideoChain once an upload succeeds and before it calls nextChain, so later
     * steps can read the model and its mediaId.
     */
    public void setVideoInfo(HttpRequestPublishModule.VideoUploadModel videoInfo) {
        this.mVideoInfo = videoInfo;
    }

    public int getIsRetry() {
        return isRetry;
    }

    /**
     * 0 marks a first upload; the isretry value that VLogLogHelper reports takes an int of the
     * same form.
     */
    public void setIsRetry(int isRetry) {
        this.isRetry = isRetry;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public boolean isOnlyCompose() {
        return onlyCompose;
    }

    public void setOnlyCompose(boolean onlyCompose) {
        this.onlyCompose = onlyCompose;
    }

    public boolean isOrigin() {
        return isOrigin;
    }

    public void setOrigin(boolean origin) {
        isOrigin = origin;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public String getCallback() {
        return callback;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String videoDir) {
        this.orientation = videoDir;
    }

    public String getLocalVideoPath() {
        return localVideoPath;
    }

    public void setLocalVideoPath(String localVideoPath) {
        this.localVideoPath = localVideoPath;
    }

    public boolean isDeleteDraft() {
        return isDeleteDraft;
    }

    public void setDeleteDraft(boolean deleteDraft) {
        isDeleteDraft = deleteDraft;
    }
}
