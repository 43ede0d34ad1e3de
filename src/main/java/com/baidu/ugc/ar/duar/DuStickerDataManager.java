/*
 * Fetches the sticker list from a server through one shared manager and caches it. Each
 * requestSticker call queues its callback and, on a ThreadPool thread, sends a FaceRequest whose
 * JSON body carries AR type, version and device details. When the request answers, its results go
 * to every queued callback. All requests share one tag, and only the most recently created request
 * may deliver results.
 */
package com.baidu.ugc.ar.duar;

import android.content.Context;
import android.os.Build;

import com.baidu.minivideo.a.b_2;
import com.baidu.ugc.ar.ArSettings;
import com.baidu.ugc.ar.DevicesHelper;
import com.baidu.ugc.ar.fu.FuFaceItem;
import com.baidu.ugc.network.HttpManager;
import com.baidu.ugc.network.request.BaseRequest;
import com.baidu.ugc.network.request.FaceRequest;
import com.baidu.ugc.utils.LogUtils;

import common.utils.ThreadPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DuStickerDataManager {

    private static final String TAG = "DuStickerDataManager";

    /**
     * Null listeners are ignored on add and remove, so the list never holds null.
     */
    private List<OnDataChanged> mOnDataChangedListeners;
    private List<FuFaceItem> mList;
    private HashMap<String, List<FuFaceItem>> mMutiTabList;

    /**
     * The tag is this instance's hash code as text, so every request this manager sends through
     * HttpManager carries the same tag.
     */
    private String mRequestTag = String.valueOf(hashCode());

    /**
     * Always holds the newest request; the callbacks below compare against it to tell whether they
     * belong to a superseded request.
     */
    private BaseRequest mFaceRequest;

    /**
     * Created lazily on the first request. It is filled with push, which adds at the front, and
     * drained with pollFirst, so callbacks run newest first: if A then B are queued, B is notified
     * before A.
     */
    private LinkedList<OnRequestCallback> mOnRequestCallbacks;

    private static DuStickerDataManager sInstance;
    private static DuStickerDataManager sFuInstance;

    private Context mApp;

    private int mArType;
    /**
     * Set only when the AR type is 1; otherwise it stays 0 and is still sent as sdk_version.
     */
    private int mMinSupportArCaseVision;

    private DuStickerDataManager(Context context, int arType) {
        mApp = context.getApplicationContext();
        mArType = arType;
        mOnDataChangedListeners = new ArrayList<>();
        mList = new ArrayList<>();
        mMutiTabList = new HashMap<>();

        if (mArType == 1) {
            mMinSupportArCaseVision = b_2.c();
        }
    }

    /**
     * The first null check skips the lock once the instance exists. AR type 1 is always used, so
     * the minimum version is always loaded.
     */
    public static DuStickerDataManager instance(Context context) {
        if (sInstance == null) {
            sInstance = syncInit(context, 1);
        }
        return sInstance;
    }

    /**
     * Checks again under the class lock so two racing first calls still build one instance.
     */
    private static synchronized DuStickerDataManager syncInit(Context context, int arType) {
        if (sInstance == null) {
            sInstance = new DuStickerDataManager(context, arType);
        }
        return sInstance;
    }

    private void updateSticker(int stickerState, int face) {
        DMFactory.duStickerAbilityDM().onUpdate(stickerState, face);
    }

    public interface OnDataChanged {
        void onDataChanged(DuStickerDataManager manager, int firstPos, int lastPos);
    }

    public void addOnDataChangedListener(OnDataChanged onDataChangedListener) {
        if (onDataChangedListener != null)
            mOnDataChangedListeners.add(onDataChangedListener);
    }

    public void unRegisterDataChangedListener(OnDataChanged onDataChangedListener) {
        if (onDataChangedListener != null)
            mOnDataChangedListeners.remove(onDataChangedListener);
    }

    public interface OnRequestCallback {
        void onSuccess(Object list);

        void onError();
    }

    /**
     * A null callback is still queued but is skipped when the queue is drained.
     */
    public void requestSticker(OnRequestCallback callback, boolean isMutiTab) {
        if (!isRefreshable()) {
            if (callback != null) {
                if (isMutiTab) {
                    callback.onSuccess(mMutiTabList);
                } else {
                    callback.onSuccess(mList);
                }
            }
            return;
        }

        if (mOnRequestCallbacks == null) {
            mOnRequestCallbacks = new LinkedList<>();
        }

        mOnRequestCallbacks.push(callback);

        // The request is built and submitted off the caller's thread, so results arrive
        // asynchronously.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                mFaceRequest = new FaceRequest(mArType, mMinSupportArCaseVision) {
                    @Override
                    protected JSONObject createRequestData() {
                        JSONObject json = super.createRequestData();
                        // Extends the parent's body, or starts an empty object if the parent
                        // returned none.
                        json = (json == null ? new JSONObject() : json);

                        try {
                            json.put("brand", ArSettings.getArBrandName(mArType));
                            json.put("cpu_model", DevicesHelper.getCupHardware());
                            json.put("cpu_core_num", DevicesHelper.getCupNum());
                            json.put("memory_size", DevicesHelper.getMemorySize(mApp));
                            json.put("opengl_version", DevicesHelper.getEglVersion(mApp));
                            json.put("sdk_version", mMinSupportArCaseVision);
                            json.put("manufacture", Build.MANUFACTURER);
                            json.put("hardware", Build.HARDWARE);
                            json.put("board", Build.BOARD);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        return json;
                    }

                    @Override
                    public void onSuccess(List<FuFaceItem> list) {
                        LogUtils.d(TAG, "executeRequest onSuccess" + list);
                        // A request replaced by a later call drops its result. Queued callbacks
                        // stay queued for the newest request.
                        if (mFaceRequest != this) {
                            return;
                        }

                        // The cached list is replaced outright by the server's list.
                        mList = list;

                        if (mOnRequestCallbacks != null) {
                            // Drains the whole queue, so each pending callback hears of this
                            // result once.
                            while (mOnRequestCallbacks.size() > 0) {
                                OnRequestCallback callback = mOnRequestCallbacks.pollFirst();
                                if (callback != null) {
                                    callback.onSuccess(list);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError() {
                        LogUtils.d(TAG, "executeRequest onError");
                        // Stale failures are ignored too, so an older error can't clear callbacks
                        // waiting on a newer request.
                        if (mFaceRequest != this) {
                            return;
                        }

                        if (mOnRequestCallbacks != null) {
                            while (mOnRequestCallbacks.size() > 0) {
                                OnRequestCallback callback = mOnRequestCallbacks.pollFirst();
                                if (callback != null) {
                                    callback.onError();
                                }
                            }
                        }
                    }
                };
                // Submitted under this manager's shared tag.
                HttpManager.getInstance().executeRequest(mRequestTag, mFaceRequest);
            }
        });
    }

    /**
     * Removes the first matching queued callback so it is not notified. The network request itself
     * keeps running.
     */
    public void cancel(OnRequestCallback callback) {
        if (mOnRequestCallbacks != null) {
            mOnRequestCallbacks.remove(callback);
        }
    }

    /**
     * Returning true sends every requestSticker call to the network instead of answering from the
     * cached lists.
     */
    private boolean isRefreshable() {
        return true;
    }

}
