/*
 * Gives the SDK one process-wide entry point to draft storage. A lazily built singleton holds one
 * SQLiteDataHelper and one DraftsDBExecutor, and each call is forwarded with the helper's writable
 * database. Most methods catch exceptions and return null or nothing, printing the trace only when
 * UgcSdk.DEBUG is set. updateVideoPath and updateDraftVisibility have no catch, and
 * updateDraftBean reads its bean before its try. Because all calls share one executor, its
 * synchronized methods run draft work from this manager one call at a time.
 */
package com.baidu.ugc.database;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.drafs.model.VideoDraftBean;

import java.util.ArrayList;

public class SQLiteDataManager {

    /**
     * Built once in the constructor; the database file itself is opened lazily on the first
     * getWritableDatabase call.
     */
    private SQLiteDataHelper mDataOpenHelper = null;
    private DraftsDBExecutor mDraftsExecutor = null;
    private Context mContext = null;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed manager
     * to other threads.
     */
    private volatile static SQLiteDataManager mInstance = null;


    public static SQLiteDataManager getInstance() {
        if (null == mInstance) {
            // The second null check inside the lock stops two threads that both saw null from
            // building two managers.
            synchronized (SQLiteDataManager.class) {
                if (null == mInstance) {
                    mInstance = new SQLiteDataManager();
                }
            }
        }
        return mInstance;
    }

    private SQLiteDataManager() {
        // The context is taken from UgcSdk on the first getInstance call and kept for the
        // manager's lifetime.
        this.mContext = UgcSdk.getInstance().getContext();
        this.mDataOpenHelper = new SQLiteDataHelper(this.mContext);
        this.mDraftsExecutor = new DraftsDBExecutor();
    }

    /**
     * 增加草稿表数据
     *
     * @param draftsName 草稿名
     * @param userId     用户id
     * @param visibility 可见性
     * @param timeStamp  时间戳
     */
    public void addDraftsVideo(String draftsName, String userId, int visibility, long  timeStamp) {
        // Delegates to the bean overload, so failures are handled the same way.
        VideoDraftBean videoInfo = new VideoDraftBean(draftsName, userId, timeStamp, visibility);
        addDraftsVideo(videoInfo);
    }

    public void addDraftsVideo(VideoDraftBean videoInfo) {
        try {
            // getWritableDatabase may create or upgrade the file on first use; a failure there is
            // caught along with the insert.
            mDraftsExecutor.insertData(mDataOpenHelper.getWritableDatabase(), videoInfo);
        } catch (Exception e) {
            if (UgcSdk.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除草稿表数据
     *
     * @param draftsId 草稿名，以逗号分隔
     */
    public void deleteDraft(String draftsId) {
        try {
            // draftsId may list several names separated by commas; rows with those names are
            // removed whatever their backup type.
            mDraftsExecutor.deleteDraft(mDataOpenHelper.getWritableDatabase(), draftsId);
        } catch (Exception e) {
            if (UgcSdk.DEBUG) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 删除草稿或备份数据
     *
     * @param draftsId 草稿名
     * @param type     备份类型
     */
    public void deleteDraftOrBackUp(String draftsId, int type) {
        try {
            if (TextUtils.isEmpty(draftsId)) {
                // 没有草稿名时删除该备份类型的所有数据
                mDraftsExecutor.deleteDraftByKeyValue(mDataOpenHelper.getWritableDatabase(),
                        DraftsDBExecutor.DraftsInfo.COLUMN_BACKUP, String.valueOf(type));
                return;
            }
            // With a name given, only the row of this backup type is deleted.
            mDraftsExecutor.deleteDraft(mDataOpenHelper.getWritableDatabase(), draftsId, type);
            // Both updates match by name alone, so every remaining row with that name becomes
            // backup 0 with resume page 1. A leftover backup is then what query returns for that
            // name.
            if (type == 0) {
                // 同名的剩余数据改为主草稿，恢复页面置为1
                mDraftsExecutor.updateInt(mDataOpenHelper.getWritableDatabase(),
                        draftsId, DraftsDBExecutor.DraftsInfo.COLUMN_BACKUP, 0);
                mDraftsExecutor.updateInt(mDataOpenHelper.getWritableDatabase(),
                        draftsId, DraftsDBExecutor.DraftsInfo.COLUMN_RESUME_PAGE, 1);
            }
        } catch (Exception e) {
            if (UgcSdk.DEBUG) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 删除 key=value 的草稿
     */
    public void deleteDraftByKeyValue(String key, String value) {
        try {
            mDraftsExecutor.deleteDraftByKeyValue(mDataOpenHelper.getWritableDatabase(), key, value);
        } catch (Exception e) {
            if (UgcSdk.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除无效草稿
     */
    public void deleteInvalidDraft() {
        try {
            // Failures are swallowed without printing, even in debug builds.
            mDraftsExecutor.deleteInvalidDraft(mDataOpenHelper.getWritableDatabase());
        } catch (Exception e) {
        }
    }

    /**
     * 修改视频路径
     *
     * @param oldPath 原路径
     * @param newPath 新路径
     */
    public void updateVideoPath(String oldPath, String newPath) {
        // Not wrapped in try, so an SQLite error reaches the caller; every row whose video_path
        // equals oldPath is updated.
        mDraftsExecutor.updateText(mDataOpenHelper.getWritableDatabase(),
                DraftsDBExecutor.DraftsInfo.COLUMN_VIDEO_PATH, newPath, oldPath);
    }

    /**
     * 修改草稿可见性
     *
     * @param draftID    草稿名
     * @param visibility 可见性
     */
    public void updateDraftVisibility(String draftID, int visibility) {
        // Matches by draft name across all backup types and, like updateVideoPath, lets exceptions
        // propagate.
        mDraftsExecutor.updateInt(mDataOpenHelper.getWritableDatabase(),
                draftID, DraftsDBExecutor.DraftsInfo.COLUMN_VISIBILITY, visibility);
    }

    /**
     * 按 key=value 查找草稿，将 changeKey 列改为 newValue
     */
    public void updateDraftByKeyValue(String key, String value, String changeKey, int newValue) {
        try {
            mDraftsExecutor.updateBeanByKeyValue(mDataOpenHelper.getWritableDatabase(), key, value, changeKey, newValue);
        } catch (Exception e) {
            if (UgcSdk.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 修改草稿数据
     *
     * @param videoInfo 草稿数据
     */
    public void updateDraftBean(VideoDraftBean videoInfo) {
        // The name is read before the try, so a null bean throws to the caller. The bean's own
        // backup type picks which row with that name is rewritten.
        String draftName = videoInfo.getDraftName();
        try {
            mDraftsExecutor.updateBean(mDataOpenHelper.getWritableDatabase(),
                    videoInfo, draftName);
        } catch (Exception e) {
            if (UgcSdk.DEBUG) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 查询草稿箱一条数据
     *
     * @param draftID 草稿名
     */
    public VideoDraftBean query(String draftID) {
        try {
            // null covers both "no matching main draft" and a failure.
            return mDraftsExecutor.query(mDataOpenHelper.getWritableDatabase(), draftID);
        } catch (Exception e) {
            if (UgcSdk.DEBUG) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * 查询草稿箱所有数据
     */
    public void queryAll(final ArrayList<VideoDraftBean> list, String userID) {
        Cursor cursor = null;
        try {
            // The list is cleared only after the cursor is obtained. If the query itself throws,
            // the list keeps its previous contents; a failure during the read leaves the beans
            // read so far.
            cursor = mDraftsExecutor.queryAll(mDataOpenHelper.getWritableDatabase(), userID);
            list.clear();
            while (cursor.moveToNext()) {
                VideoDraftBean video = VideoDraftBean.fromCursor(cursor);
                list.add(video);
            }
        } catch (Exception e) {
            if (UgcSdk.DEBUG) {
                e.printStackTrace();
            }
        } finally {
            // The executor leaves the cursor open, so closing it is this method's job.
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * 删除草稿箱所有数据
     */
    public void deleteAll() {
        try {
            mDraftsExecutor.deleteAll(mDataOpenHelper.getWritableDatabase());
        } catch (Exception e) {
            if (UgcSdk.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取最新一条草稿
     */
    public VideoDraftBean getLatestDraft(String userId) {
        try {
            // queryLatest has no catch of its own, so this catch is what turns a query failure
            // into null.
            return mDraftsExecutor.queryLatest(mDataOpenHelper.getWritableDatabase(), userId);
        } catch (Exception e) {
            if (UgcSdk.DEBUG) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * 查询UserID为空的视频草稿并删除掉
     *
     * @return 被删除的草稿名
     */
    public String queryAndDelInvalidDraft() {
        try {
            // Looks for the first draft whose user_id is the empty string. queryByUserID returns
            // "" when there is none, which skips the delete and is returned as is; null means an
            // exception.
            String draftName = mDraftsExecutor.queryByUserID(mDataOpenHelper.getWritableDatabase(), "");
            if (!TextUtils.isEmpty(draftName)) {
                // Goes through the comma-splitting overload, so every row with that name is
                // removed whatever its backup type, and a name containing a comma is treated as
                // several names.
                mDraftsExecutor.deleteDraft(mDataOpenHelper.getWritableDatabase(), draftName);
            }
            return draftName;
        } catch (Exception e) {
            if (UgcSdk.DEBUG) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * 获取草稿所有名字
     */
    public ArrayList<String> queryAllDraftName() {
        try {
            // The list includes names of backup rows and repeats a name when several rows share
            // it.
            return mDraftsExecutor.queryAllDraftsName(mDataOpenHelper.getWritableDatabase());
        } catch (Exception e) {
            if (UgcSdk.DEBUG) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * 从草稿表中查询草稿箱一条数据【draftName + userID】
     */
    public VideoDraftBean queryByDraftNameAndUserId(String draftName, String userId) {
        // Checking here as well as in the executor avoids opening the database for empty
        // arguments.
        if (TextUtils.isEmpty(draftName) || TextUtils.isEmpty(userId)) {
            return null;
        }

        try {
            return mDraftsExecutor.queryByDraftNameAndUserId(mDataOpenHelper.getWritableDatabase(), draftName, userId);
        } catch (Exception e) {
            if (UgcSdk.DEBUG) {
                e.printStackTrace();
            }
            return null;
        }

    }
}
