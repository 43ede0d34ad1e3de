package com.baidu.ugc.ar.duar;

import android.text.TextUtils;

import com.baidu.ar.FilterType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A beauty preset ("face"): a named group of strengths, one per FilterType. Stored as
 * {"id", "name", "icon", "type", "values": {key: value}, "defValues": {key: default}} with the
 * JK_* value keys of FacialFeaturesBeautyDataManager; a server entry without "defValues" takes its
 * values as defaults.
 */
public class DuBeautyGroupEntity extends DuBeautyEntity {
    private static final String JK_ID = "id";
    private static final String JK_NAME = "name";
    private static final String JK_ICON = "icon";
    private static final String JK_VALUES = "values";
    private static final String JK_TYPE = "type";
    private static final String JK_DEF_VALUES = "defValues";

    private List<DuBeautyEntity> mBeautyValues = new ArrayList<DuBeautyEntity>();

    public DuBeautyGroupEntity() {
    }

    public DuBeautyGroupEntity(int id, String name, String icon, float value, FilterType type) {
        super(id, name, icon, value, type);
    }

    public List<DuBeautyEntity> getBeautyValues() {
        return mBeautyValues;
    }

    /**
     * Changes the value of an entry already in the group; a new type is added with the value as
     * its default.
     */
    public void setValue(FilterType type, float value) {
        for (DuBeautyEntity entity : mBeautyValues) {
            if (entity.getType() == type) {
                entity.setValue(value);
                return;
            }
        }
        mBeautyValues.add(new DuBeautyEntity(mId, mName, mIcon, value, type));
    }

    public JSONObject toJson() {
        try {
            JSONObject jo = new JSONObject();
            jo.put(JK_ID, mId);
            jo.put(JK_NAME, mName);
            jo.put(JK_ICON, mIcon);
            if (mType != null) {
                jo.put(JK_TYPE, mType.name());
            }
            JSONObject values = new JSONObject();
            JSONObject defValues = new JSONObject();
            for (DuBeautyEntity entity : mBeautyValues) {
                values.put(key(entity.getType()), entity.getValue());
                defValues.put(key(entity.getType()), entity.getDefValue());
            }
            jo.put(JK_VALUES, values);
            jo.put(JK_DEF_VALUES, defValues);
            return jo;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns false for an entry without a name, which can be neither shown nor selected.
     */
    public boolean parse(JSONObject jo) {
        mId = jo.optInt(JK_ID);
        mName = jo.optString(JK_NAME);
        mIcon = jo.optString(JK_ICON);
        String typeName = jo.optString(JK_TYPE);
        if (!TextUtils.isEmpty(typeName)) {
            try {
                mType = FilterType.valueOf(typeName);
            } catch (IllegalArgumentException e) {
                mType = null;
            }
        }
        JSONObject values = jo.optJSONObject(JK_VALUES);
        JSONObject defValues = jo.optJSONObject(JK_DEF_VALUES);
        if (values != null) {
            for (FilterType type : FilterType.values()) {
                String key = key(type);
                if (!values.has(key)) {
                    continue;
                }
                DuBeautyEntity entity = new DuBeautyEntity(mId, mName, mIcon, (float) values.optDouble(key), type);
                if (defValues != null && defValues.has(key)) {
                    entity.mDefValue = (float) defValues.optDouble(key);
                }
                mBeautyValues.add(entity);
            }
        }
        return !TextUtils.isEmpty(mName);
    }

    /**
     * The JSON key of a strength: the JK_* name of FacialFeaturesBeautyDataManager, which is the
     * FilterType name except for these three.
     */
    private static String key(FilterType type) {
        switch (type) {
            case WHITEN:
                return "whiten";
            case SMOOTH:
                return "smooth";
            case eye:
                return "eyeSize";
            default:
                return type.name();
        }
    }
}
