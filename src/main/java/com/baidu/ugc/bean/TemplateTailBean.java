package com.baidu.ugc.bean;

import org.json.JSONObject;

/**
 * Detail of a K-song (chorus) template, the data of a vlog/templatedetail reply: the lyrics file,
 * the source video to sing along with, its music and the three toast lines shown before shooting.
 */
public class TemplateTailBean {
    private String file;
    private String musicId;
    private String musicName;
    private String toastFront;
    private String toastMiddle;
    private String toastLast;
    private VideoInfo videoInfo;

    /**
     * Missing fields stay empty; videoInfo is null when the reply has no video_info.
     */
    public static TemplateTailBean parseData(JSONObject data) {
        TemplateTailBean bean = new TemplateTailBean();
        bean.file = data.optString("file");
        bean.musicId = data.optString("music_id");
        bean.musicName = data.optString("music_name");
        bean.toastFront = data.optString("toast_front");
        bean.toastMiddle = data.optString("toast_middle");
        bean.toastLast = data.optString("toast_last");
        JSONObject video = data.optJSONObject("video_info");
        if (video != null) {
            bean.videoInfo = new VideoInfo();
            bean.videoInfo.playUrl = video.optString("play_url");
            bean.videoInfo.vid = video.optString("vid");
        }
        return bean;
    }

    /** URL of the lyrics file. */
    public String getFile() {
        return file;
    }

    public String getMusicId() {
        return musicId;
    }

    public String getMusicName() {
        return musicName;
    }

    public String getToastFront() {
        return toastFront;
    }

    public String getToastMiddle() {
        return toastMiddle;
    }

    public String getToastLast() {
        return toastLast;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public static class VideoInfo {
        private String playUrl;
        private String vid;

        public String getPlayUrl() {
            return playUrl;
        }

        public String getVid() {
            return vid;
        }
    }
}
