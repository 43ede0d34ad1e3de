/*
 * Holds one shooting draft as plain fields and moves it between three forms: a database row read
 * by fromCursor, a JSONObject written by toJson and read back by parse, and copies made by clone.
 * The JSON keys are the same names as the columns fromCursor reads, so a row and its JSON carry
 * the same 22 values. Most content fields have no setter, so those paths are the only ways to fill
 * them. The selection flag takes part in none of the three and is copied only by clone.
 */
package com.baidu.ugc.drafs.model;

import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍摄草稿类: one row of the local_draft table (the shooting drafts DraftManager keeps). The
 * column names are DraftsDBExecutor.DraftsInfo's.
 */
public class VideoDraftBean implements Serializable, Cloneable {
    private String mDraftName;
    private String mUserID;
    /** JSON array of the recorded segment paths. */
    private String mVideoTempData;
    private String mVideoPath;
    private String mMusicData;
    private String mMainTitle;
    private String mSubTitle;
    private String mTopicData;
    private int mVisibility;
    /**
     * Starts at 1 rather than 0; parse keeps it when the key is absent, while fromCursor and the
     * four-field constructor overwrite it.
     */
    private int mResumeRoute = 1;
    private long mTimeStamp;
    private int mResumePage;
    /** 备份类型 (0: 草稿, 1: 备份) */
    private int mBackupType;
    private String mEffectData;
    private String mCoverPath;
    private String mLocation;
    private String mPreProcessVideoPath;
    private String mFollowData;
    /** -1 until set, as the column's default. */
    private float mOriginMusicVolume = -1;
    private String mFilterValue;
    private String mLocalAlbumData;
    private String mLocalAlbumThemeData;
    /** Ticked in the draft list for deletion; not stored. */
    private boolean mDraftSelectedStatus;

    /**
     * Leaves the defaults in place: resume route 1, origin music volume -1, and everything else
     * zero, false or null.
     */
    public VideoDraftBean() {
    }

    /**
     * Sets only name, user, time and route; every other field stays null or at its default until a
     * setter, parse or fromCursor fills it.
     */
    public VideoDraftBean(String draftName, String userID, long timeStamp, int resumeRoute) {
        mDraftName = draftName;
        mUserID = userID;
        mTimeStamp = timeStamp;
        mResumeRoute = resumeRoute;
    }

    public String getDraftName() {
        return mDraftName;
    }

    public void setDraftName(String draftName) {
        mDraftName = draftName;
    }

    public String getUserID() {
        return mUserID;
    }

    public void setUserID(String userID) {
        mUserID = userID;
    }

    public String getVideoTempData() {
        return mVideoTempData;
    }

    public void setVideoTempData(String videoTempData) {
        mVideoTempData = videoTempData;
    }

    public String getVideoPath() {
        return mVideoPath;
    }

    public void setVideoPath(String videoPath) {
        mVideoPath = videoPath;
    }

    public String getMusicData() {
        return mMusicData;
    }

    public void setMusicData(String musicData) {
        mMusicData = musicData;
    }

    /**
     * Main and sub title, topic, effect, cover, location, pre-process path, follow data, volume,
     * filter and the album fields have only getters; parse, fromCursor or clone fill them.
     */
    public String getMainTitle() {
        return mMainTitle;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public String getTopicData() {
        return mTopicData;
    }

    public int getVisibility() {
        return mVisibility;
    }

    public void setVisibility(int visibility) {
        mVisibility = visibility;
    }

    public int getResumeRoute() {
        return mResumeRoute;
    }

    public void setResumeRoute(int resumeRoute) {
        mResumeRoute = resumeRoute;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        mTimeStamp = timeStamp;
    }

    public int getResumePage() {
        return mResumePage;
    }

    public void setResumePage(int resumePage) {
        mResumePage = resumePage;
    }

    public int getBackupType() {
        return mBackupType;
    }

    /**
     * Writes mBackupType, which toJson and fromCursor handle under the name backup.
     */
    public void setBackUpType(int backupType) {
        mBackupType = backupType;
    }

    public String getEffectData() {
        return mEffectData;
    }

    public String getCoverPath() {
        return mCoverPath;
    }

    public String getLocation() {
        return mLocation;
    }

    public String getPreProcessVideoPath() {
        return mPreProcessVideoPath;
    }

    public String getFollowData() {
        return mFollowData;
    }

    public float getOriginMusicVolume() {
        return mOriginMusicVolume;
    }

    public String getFilterValue() {
        return mFilterValue;
    }

    public String getLocalAlbumData() {
        return mLocalAlbumData;
    }

    public String getLocalAlbumThemeData() {
        return mLocalAlbumThemeData;
    }

    /**
     * toJson and parse skip this flag, fromCursor beans start with it false, and clone copies it.
     */
    public boolean getDraftSelectedStatus() {
        return mDraftSelectedStatus;
    }

    /**
     * Builds a fresh object on each call; the bean itself is not changed.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // JSONObject.put throws JSONException for a NaN or infinite double, and here only the
        // volume is a double; the catch then returns the object holding just the keys written
        // before it.
        try {
            // JSONObject.put with a null value removes the key, so null fields are left out.
            json.put("draft_name", mDraftName);
            json.put("user_id", mUserID);
            json.put("video_temp_data", mVideoTempData);
            json.put("video_path", mVideoPath);
            json.put("music_data", mMusicData);
            json.put("main_title", mMainTitle);
            json.put("sub_title", mSubTitle);
            json.put("topic", mTopicData);
            json.put("visibility", mVisibility);
            json.put("resume_route", mResumeRoute);
            json.put("timestamp", mTimeStamp);
            json.put("resume_page", mResumePage);
            json.put("backup", mBackupType);
            json.put("effect_data", mEffectData);
            json.put("cover_path", mCoverPath);
            json.put("location", mLocation);
            json.put("pre_process_video_path", mPreProcessVideoPath);
            json.put("follow_data", mFollowData);
            // Widened to double for JSONObject.put(String, double); parse reads it back with
            // optDouble and narrows it to float again.
            json.put("origin_music_volume", (double) mOriginMusicVolume);
            json.put("filter_value", mFilterValue);
            json.put("local_album_data", mLocalAlbumData);
            json.put("local_album_theme_data", mLocalAlbumThemeData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returned even after a failed put, so callers always get a non-null JSONObject.
        return json;
    }

    /**
     * Reads back the fields toJson writes; keys that are absent leave their fields as they are.
     */
    public void parse(String json) {
        try {
            // A string that is not a JSON object throws here, before any field is touched, so the
            // bean stays as it was.
            JSONObject object = new JSONObject(json);
            // Each opt call falls back to the field's current value, so parsing a partial object
            // onto an existing bean merges into it rather than clearing it.
            mDraftName = object.optString("draft_name", mDraftName);
            mUserID = object.optString("user_id", mUserID);
            mVideoTempData = object.optString("video_temp_data", mVideoTempData);
            mVideoPath = object.optString("video_path", mVideoPath);
            mMusicData = object.optString("music_data", mMusicData);
            mMainTitle = object.optString("main_title", mMainTitle);
            mSubTitle = object.optString("sub_title", mSubTitle);
            mTopicData = object.optString("topic", mTopicData);
            mVisibility = object.optInt("visibility", mVisibility);
            mResumeRoute = object.optInt("resume_route", mResumeRoute);
            mTimeStamp = object.optLong("timestamp", mTimeStamp);
            mResumePage = object.optInt("resume_page", mResumePage);
            mBackupType = object.optInt("backup", mBackupType);
            mEffectData = object.optString("effect_data", mEffectData);
            mCoverPath = object.optString("cover_path", mCoverPath);
            mLocation = object.optString("location", mLocation);
            mPreProcessVideoPath = object.optString("pre_process_video_path", mPreProcessVideoPath);
            mFollowData = object.optString("follow_data", mFollowData);
            // Goes through double and back to float, the reverse of toJson's widening; an absent
            // key keeps the current volume, which is -1 on a fresh bean.
            mOriginMusicVolume = (float) object.optDouble("origin_music_volume", mOriginMusicVolume);
            mFilterValue = object.optString("filter_value", mFilterValue);
            mLocalAlbumData = object.optString("local_album_data", mLocalAlbumData);
            mLocalAlbumThemeData = object.optString("local_album_theme_data", mLocalAlbumThemeData);
        } catch (JSONException e) {
            // The exception is only printed, so a caller sees a failed parse only as fields left
            // unchanged.
            e.printStackTrace();
        }
    }

    /**
     * Returns the class's own type, so callers need no cast.
     */
    @Override
    public VideoDraftBean clone() {
        // Shallow copy: every field is a string or a primitive.
        VideoDraftBean copy = null;
        try {
            // Cannot throw here, because the class implements Cloneable, so copy is never null.
            copy = (VideoDraftBean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }

    /**
     * Builds a bean from the cursor's current row; the cursor is neither moved nor closed here.
     */
    public static VideoDraftBean fromCursor(Cursor cursor) {
        // Starts from the no-argument constructor, so the selection flag, which is not stored,
        // begins false.
        VideoDraftBean bean = new VideoDraftBean();
        // getColumnIndex gives -1 for a name missing from the query's projection, so the cursor
        // has to select all 22 columns.
        bean.mDraftName = cursor.getString(cursor.getColumnIndex("draft_name"));
        bean.mUserID = cursor.getString(cursor.getColumnIndex("user_id"));
        bean.mVideoTempData = cursor.getString(cursor.getColumnIndex("video_temp_data"));
        bean.mVideoPath = cursor.getString(cursor.getColumnIndex("video_path"));
        bean.mMusicData = cursor.getString(cursor.getColumnIndex("music_data"));
        bean.mMainTitle = cursor.getString(cursor.getColumnIndex("main_title"));
        bean.mSubTitle = cursor.getString(cursor.getColumnIndex("sub_title"));
        bean.mTopicData = cursor.getString(cursor.getColumnIndex("topic"));
        bean.mVisibility = cursor.getInt(cursor.getColumnIndex("visibility"));
        // The row's value replaces the default, so a row with resume route 0 gives 0 here.
        bean.mResumeRoute = cursor.getInt(cursor.getColumnIndex("resume_route"));
        // Read with getLong because the timestamp is a long, which getInt would truncate.
        bean.mTimeStamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        bean.mResumePage = cursor.getInt(cursor.getColumnIndex("resume_page"));
        bean.mBackupType = cursor.getInt(cursor.getColumnIndex("backup"));
        bean.mEffectData = cursor.getString(cursor.getColumnIndex("effect_data"));
        bean.mCoverPath = cursor.getString(cursor.getColumnIndex("cover_path"));
        bean.mLocation = cursor.getString(cursor.getColumnIndex("location"));
        bean.mPreProcessVideoPath = cursor.getString(cursor.getColumnIndex("pre_process_video_path"));
        bean.mFollowData = cursor.getString(cursor.getColumnIndex("follow_data"));
        bean.mOriginMusicVolume = cursor.getFloat(cursor.getColumnIndex("origin_music_volume"));
        bean.mFilterValue = cursor.getString(cursor.getColumnIndex("filter_value"));
        bean.mLocalAlbumData = cursor.getString(cursor.getColumnIndex("local_album_data"));
        bean.mLocalAlbumThemeData = cursor.getString(cursor.getColumnIndex("local_album_theme_data"));
        return bean;
    }
}
