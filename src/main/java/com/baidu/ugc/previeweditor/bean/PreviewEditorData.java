/*
 * Holds the parameters handed to the preview/editor screen and turns them into JSON and back with
 * Gson, using the name given in each field's SerializedName annotation. Fields start as empty
 * strings, -1, 0 or an empty list. The type field picks between the two mode constants, and
 * getFromToType derives that mode from a source name.
 */
package com.baidu.ugc.previeweditor.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PreviewEditorData {

    @SerializedName("type")
    public int type = EDITOR_TYPE;

    public static final int PREVIEW_TYPE = 0;

    public static final int EDITOR_TYPE = 1;

    @SerializedName("preTab")
    public String preTab = "";

    @SerializedName("zipPath")
    public String zipPath = "";

    @SerializedName("zipMD5")
    public String zipMD5 = "";

    @SerializedName("topicId")
    public String topicId = "";


    @SerializedName("modelId")
    public String modelId = "";

    @SerializedName("topicName")
    public String topicName = "";

    @SerializedName("fromWhere")
    public String fromWhere = "";

    @SerializedName("dataid")
    public String dataid = "";

    @SerializedName("source")
    public String source = "";

    @SerializedName("vid")
    public String vid = "";

    @SerializedName("callback")
    public String callback = "";

    @SerializedName("voiceType")
    public int voiceType = -1;

    @SerializedName("coverTimestamp")
    public long coverTimestamp = 0;

    @SerializedName("musicPath")
    public String musicPath = "";

    @SerializedName("musicName")
    public String musicName = "";

    @SerializedName("musicId")
    public String musicId = "";

    @SerializedName("froms")
    public List<String> froms = new ArrayList<>();

    @SerializedName("orientation")
    public String orientation = "";

    /**
     * A new Gson is built on each call, so the method keeps no state between calls; toString
     * returns the same JSON text.
     */
    public String generateJSON() {
        return new Gson().toJson(this);
    }

    public static PreviewEditorData parseJSON(String json) {
        return new Gson().fromJson(json, PreviewEditorData.class);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * TextUtils.equals accepts null without throwing. For example, "topic" or "vlog_model" gives
     * PREVIEW_TYPE (0), while null, "" or any other name gives EDITOR_TYPE (1).
     */
    public static int getFromToType(String from) {
        if (TextUtils.equals(from, "vlog_model") || TextUtils.equals(from, "topic")) {
            return PreviewEditorData.PREVIEW_TYPE;
        }
        return PreviewEditorData.EDITOR_TYPE;
    }
}
