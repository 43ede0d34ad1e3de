/*
 * Holds one video draft as mostly opaque JSON strings plus a few numbers, and moves it between
 * three forms: an org.json object through toJson and parse, a database row through fromCursor, and
 * any Gson-decoded type through parseClass. compareTo orders drafts by timestamp. equals compares
 * the content fields one by one, and for all but the multimedia string a null and an empty string
 * count as the same value. editEquals checks a narrower, edit-related subset of those fields.
 * hashCode mixes only the multimedia and music strings, so beans that are equal also hash alike.
 */
package com.baidu.ugc.drafs.model;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.baidu.ugc.bean.Jsonable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 草稿类
 */
public class VLogDraftBean implements Jsonable, Serializable,Cloneable, Comparable<VLogDraftBean> {
    /**
     * 草稿ID
     */
    private String mID;
    /**
     * 用户ID
     */
    private String mUserID;
    /**
     * 视图布局模块数据
     */
    private String mModelData;
    /**
     * 草稿视频标题
     */
    private String mTitle;
    /**
     * 草稿视频多媒体数据
     */
    private String mMultimediadata;
    /**
     * 草稿时长
     */
    private long mDuration;
    /**
     * 草稿视频编辑数据
     */
    private String mEditConfig;
    /**
     * 草稿视频滤镜
     */
    private String mFilterTab;
    /**
     * 草稿视频所带的音乐数据
     */
    private String mMusicData;
    /**
     * 草稿视频字幕数据
     */
    private String mSubtitledata;
    /**
     * 字幕配置json
     */
    private String mSubtitleConfig;
    /**
     * 草稿视频发布信息
     */
    private String mPublishdata;
    /**
     * 发布状态
     */
    private int mPublishstate = -2;
    /**
     * 草稿视频预览图
     */
    private String mCoverPath;
    /**
     * 草稿默认预览图
     */
    private String mDefaultCoverPath;
    /**
     * 草稿时间戳
     */
    private long mTimeStamp;
    /**
     * json 版本号信息
     */
    private int mJsonVersion = 2;

    /**
     * 草稿Topic ID
     */
    private String mTopicId;

    /**
     * 草稿Topic Name
     */
    private String mTopicName;

    /**
     * Extra string read from the optional redundancy column and carried through toJson and parse,
     * but mRedundancyEquals keeps it from ever changing the result of equals.
     */
    private String mRedundancy;


    public String getModelData() {
        return this.mModelData;
    }

    public void setModelData(String modelData) {
        this.mModelData = modelData;
    }

    public String getRedundancy() {
        return this.mRedundancy;
    }

    public void setRedundancy(String redundancy) {
        this.mRedundancy = redundancy;
    }

    public String getID() {
        return this.mID;
    }

    public void setID(String ID){
        this.mID = ID;
    }

    public String getUserID() {
        return this.mUserID;
    }

    public void setUserID(String userID) {
        mUserID = userID;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getTopicId() {
        return mTopicId;
    }

    public void setTopicId(String mTopicId) {
        this.mTopicId = mTopicId;
    }

    public String getTopicName() {
        return mTopicName;
    }

    public void setTopicName(String mTopicName) {
        this.mTopicName = mTopicName;
    }

    public String getEditConfig() {
        return mEditConfig;
    }

    public void setEditConfig(String editConfig) {
        this.mEditConfig = editConfig;
    }

    public String getMultimediadata() {
        return this.mMultimediadata;
    }

    public void setMultimediadata(String Multimediadata){
        this.mMultimediadata = Multimediadata;
    }

    public long getDuration() {
        return this.mDuration;
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    public String getMusicData() {
        return mMusicData;
    }

    public void setMusicData(String musicdata) {
        this.mMusicData = musicdata;
    }

    public String getSubtitledata() {
        return this.mSubtitledata;
    }

    public void setSubtitledata(String subtitledata) {
        this.mSubtitledata = subtitledata;
    }

    public String getSubtitleConfig() {
        return mSubtitleConfig;
    }

    public void setSubtitleConfig(String subtitleConfig) {
        this.mSubtitleConfig = subtitleConfig;
    }

    public String getPublishdata() {
        return this.mPublishdata;
    }

    public void setPublishdata(String publishdata) {
        this.mPublishdata = publishdata;
    }

    public int getPublishstate() {
        return this.mPublishstate;
    }

    public void setPublishstate(int publishstate) {
        this.mPublishstate = publishstate;
    }

    /**
     * Returns the cover path, or the default cover path when the cover is null or empty; the
     * default may itself be null.
     */
    public String getCoverAtLeast() {
        return TextUtils.isEmpty(mCoverPath) ? mDefaultCoverPath : mCoverPath;
    }

    public String getCoverPath() {
        return mCoverPath;
    }

    public void setCoverPath(String coverPath) {
        this.mCoverPath = coverPath;
    }

    public String getDefaultCoverPath() {
        return mDefaultCoverPath;
    }

    public void setDefaultCoverPath(String coverPath) {
        this.mDefaultCoverPath = coverPath;
    }

    public long getTimeStamp() {
        return this.mTimeStamp;
    }

    /**
     * This value alone decides the order produced by compareTo.
     */
    public void setTimeStamp(long timestamp){
        this.mTimeStamp = timestamp;
    }

    public int getJsonVersion() {
        return this.mJsonVersion;
    }

    public void setJsonVersion(int ver) {
        this.mJsonVersion = ver;
    }

    public String getFilterTab() {
        return this.mFilterTab;
    }

    public void setFilterTab(String filterTab){
        this.mFilterTab = filterTab;
    }

    /**
     * 按时间排列
     */
    @Override
    public int compareTo(@NonNull VLogDraftBean mVLogDraftBean) {
        // A null argument yields -1, so this bean is placed before it.
        if(mVLogDraftBean == null){
            return -1;
        }
        // Ascending by timestamp, e.g. 100 against 200 gives -1 and the older draft sorts first,
        // while equal stamps give 0. It compares with > and < rather than subtracting, so large
        // long values cannot overflow the int result.
        if(this.mTimeStamp > mVLogDraftBean.getTimeStamp()){
            return 1;
        }else if(this.mTimeStamp < mVLogDraftBean.getTimeStamp()){
            return -1;
        }
        return 0;
    }

    @Override
    public JSONObject toJson() {
        // Keys repeat the field names, which is exactly what parse reads back. With org.json,
        // putting a null value removes the key, so null fields are simply absent from the output.
        JSONObject json = new JSONObject();
        try {
            json.put("mID", this.mID);
            json.put("mUserID", this.mUserID);
            json.put("mTitle", this.mTitle);
            json.put("mTopicName", this.mTopicName);
            json.put("mTopicId", this.mTopicId);
            json.put("mEditConfig", this.mEditConfig);
            json.put("mMultimediadata", this.mMultimediadata);
            json.put("mDuration", this.mDuration);
            json.put("mMusicData", this.mMusicData);
            json.put("mSubtitledata", this.mSubtitledata);
            json.put("mSubtitleConfig", this.mSubtitleConfig);
            json.put("mPublishdata", this.mPublishdata);
            json.put("mPublishstate", this.mPublishstate);
            json.put("mCoverPath", this.mCoverPath);
            json.put("mDefaultCoverPath", this.mDefaultCoverPath);
            json.put("mTimeStamp", this.mTimeStamp);
            json.put("mFilterTab", this.mFilterTab);
            json.put("mJsonVersion", this.mJsonVersion);
            json.put("mModelData", this.mModelData);
            json.put("mRedundancy", this.mRedundancy);

        } catch (JSONException e) {
            // A failure is only logged, and the partly filled object is still returned.
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public boolean parse(String json) {
        try {
            // Malformed text throws here, so parse returns false and leaves every field unchanged.
            JSONObject jsonObject = new JSONObject(json);
            // From here every field is overwritten. optString gives an empty string for a missing
            // key, so a field that was null when toJson ran comes back as "" rather than null.
            this.mID = jsonObject.optString("mID");
            this.mUserID = jsonObject.optString("mUserID");
            this.mTitle = jsonObject.optString("mTitle");
            this.mTopicId = jsonObject.optString("mTopicId");
            this.mTopicName = jsonObject.optString("mTopicName");
            this.mEditConfig = jsonObject.optString("mEditConfig");
            this.mMultimediadata = jsonObject.optString("mMultimediadata");
            this.mDuration = jsonObject.optLong("mDuration");
            this.mMusicData = jsonObject.optString("mMusicData");
            this.mSubtitledata = jsonObject.optString("mSubtitledata");
            this.mSubtitleConfig = jsonObject.optString("mSubtitleConfig");
            this.mPublishdata = jsonObject.optString("mPublishdata");
            // optInt and optLong give 0 for missing keys. An absent mPublishstate therefore
            // becomes 0, not the -2 initializer, and an absent mJsonVersion becomes 0, not 2.
            this.mPublishstate = jsonObject.optInt("mPublishstate");
            this.mCoverPath = jsonObject.optString("mCoverPath");
            this.mDefaultCoverPath = jsonObject.optString("mDefaultCoverPath");
            this.mTimeStamp = jsonObject.optLong("mTimeStamp");
            this.mJsonVersion = jsonObject.optInt("mJsonVersion");
            this.mFilterTab = jsonObject.optString("mFilterTab");
            this.mModelData = jsonObject.optString("mModelData");
            this.mRedundancy = jsonObject.optString("mRedundancy");

        } catch (JSONException e) {
            return false;
        }

        return true;
    }


    /**
     * Decodes arbitrary JSON into the type named by the token with a fresh Gson, and neither reads
     * nor changes this bean. A null string, null token or null type returns null; a syntax error
     * from Gson propagates to the caller.
     */
    public <T> T parseClass(String data, TypeToken<T> typeToken){
        if(data == null || typeToken == null || typeToken.getType() == null){
            return null;
        }
        Gson gson = new Gson();
        T result = gson.fromJson(data, typeToken.getType());
        return result;
    }

    @Override
    public VLogDraftBean clone() {
        // Object.clone makes a shallow field copy; every field is a String or a primitive, so the
        // copy shares only immutable values. The class implements Cloneable, so the catch does not
        // run in practice and null is only a fallback.
        VLogDraftBean copyone = null;
        try {
            copyone = (VLogDraftBean)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copyone;
    }
    /**
     * Builds a bean from the cursor's current row, so the caller must first move the cursor onto a
     * row. Each listed column is looked up by name, e.g. the title comes from json_title and the
     * topic from json_topic_id and json_topic_name.
     */
    public static VLogDraftBean fromCursor(Cursor cursor) {
        VLogDraftBean draftBean = new VLogDraftBean();

        draftBean.mID = cursor.getString(cursor.getColumnIndex("ID"));
        draftBean.mUserID = cursor.getString(cursor.getColumnIndex("user_id"));
        draftBean.mTitle = cursor.getString(cursor.getColumnIndex("json_title"));
        draftBean.mTopicId = cursor.getString(cursor.getColumnIndex("json_topic_id"));
        draftBean.mTopicName = cursor.getString(cursor.getColumnIndex("json_topic_name"));
        draftBean.mEditConfig = cursor.getString(cursor.getColumnIndex("json_edit_config"));
        draftBean.mMultimediadata = cursor.getString(cursor.getColumnIndex("json_multimediadata"));
        draftBean.mDuration = cursor.getLong(cursor.getColumnIndex("duration"));
        draftBean.mMusicData = cursor.getString(cursor.getColumnIndex("musicdata"));
        draftBean.mSubtitledata = cursor.getString(cursor.getColumnIndex("subtitledata"));
        draftBean.mSubtitleConfig = cursor.getString(cursor.getColumnIndex("subtitle_config"));
        draftBean.mPublishdata = cursor.getString(cursor.getColumnIndex("publishdata"));
        draftBean.mPublishstate = cursor.getInt(cursor.getColumnIndex("publishstate"));
        draftBean.mCoverPath = cursor.getString(cursor.getColumnIndex("cover_path"));
        draftBean.mDefaultCoverPath = cursor.getString(cursor.getColumnIndex("default_cover_path"));
        draftBean.mFilterTab = cursor.getString(cursor.getColumnIndex("filter_tab"));
        draftBean.mTimeStamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        draftBean.mJsonVersion = cursor.getInt(cursor.getColumnIndex("json_version"));
        // Read last and apart from the others because model_data and redundancy may be missing
        // from the table; when they are, both fields stay null.
        getColumnsDataForNewAdd(cursor,draftBean);
        return draftBean;
    }

    @Override
    public int hashCode() {
        // Only the multimedia and music strings feed the hash, and an empty or null string counts
        // as 0. Beans that are equal agree on both strings, because multimedia must match exactly
        // and music by its helper, so their hashes agree. E.g. null multimedia with null music
        // hashes to 0*31+0 = 0.
        return (TextUtils.isEmpty(mMultimediadata) ? 0 : mMultimediadata.hashCode()) * 31
                + (TextUtils.isEmpty(mMusicData) ? 0 : mMusicData.hashCode());
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        // Requires the exact same class, so an instance of a subclass never equals a plain
        // VLogDraftBean.
        if (o == null || getClass() != o.getClass())
            return false;

        VLogDraftBean to = (VLogDraftBean) o;
        // The topic is compared by id only. Id, user id, topic name, duration, timestamp, default
        // cover and json version are ignored, so two drafts with the same content but different
        // save times compare equal.
        return mMultimediadataEquals(to) && mEditConfigEquals(to)
                && mFilterTabEquals(to) && mMusicEquals(to)
                && mSubtitleDataEquals(to) && mSubtitleConfigEquals(to)
                && mCoverPathEquals(to) && mTitleEquals(to) && mTopicEquals(to)
                && mPublishDataEquals(to)
                && mPublishstate == to.mPublishstate
                && mModelDataEquals(to)
                && mRedundancyEquals(to);
    }

    /**
     * 始终视为相等
     */
    public boolean mRedundancyEquals(VLogDraftBean to) {
        // Lets equals keep a redundancy step while that step can never decide the result.
        return true;
    }

    /**
     * Narrower than equals: it checks only multimedia, edit config, filter, music, subtitle data,
     * subtitle config and cover. Title, topic, publish data, publish state and model data are left
     * out.
     */
    public boolean editEquals(Object o){
        if (o == this) {
            return true;
        }

        if (o == null || getClass() != o.getClass())
            return false;

        VLogDraftBean to = (VLogDraftBean) o;

        return mMultimediadataEquals(to) && mEditConfigEquals(to)
                && mFilterTabEquals(to) && mMusicEquals(to)
                && mSubtitleDataEquals(to) && mSubtitleConfigEquals(to)
                && mCoverPathEquals(to);
    }

    public boolean mMultimediadataEquals(VLogDraftBean to) {
        // Unlike the other helpers, an empty or null multimedia string on this side never matches,
        // not even another empty one. So equals and editEquals are false for two distinct beans
        // that both lack multimedia.
        return !TextUtils.isEmpty(mMultimediadata) && mMultimediadata.equals(to.getMultimediadata());
    }

    public boolean mEditConfigEquals(VLogDraftBean to) {
        // Null and empty count as the same value here. If both sides are empty the result is true;
        // otherwise this side must be non-empty and equal to the other. E.g. null against "" is
        // true and "a" against null is false. The helpers below apply the same rule to their own
        // fields.
        if (TextUtils.isEmpty(mEditConfig) && TextUtils.isEmpty(to.mEditConfig)) {
            return true;
        } else {
            return !TextUtils.isEmpty(mEditConfig) && mEditConfig.equals(to.mEditConfig);
        }
    }

    public boolean mFilterTabEquals(VLogDraftBean to) {
        if (TextUtils.isEmpty(mFilterTab) && TextUtils.isEmpty(to.mFilterTab)) {
            return true;
        } else {
            return !TextUtils.isEmpty(mFilterTab) && mFilterTab.equals(to.mFilterTab);
        }
    }

    public boolean mMusicEquals(VLogDraftBean to) {
        if (TextUtils.isEmpty(mMusicData) && TextUtils.isEmpty(to.mMusicData)) {
            return true;
        } else {
            return !TextUtils.isEmpty(mMusicData) && mMusicData.equals(to.mMusicData);
        }
    }

    public boolean mSubtitleDataEquals(VLogDraftBean to) {
        if (TextUtils.isEmpty(mSubtitledata) && TextUtils.isEmpty(to.mSubtitledata)) {
            return true;
        } else {
            return !TextUtils.isEmpty(mSubtitledata) && mSubtitledata.equals(to.mSubtitledata);
        }
    }

    public boolean mSubtitleConfigEquals(VLogDraftBean to) {
        if (TextUtils.isEmpty(mSubtitleConfig) && TextUtils.isEmpty(to.mSubtitleConfig)) {
            return true;
        } else {
            return !TextUtils.isEmpty(mSubtitleConfig) && mSubtitleConfig.equals(to.mSubtitleConfig);
        }
    }

    public boolean mCoverPathEquals(VLogDraftBean to) {
        if (TextUtils.isEmpty(mCoverPath) && TextUtils.isEmpty(to.mCoverPath)) {
            return true;
        } else {
            return !TextUtils.isEmpty(mCoverPath) && mCoverPath.equals(to.mCoverPath);
        }
    }

    public boolean mTitleEquals(VLogDraftBean to) {
        if (TextUtils.isEmpty(mTitle) && TextUtils.isEmpty(to.mTitle)) {
            return true;
        } else {
            return !TextUtils.isEmpty(mTitle) && mTitle.equals(to.mTitle);
        }
    }

    /**
     * Only the topic id is checked, so the same id with different topic names still matches.
     */
    public boolean mTopicEquals(VLogDraftBean to) {
        if (TextUtils.isEmpty(mTopicId) && TextUtils.isEmpty(to.mTopicId)) {
            return true;
        } else {
            return !TextUtils.isEmpty(mTopicId) && mTopicId.equals(to.mTopicId);
        }
    }

    public boolean mPublishDataEquals(VLogDraftBean other) {
        if (TextUtils.isEmpty(mPublishdata) && TextUtils.isEmpty(other.mPublishdata)) {
            return true;
        } else {
            return !TextUtils.isEmpty(mPublishdata) && mPublishdata.equals(other.mPublishdata);
        }
    }

    public boolean mModelDataEquals(VLogDraftBean other) {
        if (TextUtils.isEmpty(mModelData) && TextUtils.isEmpty(other.mModelData)) {
            return true;
        } else {
            return !TextUtils.isEmpty(mModelData) && mModelData.equals(other.mModelData);
        }
    }

    /**
     * 读取可能不存在的列
     */
    private static void getColumnsDataForNewAdd(Cursor cursor, VLogDraftBean draftBean) {
        // Null arguments are ignored, and the bean is left as it was.
        if (cursor == null || draftBean == null) {
            return;
        }
        try {
			// getColumnIndex returns -1 for a missing column, so each read is guarded and the
			// field stays null when its column is absent. Any other cursor error is swallowed.
			int modelDataIndex = cursor.getColumnIndex("model_data");
			if (modelDataIndex != -1) {
				draftBean.mModelData = cursor.getString(modelDataIndex);
			}
            int indexRedundancy = cursor.getColumnIndex("redundancy");
            if (indexRedundancy != -1) {
                draftBean.mRedundancy = cursor.getString(indexRedundancy);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public String toString() {
        // Prints all twenty fields. A null string shows as 'null' in quotes, which looks the same
        // as the literal text null.
        return "VLogDraftBean{" +
                "mID='" + mID + '\'' +
                ", mUserID='" + mUserID + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mTopicId='" + mTopicId + '\'' +
                ", mTopicName='" + mTopicName + '\'' +
                ", mEditConfig='" + mEditConfig + '\'' +
                ", mFilterTab='" + mFilterTab + '\'' +
                ", mMultimediadata='" + mMultimediadata + '\'' +
                ", mDuration=" + mDuration +
                ", mMusicData='" + mMusicData + '\'' +
                ", mSubtitledata='" + mSubtitledata + '\'' +
                ", mSubtitleConfig='" + mSubtitleConfig + '\'' +
                ", mPublishdata='" + mPublishdata + '\'' +
                ", mPublishstate=" + mPublishstate +
                ", mCoverPath='" + mCoverPath + '\'' +
                ", mDefaultCoverPath='" + mDefaultCoverPath + '\'' +
                ", mModelData='" + mModelData + '\'' +
                ", mRedundancy='" + mRedundancy + '\'' +
                ", mTimeStamp=" + mTimeStamp +
                ", mJsonVersion=" + mJsonVersion +
                '}';
    }
}
