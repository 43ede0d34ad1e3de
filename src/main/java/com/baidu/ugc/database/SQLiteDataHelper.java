/*
 * Opens or creates the bigdata.db SQLite file at schema version 5. On first use it creates the
 * draft table from DraftsDBExecutor.SQL_CREATOR; for an older file it adds the missing columns.
 * SQLiteOpenHelper runs onCreate or onUpgrade when a database is first obtained, so the schema is
 * ready before DraftsDBExecutor queries it.
 */
package com.baidu.ugc.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteDataHelper extends SQLiteOpenHelper {
    /**
     * 数据库版本号
     */
    private static final int DB_VERSION = 5;

    /**
     * 数据库名称
     */
    private static final String DB_NAME = "bigdata.db";

    /**
     * 全局实例
     */
    private static volatile SQLiteDataHelper mInstance = null;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public SQLiteDataHelper(Context context) {
        // A null cursor factory selects the platform's default cursors.
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * 执行创建数据库时的一些操作
     *
     * @param db 数据库
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file does not yet exist; existing files go through onUpgrade instead.
        db.execSQL(DraftsDBExecutor.SQL_CREATOR);
    }

    /**
     * 升级数据库，从旧版本依次补齐新增的列
     *
     * @param db         数据库
     * @param oldVersion 旧版本
     * @param newVersion 新版本
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No case before the last has a break, so execution falls through from the stored version
        // and applies every later step in order. For example, a version 3 file gets
        // origin_music_volume, then filter_value, then both local album columns.
        switch (oldVersion) {
            case 1:
                // %S upper-cases the table name; SQLite matches table names without regard to
                // case, so this still alters local_draft.
                String effectSQL = String.format("ALTER TABLE %S ADD COLUMN %s TEXT", DraftsDBExecutor.DraftsInfo.TABLE_NAME,
                        DraftsDBExecutor.DraftsInfo.COLUMN_EFFECT_DATA);
                String coverSQL = String.format("ALTER TABLE %S ADD COLUMN %s TEXT", DraftsDBExecutor.DraftsInfo.TABLE_NAME,
                        DraftsDBExecutor.DraftsInfo.COLUMN_COVER_PATH);
                String locationSQL = String.format("ALTER TABLE %S ADD COLUMN %s TEXT", DraftsDBExecutor.DraftsInfo.TABLE_NAME,
                        DraftsDBExecutor.DraftsInfo.COLUMN_LOCATION);
                String preprocessSQL = String.format("ALTER TABLE %S ADD COLUMN %s TEXT", DraftsDBExecutor.DraftsInfo.TABLE_NAME,
                        DraftsDBExecutor.DraftsInfo.COLUMN_PRE_PROCESS_VIDEO_PATH);
                db.execSQL(effectSQL);
                db.execSQL(coverSQL);
                db.execSQL(locationSQL);
                db.execSQL(preprocessSQL);
            case 2:
                // 跟拍数据
                String followSQL = String.format("ALTER TABLE %S ADD COLUMN %s TEXT", DraftsDBExecutor.DraftsInfo.TABLE_NAME,
                        DraftsDBExecutor.DraftsInfo.COLUMN_FOLLOW_DATA);
                db.execSQL(followSQL);
            case 3:
                // 原音音量
                String originMusicVolumeSQL = String.format("ALTER TABLE %S ADD COLUMN %s FLOAT DEFAULT -1", DraftsDBExecutor.DraftsInfo.TABLE_NAME,
                        DraftsDBExecutor.DraftsInfo.COLUMN_ORIGIN_MUSIC_VOLUME);
                // The -1 default matches SQL_CREATOR, so upgraded and freshly created tables give
                // the same value to rows that never set it.
                db.execSQL(originMusicVolumeSQL);
            case 4:
                String filterValueSQL = String.format("ALTER TABLE %S ADD COLUMN %s TEXT", DraftsDBExecutor.DraftsInfo.TABLE_NAME,
                        DraftsDBExecutor.DraftsInfo.COLUMN_FILTER_VALUE);
                db.execSQL(filterValueSQL);
            case 5:
                String localAlbumData = String.format("ALTER TABLE %S ADD COLUMN %s TEXT", DraftsDBExecutor.DraftsInfo.TABLE_NAME,
                        DraftsDBExecutor.DraftsInfo.COLUMN_LOCAL_ALBUM_DATA);
                String localAlbumThemeData = String.format("ALTER TABLE %S ADD COLUMN %s TEXT", DraftsDBExecutor.DraftsInfo.TABLE_NAME,
                        DraftsDBExecutor.DraftsInfo.COLUMN_LOCAL_ALBUM_THEME_DATA);
                db.execSQL(localAlbumData);
                db.execSQL(localAlbumThemeData);
                break;
            // Any other stored version adds no columns.
            default:
                break;
        }

    }
}
