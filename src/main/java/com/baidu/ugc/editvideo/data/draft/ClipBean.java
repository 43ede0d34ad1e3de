/*
 * Holds one media clip's source path, type, trim window, dimensions, size and creation timestamp.
 * Clips sort by timestamp and can be cloned. Only path, type and timeStamp are written to or read
 * from JSON, so every other field keeps its current value through a JSON round trip.
 */
package com.baidu.ugc.editvideo.data.draft;

import androidx.annotation.NonNull;

import com.baidu.ugc.bean.Jsonable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ClipBean implements Jsonable, Serializable, Cloneable, Comparable<ClipBean>{

    public String path;

    public long duration;

    public long start;

    public long end;

    public int type;

    //add clip timestamp   序号
    public long timeStamp;

    public int width;

    public int height;

    public long size;

    /**
     * The trim window starts as the whole clip (start 0, end equal to duration). The current
     * wall-clock time becomes the timestamp that compareTo orders by.
     */
    public ClipBean(String path, long duration, int type) {
        this.path = path;
        this.duration = duration;
        this.start = 0;
        this.end = duration;
        this.type = type;
        this.timeStamp = System.currentTimeMillis();
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("path", path);
            jsonObject.put("type", type);
            jsonObject.put("timeStamp", timeStamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public boolean parse(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            path = jsonObject.optString("path");
            type = jsonObject.optInt("type");
            timeStamp = jsonObject.optLong("timeStamp");
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    @Override
    public int compareTo(@NonNull ClipBean clipBean) {
        if (clipBean == null) {
            return -1;
        } else if (this.timeStamp > clipBean.timeStamp) {
            return 1;
        } else if (this.timeStamp < clipBean.timeStamp) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public ClipBean clone() {
        ClipBean o = null;
        try {
            o = (ClipBean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

}
