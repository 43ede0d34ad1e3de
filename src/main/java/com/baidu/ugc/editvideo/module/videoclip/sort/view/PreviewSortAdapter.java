/*
 * The grid shows one cell more than there are clips: positions below the clip count bind a cover
 * and a delete button, and the last position becomes the add tile. A delete tap reports the
 * holder's current position to the listener, which is left to change the list.
 */
package com.baidu.ugc.editvideo.module.videoclip.sort.view;

import android.content.Context;
import android.view.View;

import com.baidu.ugc.R;
import com.baidu.ugc.editvideo.data.MultiMediaData;

import java.util.List;

/**
 * The preview's sort grid: the clips, each with a delete button, and a trailing "+" tile to add
 * material.
 */
public class PreviewSortAdapter extends VideoSortAdapter {
    private OnPreviewSortAdapterListener mListener;

    public PreviewSortAdapter(List<MultiMediaData> datas, Context context) {
        super(datas, context);
    }

    public void setOnPreviewSortAdapterListener(OnPreviewSortAdapterListener listener) {
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(final SortHolder holder, int position) {
        // With 3 clips getItemCount is 4, so position 3 is the add tile and has no clip behind it.
        if (position == getItemCount() - 1) {
            holder.mIvDelete.setVisibility(View.GONE);
            holder.mIvCover.setImageResource(R.drawable.icon_add_video_frame);
            return;
        }
        bindCover(holder.mIvCover, mDatas.get(position));
        holder.mIvDelete.setVisibility(View.VISIBLE);
        holder.mIvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // getAdapterPosition gives the holder's current place even after items moved,
                    // and may be -1 while the holder is being removed.
                    mListener.delete(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + 1;
    }

    public interface OnPreviewSortAdapterListener {
        void delete(int position);
    }
}
