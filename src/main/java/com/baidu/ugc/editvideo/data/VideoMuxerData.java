/*
 * A plain holder whose getters and setters read and write their fields with no checks, defaults or
 * copying, so a list passed to a setter stays shared with the caller and later changes to it show
 * here. Gson reads and writes the fields themselves, so the five values that have only setters
 * (music, follow data, effect data, filter and theme) still travel in the JSON. Any field never
 * set stays null, 0 or 0f in the serialized form.
 */
package com.baidu.ugc.editvideo.data;

import com.baidu.minivideo.effect.core.theme.ThemeEffect;
import com.baidu.ugc.bean.MusicData;
import com.baidu.ugc.editvideo.filter.FilterValue;
import com.baidu.ugc.editvideo.magicmusic.VideoEffectData;
import com.baidu.ugc.editvideo.player.AudioPlayData;
import com.baidu.ugc.editvideo.record.transition.VideoFollowData;
import com.baidu.ugc.editvideo.subtitle.SubTitleConfig;
import com.baidu.ugc.editvideo.subtitle.SubTitleUnit;

import java.io.Serializable;
import java.util.List;

/**
 * What the muxer composes into one video: the clips, the music, the subtitles, and where the
 * result goes. Carried as Gson JSON in the publish data of a draft and to the muxer process.
 */
public class VideoMuxerData implements Serializable {
    private String mVideoPath;
    private String mCachePath;
    private String mDraftName;
    /**
     * Kept exactly as passed; no range or clamping is applied here, so the caller decides the
     * scale.
     */
    private float mOriginMusicVolume;
    /**
     * Held by reference: the setter keeps the caller's list object itself rather than a copy.
     */
    private List<MultiMediaData> mPhotoDataList;
    private List<AudioPlayData> mAudioPlayDataList;
    private AudioPlayData mMuteAudioData;
    private List<SubTitleUnit> mSubTitleUnits;
    private SubTitleConfig mSubTitleConfig;
    private String mPageTab;
    private String mPageTag;
    private String mPagePreTab;
    private String mPagePreLoc;
    /** Size of the muxed video: 720x1280 portrait or 1280x720 landscape. */
    private int mOutWidth;
    /**
     * Set independently of mOutWidth; nothing here keeps the two consistent, so both setters are
     * needed to switch between portrait and landscape.
     */
    private int mOutHeight;
    private MusicData mMusicData;
    private VideoFollowData mVideoFollowData;
    private VideoEffectData mVideoEffectData;
    private FilterValue mFilterValue;
    /** The photo template's effect. */
    private ThemeEffect mCurrThemeEffect;

    /**
     * Returns null until setVideoPath has been called.
     */
    public String getVideoPath() {
        return mVideoPath;
    }

    public void setVideoPath(String videoPath) {
        mVideoPath = videoPath;
    }

    public String getCachePath() {
        return mCachePath;
    }

    public void setCachePath(String cachePath) {
        mCachePath = cachePath;
    }

    public String getDraftName() {
        return mDraftName;
    }

    public void setDraftName(String draftName) {
        mDraftName = draftName;
    }

    public float getOriginMusicVolume() {
        return mOriginMusicVolume;
    }

    public void setOriginMusicVolume(float originMusicVolume) {
        mOriginMusicVolume = originMusicVolume;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object's data.
     */
    public List<MultiMediaData> getPhotoDataList() {
        return mPhotoDataList;
    }

    public void setPhotoDataList(List<MultiMediaData> photoDataList) {
        mPhotoDataList = photoDataList;
    }

    public List<AudioPlayData> getAudioPlayDataList() {
        return mAudioPlayDataList;
    }

    public void setAudioPlayDataList(List<AudioPlayData> audioPlayDataList) {
        mAudioPlayDataList = audioPlayDataList;
    }

    public AudioPlayData getMuteAudioData() {
        return mMuteAudioData;
    }

    public void setMuteAudioData(AudioPlayData muteAudioData) {
        mMuteAudioData = muteAudioData;
    }

    public List<SubTitleUnit> getSubTitleUnits() {
        return mSubTitleUnits;
    }

    public void setSubTitleUnits(List<SubTitleUnit> subTitleUnits) {
        mSubTitleUnits = subTitleUnits;
    }

    public SubTitleConfig getSubTitleConfig() {
        return mSubTitleConfig;
    }

    public void setSubTitleConfig(SubTitleConfig subTitleConfig) {
        mSubTitleConfig = subTitleConfig;
    }

    public String getPageTab() {
        return mPageTab;
    }

    public void setPageTab(String pageTab) {
        mPageTab = pageTab;
    }

    public String getPageTag() {
        return mPageTag;
    }

    public void setPageTag(String pageTag) {
        mPageTag = pageTag;
    }

    public String getPagePreTab() {
        return mPagePreTab;
    }

    public void setPagePreTab(String pagePreTab) {
        mPagePreTab = pagePreTab;
    }

    public String getPagePreLoc() {
        return mPagePreLoc;
    }

    public void setPagePreLoc(String pagePreLoc) {
        mPagePreLoc = pagePreLoc;
    }

    public int getOutWidth() {
        return mOutWidth;
    }

    public void setOutWidth(int outWidth) {
        mOutWidth = outWidth;
    }

    public int getOutHeight() {
        return mOutHeight;
    }

    public void setOutHeight(int outHeight) {
        mOutHeight = outHeight;
    }

    /**
     * From here on only setters exist; these values are never read back through this class and
     * matter only as serialized fields.
     */
    public void setMusicData(MusicData musicData) {
        mMusicData = musicData;
    }

    public void setVideoFollowData(VideoFollowData videoFollowData) {
        mVideoFollowData = videoFollowData;
    }

    public void setVideoEffectData(VideoEffectData videoEffectData) {
        mVideoEffectData = videoEffectData;
    }

    public void setFilterValue(FilterValue filterValue) {
        mFilterValue = filterValue;
    }

    public void setCurrThemeEffect(ThemeEffect currThemeEffect) {
        mCurrThemeEffect = currThemeEffect;
    }
}
