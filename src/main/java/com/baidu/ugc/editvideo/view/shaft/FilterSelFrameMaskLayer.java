/*
 * Shows a mask layer over a filter-timeline segment that reflects whether the segment is selected
 * and names the filter applied to its media. The layer inflates its layout into itself once at
 * construction. setMultiMediaData then decides visibility, selected state and label text from the
 * media data and the filter lookup in VLogManage.
 */
package com.baidu.ugc.editvideo.view.shaft;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.ugc.R;
import com.baidu.ugc.editvideo.data.MultiMediaData;
import com.baidu.ugc.previeweditor.manage.VLogManage;

/**
 * 滤镜时间轴选中态mask
 */
public class FilterSelFrameMaskLayer extends RelativeLayout {

    /**
     * 控件根
     */
    private View mView;
    /**
     * 滤镜名称
     */
    private TextView mFilterName;

    public FilterSelFrameMaskLayer(Context context) {
        this(context, null);
    }

    public FilterSelFrameMaskLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterSelFrameMaskLayer(Context context, AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        // With this layer as root, inflate attaches the layout and returns that root, so mView
        // refers to this layer itself.
        mView = inflate(getContext(), R.layout.layout_filter_sel_frame_mack_layer, this);

        findViews();
    }

    private void findViews() {
        mFilterName = findViewById(R.id.tv_filter);
    }

    /**
     * 设置绑定数据
     *
     * @param isSelected 是否选中
     * @param multiMediaData 视频数据模型
     */
    public void setMultiMediaData(boolean isSelected, MultiMediaData multiMediaData) {
        // The filter branch needs a non-empty filterId that VLogManage can resolve; otherwise the
        // mask stays visible, with an empty name, only while selected.
        if (multiMediaData != null && !TextUtils.isEmpty(multiMediaData.filterId) && VLogManage.getInstance().getFilterItem(multiMediaData.filterId) != null) {
            setVisibility(VISIBLE);
            mView.setSelected(isSelected);
            setFilterName(VLogManage.getInstance().getFilterItem(multiMediaData.filterId).name);
        } else {
            if (isSelected) {
                setVisibility(VISIBLE);
                mView.setSelected(isSelected);
                setFilterName("");
            } else {
                // INVISIBLE keeps the layer's layout space, and the selected state is left as it
                // was.
                setVisibility(INVISIBLE);
            }
        }
    }

    private void setFilterName(String name) {
        if (mFilterName != null) {
            mFilterName.setText(name == null ? "" : name);
        }
    }
}
