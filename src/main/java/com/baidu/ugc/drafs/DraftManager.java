/*
 * Keeps video drafts in a SQLite store through SQLiteDataManager, and tracks the draft being
 * edited plus a backup clone of it. Most public methods take an isBackUp flag. When it is true
 * they call the database directly on the caller's thread; otherwise they pack their arguments into
 * a Message Bundle with a code from 1 to 10. A handler on a dedicated "IO" HandlerThread decodes
 * that code and does the work there. Results go to a single DBUpdateCallback, posted to the main
 * thread. The draft list, current draft and backup are shared fields that both threads read and
 * replace.
 */
package com.baidu.ugc.drafs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.minivideo.plugin.capture.bean.BaseBean;
import com.baidu.plugin.bridge.PluginInvokeHolder;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.UgcStartDataManager;
import com.baidu.ugc.api.UgcSdkCallback;
import com.baidu.ugc.database.SQLiteDataManager;
import com.baidu.ugc.drafs.model.VideoDraftBean;
import com.baidu.ugc.ui.manager.UgcFileManager;
import com.baidu.ugc.utils.FileUtils;
import com.baidu.ugc.utils.MediaInfoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton; the constructor starts the IO thread, so one instance means one worker
 * thread.
 */
public class DraftManager extends BaseBean {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    private static volatile DraftManager mInstance;
    private SQLiteDataManager mSQLiteManager;
    private Handler mHandler;
    private Handler mMainHandler;
    private HandlerThread mHandlerThread;
    /**
     * Draft being edited; set by addDraft, both setCurrentEditDraft overloads, insertDbDraftBackUp
     * and message 4, and cleared by resetCurrentDraft.
     */
    private VideoDraftBean mCurrentEditDraft;
    /**
     * Copy of the edited draft with backup type 1, created by insertDbDraftBackUp;
     * updateDraftVideoPath edits it instead of mCurrentEditDraft when enterFrom is 2.
     */
    private VideoDraftBean mCurrentEditDraftBackUp;
    /**
     * Only one listener is held; each setListener call replaces it, and every callback reaches it
     * on the main thread.
     */
    private DBUpdateCallback mListener;
    /**
     * In-memory mirror of the queried drafts. Message 5 refills it on the main thread, but message
     * 6 clears it on the IO thread and loadDraftList(…, true) fills it on the caller's thread.
     */
    private ArrayList<VideoDraftBean> mDraftList = new ArrayList<>();

    private DraftManager() {
        mSQLiteManager = SQLiteDataManager.getInstance();
        init();
    }

    /**
     * Builds the worker thread, a main-thread handler for callbacks, and the IO handler; messages
     * run one at a time in the order they were sent.
     */
    private void init() {
        mHandlerThread = new HandlerThread("IO");
        mHandlerThread.start();
        mMainHandler = new Handler(Looper.getMainLooper());
        mHandler = new Handler(mHandlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                if (msg == null || msg.getData() == null) {
                    return;
                }
                final Bundle data = msg.getData();
                // Each case reads only the Bundle keys its sender stored, so a message code and
                // its keys must be changed together.
                switch (msg.what) {
                    case 1:
                        mSQLiteManager.addDraftsVideo(data.getString("draftName"), data.getString("userId"),
                                data.getInt("resumeRoute"), data.getLong("timeStamp"));
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mListener != null) {
                                    mListener.onAddResult();
                                }
                            }
                        });
                        break;
                    case 2:
                        mSQLiteManager.deleteDraft(data.getString("draftName"));
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mListener != null) {
                                    mListener.onDeleteResult();
                                }
                            }
                        });
                        break;
                    case 3:
                        // The bean travels inside the Bundle. The update is written with whatever
                        // fields the bean holds when the IO thread reaches this message, not when
                        // it was queued.
                        VideoDraftBean bean = (VideoDraftBean) data.getSerializable("bean");
                        mSQLiteManager.updateDraftBean(bean);
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mListener != null) {
                                    mListener.onUpdateResult();
                                }
                            }
                        });
                        break;
                    case 4:
                        // Sets mCurrentEditDraft from the IO thread. The listener and the host are
                        // told only when a row was found, so a missing draft produces no callback
                        // at all.
                        final VideoDraftBean queriedDraft = mSQLiteManager.query(data.getString("draftName"));
                        mCurrentEditDraft = queriedDraft;
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (queriedDraft == null) {
                                    return;
                                }
                                if (mListener != null) {
                                    mListener.onQueryResult(queriedDraft.toJson().toString());
                                }
                                callHostListner(queriedDraft.toJson().toString());
                            }
                        });
                        break;
                    case 5:
                        // queryAll fills a new list on the IO thread. The shared mDraftList is
                        // refilled from it on the main thread, and listeners receive that same
                        // shared list object.
                        final ArrayList<VideoDraftBean> loadedList = new ArrayList<>();
                        mSQLiteManager.queryAll(loadedList, data.getString("userId"));
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mDraftList.clear();
                                mDraftList.addAll(loadedList);
                                if (mListener != null) {
                                    mListener.onQueryResult(mDraftList);
                                }
                            }
                        });
                        break;
                    case 6:
                        mSQLiteManager.deleteAll();
                        // Here the shared list is cleared on the IO thread, unlike message 5,
                        // which touches it only on the main thread.
                        mDraftList.clear();
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mListener != null) {
                                    mListener.onDeleteResult();
                                }
                            }
                        });
                        break;
                    case 7:
                        // This inserts the backup captured when the message was queued, so a
                        // reset in between does not change what gets inserted.
                        mSQLiteManager.addDraftsVideo((VideoDraftBean) data.getSerializable("bean"));
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mListener != null) {
                                    mListener.onAddResult();
                                }
                            }
                        });
                        break;
                    case 8: {
                        // Deletes by name and the backup type passed by deleteDraftBackUp, so
                        // either the draft row or its backup row can be targeted.
                        mSQLiteManager.deleteDraftOrBackUp(data.getString("draftName"), data.getInt("backup"));
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mListener != null) {
                                    mListener.onDeleteResult();
                                }
                            }
                        });
                        break;
                    }
                    case 9:
                        // 清理不考虑ui
                        mSQLiteManager.deleteInvalidDraft();
                        // Removes rows whose backup column is "1".
                        mSQLiteManager.deleteDraftByKeyValue("backup", "1");
                        // The returned names are comma-separated, which is why deleteDraftFiles
                        // splits them.
                        String draftname = mSQLiteManager.queryAndDelInvalidDraft();
                        // 删除无用的草稿目录
                        if (!TextUtils.isEmpty(draftname)) {
                            deleteDraftFiles(draftname);
                        }
                        // 清理草稿箱visibility
                        mSQLiteManager.updateDraftByKeyValue("visibility", "0", "visibility", 1);
                        ArrayList<String> all = mSQLiteManager.queryAllDraftName();
                        if (all != null) {
                            deleteInvalidDraftFolder(all);
                        }
                        deleteTempFile();
                        break;
                    case 10:
                        // Unlike message 4, a missing row still notifies the listener, with an
                        // empty string instead of JSON.
                        final VideoDraftBean videoDraftBean = mSQLiteManager.queryByDraftNameAndUserId(data.getString("draftName"), data.getString("userId"));
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mListener != null) {
                                    mListener.onQueryResult(videoDraftBean == null ? "" : videoDraftBean.toJson().toString());
                                }
                            }
                        });
                        break;
                }


            }
        };
    }

    /**
     * Scans only the top level of the root cache directory. It deletes every ".temp" file and
     * every ".mp4" whose duration reads as 0, and swallows any exception so that cleanup never
     * aborts message 9.
     */
    private void deleteTempFile() {
        try {
            String rootCacheDirPath = UgcFileManager.getRootCacheDirPath();
            if (TextUtils.isEmpty(rootCacheDirPath)) {
                return;
            }
            File rootDir = new File(rootCacheDirPath);
            File[] files = rootDir.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            for (File file : files) {
                if (!file.isDirectory() && file.getAbsolutePath().endsWith(".temp")) {
                    file.delete();
                } else if (!file.isDirectory() && file.getAbsolutePath().endsWith(".mp4")) {
                    if (MediaInfoUtil.getVideoDuration(file.getAbsolutePath()) == 0) {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public void setListener(DBUpdateCallback listener) {
        mListener = listener;
    }

    public static DraftManager getInstance() {
        if (mInstance == null) {
            synchronized (DraftManager.class) {
                if (mInstance == null) {
                    mInstance = new DraftManager();
                }
            }
        }
        return mInstance;
    }


    /**
     * Returns "" when no SDK callback is registered, so callers always get a non-null String
     * unless the callback itself returns null.
     */
    public String getUserId() {
        UgcSdkCallback ugcSdkCallback = UgcSdk.getInstance().getUgcSdkCallback();
        return (ugcSdkCallback == null) ? "" : ugcSdkCallback.getUserId();
    }

    /**
     * First looks up the draft by name in mDraftList. If it is found, it becomes current and is
     * returned. If not, this returns null at once and queues message 4, which later sets
     * mCurrentEditDraft from the database and reports it through onQueryResult(String). For
     * example, with the list holding only "a", asking for "b" returns null, and the listener may
     * receive b's JSON later.
     */
    public VideoDraftBean setCurrentEditDraft(String draftname) {
        int size = mDraftList.size();
        mCurrentEditDraft = null;
        for (int i = 0; i < size; i++) {
            VideoDraftBean draftbean = mDraftList.get(i);
            if (draftbean.getDraftName().equals(draftname)) {
                mCurrentEditDraft = draftbean;
                break;
            }
        }
        if (mCurrentEditDraft == null) {
            Message msg = mHandler.obtainMessage(4);
            msg.getData().putString("draftName", draftname);
            mHandler.sendMessage(msg);
        }
        return mCurrentEditDraft;
    }

    public void setCurrentEditDraft(VideoDraftBean draft) {
        mCurrentEditDraft = draft;
    }

    public VideoDraftBean getCurrentEditDraft() {
        return mCurrentEditDraft;
    }

    /**
     * Indexes mDraftList directly; a position outside the current list size throws
     * IndexOutOfBoundsException.
     */
    public VideoDraftBean getDraft(int pos) {
        return mDraftList.get(pos);
    }

    public VideoDraftBean getCurrentEditDraftBackUp() {
        return mCurrentEditDraftBackUp;
    }

    public void setCurrentEditDraftBackUp(VideoDraftBean draft) {
        mCurrentEditDraftBackUp = draft;
    }

    /**
     * 创建草稿箱文件 备份文件 或者草稿
     *
     * @param isBackUp 为 true 时直接在db中插入
     */
    public VideoDraftBean addDraft(String draftname, String userId, int resumeRoute, boolean isBackUp) {
        // One timestamp is taken so that the in-memory bean and the inserted row carry the same
        // value.
        long timeStamp = System.currentTimeMillis();
        // The new bean replaces the current edit draft before any database write, so the caller
        // gets it back even though the non-backup insert is not done through the bean.
        mCurrentEditDraft = new VideoDraftBean(draftname, userId, timeStamp, resumeRoute);
        if (isBackUp) {
            mSQLiteManager.addDraftsVideo(mCurrentEditDraft);
        } else {
            Message msg = mHandler.obtainMessage(1);
            msg.getData().putString("draftName", draftname);
            msg.getData().putInt("resumeRoute", resumeRoute);
            msg.getData().putString("userId", userId);
            msg.getData().putLong("timeStamp", timeStamp);
            // dispatchMessage runs handleMessage on the calling thread, not the IO thread. The
            // insert therefore finishes, and the onAddResult post is queued, before addDraft
            // returns.
            mHandler.dispatchMessage(msg);
        }
        return mCurrentEditDraft;
    }

    public VideoDraftBean getLatestDraft(String userId) {
        return mSQLiteManager.getLatestDraft(userId);
    }

    /**
     * Removes only the first list entry with that name, deletes the row, and then resets the
     * current draft and backup whatever draft was deleted.
     */
    public void deleteDraft(String draftname, boolean isBackUp) {
        int size = mDraftList.size();
        for (int i = 0; i < size; i++) {
            VideoDraftBean draftbean = mDraftList.get(i);
            if (draftbean.getDraftName().equals(draftname)) {
                mDraftList.remove(draftbean);
                break;
            }
        }
        if (isBackUp) {
            mSQLiteManager.deleteDraft(draftname);
        } else {
            Message msg = mHandler.obtainMessage(2);
            msg.getData().putString("draftName", draftname);
            mHandler.sendMessage(msg);
        }
        resetCurrentDraft();
    }

    /**
     * Keys 1 to 4 take a String and keys 5 and 6 take an Integer, or the cast throws. Any other
     * key changes only the timestamp. Only the in-memory bean changes, and mCurrentEditDraft must
     * be non-null.
     */
    public void updateDraftBean(int key, Object value) {
        switch (key) {
            case 1:
                mCurrentEditDraft.setDraftName((String) value);
                break;
            case 2:
                mCurrentEditDraft.setUserID((String) value);
                break;
            case 3:
                mCurrentEditDraft.setVideoTempData((String) value);
                break;
            case 4:
                mCurrentEditDraft.setMusicData((String) value);
                break;
            case 5:
                mCurrentEditDraft.setVisibility((int) value);
                break;
            case 6:
                mCurrentEditDraft.setResumeRoute((int) value);
                break;
        }
        mCurrentEditDraft.setTimeStamp(System.currentTimeMillis());
    }

    /**
     * Refreshes the timestamp before the write, so each saved update records when it was saved; a
     * null bean is ignored.
     */
    public void updateDraftBeanAndDB(VideoDraftBean bean, boolean isBackUp) {
        if (bean == null) {
            return;
        }
        bean.setTimeStamp(System.currentTimeMillis());
        if (isBackUp) {
            mSQLiteManager.updateDraftBean(bean);
        } else {
            Message msg = mHandler.obtainMessage(3);
            msg.getData().putSerializable("bean", bean);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * The direct branch fills mDraftList on the caller's thread and fires no listener callback;
     * the queued branch reports through onQueryResult(list).
     */
    public void loadDraftList(String userId, boolean isBackUp) {
        if (isBackUp) {
            mSQLiteManager.queryAll(mDraftList, userId);
        } else {
            Message msg = mHandler.obtainMessage(5);
            msg.getData().putString("userId", userId);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * The direct branch fires no callback; the queued branch ends with onDeleteResult().
     */
    public void deleteAll(boolean isBackUp) {
        if (isBackUp) {
            mSQLiteManager.deleteAll();
            mDraftList.clear();
        } else {
            Message msg = mHandler.obtainMessage(6);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 插入草稿箱视频prepath 主线程
     */
    public VideoDraftBean insertDraftTempPathDb(String musicData) {
        if (TextUtils.isEmpty(musicData)) {
            return null;
        }
        if (mCurrentEditDraft == null) {
            mCurrentEditDraft = addDraft(UgcFileManager.getDraftFileName(),
                    getUserId(),
                    0,
                    false);
        }
        return mCurrentEditDraft;
    }

    /**
     * 拼接采集端视频列表数据
     */
    public void structureCaptureTempVideoData(VideoDraftBean bean, String path) {
        if (bean != null) {
            String oldTempData = bean.getVideoTempData();
            if (TextUtils.isEmpty(oldTempData)) {
                JSONArray tempDataJson = new JSONArray();
                tempDataJson.put(path);
                bean.setVideoTempData(tempDataJson.toString());
            } else {
                try {
                    JSONArray tempDataJson = new JSONArray(oldTempData);
                    tempDataJson.put(path);
                    bean.setVideoTempData(tempDataJson.toString());
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * update db中的缓存视频记录，删除最近录制的段落路径
     */
    public void deleteDraftLatestTempPathDb(VideoDraftBean bean) {
        if (bean != null) {
            String oldTempData = bean.getVideoTempData();
            if (TextUtils.isEmpty(oldTempData)) {
                return;
            }
            try {
                JSONArray tempJson = new JSONArray(oldTempData);
                if (tempJson.length() > 0) {
                    tempJson.remove(tempJson.length() - 1);
                    if (tempJson.length() == 0) {
                        bean.setVideoTempData(null);
                    } else {
                        bean.setVideoTempData(tempJson.toString());
                    }
                    getInstance().updateDraftBeanAndDB(bean, false);
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * 融合段落视频
     * 应该传入融合后的视频地址
     */
    public void updateDraftVideoPath(String videopath) {
        // The edited target depends on the entry point: when enterFrom is 2 the backup clone is
        // updated, otherwise the current draft.
        VideoDraftBean bean;
        if (UgcStartDataManager.enterFrom == 2) {
            bean = mCurrentEditDraftBackUp;
        } else {
            bean = mCurrentEditDraft;
        }

        if (TextUtils.isEmpty(videopath) || bean == null) {
            return;
        }

        // Sets resume page 1 along with the merged video path, then saves on the IO thread.
        bean.setResumePage(1);
        bean.setVideoPath(videopath);
        getInstance().updateDraftBeanAndDB(bean, false);
    }

    /**
     * @param backup  清空临时数据 ture 表示 清空草稿缓存，可继续录制，false 表示不清空
     */
    public void updateDraftVisibleResumePage(Context context, VideoDraftBean bean, boolean backup) {
        if (bean == null) {
            return;
        }
        bean.setVisibility(1);
        bean.setResumePage(1);
        getInstance().updateDraftBeanAndDB(bean, false);
        if (backup) {
            resetCurrentDraft();
        }
        UgcSdk.getInstance().getUgcSdkCallback().schemeJumpToHome(context, 1);
    }

    /**
     * @param backup  清空临时数据 ture 表示 清空草稿缓存，可继续录制，false 表示不清空
     */
    public void updateDraftVisible(Context context, VideoDraftBean bean, boolean backup) {
        // Same as updateDraftVisibleResumePage except that it does not jump home.
        if (bean == null) {
            return;
        }
        bean.setVisibility(1);
        bean.setResumePage(1);
        getInstance().updateDraftBeanAndDB(bean, false);
        if (backup) {
            resetCurrentDraft();
        }
    }

    /**
     * Collects every selected draft name into one comma-joined string, for example "a,b,", and
     * posts onDeleteResult(bean) for each selected bean before the delete is even queued. The
     * whole string goes to message 2 as a single draftName, and mDraftList is left unchanged here.
     */
    public void deleteSelectDrafts() {
        StringBuilder sb = new StringBuilder();
        for (final VideoDraftBean bean : mDraftList) {
            if (bean.getDraftSelectedStatus()) {
                sb.append(bean.getDraftName());
                sb.append(",");
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onDeleteResult(bean);
                        }
                    }
                });
            }
        }

        String names = sb.toString();
        if (TextUtils.isEmpty(names)) {
            return;
        }

        Message msg = mHandler.obtainMessage(2);
        msg.getData().putString("draftName", names);
        mHandler.sendMessage(msg);
    }

    /**
     * 插入视频环节备份数据
     *
     * @param isBackUp 为 true 时直接在db中插入
     */
    public void insertDbDraftBackUp(VideoDraftBean draft, boolean isBackUp) {
        // The draft becomes current, and a clone marked with backup type 1 becomes the backup. The
        // clone is what gets inserted, so later edits to the draft do not alter the backup row.
        mCurrentEditDraft = draft;
        mCurrentEditDraftBackUp = draft.clone();
        mCurrentEditDraftBackUp.setBackUpType(1);
        if (isBackUp) {
            mSQLiteManager.addDraftsVideo(mCurrentEditDraftBackUp);
        } else {
            Message msg = mHandler.obtainMessage(7);
            msg.getData().putSerializable("bean", mCurrentEditDraftBackUp);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Does nothing without a backup. The row is found by the backup's name and backUpType, and
     * isReset chooses whether both current references are cleared.
     */
    public void deleteDraftBackUp(int backUpType, boolean isBackUp, boolean isReset) {
        if (mCurrentEditDraftBackUp == null) {
            return;
        }
        String name = mCurrentEditDraftBackUp.getDraftName();
        if (isBackUp) {
            mSQLiteManager.deleteDraftOrBackUp(name, backUpType);
        } else {
            Message msg = mHandler.obtainMessage(8);
            msg.getData().putInt("backup", backUpType);
            msg.getData().putString("draftName", name);
            mHandler.sendMessage(msg);
        }
        if (isReset) {
            resetCurrentDraft();
        }
    }

    /**
     * 回退备份数据
     * 只保留type=0 草稿
     */
    public void revertBackUp() {
        Message msg = mHandler.obtainMessage(9);
        mHandler.sendMessage(msg);
    }

    /**
     * 重置mCurrentEditDraft mCurrentEditDraftBackUp
     */
    public void resetCurrentDraft() {
        mCurrentEditDraft = null;
        mCurrentEditDraftBackUp = null;
        UgcFileManager.setDraftFilePath(null);
    }

    /**
     * 删除无效草稿箱目录文件
     *
     * @param draftname 以逗号分隔的草稿名
     */
    private void deleteDraftFiles(String draftname) {
        String[] names = draftname.split(",");
        if (names != null && names.length > 0) {
            List<File> fileList = new ArrayList<>();
            for (int i = 0; i < names.length; i++) {
                if (TextUtils.isEmpty(names[i])) {
                    continue;
                }
                fileList.add(UgcFileManager.getDraftChildFile(names[i]));
            }
            FileUtils.deleteFiles(fileList);
        }
    }

    /**
     * Deletes every draft folder on disk whose name is not in the list of names the database still
     * holds.
     */
    private void deleteInvalidDraftFolder(ArrayList<String> list) {
        ArrayList<String> all = UgcFileManager.getAllDraftFile();
        if (all == null) {
            return;
        }
        for (String name : all) {
            if (list.contains(name)) {
                continue;
            }
            deleteDraftFiles(name);
        }
    }

    /**
     * 查询DraftBackUp bean
     */
    public void queryByDraftNameAndUserId(String draftname, String userId) {
        if (TextUtils.isEmpty(draftname) || TextUtils.isEmpty(userId)) {
            return;
        }
        Message msg = mHandler.obtainMessage(10);
        msg.getData().putString("userId", userId);
        msg.getData().putString("draftName", draftname);
        mHandler.sendMessage(msg);
    }

    /**
     * Wraps json as the "param" of an object whose "methodid" is 102 and hands its string form to
     * the plugin's invoke listener; without a listener nothing is sent.
     */
    public void callHostListner(String json) {
        if (PluginInvokeHolder.invokeListener != null) {
            JSONObject data = new JSONObject();
            try {
                data.put("methodid", 102);
                data.put("param", json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PluginInvokeHolder.invokeListener.onExecute(data.toString());
        }
    }

    /**
     * This class calls every method of this interface on the main thread.
     */
    public interface DBUpdateCallback {
        void onAddResult();

        void onDeleteResult();

        void onDeleteResult(VideoDraftBean bean);

        void onUpdateResult();

        void onQueryResult(ArrayList<VideoDraftBean> list);

        void onQueryResult(String json);
    }

}
