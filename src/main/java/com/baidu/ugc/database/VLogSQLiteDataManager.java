package com.baidu.ugc.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.drafs.model.VLogDraftBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The VLog draft box: one row per draft in its own table, with the columns
 * VLogDraftBean.fromCursor reads. Every statement goes through one helper and is serialized on
 * this manager.
 */
public class VLogSQLiteDataManager {
    private static final String DB_NAME = "vlog_draft.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_NAME = "vlog_draft";
    private static final String COLUMN_ID = "ID";
    private static final String COLUMN_TIMESTAMP = "timestamp";

    private static final String SQL_CREATOR = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "user_id TEXT, "
            + "json_title TEXT, "
            + "json_topic_id TEXT, "
            + "json_topic_name TEXT, "
            + "json_edit_config TEXT, "
            + "json_multimediadata TEXT, "
            + "duration INTEGER DEFAULT 0, "
            + "musicdata TEXT, "
            + "subtitledata TEXT, "
            + "subtitle_config TEXT, "
            + "publishdata TEXT, "
            + "publishstate INTEGER DEFAULT -2, "
            + "cover_path TEXT, "
            + "default_cover_path TEXT, "
            + "filter_tab TEXT, "
            + COLUMN_TIMESTAMP + " INTEGER DEFAULT 0, "
            + "json_version INTEGER DEFAULT 2, "
            + "model_data TEXT, "
            + "redundancy TEXT"
            + ")";

    private static volatile VLogSQLiteDataManager mInstance = null;

    private final SQLiteOpenHelper mDataOpenHelper;

    public static VLogSQLiteDataManager getInstance() {
        if (null == mInstance) {
            synchronized (VLogSQLiteDataManager.class) {
                if (null == mInstance) {
                    mInstance = new VLogSQLiteDataManager(UgcSdk.getInstance().getContext());
                }
            }
        }
        return mInstance;
    }

    private VLogSQLiteDataManager(Context context) {
        mDataOpenHelper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(SQL_CREATOR);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * The draft with this ID, or null when there is none.
     */
    public synchronized VLogDraftBean query(int id) {
        return queryFirst(COLUMN_ID + "=?", new String[]{String.valueOf(id)}, null, null);
    }

    /**
     * All drafts, the last saved first.
     */
    public synchronized List<VLogDraftBean> queryAllOrederByTime() {
        List<VLogDraftBean> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = mDataOpenHelper.getReadableDatabase().query(TABLE_NAME, null, null, null, null,
                    null, COLUMN_TIMESTAMP + " DESC, " + COLUMN_ID + " DESC");
            while (cursor.moveToNext()) {
                list.add(VLogDraftBean.fromCursor(cursor));
            }
        } catch (Exception e) {
            if (UgcSdk.DEBUG) {
                e.printStackTrace();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Saves the draft under this ID, or as a new row when the ID is -1 (or its row is gone), and
     * stamps it with the save time. Returns the draft's row ID, -1 when the write failed.
     */
    public synchronized long addOrUpdateDraftData(int id, VLogDraftBean draftBean) {
        draftBean.setTimeStamp(System.currentTimeMillis());
        ContentValues values = toContentValues(draftBean);
        try {
            SQLiteDatabase db = mDataOpenHelper.getWritableDatabase();
            if (id != -1) {
                if (db.update(TABLE_NAME, values, COLUMN_ID + "=?", new String[]{String.valueOf(id)}) > 0) {
                    return id;
                }
                values.put(COLUMN_ID, id);
            }
            return db.insert(TABLE_NAME, null, values);
        } catch (Exception e) {
            if (UgcSdk.DEBUG) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Deletes the drafts with these IDs; IDs that have no row are skipped.
     */
    public synchronized void deleteDraftData(String[] ids) {
        if (ids == null) {
            return;
        }
        try {
            SQLiteDatabase db = mDataOpenHelper.getWritableDatabase();
            for (String id : ids) {
                db.delete(TABLE_NAME, COLUMN_ID + "=?", new String[]{id});
            }
        } catch (Exception e) {
            if (UgcSdk.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts a row of just these columns; its row ID, -1 when the write failed.
     */
    public synchronized long insertColumns(ContentValues values) {
        values.put(COLUMN_TIMESTAMP, System.currentTimeMillis());
        try {
            return mDataOpenHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
        } catch (Exception e) {
            if (UgcSdk.DEBUG) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Writes these columns into the row with this ID.
     */
    public synchronized void updateColumns(int id, ContentValues values) {
        try {
            mDataOpenHelper.getWritableDatabase().update(TABLE_NAME, values, COLUMN_ID + "=?",
                    new String[]{String.valueOf(id)});
        } catch (Exception e) {
            if (UgcSdk.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The last saved draft, or null when the box is empty.
     */
    public synchronized VLogDraftBean getLatestDraft() {
        return queryFirst(null, null, COLUMN_TIMESTAMP + " DESC, " + COLUMN_ID + " DESC", "1");
    }

    /**
     * Deletes every draft.
     */
    public synchronized void deleteAll() {
        try {
            mDataOpenHelper.getWritableDatabase().delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            if (UgcSdk.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The last saved draft that a post has run for (publish state 1 or more), or null.
     */
    public synchronized VLogDraftBean getLatestDraftByState() {
        return queryFirst("publishstate>=?", new String[]{"1"},
                COLUMN_TIMESTAMP + " DESC, " + COLUMN_ID + " DESC", "1");
    }

    /**
     * The first row of this query as a draft, or null when there is none or the read fails.
     */
    private VLogDraftBean queryFirst(String selection, String[] args, String orderBy, String limit) {
        VLogDraftBean draftBean = null;
        Cursor cursor = null;
        try {
            cursor = mDataOpenHelper.getReadableDatabase().query(TABLE_NAME, null, selection, args, null, null, orderBy, limit);
            if (cursor.moveToFirst()) {
                draftBean = VLogDraftBean.fromCursor(cursor);
            }
        } catch (Exception e) {
            if (UgcSdk.DEBUG) {
                e.printStackTrace();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return draftBean;
    }

    private static ContentValues toContentValues(VLogDraftBean draftBean) {
        ContentValues values = new ContentValues();
        values.put("user_id", draftBean.getUserID());
        values.put("json_title", draftBean.getTitle());
        values.put("json_topic_id", draftBean.getTopicId());
        values.put("json_topic_name", draftBean.getTopicName());
        values.put("json_edit_config", draftBean.getEditConfig());
        values.put("json_multimediadata", draftBean.getMultimediadata());
        values.put("duration", draftBean.getDuration());
        values.put("musicdata", draftBean.getMusicData());
        values.put("subtitledata", draftBean.getSubtitledata());
        values.put("subtitle_config", draftBean.getSubtitleConfig());
        values.put("publishdata", draftBean.getPublishdata());
        values.put("publishstate", draftBean.getPublishstate());
        values.put("cover_path", draftBean.getCoverPath());
        values.put("default_cover_path", draftBean.getDefaultCoverPath());
        values.put("filter_tab", draftBean.getFilterTab());
        values.put(COLUMN_TIMESTAMP, draftBean.getTimeStamp());
        values.put("json_version", draftBean.getJsonVersion());
        values.put("model_data", draftBean.getModelData());
        values.put("redundancy", draftBean.getRedundancy());
        return values;
    }
}
