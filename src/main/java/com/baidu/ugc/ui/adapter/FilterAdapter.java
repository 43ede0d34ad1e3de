/*
 * Shows filters as a RecyclerView list of thumbnails with names, marks one as selected, and for
 * downloadable filters shows whether the resource is loaded, not yet fetched, or still
 * downloading. The type value chooses the item layout and the styling: 1 for the capture page and
 * 2 for the editor. The selection is normally an index, but it can also be given as a pending
 * FilterItem, which the binding step turns into an index when it meets an equal item. Clicks go
 * from each holder to the OnItemClickListener that was set when that holder was created, so set
 * the listener before the list first lays out.
 */
package com.baidu.ugc.ui.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.ugc.R;
import com.baidu.ugc.ar.duar.DuFilterItem;
import com.baidu.ugc.ar.duar.FilterItem;
import com.baidu.ugc.download.DownloadManager;
import com.baidu.ugc.ui.module.MyImageView;
import com.baidu.ugc.utils.UIUtils;
import com.baidu.ugc.utils.VlogImageLoader;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<FilterItem> mList;
    private OnItemClickListener mOnItemClickListener;
    /**
     * A value of -1 means nothing is selected, and the default of 0 selects the first item.
     */
    private int mSelectedIndex = 0;
    private float itemRotation = 0.0f;
    /**
     * A pending selection, resolved and cleared by onBindViewHolder once an equal item is bound.
     */
    private FilterItem mItemLastSelected;
    private int mType; //1: 拍摄页，2: 编辑页
    /**
     * Index of the item that also gets a right margin; it is recomputed on every bind.
     */
    private int startPos;

    public FilterAdapter(Context context) {
        this(context, 1);
    }

    public FilterAdapter(Context context, int type) {
        this.mContext = context;
        this.mType = type;
    }

    public void setData(List<FilterItem> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void setItemLastSelected(FilterItem filterItem) {
        this.mItemLastSelected = filterItem;
    }

    /**
     * Returns the item at the selected index when that index is valid, and otherwise the pending
     * item, which is null once it has been resolved.
     */
    public FilterItem getItemLastSelected() {
        if (mList != null && mList.size() > mSelectedIndex && mSelectedIndex >= 0) {
            return mList.get(mSelectedIndex);
        }
        return this.mItemLastSelected;
    }

    /**
     * Matches on the item's param string, and the first match wins; an empty param or no match
     * leaves the current selection unchanged.
     */
    public void setSelectedByFilterItem(String param) {
        int selectedIndex = -1;
        if (mList != null && !TextUtils.isEmpty(param)) {
            for (int i = 0; i < mList.size(); i++) {
                FilterItem item = mList.get(i);
                if (item != null && item.param != null && param.equals(item.param)) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        if (selectedIndex >= 0) {
            setSelectedIndex(selectedIndex);
        }
    }

    /**
     * Redraws both the old row and the new row; an old index of -1 is skipped, and the new index
     * is not range-checked.
     */
    public void setSelectedIndex(int index) {
        int lastIndex = mSelectedIndex;
        mSelectedIndex = index;
        if (lastIndex >= 0) {
            notifyItemChanged(lastIndex);
        }
        notifyItemChanged(mSelectedIndex);
    }

    /**
     * This takes effect on the next bind, so rows already on screen keep their rotation until they
     * are rebound.
     */
    public void setItemRotation(float rotation) {
        this.itemRotation = rotation;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        FilterViewHolder filterViewHolder =
                new FilterViewHolder(LayoutInflater.from(mContext).inflate(mType == 1 ? R.layout.ugc_capture_filter_item_layout : R.layout.ugc_capture_editor_filter_item_layout, null), mOnItemClickListener);
        return filterViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        FilterViewHolder holder = (FilterViewHolder) viewHolder;
        holder.mRootView.setRotation(itemRotation);
        // 先隐藏掉
        holder.mSelectedShadow.setVisibility(View.GONE);
        holder.stopLoadingAnim();
        holder.mLoadImg.setVisibility(View.INVISIBLE);
        // This cast requires mRootView to sit inside a LinearLayout in both item layouts.
        LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) holder.mRootView.getLayoutParams());
        if (mType == 1) {
            startPos = 0;
            ViewGroup.LayoutParams vglp =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UIUtils.dip2px(mContext, 55));
            holder.itemView.setLayoutParams(vglp);
        } else {
            // The editor gives the last item the extra right margin, and capture gives it to the
            // first item; with 5 editor items, index 4 gets 15dp on both sides and the others get
            // 15dp on the left only.
            startPos = mList.size() - 1;
        }
        if (index == startPos) {
            layoutParams.leftMargin = UIUtils.dip2px(mContext, 15);
            layoutParams.rightMargin = UIUtils.dip2px(mContext, 15);
        } else {
            layoutParams.leftMargin = UIUtils.dip2px(mContext, 15);
            layoutParams.rightMargin = UIUtils.dip2px(mContext, 0);
        }
        holder.mRootView.setLayoutParams(layoutParams);
        // mList is non-null here, because getItemCount reports 0 for a null list and no bind
        // happens.
        FilterItem item = mList.get(index);
        holder.mIndex = index;
        holder.mData = item;
        if (item != null) {
            holder.mName.setText(item.name);
            // Corner radius passed to the image loader: 6 on the capture page, 3 in the editor.
            int round = mType == 1 ? 6 : 3;
            if (item instanceof DuFilterItem) {
                if (!TextUtils.isEmpty(item.getThumPath())) {
                    VlogImageLoader.loadRoundImage(mContext, item.getThumPath(), holder.mFilterImg, round);
                }
                DuFilterItem filterItem = (DuFilterItem) item;
                // States: a loaded resource hides the icon; an unloaded one with no file name or
                // no running download shows the static unload icon; an unloaded one with a running
                // download shows the spinning loading icon.
                if (filterItem.isResLoaded()) {
                    holder.mLoadImg.setVisibility(View.INVISIBLE);
                } else {
                    if (TextUtils.isEmpty(filterItem.file)
                            || !DownloadManager.getInstance().isRunning(filterItem.file)) {
                        holder.mLoadImg.setImageResource(R.drawable.ugc_capture_unload_icon);
                        holder.mLoadImg.setVisibility(View.VISIBLE);
                    } else {
                        holder.mLoadImg.setVisibility(View.VISIBLE);
                        holder.startLoadingAnim();
                    }
                }
            } else {
                // Items that are not DuFilterItem use bgurl as their thumbnail.
                VlogImageLoader.loadRoundImage(mContext, item.bgurl, holder.mFilterImg, round);
            }
            // While a pending item exists, each bound row resets the index to -1 unless the row
            // equals that item; if the pending item equals item 3, binding rows 0 to 2 sets -1,
            // then row 3 sets 3 and clears the pending item.
            if (mItemLastSelected != null) {
                mSelectedIndex = -1;
                if (mItemLastSelected.equals(item)) {
                    mSelectedIndex = index;
                    mItemLastSelected = null;
                }
            }
            // On the capture page only the shadow changes, because the text color is the same in
            // both states; the editor also switches the text between white and grey, and any other
            // type keeps the shadow GONE from the reset above.
            if (mType == 1) {
                if (mSelectedIndex == index) {
                    holder.mSelectedShadow.setVisibility(View.VISIBLE);
                    holder.mName.setTextColor(mContext.getResources().getColor(R.color.white_alpha90));
                } else {
                    holder.mSelectedShadow.setVisibility(View.INVISIBLE);
                    holder.mName.setTextColor(mContext.getResources().getColor(R.color.white_alpha90));
                }
            } else if (mType == 2) {
                if (mSelectedIndex == index) {
                    holder.mSelectedShadow.setVisibility(View.VISIBLE);
                    holder.mName.setTextColor(mContext.getResources().getColor(R.color.white));
                } else {
                    holder.mSelectedShadow.setVisibility(View.INVISIBLE);
                    holder.mName.setTextColor(mContext.getResources().getColor(R.color.color_666666));
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public List<FilterItem> getFilterItemList() {
        return mList;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public static class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public Object mData;
        private OnItemClickListener mOnItemClickListener;
        public View mRootView;
        public View mSelectedShadow;
        /**
         * This field is assigned the same view as the inherited itemView.
         */
        public View itemView;
        public MyImageView mFilterImg;
        public MyImageView mLoadImg;
        public TextView mName;
        public int mIndex;
        private ObjectAnimator mLoadingAnima;

        public FilterViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            this.itemView = itemView;
            this.mOnItemClickListener = listener;
            mRootView = itemView.findViewById(R.id.ugc_capture_filter_item_root);
            mFilterImg = (MyImageView) itemView.findViewById(R.id.ugc_capture_filter_img);
            mName = (TextView) itemView.findViewById(R.id.ugc_capture_filter_name);
            mSelectedShadow = itemView.findViewById(R.id.ugc_capture_filter_shadow);
            mLoadImg = (MyImageView) itemView.findViewById(R.id.ugc_capture_load_img);
            mRootView.setOnClickListener(this);
            // The tag lets code that holds only the root view get back to its holder.
            mRootView.setTag(this);

        }

        @Override
        public void onClick(View view) {
            try {
                if (mOnItemClickListener != null) {
                    // getPosition supplies the holder's current position, and any exception from
                    // the listener is printed rather than allowed to crash the tap.
                    mOnItemClickListener.onItemClick(view, this.getPosition());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The animator is created lazily, once per holder, and turns the icon a full circle each
         * second without end; the loading image is set only when the animation starts, not when it
         * is already running.
         */
        public void startLoadingAnim() {
            if (mLoadingAnima == null) {
                mLoadingAnima = ObjectAnimator.ofFloat(mLoadImg, "rotation", 0.0f, 359.0f);
                mLoadingAnima.setRepeatCount(ValueAnimator.INFINITE);
                mLoadingAnima.setDuration(1000);
            }
            if (!mLoadingAnima.isRunning()) {
                mLoadImg.setImageResource(R.drawable.ugc_capture_loading_icon);
                mLoadingAnima.start();
            }

        }

        public void stopLoadingAnim() {
            if (mLoadingAnima != null && mLoadingAnima.isRunning()) {
                mLoadingAnima.cancel();
            }
        }
    }

    /**
     * Receives the clicked root view and the holder's position at the moment of the click.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
}
