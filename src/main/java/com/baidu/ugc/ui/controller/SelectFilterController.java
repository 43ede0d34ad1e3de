/*
 * Drives a horizontal RecyclerView of filter entries: it builds the list, fetches items through a
 * FilterRequest, and turns clicks or left/right steps into a selected index. Selection goes
 * through setSelectedIndex, which records mSelectPosition, starts a download for AR filters whose
 * resources are not loaded, and otherwise notifies the OnFilterChangedListener and remembers the
 * item. Type 1 selects on click in a right-to-left list, while type 2 also writes the chosen
 * filter into the MultiMediaData clips and VLogManage, optionally behind a confirmation dialog.
 * mList stays null until a fetch succeeds, so selections made before that are ignored.
 */
package com.baidu.ugc.ui.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.ugc.Config;
import com.baidu.ugc.R;
import com.baidu.ugc.ar.ArSettings;
import com.baidu.ugc.ar.StickerDownloadManager;
import com.baidu.ugc.ar.duar.DuDataManager;
import com.baidu.ugc.ar.duar.DuFilterItem;
import com.baidu.ugc.ar.duar.FilterItem;
import com.baidu.ugc.download.DownloadManager;
import com.baidu.ugc.editvideo.data.MultiMediaData;
import com.baidu.ugc.editvideo.dialog.SwitchFilterDialog;
import com.baidu.ugc.filter.ARFilterItem;
import com.baidu.ugc.network.HttpManager;
import com.baidu.ugc.network.request.FilterRequest;
import com.baidu.ugc.previeweditor.manage.VLogManage;
import com.baidu.ugc.provided.MToast;
import com.baidu.ugc.ui.adapter.FilterAdapter;
import com.baidu.ugc.utils.FileUtils;
import com.baidu.ugc.utils.JavaTypesHelper;
import com.baidu.ugc.utils.LogUtils;
import com.baidu.ugc.utils.NetUtils;
import com.baidu.ugc.utils.SafeHandler;
import com.baidu.ugc.utils.ScreenUtil;

import java.io.File;
import java.util.List;

public class SelectFilterController implements FilterAdapter.OnItemClickListener {
    private RecyclerView mListView;
    private FilterAdapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private Context mContext;
    private int mArType;
    /**
     * Set only in the fetch success callback; setSelectedIndex bounds-checks against it, so it
     * must be filled before any selection takes effect.
     */
    private List<FilterItem> mList;
    /**
     * 1 selects directly on click, 2 goes through the media-clip path in onItemClick; for any
     * other value clicks do nothing.
     */
    private int mType;
    private OnFilterChangedListener mOnFilterChangedListener;
    /**
     * Handed to the adapter on the next data load and then cleared, so it applies to one load
     * only.
     */
    private FilterItem mItemLastSelected;
    private List<MultiMediaData> mMultiMediaData;
    /**
     * Current index; onItemClick stores it before the dialog is shown so the confirm callback
     * reads the clicked position.
     */
    private int mSelectPosition = 0;
    /**
     * Set by the touch listener after a horizontal drag and cleared once scrollByPosition has done
     * an immediate scroll.
     */
    private boolean isScrollBy = false;
    private SwitchFilterDialog mSwitchFilterDialog;
    public interface OnFilterChangedListener{
        /**
         * The type is passed through from the caller: 1 for clicks, 2 for left/right steps, 0 for
         * programmatic restores.
         */
        void onFilterChanged(FilterItem item, boolean fromUser, int type);
    }
    private FilterRequest mFilterRequest;


    public SelectFilterController(RecyclerView mListView, Context context, int mArType) {
        // Defaults to type 1.
        this(mListView,context,mArType,1);
    }

    public SelectFilterController(RecyclerView mListView, Context context, int mArType,int type) {
        this.mListView = mListView;
        this.mContext = context;
        this.mArType = mArType;
        this.mType = type;
        // Type 1 lays the list out right-to-left, so index 0 sits at the right edge.
        if(type==1)
            mListView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mListView.setLayoutManager(mLinearLayoutManager);
        mAdapter = new FilterAdapter(mContext, type);
        mListView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        // Returns false so the RecyclerView still scrolls and clicks normally; it only measures
        // the drag, e.g. down at x=100 and up at x=170 gives 70 > 50, setting isScrollBy.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            float downX;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        float moveX = Math.abs(downX - event.getX());
                        if (moveX > 50) isScrollBy = true;
                        break;

                    default:
                        break;
                }

                return false;
            }
        });
    }

    public void setListViewItemRotation(float rotation) {
        if (mAdapter != null) {
            mAdapter.setItemRotation(rotation);
        }
    }

    public void setSelectPosition(int position){
        mSelectPosition = position;
    }


    /**
     * Each call replaces mFilterRequest, and the identity check in onSuccess drops results from
     * older requests that were superseded.
     */
    public void getFilterData() {
        mFilterRequest = new FilterRequest(mArType) {
            @Override
            public void onSuccess(List<FilterItem> list) {
                if (mFilterRequest != this) {
                    return;
                }
                if (Config.DEBUG) {
                    for (FilterItem item : list) {
                        LogUtils.e("RecordModule", "item = " + item.bgurl);
                    }
                }
                // In the AR face-param debug model, filters parsed from the local folder are
                // appended after the fetched ones.
                if(ArSettings.isArFaceParamDebugModel()){
                    File root = new File(ArSettings.FU_FILE_FILTER_FOLDER);
                    List<FilterItem>filterItems = DuDataManager.getInstance().parseFilterFromFolder(root);
                    if(filterItems!=null&&filterItems.size()>0)
                        list.addAll(filterItems);
                }
                // The last-selected item reaches the adapter before the new data and is cleared so
                // a later load does not reuse it.
                mAdapter.setItemLastSelected(mItemLastSelected);
                mItemLastSelected = null;
                mAdapter.setData(list);
                mList = list;
                // 在滤镜资源目录下创建 .nomedia 文件
                if (list != null && list.size() > 1) {
                    DuFilterItem item = (DuFilterItem) list.get(1);
                    String resFile = item.getFilePath();
                    if (Config.DEBUG) {
                        LogUtils.d("RecordModule", "resFile = " + resFile);
                    }
                    FileUtils.createNoMediaFile(resFile.substring(0, resFile.lastIndexOf("/")));
                }
            }

            @Override
            public void onError() {

            }
        };
        HttpManager.getInstance().executeRequest(this, mFilterRequest);

    }


    /**
     * Stops with a toast when offline; items with an empty file are skipped silently. holder is
     * null when called from setSelectedIndex, so no loading animation is shown then. On completion
     * the row is redrawn and the selection re-run with the same type so the listener can be
     * notified; on failure every row is redrawn.
     */
    private void loadSticker(DuFilterItem item, final FilterAdapter.FilterViewHolder holder, final int position,final int type) {
        if(!NetUtils.isNetworkConnected(mContext)){
            MToast.showToastMessage(R.string.ugc_capture_network_error);
            return;
        }
        if (item != null && !TextUtils.isEmpty(item.file)) {
            StickerDownloadManager.download(item, new StickerDownloadManager.
                    OnStickerDownloadCallback<DuFilterItem>() {
                @Override
                public void onStarted(DuFilterItem sticker) {
                    if (holder != null) {
                        holder.startLoadingAnim();
                    }
                }

                @Override
                public void onProgress(DuFilterItem sticker, long current,
                                       long total, int progress) {
                }

                @Override
                public void onCompleted(DuFilterItem sticker) {
                    mAdapter.notifyItemChanged(position);
                    setSelectedIndex(position, true, true,type);
                }

                @Override
                public void onFailed(DuFilterItem sticker, int failReason,
                                     int downloadStage, String msg) {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Silently ignores a missing view or an out-of-range index, e.g. with 5 items index 5 or -1.
     * The highlight and mSelectPosition move before the resource check, so an item still
     * downloading is shown as selected, but the listener and mItemLastSelected are only updated
     * once its resources are loaded.
     */
    private void setSelectedIndex(int index,boolean fromUser,boolean notifyListener,int type) {
        if (mListView == null || mAdapter == null || mLinearLayoutManager == null) {
            return;
        }
        if (mList != null && mList.size() > 0 && mList.size() > index && index >= 0) {
            FilterItem item = mList.get(index);
            if (item != null) {
                mAdapter.setSelectedIndex(index);
                mSelectPosition = index;
                if (item instanceof ARFilterItem) {
                    ARFilterItem filterItem = (ARFilterItem) item;
                    // The entry named "原图" is exempt from the download requirement.
                    if (!filterItem.isResLoaded() && !"原图".equals(item.name)) {
                        // A download already running for this file is not started again; either
                        // way the method returns without notifying the listener.
                        if (!DownloadManager.getInstance().isRunning(filterItem.file)) {
                            loadSticker((DuFilterItem) item, null, index,type);
                        }
                        return;
                    }
                }
                if (mOnFilterChangedListener != null&&notifyListener) {
                    mOnFilterChangedListener.onFilterChanged(item,fromUser,type);
                }
                mItemLastSelected = item;
            }
        }
    }

    /**
     * Prefers the adapter's record and falls back to the field only when there is no adapter.
     */
    public FilterItem getItemLastSelected() {
        if(mAdapter!=null)
           return mAdapter.getItemLastSelected();
        else
           return mItemLastSelected;
    }

    /**
     * Uses the first visible child's width as the item width. selectItem is half the number of
     * items across the screen, e.g. a 1080 px screen and 120 px items give round(9 / 2) = 5. After
     * a drag, or when not smooth, it jumps so index is centred (offset 1080/2 - 120/2 = 480);
     * otherwise it smooth-scrolls by item widths based on where index lies relative to
     * mSelectPosition and the list ends.
     */
    private void scrollByPosition(int index, boolean smooth) {
        View child = mLinearLayoutManager.getChildAt(0);

        int lastIndex = mLinearLayoutManager.findLastVisibleItemPosition();
        int firstIndex = mLinearLayoutManager.findFirstVisibleItemPosition();
        if (child != null) {
            final int interval = Math.abs(index - mSelectPosition);
            //半个屏幕可以显示的item数量
            final int selectItem = (int)Math.round((ScreenUtil.getScreenWidth() / (float) (child.getWidth()))/2f);
            if (!isScrollBy && smooth) {
                if (mSelectPosition > index) {
                    // Moving left while the old selection is within selectItem of the end: scroll
                    // back by the items between index and that tail region.
                    if ((mList.size() - selectItem) > firstIndex && mSelectPosition > (mList.size() - selectItem)) {
                        mListView.smoothScrollBy(-child.getWidth() * (mList.size() - selectItem - index), 0);

                    } else if (index > mList.size() - selectItem - 1) {
                        return;
                    } else {
                        mListView.smoothScrollBy(-child.getWidth() * interval, 0);
                    }
                } else if (mSelectPosition < index) {
                    // Moving right from near the start to a visible item: scroll only far enough
                    // that index passes the half-screen mark.
                    if (mSelectPosition < selectItem && index <= lastIndex) {
                        mListView.smoothScrollBy(child.getWidth() * ((index - selectItem) + 1), 0);

                    } else if (index <= selectItem) {
                        return;
                    } else {
                        mListView.smoothScrollBy(child.getWidth() * interval, 0);
                    }
                } else {
                    // Same position: scroll forward only when index lies beyond the first half
                    // screen.
                    if (index > selectItem) {
                        mListView.smoothScrollBy(child.getWidth() * (index - selectItem - 1), 0);

                    } else {
                        return;
                    }
                }

            } else {
                // Clearing the flag makes the next call smooth again unless another drag happens.
                mLinearLayoutManager.scrollToPositionWithOffset(index, (ScreenUtil.getScreenWidth() / 2) - (child.getWidth() / 2));
                isScrollBy = false;
            }
        }
    }

    /**
     * For type 1 the row's holder comes from the view tag; an undownloaded DuFilterItem starts a
     * download with that holder so its loading animation shows, and the click ends there. For type
     * 2 the clip filter is applied first and then selection runs as type 1.
     */
    @Override
    public void onItemClick(View view, int position) {
        if(mType==1){
            Object obj = view.getTag();
            if (obj instanceof FilterAdapter.FilterViewHolder) {
                FilterAdapter.FilterViewHolder holder = (FilterAdapter.FilterViewHolder) obj;
                mAdapter.setSelectedIndex(holder.mIndex);
                // 特效下载管理
                if (holder.mData != null && holder.mData instanceof DuFilterItem) {
                    DuFilterItem effect = (DuFilterItem) holder.mData;
                    if (!effect.isResLoaded()) {
                        if (!DownloadManager.getInstance().isRunning(effect.file)) {
                            loadSticker(effect, holder, holder.mIndex,1);
                        }
                        return;
                    }
                }
            }
            setSelectedIndex(position,true,true,1);
        }else if(mType==2){
            mSelectPosition = position;
            if(isNeedShowDialog()){
                // The dialog is created once and reused; cancelling leaves the clips' filters
                // unchanged.
                if(mSwitchFilterDialog==null){
                    mSwitchFilterDialog = new SwitchFilterDialog(mContext);
                    mSwitchFilterDialog.setFilterSwitchEventListener(new SwitchFilterDialog.FilterSwitchEventListener() {
                        @Override
                        public void onSureChange() {
                            setMultiMediaFilterItem();
                            setSelectedIndex(mSelectPosition,true,true,1);
                        }

                        @Override
                        public void onCancelChange() {
                        }
                    });
                }
                mSwitchFilterDialog.show();

            }else{
                setMultiMediaFilterItem();
                setSelectedIndex(mSelectPosition,true,true,1);
            }
        }
    }

    /**
     * When everything is selected, VLogManage is cleared and given this one filter, and every
     * clip's filterId becomes its param. Otherwise only the clip at the current play index is
     * updated, and an index of -1 skips the update. Both paths require mSelectPosition to lie
     * within the adapter's list.
     */
    private void setMultiMediaFilterItem() {
        if (isAllSelected()) {
            List<FilterItem> items = mAdapter.getFilterItemList();
            if(mMultiMediaData != null && items != null && items.size() > mSelectPosition) {
                DuFilterItem item = (DuFilterItem) items.get(mSelectPosition);
                VLogManage.getInstance().clearFilterItem();
                VLogManage.getInstance().addFilterItem(item);
                for(int i=0;i<mMultiMediaData.size();i++){
                    mMultiMediaData.get(i).filterId = item.param;
                }
            }
        }else {
            List<FilterItem> items = mAdapter.getFilterItemList();
            if(items != null && items.size() > mSelectPosition) {
                int currentPlayVideoIndex = getCurrentPlayVideoIndex();
                if (currentPlayVideoIndex != -1 && mMultiMediaData != null && mMultiMediaData.size() > currentPlayVideoIndex) {
                    VLogManage.getInstance().addFilterItem(items.get(mSelectPosition));
                    mMultiMediaData.get(currentPlayVideoIndex).filterId = ((DuFilterItem) items.get(mSelectPosition)).param;
                }
            }
        }
    }

    public void setOnFilterChangedListener(OnFilterChangedListener listener) {
        this.mOnFilterChangedListener = listener;
    }

    /**
     * Only stores the new type; it is used by the next getFilterData call, and an equal value is
     * ignored.
     */
    public void setArType(int type) {
        if (mArType == type) {
            return;
        }
        mArType = type;

    }

    public int getPosition() {
        return mSelectPosition;
    }

    public List<FilterItem> getmList() {
       return mList;
    }

    /**
     * Waits 100 ms, then re-highlights the stored position without notifying the listener.
     */
    public void show() {
        SafeHandler.getInst().postDelayed(new Runnable() {
            @Override
            public void run() {
                setSelectedIndex(mSelectPosition, false, false,0);
            }
        }, 100);
    }

    /**
     * Wraps around, e.g. with 6 items position 5 goes to 0.
     */
    public void setSelectedToRightIndex() {
        int pos;
        if (getPosition() == mAdapter.getItemCount() - 1) {
            pos = 0;
        } else {
            pos = getPosition() + 1;
        }
        setSelectedIndex(pos, true, true,2);
    }

    /**
     * Wraps around, e.g. with 6 items position 0 goes to 5.
     */
    public void setSelectedToLeftIndex() {
        int pos;
        if (getPosition() == 0) {
            pos = mAdapter.getItemCount() - 1;
        } else {
            pos = getPosition() - 1;
        }
        setSelectedIndex(pos, true, true,2);
    }

    /**
     * A null item selects index 0 at once with no listener call. Otherwise the id is parsed as an
     * int and position = id - 1, e.g. "3" gives 2, while a non-numeric or non-positive id gives 0;
     * selection then runs after 100 ms and notifies the listener.
     */
    public void setItemLastSelected(FilterItem item) {
        if(item == null)
        //设置默认，原图
            setSelectedIndex(0, false, false,0);
        else{
            if(JavaTypesHelper.toInt(item.id,0)>0)
                mSelectPosition = JavaTypesHelper.toInt(item.id,0)-1;
            else
                mSelectPosition = 0;
            SafeHandler.getInst().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setSelectedIndex(mSelectPosition, false, true,0);
                }
            }, 100);
        }
    }

    public void setVideoPaths(List<MultiMediaData> datas) {
        mMultiMediaData = datas;
    }

    /**
     * The adapter resolves the id to an index; the position, the scroll and the clips' filter are
     * then synced to it.
     */
    public void setSelectedByFilterItem(String id) {
        if(mAdapter!=null) {
            mAdapter.setSelectedByFilterItem(id);
            setSelectPosition(mAdapter.getSelectedIndex());
            mListView.smoothScrollToPosition(mAdapter.getSelectedIndex());
            setMultiMediaFilterItem();
        }
    }

    /**
     * Index 0 stands for no filter, as in setItemLastSelected.
     */
    public void setSelectedByNoFilterItem() {
        if(mAdapter!=null) {
            mAdapter.setSelectedIndex(0);
            setSelectPosition(mAdapter.getSelectedIndex());
            mListView.smoothScrollToPosition(mAdapter.getSelectedIndex());
            setMultiMediaFilterItem();
        }
    }

    /**
     * Fixed to false here, so setMultiMediaFilterItem always takes the single-clip path;
     * subclasses can override it.
     */
    public boolean isAllSelected(){
       return false;
    }

    /**
     * Fixed to -1 here, which makes setMultiMediaFilterItem skip the single-clip update.
     */
    public int getCurrentPlayVideoIndex() {
        return -1;
    }

    /**
     * Fixed to false here, so type 2 clicks apply without the confirmation dialog.
     */
    public  boolean isNeedShowDialog(){
        return false;
    }


}
