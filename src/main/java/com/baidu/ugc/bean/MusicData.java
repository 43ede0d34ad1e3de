package com.baidu.ugc.bean;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A music track: the list fields from the server, the link fields filled in by MusicLinkManager
 * (url, size, sk, rate) and the local state of download, preview and use.
 */
public class MusicData extends MusicBaseBean {

    public String id;
    public String title;
    public String singer;
    /**
     * "mm:ss" from the list, or a millisecond count for a clip from the editor.
     */
    public String duration;
    public String icon;
    public String collectStatus;
    public int category;

    public String url;
    public long size;
    public String sk;
    public int rate;

    public String localPath;
    public int mProgress;
    public boolean mIsUsing;
    public boolean mIsPlaying;

    /**
     * Marks the special rows of the hot music panel.
     */
    public String what;
    public String musicName;
    public boolean isFollow;
    public int startPosition;
    public float mVolume = 1.0f;

    /**
     * The duration in milliseconds: "mm:ss" (or "h:mm:ss") text, or a plain millisecond count.
     */
    public long getMusicDuration() {
        if (TextUtils.isEmpty(duration)) {
            return 0;
        }
        try {
            if (!duration.contains(":")) {
                return Long.parseLong(duration);
            }
            long second = 0;
            for (String part : duration.split(":")) {
                second = second * 60 + Integer.parseInt(part);
            }
            return second * 1000;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Reads a track saved as JSON text; null when it is not JSON.
     */
    public static MusicData parse(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            MusicData bean = new MusicData();
            bean.id = obj.optString("id");
            bean.title = obj.optString("title");
            bean.singer = obj.optString("singer");
            bean.duration = obj.optString("duration");
            bean.icon = obj.optString("icon");
            bean.url = obj.optString("url");
            bean.size = obj.optLong("size");
            bean.sk = obj.optString("sk");
            bean.rate = obj.optInt("rate");
            bean.localPath = obj.optString("localPath");
            bean.musicName = obj.optString("musicName");
            bean.startPosition = obj.optInt("startPosition");
            bean.mVolume = (float) obj.optDouble("volume", 1.0);
            return bean;
        } catch (Exception e) {
            return null;
        }
    }
}
