/*
 * The adapter reads straight from the list it was given, so reordering that list and notifying the
 * adapter is enough to redraw it. Each cell is bound by bindCover, which picks a frame loader for
 * videos and a round image loader for pictures, both sized to a 48dp square.
 */
package com.baidu.ugc.editvideo.module.videoclip.sort.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.ugc.R;
import com.baidu.ugc.editvideo.data.MultiMediaData;
import com.baidu.ugc.utils.UIUtils;
import com.baidu.ugc.utils.VlogImageLoader;

import java.util.List;

/**
 * The clips of the editor's sort grid, one thumbnail each (a video shows its frame at the clip's
 * start). The list is the sort view's own, reordered in place while dragging.
 */
public class VideoSortAdapter extends RecyclerView.Adapter<VideoSortAdapter.SortHolder> {
    protected List<MultiMediaData> mDatas;
    protected Context mContext;

    public VideoSortAdapter(List<MultiMediaData> datas, Context context) {
        mDatas = datas;
        mContext = context;
    }

    /**
     * Swaps the backing list reference and redraws every cell; no diffing is done.
     */
    public void updateData(List<MultiMediaData> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public SortHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_video_sort, parent, false);
        return new SortHolder(view);
    }

    @Override
    public void onBindViewHolder(SortHolder holder, int position) {
        // Holders are reused, so the delete button is hidden on each bind; the base grid never
        // shows it.
        holder.mIvDelete.setVisibility(View.GONE);
        bindCover(holder.mIvCover, mDatas.get(position));
    }

    protected void bindCover(ImageView imageView, MultiMediaData data) {
        // 48dp is converted to pixels for the current density, giving both loaders a square
        // target.
        int size = UIUtils.dip2px(mContext, 48);
        if (data.type == MultiMediaData.TYPE_VIDEO) {
            // The clip's start in ms is used as the frame time, so a cut video shows where its cut
            // begins.
            VlogImageLoader.loadframeImage(mContext, data.path, imageView, data.start, size, size);
        } else {
            VlogImageLoader.loadRoundImage(mContext, data.path, imageView, 0, false,
                    R.drawable.icon_frame_placeholder, size, size);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty grid instead of failing.
        return mDatas == null ? 0 : mDatas.size();
    }

    public static class SortHolder extends RecyclerView.ViewHolder {
        ImageView mIvCover;
        ImageView mIvDelete;

        public SortHolder(View itemView) {
            super(itemView);
            mIvCover = itemView.findViewById(R.id.iv_sort_cover);
            mIvDelete = itemView.findViewById(R.id.iv_sort_delete);
        }
    }
}
