/*
 * Shows photo theme effects as round icons with names, marks the chosen one and shows whether its
 * resource is ready, downloading or not yet fetched. The selection comes from mEffectInfo when it
 * is set, matched by id, and otherwise from each item's own isSelected flag. Download state is
 * read from DownloadManager at bind time, so the indicator only changes when rows are rebound,
 * such as through setData or selectedPhotoThemeBean.
 */
package com.baidu.ugc.ui.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.ugc.R;
import com.baidu.ugc.download.DownloadManager;
import com.baidu.ugc.editvideo.record.entity.EffectInfo;
import com.baidu.ugc.ui.module.MyImageView;
import com.baidu.ugc.utils.VlogImageLoader;

import java.util.List;

public class PhotoThemeAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<EffectInfo> mList;
    /**
     * While non-null this decides the selection for every row and each item's isSelected flag is
     * ignored.
     */
    private EffectInfo mEffectInfo;
    private OnItemClickListener mOnItemClickListener;

    public PhotoThemeAdapter(Context context) {
        this.mContext = context;
    }

    public void selectedPhotoThemeBean(EffectInfo effectInfo) {
        this.mEffectInfo = effectInfo;
        notifyDataSetChanged();
    }

    public void setData(List<EffectInfo> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.ugc_capture_photo_theme_layout, null);
        return new FilterViewHolder(view, mOnItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int privacy) {
        FilterViewHolder mHolder = (FilterViewHolder) holder;
        EffectInfo info = mList.get(privacy);
        // Stops any spin left from the item this recycled holder showed before, so a ready item
        // does not keep rotating.
        mHolder.stopLoadingAnim();
        if (info != null) {
            VlogImageLoader.loadCircleImage(mContext, info.iconPath, mHolder.mFilterImg, R.drawable.ugc_capture_filter_default);
            mHolder.mMusicName.setText(info.name);
            if (mEffectInfo != null) {
                // info.id must be non-null here; ids are compared with equals, so a different
                // object with the same id still counts as selected.
                if (info.id.equals(mEffectInfo.id)) {
                    mHolder.mFilterShadow.setVisibility(View.VISIBLE);
                    mHolder.mMusicName.setSelected(true);
                } else {
                    mHolder.mFilterShadow.setVisibility(View.GONE);
                    mHolder.mMusicName.setSelected(false);
                }
            } else {
                // This branch follows the item's isSelected flag for both the shadow and the name.
                mHolder.mFilterShadow.setVisibility(info.isSelected ? View.VISIBLE : View.GONE);
                mHolder.mMusicName.setSelected(info.isSelected);
            }
            // Ready or local items hide the indicator with INVISIBLE, which keeps its layout
            // space.
            if (info.isResourceLoaded() || info.isLocal) {
                mHolder.mIvLoadImg.setVisibility(View.INVISIBLE);

            } else {
                // A non-empty resourceUrl whose download is running makes the indicator spin;
                // otherwise, including an empty url, it shows the unloaded icon.
                if (!TextUtils.isEmpty(info.resourceUrl) && DownloadManager.getInstance().isRunning(info.resourceUrl)) {
                    mHolder.mIvLoadImg.setVisibility(View.VISIBLE);
                    mHolder.startLoadingAnim();
                } else {
                    mHolder.mIvLoadImg.setVisibility(View.VISIBLE);
                    mHolder.mIvLoadImg.setImageResource(R.drawable.ugc_capture_unload_icon);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public static class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final View mFilterShadow;
        private final MyImageView mIvLoadImg;
        public TextView mMusicName;
        private OnItemClickListener mOnItemClickListener;
        public View mRootView;
        public MyImageView mFilterImg;
        private ObjectAnimator mLoadingAnimation;

        public FilterViewHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView);
            mOnItemClickListener = onItemClickListener;
            mRootView = itemView.findViewById(R.id.ugc_capture_filter_item_root);
            mFilterImg = itemView.findViewById(R.id.ugc_capture_filter_img);
            mFilterShadow = itemView.findViewById(R.id.ugc_capture_filter_shadow);
            mMusicName = itemView.findViewById(R.id.music_name_tv);
            mIvLoadImg = itemView.findViewById(R.id.ugc_capture_load_img);
            mRootView.setOnClickListener(this);
            mRootView.setTag(this);
        }

        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(view, getPosition());
            }
        }

        /**
         * The animator is built once per holder: a turn from 0 to 359 degrees every 1000 ms,
         * repeating without end. The loading icon is set only when the animator is not already
         * running, so the image swap and the start happen together.
         */
        public void startLoadingAnim() {
            if (mLoadingAnimation == null) {
                mLoadingAnimation = ObjectAnimator.ofFloat(mIvLoadImg, "rotation"
                    , 0, 359);
                mLoadingAnimation.setRepeatCount(ObjectAnimator.INFINITE);
                mLoadingAnimation.setDuration(1000);
            }
            if (!mLoadingAnimation.isRunning()) {
                mIvLoadImg.setImageResource(R.drawable.ugc_capture_loading_icon);
                mLoadingAnimation.start();
            }
        }

        /**
         * Cancels only a running animator and sets rotation back to 0, so whatever icon is shown
         * next is upright.
         */
        public void stopLoadingAnim() {
            if (mLoadingAnimation != null && mLoadingAnimation.isRunning()) {
                mIvLoadImg.clearAnimation();
                mLoadingAnimation.cancel();
                mIvLoadImg.setRotation(0);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Returns the held list itself, or null before setData.
     */
    public List<EffectInfo> getList() {
        return mList;
    }

    /**
     * Returns null when there is no list or position is past the end.
     */
    public EffectInfo getPhotoThemeBean(int position) {
        if (mList != null && mList.size() > position) {
            return mList.get(position);
        }
        return null;
    }
}
