/*
 * Builds the SQL for the local draft table and runs every insert, update, query and delete on it,
 * against an SQLiteDatabase that the caller opens and passes in. Rows are picked out by draft
 * name, user id, visibility, video path or the backup column. Single-bean reads build the bean
 * through VideoDraftBean.fromCursor, while queryAll returns its open cursor to the caller. Every
 * public method is synchronized on the executor instance, so calls through one shared executor run
 * one at a time. The bean-returning queries and queryAll only read rows whose backup is "0".
 */
package com.baidu.ugc.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.baidu.ugc.drafs.model.VideoDraftBean;

import java.util.ArrayList;

/**
 * SQLite数据库操作
 */
public class DraftsDBExecutor {
    /**
     * 创建draft表及索引sql语句
     */
    public static final String SQL_CREATOR = String.format("CREATE TABLE IF NOT EXISTS %s" +
                    "(" +
                    "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "%s TEXT, " +
                    "%s TEXT, " +
                    "%s TEXT, " +
                    "%s TEXT, " +
                    "%s TEXT, " +
                    "%s TEXT, " +
                    "%s TEXT, " +
                    "%s TEXT, " +
                    "%s INTEGER DEFAULT 0, " +
                    "%s INTEGER DEFAULT 1, " +
                    "%s INTEGER DEFAULT 0, " +
                    "%s INTEGER DEFAULT 0, " +
                    "%s INTEGER DEFAULT 1, " +
                    "%s TEXT, " +
                    "%s TEXT, " +
                    "%s TEXT, " +
                    "%s TEXT, " +
                    "%s TEXT, " +
                    "%s FLOAT DEFAULT -1, " +
                    "%s TEXT, " +
                    "%s TEXT, " +
                    "%s TEXT" +
                    ");",
            //表名
            DraftsDBExecutor.DraftsInfo.TABLE_NAME,
            //草稿名
            DraftsDBExecutor.DraftsInfo.COLUMN_DRAFT_NAME,
            //用户id
            DraftsDBExecutor.DraftsInfo.COLUMN_USER_ID,
            //素材数据
            DraftsDBExecutor.DraftsInfo.COLUMN_VIDEO_TEMP_DATA,
            //视频路径
            DraftsDBExecutor.DraftsInfo.COLUMN_VIDEO_PATH,
            //音乐数据
            DraftsDBExecutor.DraftsInfo.COLUMN_MUSIC_DATA,
            //标题
            DraftsDBExecutor.DraftsInfo.COLUMN_MAIN_TITLE,
            //副标题
            DraftsDBExecutor.DraftsInfo.COLUMN_SUB_TITLE,
            //话题
            DraftsDBExecutor.DraftsInfo.COLUMN_TOPIC,
            //可见性
            DraftsDBExecutor.DraftsInfo.COLUMN_VISIBILITY,
            //恢复场景
            DraftsDBExecutor.DraftsInfo.COLUMN_RESUME_ROUTE,
            //时间戳
            DraftsDBExecutor.DraftsInfo.COLUMN_TIMESTAMP,
            //恢复页面
            DraftsDBExecutor.DraftsInfo.COLUMN_RESUME_PAGE,
            //备份类型(0:草稿)
            DraftsDBExecutor.DraftsInfo.COLUMN_BACKUP,
            // 录制特效
            DraftsDBExecutor.DraftsInfo.COLUMN_EFFECT_DATA,
            // 封面
            DraftsDBExecutor.DraftsInfo.COLUMN_COVER_PATH,
            // 地理位置
            DraftsDBExecutor.DraftsInfo.COLUMN_LOCATION,
            // 预处理视频
            DraftsDBExecutor.DraftsInfo.COLUMN_PRE_PROCESS_VIDEO_PATH,
            // 跟拍数据
            DraftsDBExecutor.DraftsInfo.COLUMN_FOLLOW_DATA,
            // 原音音量
            DraftsDBExecutor.DraftsInfo.COLUMN_ORIGIN_MUSIC_VOLUME,
            // 滤镜值
            DraftsDBExecutor.DraftsInfo.COLUMN_FILTER_VALUE,
            // 本地相册数据
            DraftsDBExecutor.DraftsInfo.COLUMN_LOCAL_ALBUM_DATA,
            // 本地相册模板数据
            DraftsDBExecutor.DraftsInfo.COLUMN_LOCAL_ALBUM_THEME_DATA)
            + " CREATE INDEX draft_file_name ON " + DraftsDBExecutor.DraftsInfo.TABLE_NAME
            + " (" + DraftsDBExecutor.DraftsInfo.COLUMN_DRAFT_NAME + ");";



    /**
     * 删除draft表sql语句
     */
    public static final String SQL_DELETE = "DROP TABLE IF EXISTS " + DraftsDBExecutor.DraftsInfo.TABLE_NAME;

    /**
     * 草稿表的表名和列名
     */
    public static class DraftsInfo {
        //表名
        public static final String TABLE_NAME = "local_draft";
        //草稿名
        public static final String COLUMN_DRAFT_NAME = "draft_name";
        //用户id
        public static final String COLUMN_USER_ID = "user_id";
        //素材数据
        public static final String COLUMN_VIDEO_TEMP_DATA = "video_temp_data";
        //视频路径
        public static final String COLUMN_VIDEO_PATH = "video_path";
        //音乐数据
        public static final String COLUMN_MUSIC_DATA = "music_data";
        //主标题
        public static final String COLUMN_MAIN_TITLE = "main_title";
        //副标题
        public static final String COLUMN_SUB_TITLE = "sub_title";
        //话题
        public static final String COLUMN_TOPIC = "topic";
        //可见性
        public static final String COLUMN_VISIBILITY = "visibility";
        //恢复场景
        public static final String COLUMN_RESUME_ROUTE = "resume_route";
        //恢复页面
        public static final String COLUMN_RESUME_PAGE = "resume_page";
        //时间戳
        public static final String COLUMN_TIMESTAMP = "timestamp";
        //备份类型
        public static final String COLUMN_BACKUP = "backup";
        // 录制特效
        public static final String COLUMN_EFFECT_DATA = "effect_data";
        // 封面
        public static final String COLUMN_COVER_PATH = "cover_path";
        // 地理位置
        public static final String COLUMN_LOCATION = "location";
        // 预处理视频
        public static final String COLUMN_PRE_PROCESS_VIDEO_PATH = "pre_process_video_path";
        // 跟拍数据
        public static final String COLUMN_FOLLOW_DATA = "follow_data";
        //原音音量
        public static final String COLUMN_ORIGIN_MUSIC_VOLUME = "origin_music_volume";
        // 滤镜值
        public static final String COLUMN_FILTER_VALUE = "filter_value";
        // 本地相册数据
        public static final String COLUMN_LOCAL_ALBUM_DATA = "local_album_data";
        // 本地相册模板数据
        public static final String COLUMN_LOCAL_ALBUM_THEME_DATA = "local_album_theme_data";
    }

    /**
     * 草稿表中写数据
     *
     * @param db        数据库
     * @param videoInfo 草稿数据
     */
    public synchronized void insertData(SQLiteDatabase db, VideoDraftBean videoInfo) {
        // A null bean returns silently and writes nothing, so the caller gets no sign that no row
        // was added.
        if (videoInfo == null) {
            return;
        }
        // ID is left out so that SQLite assigns it through AUTOINCREMENT; each other column of the
        // table is filled from the bean's matching getter.
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(DraftsInfo.COLUMN_DRAFT_NAME, videoInfo.getDraftName());
            contentValues.put(DraftsInfo.COLUMN_USER_ID, videoInfo.getUserID());
            contentValues.put(DraftsInfo.COLUMN_VIDEO_TEMP_DATA, videoInfo.getVideoTempData());
            contentValues.put(DraftsInfo.COLUMN_VIDEO_PATH, videoInfo.getVideoPath());
            contentValues.put(DraftsInfo.COLUMN_MUSIC_DATA, videoInfo.getMusicData());
            contentValues.put(DraftsInfo.COLUMN_MAIN_TITLE, videoInfo.getMainTitle());
            contentValues.put(DraftsInfo.COLUMN_SUB_TITLE, videoInfo.getSubTitle());
            contentValues.put(DraftsInfo.COLUMN_TOPIC, videoInfo.getTopicData());
            // Visibility 1 is what queryLatest and queryAll require, so a draft saved with any
            // other value stays out of the visible list.
            contentValues.put(DraftsInfo.COLUMN_VISIBILITY, videoInfo.getVisibility());
            contentValues.put(DraftsInfo.COLUMN_RESUME_ROUTE, videoInfo.getResumeRoute());
            // The timestamp orders drafts newest first in queryLatest and queryAll.
            contentValues.put(DraftsInfo.COLUMN_TIMESTAMP, videoInfo.getTimeStamp());
            // The backup value written just below separates the main draft (0) from other rows
            // with the same draft name, and most reads look only at backup 0.
            contentValues.put(DraftsInfo.COLUMN_RESUME_PAGE, videoInfo.getResumePage());
            //备份
            contentValues.put(DraftsInfo.COLUMN_BACKUP, videoInfo.getBackupType());
            //效果数据
            contentValues.put(DraftsInfo.COLUMN_EFFECT_DATA, videoInfo.getEffectData());
            // 封面
            contentValues.put(DraftsInfo.COLUMN_COVER_PATH, videoInfo.getCoverPath());
            // 地理位置
            contentValues.put(DraftsInfo.COLUMN_LOCATION, videoInfo.getLocation());
            // 预处理视频path
            contentValues.put(DraftsInfo.COLUMN_PRE_PROCESS_VIDEO_PATH, videoInfo.getPreProcessVideoPath());

            // 跟拍数据
            contentValues.put(DraftsInfo.COLUMN_FOLLOW_DATA, videoInfo.getFollowData());
            // 原音音量
            contentValues.put(DraftsInfo.COLUMN_ORIGIN_MUSIC_VOLUME, videoInfo.getOriginMusicVolume());
            // 滤镜值
            contentValues.put(DraftsInfo.COLUMN_FILTER_VALUE, videoInfo.getFilterValue());

            // The local album data column, together with video path and video temp data, decides
            // which rows deleteInvalidDraft removes.
            contentValues.put(DraftsInfo.COLUMN_LOCAL_ALBUM_DATA, videoInfo.getLocalAlbumData());
            contentValues.put(DraftsInfo.COLUMN_LOCAL_ALBUM_THEME_DATA, videoInfo.getLocalAlbumThemeData());

            // The returned row ID is not kept; the row is found again later by its draft name.
            db.insert(DraftsInfo.TABLE_NAME, null, contentValues);
        } catch (Exception e) {
            db.close();
        }
    }

    /**
     * 修改数据
     *
     * @param db       数据库
     * @param draftID  索引
     * @param key      列
     * @param newValue 新值
     */
    public synchronized void updateInt(SQLiteDatabase db, String draftID, String key, int newValue) {
        // Changes one integer column on every row with this draft name, whatever its backup type,
        // because the filter is on draft_name alone. key goes into ContentValues as a column name,
        // so it must name a real column.
        ContentValues contentValues = new ContentValues();
        contentValues.put(key, newValue);
        db.update(DraftsInfo.TABLE_NAME, contentValues, DraftsInfo.COLUMN_DRAFT_NAME + "=?",
                new String[]{draftID});
    }

    /**
     * 修改数据
     *
     * @param db       数据库
     * @param key      列
     * @param newValue 新值
     * @param oldValue 原视频路径
     */
    public synchronized void updateText(SQLiteDatabase db, String key, String newValue, String oldValue) {
        // Rows are matched by their current video path, not by draft name, so every row whose
        // video_path equals oldValue gets newValue in column key. For example, updateVideoPath
        // passes video_path itself as key to repoint all such rows.
        ContentValues contentValues = new ContentValues();
        contentValues.put(key, newValue);
        db.update(DraftsInfo.TABLE_NAME, contentValues, DraftsInfo.COLUMN_VIDEO_PATH + "=?",
                new String[]{oldValue});
    }

    /**
     * 修改草稿数据
     *
     * @param db      数据库
     * @param draftID 索引
     */
    public synchronized void updateBean(SQLiteDatabase db, VideoDraftBean videoInfo,
                                        String draftID) {
        // Every column except ID and backup is rewritten from the bean. Backup is kept out of the
        // values and used in the filter, so the row keeps its backup type, and only the row with
        // this name and the bean's backup type changes.
        ContentValues contentValues = new ContentValues();
        contentValues.put(DraftsInfo.COLUMN_DRAFT_NAME, videoInfo.getDraftName());
        contentValues.put(DraftsInfo.COLUMN_USER_ID, videoInfo.getUserID());
        contentValues.put(DraftsInfo.COLUMN_VIDEO_TEMP_DATA, videoInfo.getVideoTempData());
        contentValues.put(DraftsInfo.COLUMN_VIDEO_PATH, videoInfo.getVideoPath());
        contentValues.put(DraftsInfo.COLUMN_MUSIC_DATA, videoInfo.getMusicData());
        contentValues.put(DraftsInfo.COLUMN_MAIN_TITLE, videoInfo.getMainTitle());
        contentValues.put(DraftsInfo.COLUMN_SUB_TITLE, videoInfo.getSubTitle());
        contentValues.put(DraftsInfo.COLUMN_TOPIC, videoInfo.getTopicData());
        contentValues.put(DraftsInfo.COLUMN_VISIBILITY, videoInfo.getVisibility());
        contentValues.put(DraftsInfo.COLUMN_RESUME_ROUTE, videoInfo.getResumeRoute());
        contentValues.put(DraftsInfo.COLUMN_RESUME_PAGE, videoInfo.getResumePage());
        //效果数据
        contentValues.put(DraftsInfo.COLUMN_EFFECT_DATA, videoInfo.getEffectData());
        // 封面
        contentValues.put(DraftsInfo.COLUMN_COVER_PATH, videoInfo.getCoverPath());
        // 地理位置
        contentValues.put(DraftsInfo.COLUMN_LOCATION, videoInfo.getLocation());
        // 预处理视频path
        contentValues.put(DraftsInfo.COLUMN_PRE_PROCESS_VIDEO_PATH, videoInfo.getPreProcessVideoPath());
        // 跟拍数据
        contentValues.put(DraftsInfo.COLUMN_FOLLOW_DATA, videoInfo.getFollowData());
        // 原音音量
        contentValues.put(DraftsInfo.COLUMN_ORIGIN_MUSIC_VOLUME, videoInfo.getOriginMusicVolume());

        contentValues.put(DraftsInfo.COLUMN_LOCAL_ALBUM_DATA, videoInfo.getLocalAlbumData());
        contentValues.put(DraftsInfo.COLUMN_LOCAL_ALBUM_THEME_DATA, videoInfo.getLocalAlbumThemeData());
        // 草稿时间更新
        contentValues.put(DraftsInfo.COLUMN_TIMESTAMP, videoInfo.getTimeStamp());
        //更新滤镜强度
        contentValues.put(DraftsInfo.COLUMN_FILTER_VALUE, videoInfo.getFilterValue());
        // The backup type is bound as text, for example 0 becomes "0". SQLite applies the INTEGER
        // column's numeric affinity to a bound text operand, so the comparison still matches
        // stored integers. The same holds for the "0" and "1" arguments in the queries below.
        db.update(DraftsInfo.TABLE_NAME, contentValues,
                DraftsInfo.COLUMN_DRAFT_NAME + "=?" + " AND " + DraftsInfo.COLUMN_BACKUP +
                        "=?", new String[]{draftID, String.valueOf(videoInfo.getBackupType())});
    }

    /**
     * 按 key=value 查找草稿，将 changeKey 列改为 newValue
     */
    public synchronized void updateBeanByKeyValue(SQLiteDatabase db, String key, String value,
                                                  String changeKey, int newValue) {
        // key and changeKey are both placed in the SQL as column names, and only value is bound.
        // Each must name an existing column, and every row with key equal to value is changed.
        ContentValues contentValues = new ContentValues();
        contentValues.put(changeKey, newValue);
        String[] whereArgs = new String[1];
        whereArgs[0] = value;
        db.update(DraftsInfo.TABLE_NAME, contentValues, key + "=?", whereArgs);

    }

    /**
     * 通过用户的userID 查询第一条草稿的DraftName
     */
    public synchronized String queryByUserID(SQLiteDatabase db, String userID) {
        Cursor cursor = null;
        // An empty string, not null, comes back when no row matches or when the query throws,
        // because the exception is swallowed below.
        String draftName = "";
        String[] columns = {DraftsInfo.COLUMN_DRAFT_NAME};
        String[] selectionArgs = {userID};
        try {
            // IS behaves like = for a non-null argument. There is no ORDER BY, so which matching
            // row comes first is up to SQLite.
            cursor = db.query(DraftsInfo.TABLE_NAME, columns,
                    DraftsInfo.COLUMN_USER_ID + " IS ?", selectionArgs, null, null,
                    null, null);
            // moveToFirst returns false on an empty result, so draftName stays empty.
            if (cursor != null && cursor.moveToFirst()) {
                draftName = cursor.getString(cursor.getColumnIndex(DraftsInfo.COLUMN_DRAFT_NAME));
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return draftName;
    }

    /**
     * 读取草稿表中那一项数据【只查找draftName】
     *
     * @param db        数据库
     * @param draftName 草稿名
     */
    public synchronized VideoDraftBean query(SQLiteDatabase db, String draftName) {
        // null comes back both when no row has this draft name with backup 0 and when the query
        // throws.
        VideoDraftBean videoInfo = null;
        Cursor cursor = null;
        String[] selectionArgs = {draftName, "0"};
        try {
            cursor = db.query(DraftsInfo.TABLE_NAME, null, DraftsInfo.COLUMN_DRAFT_NAME
                    + "=? and " + DraftsInfo.COLUMN_BACKUP + "=?", selectionArgs, null, null, null,
                    null);
            // The bean is rebuilt for each match and only the last one read is kept, so if several
            // main rows share the name, the final row in cursor order wins.
            while (cursor.moveToNext()) {//读取下一个cursor对象（循环读取）
                videoInfo = VideoDraftBean.fromCursor(cursor);
            }
        } catch (Exception e) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return videoInfo;
    }

    /**
     * 从草稿表中查询草稿箱一条数据【draftName + userID】
     */
    public synchronized VideoDraftBean queryByDraftNameAndUserId(SQLiteDatabase db, String draftName, String userId) {
        // Rejecting empty arguments means an empty user id never matches rows stored with an empty
        // user_id.
        if (db == null || TextUtils.isEmpty(draftName) || TextUtils.isEmpty(userId)) {
            return null;
        }
        VideoDraftBean videoDraftBean = null;
        Cursor cursor = null;
        // Bound in the order of the WHERE clause: user_id, then draft_name, then backup "0" for
        // the main draft.
        String[] selectionArgs = {String.valueOf(userId), draftName, "0"};
        try {
            cursor = db.query(DraftsInfo.TABLE_NAME, null, DraftsInfo.COLUMN_USER_ID +
                            "=? and " + DraftsInfo.COLUMN_DRAFT_NAME + "=? and " + DraftsInfo.COLUMN_BACKUP + "=?",
                    selectionArgs, null, null, null, null);
            // Only the first match is used, unlike query, which keeps the last.
            if (null != cursor && cursor.moveToFirst()) {
                videoDraftBean = VideoDraftBean.fromCursor(cursor);
            }
        } catch (Exception e) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return videoDraftBean;
    }

    /**
     * 从草稿表中查询最后修改时间最近的一条数据
     */
    public synchronized VideoDraftBean queryLatest(SQLiteDatabase db, String userId) {
        // There is no catch here, so a failing query propagates after the cursor is closed;
        // SQLiteDataManager.getLatestDraft catches it.
        VideoDraftBean videoDraftBean = null;
        Cursor cursor = null;
        // userId is typed String, so String.valueOf takes the Object overload and turns null into
        // the text "null". A null id therefore only matches rows that store that literal.
        String[] selectionArgs = {String.valueOf(userId), "1", "0"};
        try {
            cursor = db.query(DraftsInfo.TABLE_NAME, null, DraftsInfo.COLUMN_USER_ID
                            + "=? and " + DraftsInfo.COLUMN_VISIBILITY + "=? and " + DraftsInfo.COLUMN_BACKUP + "=?",
                    selectionArgs, null, null, DraftsInfo.COLUMN_TIMESTAMP + " DESC");
            // Sorting by timestamp descending puts the newest first, so moveToFirst takes the most
            // recent visible main draft.
            if (null != cursor && cursor.moveToFirst()) {
                videoDraftBean = VideoDraftBean.fromCursor(cursor);
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return videoDraftBean;
    }

    /**
     * 读取草稿表中该用户所有可见草稿
     *
     * @param db     数据库
     * @param userID 用户id
     * @return 按时间倒序的游标
     */
    public synchronized Cursor queryAll(SQLiteDatabase db, String userID) {
        // Same filter, conversion and ordering as queryLatest, but every row is returned. The
        // cursor is handed back open; the caller owns it and must close it, as
        // SQLiteDataManager.queryAll does in its finally block.
        String[] selectionArgs = {String.valueOf(userID), "1", "0"};
        return db.query(DraftsInfo.TABLE_NAME, null, DraftsInfo.COLUMN_USER_ID
                        + "=? and " + DraftsInfo.COLUMN_VISIBILITY + "=? and " + DraftsInfo.COLUMN_BACKUP + "=?",
                selectionArgs, null, null, DraftsInfo.COLUMN_TIMESTAMP + " DESC", null);             //查询并获得游标
    }

    /**
     * 删除所有数据
     *
     * @param db 数据库
     */
    public synchronized void deleteAll(SQLiteDatabase db) {
        // A null where clause removes every row, backups included, while keeping the table.
        db.delete(DraftsInfo.TABLE_NAME, null, null);
    }

    /**
     * 删除草稿表中对应草稿名的数据
     *
     * @param db         数据库
     * @param draftNames 要删除的数据草稿名，以逗号分隔
     */
    public synchronized void deleteDraft(SQLiteDatabase db, String draftNames) {
        // A null or empty list deletes nothing.
        if (TextUtils.isEmpty(draftNames)) {
            return;
        }
        // Names are split on commas with no trimming, so "a, b" looks for "a" and " b". split
        // drops trailing empty strings, so "a," yields one name.
        String delIDs[] = draftNames.split(",");
        int lenID = delIDs.length;
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        for (int i = 0; i < lenID; i++) {
            builder.append("?,");
        }
        // The loop leaves one trailing comma at index 2n. With three names the builder holds
        // "(?,?,?," (length 7), and deleting index 6 gives "(?,?,?)".
        builder.deleteCharAt(lenID * 2);

        builder.append(")");
        String ids = builder.toString();
        // Each name is bound as a parameter, and matching rows go whatever their backup type.
        db.delete(DraftsInfo.TABLE_NAME, DraftsInfo.COLUMN_DRAFT_NAME + " IN " + ids, delIDs);
    }


    /**
     * 按草稿名和备份类型删除草稿表中那一项数据
     */
    public synchronized void deleteDraft(SQLiteDatabase db, String draftName, int backupType) {
        // Only the row with this name and backup type goes; rows with the same name and other
        // backup types remain.
        db.delete(DraftsInfo.TABLE_NAME, DraftsInfo.COLUMN_DRAFT_NAME + "=? AND " + DraftsInfo.COLUMN_BACKUP + "=?",
                new String[]{draftName, String.valueOf(backupType)});
    }

    /**
     * 删除 key=value 的草稿
     */
    public synchronized void deleteDraftByKeyValue(SQLiteDatabase db, String key, String value) {
        // key is spliced in as a column name and must be one; only value is bound.
        String[] whereArgs = new String[1];
        whereArgs[0] = value;
        db.delete(DraftsInfo.TABLE_NAME, key + "=?", whereArgs);
    }

    /**
     * 删除无效草稿
     */
    public synchronized void deleteInvalidDraft(SQLiteDatabase db) {
        // IS treats NULL as equal to NULL, unlike =, so with every argument null this removes rows
        // where video path, video temp data and local album data are all NULL.
        db.delete(DraftsInfo.TABLE_NAME, DraftsInfo.COLUMN_VIDEO_PATH + " IS ? AND " +
                        DraftsInfo.COLUMN_VIDEO_TEMP_DATA + " IS ? AND " + DraftsInfo.COLUMN_LOCAL_ALBUM_DATA + " IS ? ",
                new String[]{null, null, null});
    }

    /**
     * 查询所有草稿的name
     *
     * @param db 数据库
     */
    public synchronized ArrayList<String> queryAllDraftsName(SQLiteDatabase db) {
        // Returns draft_name of every row, backups included, in no set order. A failing query
        // leaves the names read so far, possibly an empty list, but never null.
        String[] columns = {DraftsInfo.COLUMN_DRAFT_NAME};
        ArrayList<String> videoModelArrayList = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = db.query(DraftsInfo.TABLE_NAME, columns, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                String videoDraftName = cursor.getString(cursor.getColumnIndex(DraftsInfo.COLUMN_DRAFT_NAME));
                videoModelArrayList.add(videoDraftName);
            }
            cursor.close();
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return videoModelArrayList;
    }
}
