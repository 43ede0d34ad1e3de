/*
 * Feeds a media-picker grid: each local image or video becomes a square thumbnail cell, followed
 * by one placeholder row, or a single empty layout when there are no entities. Cell size is the
 * window width (or the width given to updateUI) minus 20, divided by four. A thumbnail tap goes to
 * the click listener. A check-area tap toggles isSelected after checks against the shared
 * VideoImagePicker singleton, records currentItem and calls the selection listener. Cells whose
 * media is in the picker's loaded list are shaded and labelled.
 */
package com.baidu.ugc.ui.mediapicker;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.PluginContextManager;
import com.baidu.ugc.R;
import com.baidu.ugc.localfile.VideoImagePicker;
import com.baidu.ugc.localfile.entity.LocalEntity;
import com.baidu.ugc.localfile.entity.LocalVideoInfo;
import com.baidu.ugc.provided.MToast;
import com.baidu.ugc.utils.UIUtils;
import com.baidu.ugc.utils.VlogImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MediaRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater mInflater;

    /**
     * Square size for media cells, applied both when a holder is created and on every bind.
     */
    private ViewGroup.LayoutParams layoutParams;
    /**
     * Full window width by one cell height, shared by the footer and the empty-layout holders.
     */
    private ViewGroup.LayoutParams spaceLayout;

    //图片被加载到的控件的宽高
    private int mWidthHeight;

    private Context mContext;

    private List<LocalEntity> localEntities;

    private VideoImagePicker mediaPicker;

    private ColorDrawable colorDraw;

    /**
     * Entity most recently turned on by a check tap; set back to null when any cell is turned off.
     */
    public LocalEntity currentItem = null;

    public static final int ITEM_TYPE_NORMAL = 0; // 正常样式的 Item 布局
    public static final int ITEM_TYPE_BOTTOM = 1; // 占位布局
    public static final int ITEM_TYPE_EMPTY = 2; // 空布局

    /**
     * A null or empty list is replaced by a new list, so later size checks never meet null. A
     * non-empty list is kept by reference.
     */
    public MediaRecyclerAdapter(Context context, ArrayList<LocalEntity> entities) {
        mContext = context;
        if (null == entities || entities.size() == 0)
            localEntities = new ArrayList<>();
        else
            localEntities = entities;

        // Example: a 1080 px window gives (1080 - 20) / 4 = 265 px cells.
        mWidthHeight = (UIUtils.getWindowWidth(mContext) - 20)
                / 4;

        layoutParams = new ViewGroup.LayoutParams(mWidthHeight, mWidthHeight);
        spaceLayout = new ViewGroup.LayoutParams(UIUtils.getWindowWidth(mContext),mWidthHeight);
        Context context1 = PluginContextManager.getPluginContext();
        // Placeholder colour for thumbnails while they load, read from the plugin context's
        // resources rather than mContext.
        colorDraw = new ColorDrawable(context1.getResources().getColor(R.color.color_f5f5f5));
        mediaPicker = VideoImagePicker.getInstance();
        mInflater = LayoutInflater.from(mContext);
    }

    private OnMediaItemSelectedListener onMediaItemSelectedListener;//图片选中回调

    public void setOnMediaItemClickListener(OnMediaItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnMediaItemSelectedListener(OnMediaItemSelectedListener mediaItemSelectedListener) {
        this.onMediaItemSelectedListener = mediaItemSelectedListener;
    }

    /**
     * Same null/empty rule as the constructor, then every row is rebound.
     */
    public void refreshData(List<LocalEntity> localEntities) {
        if (null == localEntities || localEntities.size() == 0)
            this.localEntities = new ArrayList<>();
        else
            this.localEntities = localEntities;

        notifyDataSetChanged();
    }

    /**
     * After this, mWidthHeight holds the full screen width rather than the cell size, so the
     * thumbnail decode size in bind becomes screenWidth / 2. The footer width still comes from the
     * window width.
     */
    public void updateUI(int screenWidth, int screenHeight) {
        mWidthHeight = screenWidth;
        int itemSize = (mWidthHeight - 20)/4;
        layoutParams = new ViewGroup.LayoutParams(itemSize, itemSize);
        spaceLayout = new ViewGroup.LayoutParams(UIUtils.getWindowWidth(mContext),itemSize);
        notifyDataSetChanged();
    }

    public interface OnMediaItemSelectedListener {
        void onMediaItemSelected(int position, LocalEntity media, ImageView mSelectIcon);
    }

    /**
     * One extra slot beyond the entities: it is the footer when entities exist, or the empty
     * layout when there are none.
     */
    public int getOtherItemCount() {
        return 1;
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView ivThumb;
        TextView txNum;

        TextView tvTip;
        ImageView ivUnableShadow;
        TextView txLoadedTip;

        View rlCheck;

        View bottomTip;

        View selectCircleView;

        View rootView;

        ImageViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            ivThumb = itemView.findViewById(R.id.iv_thumb);
            rlCheck = itemView.findViewById(R.id.selected_check);
            txNum = itemView.findViewById(R.id.list_item_cb);
            ivUnableShadow = itemView.findViewById(R.id.img_unable_shadow);
            bottomTip = itemView.findViewById(R.id.rl_bottom_tip);
            tvTip = (TextView) itemView.findViewById(R.id.ugc_right_bottom_tip);
            txLoadedTip = (TextView) itemView.findViewById(R.id.tx_loaded_tip);
            selectCircleView = itemView.findViewById(R.id.r_select_circle_view);
            // Layout params are set here and again in bind, because updateUI can replace them
            // after holders already exist.
            itemView.setLayoutParams(layoutParams);
        }

        void bind(final int position) {
            // bind runs only for ITEM_TYPE_NORMAL positions, which are all below the list size, so
            // getItem does not return null here.
            final LocalEntity localEntity = getItem(position);
            itemView.setLayoutParams(layoutParams);

            ivThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onImageItemClick(rootView, localEntity, position);
                    }
                }
            });

            rlCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The limits are checked only when turning selection on; turning it off
                        // always goes through.
                        if (!localEntity.isSelected){//本身未被选中时，要拦截
                            // At most 9 media may be selected, counted by the shared picker, not
                            // by this adapter.
                            if (mediaPicker.getSelectMediasCount() >= 9) {
                                MToast.showToastMessage(mContext.getResources().getString(R.string.vlog_more_than_once),Toast.LENGTH_SHORT);
                                return;
                            }
                            // Videos with durationType 1 or 2 are refused, each with its own toast
                            // about a too-short or too-long video.
                            if (localEntity instanceof LocalVideoInfo) {
                                if (((LocalVideoInfo) localEntity).durationType == 1) {
                                    MToast.showToastMessage("2s以下的视频，不能上传哦~",Toast.LENGTH_SHORT);
                                    return;
                                }else if (((LocalVideoInfo) localEntity).durationType == 2) {
                                    MToast.showToastMessage("40分钟以上的视频，不能上传哦~",Toast.LENGTH_SHORT);
                                    return;
                                }
                            }
                            // The picker's current total plus this entity's duration must stay
                            // within MAX_MATERIAL_TIME. The toast shows that limit converted from
                            // milliseconds to whole minutes.
                            long totalDuration = mediaPicker.computeMaterialDuration();
                            if (totalDuration+localEntity.duration > VideoImagePicker.MAX_MATERIAL_TIME){
                                MToast.showToastMessage("素材总时长不能超过"+VideoImagePicker.MAX_MATERIAL_TIME/1000/60+"分钟哦~",Toast.LENGTH_SHORT);
                                return;
                            }
                        }
                        // Only the entity's flag changes here; the cell's circle and number are
                        // redrawn on its next bind.
                        localEntity.isSelected = !localEntity.isSelected;
                        if (localEntity.isSelected) {
                            currentItem = localEntity;
                        } else {
                            currentItem = null;
                        }

                        //选中状态的监听
                        if (onMediaItemSelectedListener != null) {
                            // The thumbnail ImageView is passed as the third argument.
                            onMediaItemSelectedListener.onMediaItemSelected(position, localEntity, ivThumb);
                        }
                    } catch (Exception e) {

                    }

                }
            });

            // The decode size is half of mWidthHeight. With a 1080 px window that is 265 / 2 = 132
            // after construction, but 1080 / 2 = 540 after updateUI(1080, ...).
            VlogImageLoader.loadRoundImage(mContext, localEntity.path, ivThumb, 2, colorDraw, mWidthHeight / 2, mWidthHeight / 2);
            if (localEntity.isSelected) {
                selectCircleView.setBackgroundResource(R.drawable.bg_shape_selected);
                txNum.setVisibility(View.VISIBLE);
                // indexNum is the selection order number drawn inside the circle.
                txNum.setText(localEntity.indexNum + "");
            } else {
                selectCircleView.setBackgroundResource(R.drawable.bg_unselected);
                txNum.setVisibility(View.GONE);
            }
            // Holders are recycled, so the shadow and loaded tip are hidden first and turned back
            // on only by the checks below.
            ivUnableShadow.setVisibility(View.GONE);
            txLoadedTip.setVisibility(View.GONE);
            if (localEntity instanceof LocalVideoInfo) {
                try {
                    long durationTime = ((LocalVideoInfo) localEntity).duration;
                    // Example: 125000 ms gives 125 s, which shows as 02:05.
                    long[] times = getMinuteAndSecond(durationTime);
                    tvTip.setText(String.format("%02d:%02d", times[0], times[1]));
                    bottomTip.setVisibility(View.VISIBLE);
                    // A non-zero durationType, which includes both values refused on selection,
                    // shades the cell.
                    if (((LocalVideoInfo) localEntity).durationType != 0) {
                        ivUnableShadow.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {

                }

            } else {
                bottomTip.setVisibility(View.GONE);
            }
            // This runs last, so media already in the picker's loaded list is shaded and tipped
            // whatever its type or duration.
            if (isLoaded(localEntity)) {
                // 已经参加编辑的视频才限制
                txLoadedTip.setVisibility(View.VISIBLE);
                ivUnableShadow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Leftover milliseconds are dropped and minutes are not wrapped into hours: 3725000 ms gives
     * {62, 5}.
     */
    private long[] getMinuteAndSecond(long milliseconds) {
        long seconds = milliseconds/1000;
        return new long[]{seconds/60,seconds%60};
    }


    private boolean isLoaded(LocalEntity localEntity) {
        if (mediaPicker != null) {
            // Membership uses contains, so it depends on how LocalEntity defines equals.
            return mediaPicker.getLoadeddMedias().contains(localEntity);
        }
        return false;
    }

    /**
     * Used for both the footer and the empty layout; the two differ only in the inflated layout.
     */
    private class EmptyViewHolder extends RecyclerView.ViewHolder{

        View footer;

        EmptyViewHolder(View itemView){
            super(itemView);
            footer = itemView;
            footer.setLayoutParams(spaceLayout);
        }
    }


    private OnMediaItemClickListener listener;//图片被点击的监听

    public interface OnMediaItemClickListener {
        void onImageItemClick(View view, LocalEntity media, int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // ITEM_TYPE_BOTTOM and ITEM_TYPE_EMPTY both get an EmptyViewHolder; any other type gets a
        // media cell.
        if (viewType == ITEM_TYPE_BOTTOM)
            return new EmptyViewHolder(mInflater.inflate(R.layout.view_empty_footer,
                    parent, false));
        else if (viewType == ITEM_TYPE_EMPTY)
            return new EmptyViewHolder(mInflater.inflate(R.layout.item_empty_layout,parent,false));
        else
            return new ImageViewHolder(mInflater.inflate(R.layout.adapter_media_item,
                    parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ImageViewHolder) {
            ((ImageViewHolder) holder).bind(position);
        } else if (holder instanceof EmptyViewHolder) {
            // Placeholder rows have no data to bind; only a log line is written.
            Log.i("EmptyViewHolder", "EmptyViewHolder");
        }
    }

    /**
     * Example: with 5 entities, positions 0 to 4 are normal and position 5 is the footer. With 0
     * entities, the single position is the empty layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (localEntities.size() == 0) {
            return ITEM_TYPE_EMPTY;
        } else if (position < localEntities.size()) {
            return ITEM_TYPE_NORMAL;
        } else {
            return ITEM_TYPE_BOTTOM;
        }
    }

    @Override
    public int getItemCount() {
        return localEntities.size() + getOtherItemCount();
    }

    public LocalEntity getItem(int position) {
        if (position < localEntities.size()) {
            return localEntities.get(position);
        }
        return null;
    }

    public LocalEntity getCurrentSelectedMedia(){
        return currentItem;
    }

    /**
     * Ids follow positions, so an entity's id changes whenever the list shifts.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

}
