/*
 * A RelativeLayout panel that inflates a five-column sticker grid and forwards the user's sticker
 * pick to an IselectStickerListener. Calling setArType starts a request to DuStickerDataManager.
 * The result is merged with local AR face resources (type 1 only) and file-based stickers, then
 * posted to the adapter, or the empty state is shown. Only the callback created by the latest
 * request may update the grid. setSelectEffect and setItemLastSelected should therefore be called
 * before setArType so they are in place when data arrives. Static synchronized helpers lazily
 * cache CPU hardware, core count, total memory and GL ES version in statics backed by
 * UgcSharedPreferences.
 */
package com.baidu.ugc.ui.dialog;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.ugc.R;
import com.baidu.ugc.UgcSharedPreferences;
import com.baidu.ugc.ar.DuFileStickerManager;
import com.baidu.ugc.ar.duar.DuDataManager;
import com.baidu.ugc.ar.duar.DuStickerDataManager;
import com.baidu.ugc.ar.fu.FuFaceItem;
import com.baidu.ugc.ui.adapter.StickerGridAdapter;
import com.baidu.ugc.utils.DevicesInfo;
import com.baidu.ugc.utils.FileUtils;
import com.baidu.ugc.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ARStickerDialog extends RelativeLayout {
    private static final String TAG = "ARStickerDialog";
    /**
     * Holds the most recent request callback; each callback compares itself to this field so
     * responses from superseded requests are dropped.
     */
    private DuStickerDataManager.OnRequestCallback mFaceRequest;
    private GridLayoutManager mGridLayoutManager;
    private StickerGridAdapter mGridAdapter;
    private IselectStickerListener mListener;
    /**
     * Handed to the adapter on the next non-empty update and then cleared, so it applies once.
     */
    private FuFaceItem mItemLastSelected;
    private FuFaceItem  mFaceItem = null ;
    private ImageView mLoading;
    private View mEmptyView;
    private View mRootView;
    private View mEmptyDisplayView;
    private RecyclerView mRecyclerView;
    private Context mContext;
    /**
     * Type 1 also pulls local AR face resources; the value is passed on to DuFileStickerManager
     * for file stickers.
     */
    private int mArType;
    public ARStickerDialog(Context context) {
        super(context);
        init(context);
    }

    public ARStickerDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ARStickerDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    private void init(Context context) {
        mContext = context;
        // Inflating with attachToRoot true makes this layout the parent, so mRootView is this view
        // itself.
        mRootView = LayoutInflater.from(context).inflate(R.layout.ugc_capture_sticker_layout, this, true);
        initView();
    }

    public void  initView(){
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.ugc_capture_sticker_recyclerview);
        mGridLayoutManager = new GridLayoutManager(mContext, 5);
        // Orientation 1 is RecyclerView.VERTICAL, so the five-column grid scrolls vertically.
        mGridLayoutManager.setOrientation(1);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mGridAdapter = new StickerGridAdapter(mContext);
        mRecyclerView.setAdapter(mGridAdapter);
        mEmptyView = mRootView.findViewById(R.id.ugc_capture_loading_empty_view);
        mLoading = (ImageView) this.mRootView.findViewById(R.id.ugc_capture_sticker_loadding_img);
        mEmptyDisplayView = mRootView.findViewById(R.id.ugc_capture_empty_view);
        mGridAdapter.selectStickerListener(new StickerGridAdapter.IeffectItemSelected() {
            @Override
            public void onSelectSticker(FuFaceItem item, String nexttitle) {
                // Selections are dropped while no listener has been set through setSelectEffect.
                if (mListener!=null) {
                    mListener.selectStickerEffect(item , nexttitle);
                }

            }
        });

    }

    /**
     * The panel itself is not rotated; the angle only goes to the adapter, which applies it to its
     * items.
     */
    @Override
    public void setRotation(float rotation) {
        if (mGridAdapter!=null){
            mGridAdapter.setItemRotation(rotation);
        }
    }

    private static String sCupHardware;
    private static int sCupNum;

    /**
     * The first call reads the hardware and core count from preferences. If either is missing, it
     * probes DevicesInfo and falls back to Build.HARDWARE for an empty hardware string. The core
     * count is rewritten only when the probe differs; e.g. empty prefs and a probe giving "" and 8
     * cores store Build.HARDWARE and 8.
     */
    private static synchronized String getCupHardware() {
        if (sCupHardware == null) {
            sCupHardware = UgcSharedPreferences.getString("cpu_hardware");
            sCupNum = UgcSharedPreferences.getInt("cpu_core_num", 0);
            if (TextUtils.isEmpty(sCupHardware) || sCupNum <= 0) {
                DevicesInfo.ProcessorInfo info = DevicesInfo.createCPUInfo();
                if (info != null && !TextUtils.isEmpty(info.mHardware)) {
                    sCupHardware = info.mHardware;
                    UgcSharedPreferences.setValue("cpu_hardware", sCupHardware);
                }

                if (TextUtils.isEmpty(sCupHardware)) {
                    sCupHardware = Build.HARDWARE;
                    UgcSharedPreferences.setValue("cpu_hardware", sCupHardware);
                }

                if (info != null && info.mProcessorCount != sCupNum) {
                    sCupNum = info.mProcessorCount;
                    UgcSharedPreferences.setValue("cpu_core_num", sCupNum);
                }
            }
        }
        return sCupHardware;
    }

    /**
     * Because getCupHardware returns early once the hardware string is cached, this can still
     * return 0 if the count was never stored.
     */
    private static synchronized int getCupNum() {
        if (sCupNum <= 0) {
            getCupHardware();
        }

        return sCupNum;
    }

    private static long sMemorySize = -1;

    /**
     * The value -1 marks "not stored", triggering a probe whose result is persisted. A stored 0 is
     * read back next time and returned without probing again.
     */
    private static synchronized long getMemorySize(Context context) {
        if (sMemorySize <= 0) {
            sMemorySize = UgcSharedPreferences.getLong("memory_size_byte", -1);
            if (sMemorySize <= -1) {
                sMemorySize = DevicesInfo.getMemoryTotalBytes(context);
                UgcSharedPreferences.setValue("memory_size_byte", sMemorySize);
            }
        }

        return sMemorySize;
    }

    private static int sEglVersion = -1;

    /**
     * Same lazy pattern as getMemorySize, cached under the GL version key.
     */
    private static synchronized int getEglVersion(Context context) {
        if (sEglVersion <= 0) {
            sEglVersion = UgcSharedPreferences.getInt("opengl_version", -1);
            if (sEglVersion <= -1) {
                sEglVersion = DevicesInfo.geGlEsVersion(context);
                UgcSharedPreferences.setValue("opengl_version", sEglVersion);
            }
        }
        return sEglVersion;
    }
    public void setItemLastSelected(FuFaceItem selected) {
        mItemLastSelected = selected;
    }
    private void  getStickerData(){
        // A fresh callback replaces mFaceRequest before the request is issued, so any earlier
        // in-flight response fails the identity check below.
        mFaceRequest  = new DuStickerDataManager.OnRequestCallback() {
            public void onSuccess(Object data) {
                if (data instanceof List) {
                    List<FuFaceItem> stickList = (List)data;
                    if (mFaceRequest != this) {
                        return;
                    }
                    if (stickList != null && stickList.size() > 0) {
                        // 8 is View.GONE, hiding the loading overlay as soon as remote data
                        // arrives.
                        mEmptyView.setVisibility(8);
                        FuFaceItem localFaceItem = null;
                        if (mFaceItem != null) {
                            for (FuFaceItem item : stickList) {
                                // The pinned item replaces its id-matched copy and goes first;
                                // e.g. [A, B, C] with mFaceItem id B becomes [mFaceItem, A, C].
                                if (item.id.equals(mFaceItem.id)) {
                                    localFaceItem = item;
                                    break;
                                }
                            }
                            if (localFaceItem != null) {
                                stickList.remove(localFaceItem);
                            }
                            stickList.add(0,  mFaceItem);
                            mGridAdapter.setFaceItem(mFaceItem);
                        }
                    }
                    // Called even for an empty list, so local and file stickers can still fill the
                    // grid. It may append to stickList itself, which is why the no-media call
                    // comes after.
                    onStickLoaded(stickList);
                    if (stickList != null && stickList.size() > 0) {
                        FileUtils.createNoMediaFile(stickList.get(0).getFolder()
                                .getAbsolutePath());
                    }
                }
            }

            public void onError() {
                LogUtils.d(TAG, "executeRequest onError");
                if (mFaceRequest != this) {
                    return;
                }
                // On error, the grid still shows local and file stickers when there are any.
                onStickLoaded(null);
            }
        };
        DuStickerDataManager.instance(mContext).requestSticker(mFaceRequest, false);
    }

    /**
     * Order in the grid is remote items, then local AR face items (type 1), then file stickers. A
     * null list is replaced by a new one only when there is something to append; otherwise the
     * caller's list is mutated in place.
     */
    private void onStickLoaded(List<FuFaceItem> items) {
        if (mArType == 1) {
            List<FuFaceItem> faceItems = getLocalStick();
            if (faceItems != null && faceItems.size() > 0) {
                items = items == null ? new ArrayList() : items;
                items.addAll(faceItems);
            }
        }

        List<FuFaceItem> fileFaceItems = DuFileStickerManager.getIntance().getLocalFileFaceStickers(mArType);
        if (fileFaceItems != null && fileFaceItems.size() > 0) {
            items = items == null ? new ArrayList() : items;
            items.addAll(fileFaceItems);
        }

        notifyStickerUpdate(items);
    }

    private void notifyStickerUpdate(final List<FuFaceItem> items) {
        // Posting to the RecyclerView runs the adapter update through the view's message queue
        // rather than inside the data callback.
        this.mRecyclerView.post(new Runnable() {
            public void run() {
                if (items != null && items.size() > 0) {
                    mEmptyView.setVisibility(8);
                    mGridAdapter.setItemLastSelected(mItemLastSelected);
                    mItemLastSelected =  null;
                    mGridAdapter.setData(items);
                } else {
                    setEmpty();
                }
            }
        });
    }
    private List<FuFaceItem> getLocalStick() {
        if (1 == mArType) {
            return DuDataManager.getInstance().loadArFaceRes();
        }
        return null;
    }

    private void setEmpty() {
        // Only the loading image is hidden here; 0 is View.VISIBLE for the empty display view.
        mLoading.clearAnimation();
        mLoading.setVisibility(8);
        mEmptyDisplayView.setVisibility(0);
    }

    public void  setSelectEffect(IselectStickerListener listener){
        mListener = listener;
    }

    /**
     * Each call issues a new request, and the field check makes the newest one win.
     */
    public void setArType(int arType) {
        mArType = arType;
        //请求贴纸数据
        getStickerData();
    }
    public interface   IselectStickerListener{
        void  selectStickerEffect(FuFaceItem item , String nexttitle);
    }

}
