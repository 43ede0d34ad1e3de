/*
 * Shows the currently selected media as a list of thumbnails, each with a delete button and, for
 * videos, an mm:ss duration label. addData and removeData copy the caller's list into the
 * adapter's own list instead of keeping the reference. Thumbnail taps go to a
 * MediaRecyclerAdapter.OnMediaItemClickListener, and delete taps go to OnSelectClickListener with
 * the entity and its layout position. A delete tap removes nothing by itself; the caller must pass
 * the updated list back through removeData or addData.
 */
package com.baidu.ugc.ui.mediapicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.ugc.R;
import com.baidu.ugc.localfile.entity.LocalEntity;
import com.baidu.ugc.localfile.entity.LocalVideoInfo;
import com.baidu.ugc.utils.VlogImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SelectContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<LocalEntity> localEntities;

    private OnSelectClickListener mSelectClickListener;

    private MediaRecyclerAdapter.OnMediaItemClickListener listener;


    public SelectContentAdapter(Context context) {
        mContext = context;
        localEntities = new ArrayList<>();
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectHolder(mInflater.inflate(R.layout.adapter_select_item,
                parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SelectHolder)holder).bind(position);
    }

    @Override
    public int getItemCount() {
        return localEntities.size();
    }

    /**
     * A null list is ignored. Any other list, even an empty one, replaces the whole contents.
     */
    public void addData(List<LocalEntity> list){
        if (list == null){
            return;
        }
        localEntities.clear();
        localEntities.addAll(list);
        notifyDataSetChanged();
    }


    /**
     * The entity is found in the old contents first, so its row can be animated out at the right
     * index. The contents are then replaced with list, which is expected to no longer hold the
     * entity. Example: old [A, B, C], removing B: row 1 is removed, contents become [A, C], and
     * rows 0 to 1 rebind. If the entity is not in the current contents, nothing changes even when
     * list differs.
     */
    public void removeData(List<LocalEntity> list,LocalEntity entity){
        if (list==null){
            return;
        }
        if(localEntities.contains(entity)){
            int pos= localEntities.indexOf(entity);
            if (pos >= 0 && pos < localEntities.size()) {
                notifyItemRemoved(pos);
                localEntities.clear();
                localEntities.addAll(list);
                notifyItemRangeChanged(0,list.size());
                // When the list becomes empty, a full refresh follows the partial notifications.
                if (localEntities.size() == 0){
                    notifyDataSetChanged();
                }
            }
        }
    }


    private class SelectHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView ivThumb;
        ImageView ivDelThumb;
        TextView durationTextView;
        public SelectHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            ivThumb = itemView.findViewById(R.id.iv_thumb);
            ivDelThumb = itemView.findViewById(R.id.img_del);
            durationTextView = itemView.findViewById(R.id.iv_duration_text);
        }

        void bind(final int position) {
            if (position < 0 || position > localEntities.size()){
                return;
            }
            final LocalEntity localEntity = localEntities.get(position);

            ivThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onImageItemClick(rootView,localEntity, position);
                    }
                }
            });

            ivDelThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mSelectClickListener) {
                        // Uses the holder's layout position at tap time, which can differ from the
                        // position captured at bind after rows are removed. The thumbnail tap
                        // above uses the captured position.
                        mSelectClickListener.onRemoveClick(localEntity,getLayoutPosition());
                    }
                }
            });

            try {
                // The four-argument loader call is used without a placeholder or decode size, and
                // any exception it throws is ignored.
                VlogImageLoader.loadRoundImage(mContext,localEntity.path,ivThumb,2);
            }catch (Exception e){}

            //显示视频时长
            if (localEntity instanceof LocalVideoInfo){
                try {
                    long durationTime = ((LocalVideoInfo)localEntity).duration;
                    // Same conversion as the picker grid: 65000 ms shows as 01:05.
                    long[] times = getMinuteAndSecond(durationTime);
                    durationTextView.setText(String.format("%02d:%02d", times[0], times[1]));
                    durationTextView.setVisibility(View.VISIBLE);
                    if (((LocalVideoInfo) localEntity).durationType != 0) {
                        durationTextView.setVisibility(View.VISIBLE);
                    }
                }catch (Exception e){

                }

            }else {
                durationTextView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Leftover milliseconds are dropped, and minutes can exceed 59.
     */
    private long[] getMinuteAndSecond(long milliseconds) {
        long seconds = milliseconds/1000;
        return new long[]{seconds/60,seconds%60};
    }



    public void setmSelectClickListener(OnSelectClickListener mSelectClickListener) {
        this.mSelectClickListener = mSelectClickListener;
    }

    public void setOnMediaItemClickListener(MediaRecyclerAdapter.OnMediaItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnSelectClickListener {
        void onRemoveClick(LocalEntity media,int position);
    }

}
