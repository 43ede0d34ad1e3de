/*
 * Shows face stickers in a grid, with a fixed "none" cell at adapter position 0 and each list item
 * shifted down by one. Binding picks the selected background from mSelectedIndex, a pending
 * mItemLastSelected restore and mFaceItem, and picks the load indicator from the item's download
 * state. Tapping a loaded sticker selects it and tells the listener at once. Tapping an unloaded
 * one starts a StickerDownloadManager download, and its completion selects the cell only if it is
 * still the last one clicked. Each holder owns a spinning animator that pauses when its view
 * detaches and resumes when it reattaches.
 */
package com.baidu.ugc.ui.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.ugc.R;
import com.baidu.ugc.ar.StickerDownloadManager;
import com.baidu.ugc.ar.duar.DuFileFaceItem;
import com.baidu.ugc.ar.fu.FuFaceItem;
import com.baidu.ugc.download.DownloadManager;
import com.baidu.ugc.provided.MToast;
import com.baidu.ugc.provided.VlogReportManager;
import com.baidu.ugc.ui.module.MyImageView;
import com.baidu.ugc.ui.widget.MaskStrokeView;
import com.baidu.ugc.utils.NetUtils;
import com.baidu.ugc.utils.VlogImageLoader;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StickerGridAdapter extends RecyclerView.Adapter {
    private List<FuFaceItem> mFaceList = new ArrayList<>();
    private Context mContext;
    /**
     * Holds an adapter position, not a list index, so 0 means the "none" cell, which is also the
     * starting selection.
     */
    private int mSelectedIndex = 0;
    /**
     * Current sticker set from outside. While it is non-null no cell gets the selected background,
     * and a loaded cell with a matching id shows the mSelectedImg overlay instead. Any tap clears
     * it.
     */
    private FuFaceItem mFaceItem;
    /**
     * Position of the latest tap on a sticker cell. A finished download selects its cell only if
     * this still matches, so a later tap on another cell wins.
     */
    private int mLastClickIndex = -1;
    private IeffectItemSelected mListener;
    /**
     * Item whose cell should become selected. The first bind of a cell with an equal item takes it
     * over and clears this field.
     */
    private FuFaceItem mItemLastSelected;
    private float itemRotation = 0f;

    public StickerGridAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StickerGridHolder(LayoutInflater.from(mContext).inflate(R.layout.ugc_capture_sticker_item_grid_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final StickerGridHolder stickerGridHolder = (StickerGridHolder) holder;
        stickerGridHolder.mRootView.setRotation(itemRotation);
        stickerGridHolder.mSelectedImg.setVisibility(View.INVISIBLE);
        // position 0 is the "no sticker" entry
        final FuFaceItem item;
        if (position >= 1) {
            item = mFaceList.get(position - 1);
        } else {
            item = null;
        }
        // The restore moves the selection to this position and clears the pending item, so later
        // binds go by mSelectedIndex alone.
        if (mItemLastSelected != null && mItemLastSelected.equals(item)) {
            mSelectedIndex = position;
            mItemLastSelected = null;
        }
        // For example, after setFaceItem(x) no cell gets this background, and only x's cell shows
        // the overlay once it is loaded.
        if (mItemLastSelected == null && mSelectedIndex == position && mFaceItem == null) {
            stickerGridHolder.mStickerImg.setBackground(mContext.getResources().getDrawable(R.drawable.bg_sticker_selected));
        } else {
            stickerGridHolder.mStickerImg.setBackground(null);
        }
        if (item == null) {
            stickerGridHolder.stopLoadingAnim();
            stickerGridHolder.mStickerImg.setImageResource(R.drawable.ugc_capture_sticker_none);
            stickerGridHolder.mLoadImg.setVisibility(View.INVISIBLE);
            stickerGridHolder.mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A report is sent only when the selection changes. A repeated tap still
                    // clears mFaceItem, rebinds, and calls the listener with a null item and the
                    // path "none".
                    if (mSelectedIndex != position) {
                        logReport("stickers_style","");
                    }
                    mFaceItem = null;
                    mSelectedIndex = position;
                    // A full refresh is needed because the previously selected cell may be at any
                    // position.
                    notifyDataSetChanged();
                    if (mListener != null) {
                        mListener.onSelectSticker(item, "none");
                    }
                }
            });
        } else {
            VlogImageLoader.loadRoundImage(mContext, item.getThumPath(), stickerGridHolder.mStickerImg, 8);
            // Items of this type never show the load icon, whatever their download state.
            if (item instanceof DuFileFaceItem) {
                stickerGridHolder.mLoadImg.setVisibility(View.INVISIBLE);
                stickerGridHolder.stopLoadingAnim();
            } else {
                // A running download is checked first, so it shows the spinner before the loaded
                // state is considered.
                if (DownloadManager.getInstance().isRunning(item.file)) {
                    stickerGridHolder.mLoadImg.setVisibility(View.VISIBLE);
                    stickerGridHolder.startLoadingAnim();
                } else if (item.isResLoaded()) {
                    stickerGridHolder.mLoadImg.setVisibility(View.INVISIBLE);
                    if (mFaceItem != null && mFaceItem.id.equals(item.id)) {
                        stickerGridHolder.mSelectedImg.setVisibility(View.VISIBLE);
                    }
                    stickerGridHolder.stopLoadingAnim();
                } else {
                    stickerGridHolder.mLoadImg.setVisibility(View.VISIBLE);
                    stickerGridHolder.mLoadImg.setImageResource(R.drawable.ugc_capture_unload_icon);
                    stickerGridHolder.stopLoadingAnim();
                }
            }
            stickerGridHolder.mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //logReport
                    if (mSelectedIndex != position) {
                        logReport("stickers_style", item.id);
                    }
                    mFaceItem = null;
                    mLastClickIndex = position;
                    // For a loaded item, the listener is called before the selection moves and the
                    // grid refreshes.
                    if (item.isResLoaded()) {
                        if (mListener != null) {
                            mListener.onSelectSticker(item, item.getFilePath());
                        }
                        mSelectedIndex = position;
                        notifyDataSetChanged();
                    } else {
                        // mLastClickIndex is already set before this return, so a tap on a cell
                        // that is already downloading makes that download select the cell when it
                        // completes.
                        if (!TextUtils.isEmpty(item.file) && DownloadManager.getInstance().isRunning(item.file)) {
                            return;
                        }
                        loadSticker(item, stickerGridHolder, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One cell is added for "none", so 5 stickers give 6 cells. A null list gives 0, which
        // hides the "none" cell too.
        return mFaceList == null ? 0 : mFaceList.size() + 1;
    }

    private void loadSticker(final FuFaceItem item, final StickerGridHolder holder, final int position) {
        // When offline, only a toast is shown. The selection is unchanged, but mLastClickIndex
        // still points at the tapped cell.
        if (!NetUtils.isNetworkConnected(mContext)) {
            MToast.showToastMessage(R.string.ugc_capture_network_error);
            return;
        }
        // Items with an empty file are ignored without any message.
        if (item != null && !TextUtils.isEmpty(item.file)) {
            StickerDownloadManager.download(item, new StickerDownloadManager.OnStickerDownloadCallback<FuFaceItem>() {
                @Override
                public void onStarted(FuFaceItem item) {
                    holder.startLoadingAnim();
                }

                @Override
                public void onProgress(FuFaceItem item, long downloadedBytes, long totalBytes, int progress) {
                }

                @Override
                public void onCompleted(final FuFaceItem downloadedItem) {
                    // Example: tap 3 while it downloads, then tap 5. When 3 completes, the grid
                    // only refreshes, so 3's spinner stops and 5 stays the last click.
                    if (mLastClickIndex != position) {
                        notifyDataSetChanged();
                    } else {
                        mSelectedIndex = position;
                        notifyDataSetChanged();
                        if (mListener != null) {
                            // The listener gets the item that was clicked, together with the path
                            // taken from the downloaded copy.
                            mListener.onSelectSticker(item, downloadedItem.getFilePath());
                        }
                    }
                }

                @Override
                public void onFailed(FuFaceItem item, int errCode, int method, String message) {
                    // The rebind shows the unloaded icon again if the item is neither running nor
                    // loaded.
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Stores the caller's list reference. Null makes the item count 0.
     */
    public void setData(List<FuFaceItem> data) {
        mFaceList = data;
        notifyDataSetChanged();
    }

    public static class StickerGridHolder extends RecyclerView.ViewHolder {
        FrameLayout mRootView;
        ImageView mStickerImg;
        MaskStrokeView mSelectedImg;
        MyImageView mLoadImg;
        ObjectAnimator mLoadingAima;
        /**
         * Set only when detaching cancels a running spinner, so reattaching restarts it.
         * stopLoadingAnim clears it so a stopped cell is not restarted.
         */
        private boolean mResumeOnAttach;

        public StickerGridHolder(View view) {
            super(view);
            this.mRootView = view.findViewById(R.id.ugc_capture_sticker_item_layout);
            this.mStickerImg = view.findViewById(R.id.ugc_capture_sticker_img);
            this.mLoadImg = view.findViewById(R.id.ugc_capture_load_img);
            this.mSelectedImg = view.findViewById(R.id.ugc_capture_sticker_bg);
            this.mLoadImg.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (mResumeOnAttach) {
                        mResumeOnAttach = false;
                        startLoadingAnim();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (mLoadingAima != null && mLoadingAima.isRunning()) {
                        mLoadingAima.cancel();
                        mResumeOnAttach = true;
                    }
                }
            });
        }

        private void startLoadingAnim() {
            if (mLoadingAima == null) {
                // Created lazily once per holder and then reused. It turns 0 to 359 degrees each
                // 1000 ms and repeats without end.
                mLoadingAima = ObjectAnimator.ofFloat(mLoadImg, "rotation", 0f, 359f);
                mLoadingAima.setRepeatCount(ValueAnimator.INFINITE);
                mLoadingAima.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        // Cancelling, whether from detach or from stopLoadingAnim, resets the icon
                        // to upright.
                        mLoadImg.setRotation(0);
                    }
                });
                mLoadingAima.setDuration(1000);
            }
            if (!mLoadingAima.isRunning()) {
                // The icon is swapped only when the animation starts, so a spinner that is already
                // running keeps going.
                mLoadImg.setImageResource(R.drawable.ugc_capture_loading_icon);
                mLoadingAima.start();
            }
        }

        private void stopLoadingAnim() {
            mResumeOnAttach = false;
            if (mLoadingAima != null && mLoadingAima.isRunning()) {
                mLoadingAima.cancel();
            }
        }
    }

    /**
     * Does not refresh the grid; the change shows on the next bind.
     */
    public void setFaceItem(FuFaceItem item) {
        this.mFaceItem = item;
    }

    public void setItemRotation(float rotation) {
        itemRotation = rotation;
    }

    /**
     * Does not refresh; the restore happens when a matching cell is next bound.
     */
    public void setItemLastSelected(FuFaceItem item) {
        mItemLastSelected = item;
    }

    public void selectStickerListener(IeffectItemSelected selected) {
        mListener = selected;
    }

    public interface IeffectItemSelected {
        void onSelectSticker(FuFaceItem item, String stickerPath);
    }

    /**
     * Sends a click report for the page "vlog_shooting" with one extra entry, stickers_id. The
     * "none" cell passes an empty id.
     */
    public void logReport(String action, String stickersId) {
        List otherArgs = new ArrayList<>();
        Map.Entry<String, Object> stickersEntry = new AbstractMap.SimpleEntry<>("stickers_id", stickersId);
        otherArgs.add(stickersEntry);
        VlogReportManager.doClickReport(action,
                "vlog_shooting",
                "", "", "", "", "", otherArgs);
    }
}
