/*
 * Keeps one shared album loader that runs an AlbumLoadTask in the background and caches its
 * results: the normal album type list, the smart album list and a copy of the album the user last
 * opened. load starts a new task only when none is running and the cached list is missing, from an
 * earlier day, or marked stale by a media store change. That change flag is set by a content
 * observer, which configEntity registers, so configEntity must run before load because the task
 * uses the stored context and config. Most queries pass through to the current task and return 0
 * or null when no task exists yet.
 */
package com.baidu.ugc.aiphoto;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.baidu.feedcv.aiphoto.api.AIPhotoApi;
import com.baidu.feedcv.aiphoto.api.ImageSource;
import com.baidu.ugc.bean.AlbumConfigEntity;
import com.baidu.ugc.bean.LocalAlbumInfo;
import com.baidu.ugc.utils.ListUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AlbumDataManager {

    private static volatile AlbumDataManager mInstance;
    private OnLoadResultListener mListener = null;

    private AlbumConfigEntity mAlbumConfigEntity;
    /**
     * Normal album type list from the last completed task; null while a new load is in progress.
     */
    private List<String> mResult;
    private List<String> mSmartAlbumList;
    /**
     * Cloned detail list for the album named in mSelectAlbumTitle; cleared when that album's list
     * is replaced.
     */
    public ArrayList<LocalAlbumInfo> mLocalAlbumInfos;
    private String mSelectAlbumTitle;
    AlbumLoadTask mAlbumLoadTask;
    private String mAIModelPath;


    /**
     * Date of the last load start, with a one-based month, checked by checkIfSameDay.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private Context mContext;

    /**
     * Set by ImageContentObserver when the external images table changes, so the next load ignores
     * the cached result once.
     */
    private boolean mCameraDBChanged = false;

    private ContentObserver mObserver;


    public static final String NORMAL_ALBUM = "normal_album";
    public static final String SMART_ALBUM = "smart_album";
    public static final String AI_MODEL = "ai_model";

    /**
     * 获取单例实例
     */
    public static AlbumDataManager getInstance() {
        // Double-checked locking; the volatile field keeps a second thread from seeing a
        // half-built instance.
        if (mInstance == null) {
            synchronized (AlbumDataManager.class) {
                if (mInstance == null) {
                    mInstance = new AlbumDataManager();
                }
            }
        }
        return mInstance;
    }

    private String mSelectedTitle = "";


    /**
     * 上次读取五张图片的时间
     */
    public long getFirstFive() {
        return mAlbumLoadTask != null ? mAlbumLoadTask.getFirstFiveLoadTime() : 0;
    }

    /**
     * 设置用户选中的相册
     *
     * @param selectedTitle 选中相册名称
     */
    public void setSelectedAndWaitTitle(String selectedTitle) {
        if (mAlbumLoadTask != null) {
            mAlbumLoadTask.setSelectedTitle(selectedTitle);
        }
    }

    /**
     * 配置实体类
     */
    public void configEntity(Context context, AlbumConfigEntity entity) {
        // Unregisters through the old context before it is replaced; otherwise the old observer
        // would stay registered and keep setting the stale flag.
        if (mObserver != null && mContext != null) {
            mContext.getContentResolver().unregisterContentObserver(mObserver);
        }
        mAlbumConfigEntity = entity;
        mContext = context;
        registerContentObserver();
    }

    /**
     * 获取SDK版本号
     */
    public String getAIVersion() {

        return AIPhotoApi.getVersion();
    }

    /**
     * 配置AI模型目录
     */
    public void configAIModelPath(String aiModelPath, Context context) {
        mAIModelPath = aiModelPath;
        AIPhotoApi.setModelPath(aiModelPath, context);
    }

    public String getmAIModelPath() {
        return mAIModelPath;
    }

    /**
     * 获取打点时间
     */
    public long getTotalTime() {
        return mAlbumLoadTask != null ? mAlbumLoadTask.getTotalTime() : 0;
    }

    /**
     * getSelectedAlbumTitle
     */
    public String getSelectedAlbumTitle() {
        return mSelectAlbumTitle;
    }

    /**
     * resetSelectedAlbumTitle
     */
    public void resetSelectedAlbumTitle() {
        mSelectAlbumTitle = null;
    }


    /**
     * getAllPhotoNum
     */
    public int getAllPhotoNum() {
        return mAlbumLoadTask != null ? mAlbumLoadTask.getAllPhotoNum() : 0;
    }


    /**
     * getAITypeIndex
     */
    public HashMap<String, Integer> getAITypeIndex() {
        return mAlbumLoadTask != null ?
                mAlbumLoadTask.getAITypeIndex() :
                null;
    }

    /**
     * 初始化加载相册
     */
    public void load(String selectedTitle) {
        initData(selectedTitle);
    }

    /**
     * 设置UI监听
     */
    public void setLoadListener(OnLoadResultListener listener) {
        mListener = listener;
    }

    private void initData(String selectedTitle) {

        // A running task is never restarted, so a different selectedTitle passed during a load is
        // dropped.
        if (mAlbumLoadTask != null && mAlbumLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        // Cache hit example: loaded on day 5 with no media change, called again on day 5, nothing
        // happens; called on day 6, a reload runs.
        if (mResult != null && checkIfSameDay() && !mCameraDBChanged) {
            return;
        }
        // Cleared before the new task starts, so a change that arrives during this load marks it
        // stale again.
        mCameraDBChanged = false;

        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January is stored as 1.
        mMonth = c.get(Calendar.MONTH) + 1;
        mDay = c.get(Calendar.DATE);

        if (mAlbumLoadTask != null) {
            // Detaches the old task's listeners so a replaced task that is still finishing cannot
            // overwrite the new results.
            mAlbumLoadTask.setDetectedListener(null);
            mAlbumLoadTask.setOnResultListener(null);
            mAlbumLoadTask = null;
        }

        mAlbumLoadTask = new AlbumLoadTask(mContext, mAlbumConfigEntity,
                new BaseTask.OnTaskResultListener() {

                    @Override
                    public void onResult(boolean succ, String taskType, Object result) {
                        // Results from SMART_ALBUM go to mSmartAlbumList and any other task type
                        // goes to mResult, but notifyUI is always handed mResult, which is null if
                        // the smart list arrives first.
                        if (succ && result != null && result instanceof List) {
                            if (SMART_ALBUM.equals(taskType)) {
                                mSmartAlbumList = (List<String>) result;
                            } else {
                                mResult = (List<String>) result;
                            }
                            if (mListener != null) {
                                mListener.notifyUI(mResult);
                            }
                        }
                    }
                });
        // Cleared after the task is built so getters report empty until the callback fills them.
        mResult = null;
        mSmartAlbumList = null;
        // The listener is taken now; a later setLoadListener call does not reach this task.
        mAlbumLoadTask.setDetectedListener(mListener);

        mAlbumLoadTask.execute(selectedTitle);
    }

    /**
     * Compares today with the stored date; it is false before the first load because the fields
     * start at zero.
     */
    public boolean checkIfSameDay() {
        Calendar c = Calendar.getInstance();
        if (mYear == c.get(Calendar.YEAR)
                && mMonth == (c.get(Calendar.MONTH) + 1)
                && mDay == c.get(Calendar.DATE)) {
            return true;
        }

        return false;
    }

    /**
     * 初始化过程中回调的接口类
     */
    public interface OnLoadResultListener {
        /**
         * 单项加载成功的回调
         */
        public void faceDetectSuccess(String path, LocalAlbumInfo info);

        /**
         * 通知界面加载完成
         *
         * @param types 类型列表
         */
        public void notifyUI(List<String> types);
    }

    /**
     * getAlbumTypeList
     *
     * @return albumTypes
     */
    public List<String> getAlbumTypeList() {
        return mResult;
    }

    /**
     * 获取智能相册列表
     */
    public List<String> getmSmartAlbumList() {
        return mSmartAlbumList;
    }


    /**
     * 获取智能相册列表长度
     */
    public int getSmartAlbumListSize() {
        return mSmartAlbumList != null ? mSmartAlbumList.size() : 0;
    }

    /**
     * 获取相册列表长度
     */
    public int getAlbumTypeListSize() {
        return mResult != null ? mResult.size() : 0;
    }

    /**
     * 根据类型获取首张图片用于显示
     */
    public LocalAlbumInfo getThumbnail(String typeTitle) {
        return mAlbumLoadTask != null ? mAlbumLoadTask.getThumbNail(typeTitle) : null;
    }

    public void updateThumbnail(String typeTitle, LocalAlbumInfo albumInfo) {
        if (mAlbumLoadTask != null) {
            mAlbumLoadTask.updateThumbNail(typeTitle, albumInfo);
        }
    }

    /**
     * 获取某个相册的详情
     */
    public ArrayList<LocalAlbumInfo> getSelectedList(String type) {
        // Empty title, or no task yet, yields a new empty list rather than null.
        if (TextUtils.isEmpty(type)) {
            return new ArrayList<>(1);
        }
        // Reuses the cached copy only for the same title and only if it is non-empty, so an empty
        // album is looked up again each time.
        if (type.equals(mSelectAlbumTitle) && !ListUtils.isEmpty(mLocalAlbumInfos)) {
            return mLocalAlbumInfos;
        }
        if (mAlbumLoadTask == null) {
            return new ArrayList<>(1);
        }
        // The title is recorded even when the lookup returns nothing, which leaves the cache empty
        // for it.
        mSelectAlbumTitle = type;
        ArrayList<LocalAlbumInfo> tempList = mAlbumLoadTask.getAlbumSelectedDetailList(type);
        if (ListUtils.isEmpty(tempList)) {
            mLocalAlbumInfos = null;
            return new ArrayList<>(1);
        } else {
            // Each entry is cloned so the caller can edit the returned list without changing the
            // task's stored list.
            ArrayList<LocalAlbumInfo> selectedList = new ArrayList<>(tempList.size());
            for (LocalAlbumInfo info : tempList) {
                selectedList.add(info.clone());
            }
            mLocalAlbumInfos = selectedList;
            return mLocalAlbumInfos;
        }
    }

    /**
     * 修改某个相册的图片列表
     */
    public void setSelectedList(String type, ArrayList<LocalAlbumInfo> selectedList) {

        // Dropping the cache makes the next getSelectedList read the updated list from the task.
        mLocalAlbumInfos = null;
        if (mAlbumLoadTask != null) {
            mAlbumLoadTask.setAlbumSelectedDetailList(type, selectedList);
        }
    }

    /**
     * 启动AI运算，不启动AI模块时不需要调用此函数
     */
    public void startAIModule(String aiModelPath, String token) {
        // Needs both a UI listener and a loaded task; otherwise the call does nothing.
        if (mListener != null && mAlbumLoadTask != null) {
            mAlbumLoadTask.startAIModule(aiModelPath, token);
        }
    }

    /**
     * 获取相册的智能封面
     */
    public ImageSource getSmartCover(ArrayList<ImageSource> imageList, String defaultCover) {

        return AIPhotoApi.getInstance().getSmartCover(imageList, defaultCover);
    }

    private void registerContentObserver() {
        // Uses the main looper so onChange runs on the UI thread; the path is non-recursive, so
        // only changes to the images table itself are reported.
        mObserver = new ImageContentObserver(mContext, new Handler(Looper.getMainLooper()));
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        mContext
                .getContentResolver()
                .registerContentObserver(contentUri, false, mObserver);
    }

    /**
     * 监听系统图库变化，标记需要重新加载
     */
    public class ImageContentObserver extends ContentObserver {
        public ImageContentObserver(Context context, Handler handler) {
            super(handler);
        }

        public ImageContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Only marks data stale; the reload happens on the next load call.
            mCameraDBChanged = true;
        }
    }

    /**
     * Parses with the default locale and returns epoch milliseconds; empty input gives 0, and a
     * parse failure logs the error and returns the current time instead.
     */
    public static long getStringToDate(String dateString, String pattern) {
        if (TextUtils.isEmpty(dateString)) {
            return 0;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        Date date = new Date();
        try {
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    public static String getDateToString(long time, String pattern) {
        Date d = new Date(time);
        // Formats with a fixed Chinese locale, unlike getStringToDate.
        SimpleDateFormat sf = new SimpleDateFormat(pattern, Locale.CHINA);
        return sf.format(d);
    }

    public String getSDKVersion() {

        return "1.2";
    }
}
