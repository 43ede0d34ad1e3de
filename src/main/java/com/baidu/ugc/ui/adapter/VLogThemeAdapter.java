/*
 * Lists video templates and marks the one passed to selectedPhotoThemeBean, or the row with id
 * "-1" when nothing is selected. Binding a marked row shows its shadow overlay, sets its title as
 * selected and records the template id with AlbumMVLogger. The click-start event goes out only on
 * the first bind after a non-null selection. Each holder takes the click listener when it is
 * created, so setOnItemClickListener must come before holders exist.
 */
package com.baidu.ugc.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.ugc.R;
import com.baidu.ugc.bean.TemplateBean;
import com.baidu.ugc.localfile.util.AlbumMVLogger;
import com.baidu.ugc.ui.module.MyImageView;
import com.baidu.ugc.utils.VlogImageLoader;

import java.util.List;

public class VLogThemeAdapter extends RecyclerView.Adapter<VLogThemeAdapter.ThemeViewHolder> {
    private List<TemplateBean> mList;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    private TemplateBean mTemplateBean;
    /**
     * True from a non-null selection until the selected row is first bound.
     */
    private boolean mClickStartPending;

    public VLogThemeAdapter(Context context) {
        mContext = context;
    }

    public void selectedPhotoThemeBean(TemplateBean templateBean) {
        mTemplateBean = templateBean;
        // Passing null clears both the selection and any pending click-start event.
        mClickStartPending = templateBean != null;
        notifyDataSetChanged();
    }

    public void setData(List<TemplateBean> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the layout params of the XML root. The listener is
        // read here, so holders made before a later setOnItemClickListener keep the old one.
        return new ThemeViewHolder(LayoutInflater.from(mContext).inflate(R.layout.ugc_capture_photo_theme_layout, null), mOnItemClickListener);
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int position) {
        // mList is non-null here because getItemCount returns 0 for a null list.
        TemplateBean data = mList.get(position);
        if (data != null) {
            if (mTemplateBean != null) {
                if (TextUtils.equals(data.id, mTemplateBean.id)) {
                    holder.mFilterShadow.setVisibility(View.VISIBLE);
                    holder.mMusicName.setSelected(true);
                    // Sent once per selection, not on rebinds from scrolling or refreshes.
                    if (mClickStartPending) {
                        mClickStartPending = false;
                        AlbumMVLogger.sendTemplateClickStart(mTemplateBean);
                    }
                    // Called on every bind of the selected row, not just the first.
                    AlbumMVLogger.setTemplateId(mTemplateBean.id);
                } else {
                    holder.mFilterShadow.setVisibility(View.GONE);
                    holder.mMusicName.setSelected(false);
                }
            } else {
                 // With no selection, only the "-1" row is marked; other rows are cleared.
                 if (TextUtils.equals(data.id, "-1")) {
                    holder.mFilterShadow.setVisibility(View.VISIBLE);
                    holder.mMusicName.setSelected(true);
                     // With no selection, binding the "-1" row resets the logger's template id to
                     // empty.
                     AlbumMVLogger.setTemplateId("");
                } else {
                    holder.mFilterShadow.setVisibility(View.GONE);
                    holder.mMusicName.setSelected(false);
                }
            }
            // The "-1" row uses a bundled drawable instead of loading data.icon.
            if (TextUtils.equals(data.id, "-1")) {
                holder.mFilterImg.setImageResource(R.drawable.vlog_template_default);
            } else {
                VlogImageLoader.loadRoundImage(mContext, data.icon, holder.mFilterImg, 2, true
                        , R.drawable.bg_model_shape, 0, 0);
            }
            // Default rows show the fixed label and ignore data.title.
            if (data.isDefault) {
                holder.mMusicName.setText("无模版");
            } else {
                holder.mMusicName.setText(data.title);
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

    public static class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private OnItemClickListener mOnItemClickListener;
        public View mRootView;
        public MyImageView mFilterImg;
        private final View mFilterShadow;
        public TextView mMusicName;

        public ThemeViewHolder(View view, OnItemClickListener listener) {
            super(view);
            this.mOnItemClickListener = listener;
            this.mRootView = view.findViewById(R.id.ugc_capture_filter_item_root);
            this.mFilterImg = view.findViewById(R.id.ugc_capture_filter_img);
            this.mFilterShadow = view.findViewById(R.id.ugc_capture_filter_shadow);
            this.mMusicName = view.findViewById(R.id.music_name_tv);
            this.mRootView.setOnClickListener(this);
            this.mRootView.setTag(this);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // With no listener the click does nothing. Otherwise the holder's current position
                // is reported.
                mOnItemClickListener.onItemClick(v, getPosition());
            }
        }
    }

    public List<TemplateBean> getList() {
        return mList;
    }

    public TemplateBean getPhotoThemeBean(int position) {
        // Returns null when the list is null or the position is past its end.
        if (mList != null && mList.size() > position) {
            return mList.get(position);
        } else {
            return null;
        }
    }

    public String getCurrentId() {
        if (mTemplateBean != null) {
            return mTemplateBean.id;
        }
        // "-1" stands for no selection, which matches the id of the default row.
        return "-1";
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }
}
