package com.baidu.ugc.ar.duar;

import com.baidu.ar.FilterType;

/**
 * One beauty strength of the DuAR engine. The value given when it is made is also its default;
 * setValue changes only the value, so an edited entry differs from its default.
 */
public class DuBeautyEntity {
    int mId;
    String mName;
    String mIcon;
    float mValue;
    float mDefValue;
    FilterType mType;
    boolean mHide;

    public DuBeautyEntity() {
    }

    public DuBeautyEntity(int id, String name, String icon, float value, FilterType type) {
        mId = id;
        mName = name;
        mIcon = icon;
        mValue = value;
        mDefValue = value;
        mType = type;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public FilterType getType() {
        return mType;
    }

    public float getValue() {
        return mValue;
    }

    public void setValue(float value) {
        mValue = value;
    }

    public float getDefValue() {
        return mDefValue;
    }

    /**
     * Hidden entries are applied to the engine but not shown in the edit panel.
     */
    public void setHide(boolean hide) {
        mHide = hide;
    }
}
