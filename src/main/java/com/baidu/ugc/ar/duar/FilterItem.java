/*
 * Describes one filter choice: id, name, thumbnail URL, a param string and a strength level. It
 * can be built from JSON, an Android Parcel or a template filter entry. Each route that sets param
 * goes through setParam, which also passes the string to the embedded filter object. The data type
 * is kept only in that object, read and written through filter.a. create and getClassType map the
 * two class-type constants to DuFilterItem or a plain FilterItem.
 */
package com.baidu.ugc.ar.duar;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.minivideo.a.a.a;
import com.baidu.ugc.ar.IJSONAble;
import com.baidu.ugc.editvideo.record.entity.TemplateInfo;

import java.io.Serializable;

import org.json.JSONObject;

public class FilterItem implements Parcelable, IJSONAble, Serializable,Cloneable {
    public static final int FILTER_CLASS_TYPE_FU = 1;
    public static final int FILTER_CLASS_TYPE_DUAR = 2;

    public String id;
    public String bgurl;
    public String name;
    public String param;
    public float level;

    public final a filter = new a();

    /**
     * Returns null only for empty input; malformed JSON still returns a new item, printing the
     * stack trace and leaving strings null and level 0.
     */
    public static FilterItem parse(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        FilterItem item = new FilterItem();
        try {
            item.parse(new JSONObject(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    public FilterItem() {

    }

    /**
     * Reads must follow writeToParcel's order: id, name, bgurl, param, the int type, then level.
     */
    protected FilterItem(Parcel in) {
        id = in.readString();
        name = in.readString();
        bgurl = in.readString();
        // param is held in a local and applied after the last read, so setParam runs only once
        // every field has been read; filter.a(type) is called after it.
        String param = in.readString();
        int type = in.readInt();
        level = in.readFloat();
        setParam(param);

        filter.a(type);
    }

    public static final Creator<FilterItem> CREATOR = new Creator<FilterItem>() {
        @Override
        public FilterItem createFromParcel(Parcel in) {
            return new FilterItem(in);
        }

        @Override
        public FilterItem[] newArray(int size) {
            return new FilterItem[size];
        }
    };

    /**
     * Keeps the field and the filter object in step; assigning param directly would leave filter
     * unchanged.
     */
    public void setParam(String param) {
        this.param = param;
        this.filter.a(param);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(bgurl);
        parcel.writeString(param);
        // The type comes from the filter object, because FilterItem has no field of its own for
        // it.
        parcel.writeInt(filter.a());
        parcel.writeFloat(level);
    }

    public String getThumPath() {
        return bgurl;
    }

    @Override
    public boolean equals(Object item) {
        // Checks go from identity, to a shared non-empty id, to a shared non-empty param; two
        // items with different ids still count as equal when their params match.
        if (!(item instanceof FilterItem)) {
            return false;
        }
        FilterItem excItem = (FilterItem) item;

        if (super.equals(item)) {
            return true;
        }

        if (!TextUtils.isEmpty(id) && id.equals(excItem.id)) {
            return true;
        }

        if (!TextUtils.isEmpty(param) && param.equals(excItem.param)) {
            return true;
        }

        return false;
    }

    @Override
    public void parse(JSONObject json) {
        if (json == null) {
            return;
        }

        // optString gives an empty string for a missing key, so absent fields become empty rather
        // than null.
        id = json.optString("id");
        name = json.optString("name");
        bgurl = json.optString("bgurl");
        String param = json.optString("param");
        // Falls back to the key "params" when "param" is missing or empty; if both are, setParam
        // gets an empty string.
        if (TextUtils.isEmpty(param)) {
            param = json.optString("params");
        }
        setParam(param);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("name", name);
            json.put("bgurl", bgurl);
            json.put("param", param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static String toJson(FilterItem item) {
        if (item == null) {
            return null;
        }


        return item.toJson().toString();
    }


    public void setDataType(int type) {
        filter.a(type);
    }

    public int getDataType() {
        return filter.a();
    }

    /**
     * Any classType other than FILTER_CLASS_TYPE_DUAR, unknown values included, gives a plain
     * FilterItem.
     */
    public static FilterItem create(int classType) {
        if (classType == FILTER_CLASS_TYPE_DUAR) {
            return new DuFilterItem();
        }
        return new FilterItem();
    }

    public static int getClassType(FilterItem item) {
        if ((item instanceof DuFilterItem)) {
            return FILTER_CLASS_TYPE_DUAR;
        }
        return FILTER_CLASS_TYPE_FU;
    }

    public String getId() {
        return id;
    }

    public static FilterItem getFiterItem(TemplateInfo.TemplateFiler filer) {
        if (filer == null) {
            return null;
        }

        // Reuses a FilterItem already stored in filer.tag. Otherwise it builds one and stores it
        // there only when tag is null, so a tag holding some other object is kept and each call
        // then builds a fresh item.
        FilterItem filter = null;
        if (filer != null) {
            if (filer.tag != null && (filer.tag instanceof FilterItem)) {
                filter = (FilterItem) filer.tag;
            }
        }

        if (filter == null) {
            filter = FilterItem.create(FilterItem.FILTER_CLASS_TYPE_FU);
            // param goes through setParam, so filter.a(param) is called, as in the
            // TemplateFiler constructor.
            filter.setParam(filer.param);
            filter.id = filer.id;
            filter.name = filer.name;
            filter.bgurl = filer.bgurl;
            filter.level = filer.level;
            if (filer.tag == null) {
                filer.tag = filter;
            }
        }
        return filter;
    }

    /**
     * A null filer leaves every field at its default and skips setParam, so the filter object gets
     * no param.
     */
    public FilterItem(TemplateInfo.TemplateFiler filer){
        if(filer != null){
            this.id = filer.id;
            this.name = filer.name;
            this.bgurl = filer.bgurl;
            this.setParam(filer.param);
            this.level = filer.level;
        }
    }
}
