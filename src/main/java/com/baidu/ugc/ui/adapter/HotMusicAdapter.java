/*
 * Shows a horizontal row of music items, each with a round cover and a title, plus a shadow and a
 * scrolling title for the current pick. Two indices drive every bind: mSelectedIndex marks the
 * music in use and mLoadingIndex marks one still being fetched, and each public position method
 * changes them and then rebinds the whole list. A caller can mark a pending item with
 * loadingPosition and then settle it with loadingSuccessPosition or loadingErrorPosition, while
 * selectedPosition sets both indices at once. Items whose what is "no_music" or "lib_music" get
 * fixed local icons instead of a loaded cover.
 */
package com.baidu.ugc.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.ugc.R;
import com.baidu.ugc.bean.MusicData;
import com.baidu.ugc.ui.module.MyImageView;
import com.baidu.ugc.ui.widget.LoadingView;
import com.baidu.ugc.ui.widget.MusicMarqueeView;
import com.baidu.ugc.utils.UIUtils;
import com.baidu.ugc.utils.VlogImageLoader;

import java.util.List;

public class HotMusicAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<MusicData> mList;
    /**
     * Both indices start at 0, so until a position method is called the first row draws as
     * selected and no row shows the loading view.
     */
    private int mSelectedIndex = 0;
    /**
     * A row shows the loading view only while this index points at it and differs from
     * mSelectedIndex, so setting it equal to mSelectedIndex hides the loading view on every row.
     */
    private int mLoadingIndex;
    private OnItemClickListener mOnItemClickListener;

    public HotMusicAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(List<MusicData> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    /**
     * Selects a row with no loading phase: both indices become index, so that row draws with
     * shadow and marquee and no loading view shows anywhere. The listener hears onSelectedPosition
     * before the list is rebound.
     */
    public void selectedPosition(int index) {
        this.mSelectedIndex = index;
        this.mLoadingIndex = index;
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onSelectedPosition(mSelectedIndex);
        }
        notifyDataSetChanged();
    }

    /**
     * Marks index as pending without changing the selection; e.g. with mSelectedIndex 2,
     * loadingPosition(5) makes row 5 show the loading view while row 2 keeps its shadow and
     * marquee.
     */
    public void loadingPosition(int index) {
        this.mLoadingIndex = index;
        notifyDataSetChanged();
    }

    /**
     * Commits the pending row: mSelectedIndex becomes index, normally already equal to
     * mLoadingIndex, so the loading view goes away and the row gains the marquee. Unlike
     * selectedPosition, mLoadingIndex is left as is and the listener is called after the rebind.
     */
    public void loadingSuccessPosition(int index) {
        this.mSelectedIndex = index;
        notifyDataSetChanged();
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onSelectedPosition(mSelectedIndex);
        }
    }

    /**
     * Drops the pending row by pointing mLoadingIndex back at the selection; with selection 2 and
     * loading 5, row 5 returns to the plain look and row 2 stays selected.
     */
    public void loadingErrorPosition() {
        this.mLoadingIndex = mSelectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.ugc_capture_hot_music_layout, null);
        return new FilterViewHolder(view, mOnItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FilterViewHolder mHolder = (FilterViewHolder) holder;
        mHolder.mSelectedShadow.setVisibility(View.GONE);
        //使最后一个控件有边距
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mHolder.mRootView.getLayoutParams();
        // Every row gets a 13dp left margin and only the last adds 13dp on the right, so gaps
        // between rows and at both ends are all 13dp. The cast above needs the item root's parent
        // in the layout to be a LinearLayout.
        if (position == mList.size() - 1) {//最后一个
            param.leftMargin = UIUtils.dip2px(mContext, 13);
            param.rightMargin = UIUtils.dip2px(mContext, 13);
        } else {
            param.leftMargin = UIUtils.dip2px(mContext, 13);
            param.rightMargin = UIUtils.dip2px(mContext, 0);
        }
        mHolder.mRootView.setLayoutParams(param);

        MusicData musicData = mList.get(position);
        if (musicData != null) {
            // Ordinary music rows load musicData.icon as a circle, with the default filter
            // drawable as placeholder; the two special kinds take the else branch and use local
            // icons.
            if (!"no_music".equals(musicData.what) && !"lib_music".equals(musicData.what)) {
                VlogImageLoader.loadCircleImage(mContext, musicData.icon, mHolder.mFilterImg, R.drawable.ugc_capture_filter_default);
                // Selected row: shadow on, the static title cleared and hidden, and the marquee
                // showing the title in the progress color and scrolling.
                if (mSelectedIndex == position) {
                    mHolder.mSelectedShadow.setVisibility(View.VISIBLE);
                    mHolder.mMusicMarqueeName.setVisibility(View.VISIBLE);
                    mHolder.mMusicName.setVisibility(View.GONE);
                    mHolder.mMusicName.setText("");
                    mHolder.mMusicMarqueeName.setPaintColor(mContext.getResources().getColor(R.color.ugc_capture_record_progress));
                    mHolder.mMusicMarqueeName.setText(getMusicTitle(musicData));
                    mHolder.mMusicMarqueeName.start();
                    mHolder.mLoadingView.setVisibility(View.GONE);
                    mHolder.mLoadingViewRL.setVisibility(View.GONE);
                } else if (mLoadingIndex == position && mLoadingIndex != mSelectedIndex) {
                    mHolder.mSelectedShadow.setVisibility(View.GONE);
                    mHolder.mMusicMarqueeName.setVisibility(View.GONE);
                    mHolder.mMusicName.setVisibility(View.VISIBLE);
                    mHolder.mMusicName.setText(getMusicTitle(musicData));
                    mHolder.mMusicMarqueeName.setPaintColor(mContext.getResources().getColor(R.color.white_alpha90));
                    mHolder.mMusicMarqueeName.setText(getMusicTitle(musicData));
                    mHolder.mMusicMarqueeName.stop();
                    mHolder.mLoadingView.setBackgroundResource(0);
                    mHolder.mLoadingView.setVisibility(View.VISIBLE);
                    mHolder.mLoadingViewRL.setVisibility(View.VISIBLE);
                } else {
                    mHolder.mSelectedShadow.setVisibility(View.GONE);
                    mHolder.mMusicMarqueeName.setVisibility(View.GONE);
                    mHolder.mMusicName.setVisibility(View.VISIBLE);
                    mHolder.mMusicName.setText(getMusicTitle(musicData));
                    mHolder.mMusicMarqueeName.setPaintColor(mContext.getResources().getColor(R.color.white_alpha90));
                    mHolder.mMusicMarqueeName.setText(getMusicTitle(musicData));
                    mHolder.mMusicMarqueeName.stop();
                    mHolder.mLoadingView.setVisibility(View.GONE);
                    mHolder.mLoadingViewRL.setVisibility(View.GONE);

                }
            } else {
                // Only a "no_music" row at the selected index gets the shadow; a selected
                // "lib_music" row takes the else branch and draws as unselected. Both branches
                // show the static title, empty and stop the marquee and hide the loading view.
                if (mSelectedIndex == position && "no_music".equals(musicData.what)) {
                    mHolder.mSelectedShadow.setVisibility(View.VISIBLE);
                    mHolder.mMusicMarqueeName.setVisibility(View.GONE);
                    mHolder.mMusicName.setVisibility(View.VISIBLE);
                    mHolder.mMusicName.setText(getMusicTitle(musicData));
                    if ("no_music".equals(musicData.what)) {
                        mHolder.mFilterImg.setImageResource(R.drawable.icon_record_nothing);
                    } else {
                        mHolder.mFilterImg.setImageResource(R.drawable.icon_record_store);
                    }
                    mHolder.mMusicMarqueeName.setPaintColor(mContext.getResources().getColor(R.color.white_alpha90));
                    mHolder.mMusicMarqueeName.setText("");
                    mHolder.mMusicMarqueeName.stop();
                    mHolder.mLoadingView.setVisibility(View.GONE);
                    mHolder.mLoadingViewRL.setVisibility(View.GONE);

                } else {
                    mHolder.mSelectedShadow.setVisibility(View.GONE);
                    mHolder.mMusicMarqueeName.setVisibility(View.GONE);
                    mHolder.mMusicName.setVisibility(View.VISIBLE);
                    mHolder.mMusicName.setText(getMusicTitle(musicData));
                    if ("no_music".equals(musicData.what)) {
                        mHolder.mFilterImg.setImageResource(R.drawable.icon_record_nothing);
                    } else {
                        mHolder.mFilterImg.setImageResource(R.drawable.icon_record_store);
                    }
                    mHolder.mMusicMarqueeName.setPaintColor(mContext.getResources().getColor(R.color.white_alpha90));
                    mHolder.mMusicMarqueeName.setText("");
                    mHolder.mMusicMarqueeName.stop();
                    mHolder.mLoadingView.setVisibility(View.GONE);
                    mHolder.mLoadingViewRL.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Prefers title, then musicName, and returns "" when both are empty or musicData is null, so
     * callers never receive null.
     */
    private String getMusicTitle(MusicData musicData) {
        if (musicData != null && !TextUtils.isEmpty(musicData.title)) {
            return musicData.title;

        } else if (musicData != null && !TextUtils.isEmpty(musicData.musicName)) {
            return musicData.musicName;
        }

        return "";
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Each holder keeps the listener it was created with, so a listener set after rows exist
     * reaches only rows created later; selectedPosition and loadingSuccessPosition read this field
     * directly.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Caches the row's views once per inflated layout and forwards taps on the root view to the
     * listener with the holder's position.
     */
    private static class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private OnItemClickListener mOnItemClickListener;
        public View mRootView;
        public MyImageView mFilterImg;
        public MusicMarqueeView mMusicMarqueeName;
        public TextView mMusicName;
        public LoadingView mLoadingView;
        public RelativeLayout mLoadingViewRL;
        public View mSelectedShadow;

        public FilterViewHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView);
            mOnItemClickListener = onItemClickListener;
            mRootView = itemView.findViewById(R.id.ugc_capture_filter_item_root);
            mFilterImg = itemView.findViewById(R.id.ugc_capture_filter_img);
            mMusicMarqueeName = itemView.findViewById(R.id.ugc_capture_filter_name);
            mMusicName = itemView.findViewById(R.id.music_name_tv);
            mSelectedShadow = itemView.findViewById(R.id.ugc_capture_filter_shadow);
            mLoadingView = itemView.findViewById(R.id.loading_view);
            mLoadingViewRL = itemView.findViewById(R.id.loading_view_rl);
            mRootView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(view, getPosition());
            }
        }

    }

    /**
     * onItemClick reports a tapped row; onSelectedPosition reports mSelectedIndex after
     * selectedPosition or loadingSuccessPosition.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onSelectedPosition(int mSelectedIndex);

    }

    /**
     * Returns the held list itself, the one given to setData, or null before any data was set.
     */
    public List<MusicData> getList() {
        return mList;
    }


}
