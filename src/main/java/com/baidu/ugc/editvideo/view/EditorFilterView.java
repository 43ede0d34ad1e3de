/*
 * Filter picker panel for the video editor. A SelectFilterController fills a RecyclerView with
 * filters and reports picks back here, while two toggles choose whether a filter applies to all
 * clips or only part. Picks are forwarded to OnFilterSelectListener, which also supplies the
 * VlogEditManager for the playing clip index and the VideoShaft timeline shown in the panel's
 * container. Each pick is timestamped so isNeedShowFilterName is true for that filter for one
 * second, and a delayed call then asks the listener to hide the name. show and hide slide the
 * panel vertically by its own height, and filter data reloads whenever the view attaches to a
 * window.
 */
package com.baidu.ugc.editvideo.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.ugc.R;
import com.baidu.ugc.ar.ArSettings;
import com.baidu.ugc.ar.duar.FilterItem;
import com.baidu.ugc.editvideo.data.MultiMediaData;
import com.baidu.ugc.editvideo.record.source.multimedia.VlogEditManager;
import com.baidu.ugc.editvideo.view.shaft.VideoShaft;
import com.baidu.ugc.ui.controller.SelectFilterController;
import com.baidu.ugc.utils.SafeHandler;

import java.util.ArrayList;

public class EditorFilterView extends FrameLayout implements View.OnClickListener, SelectFilterController.OnFilterChangedListener {
    /**
     * Time in ms of the last filter pick; together with mCurrentClickFilterItem it bounds the
     * one-second window checked in isNeedShowFilterName.
     */
    private long mLastClick;
    private RecyclerView mFilterListView;
    private TextView mFilterAll;
    private TextView mFilterPart;
    private FrameLayout mVideoContainer;
    private ArrayList<MultiMediaData> mMultiMediaData;
    private SelectFilterController mSelectFilterController;
    private OnFilterSelectListener mOnFilterSelectListener;
    private FilterItem mCurrentClickFilterItem;
    /**
     * AR brand type read once at construction and handed to the controller again on every attach.
     */
    private int mArType;

    public EditorFilterView(@NonNull Context context) {
        this(context, null);
    }

    public EditorFilterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditorFilterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.ugc_view_filter_select, this);
        mVideoContainer = (FrameLayout) findViewById(R.id.video_container);
        mFilterListView = (RecyclerView) findViewById(R.id.preview_filter_listview);
        mFilterAll = (TextView) findViewById(R.id.filter_all);
        mFilterPart = (TextView) findViewById(R.id.filter_part);

        mFilterAll.setOnClickListener(this);
        mFilterPart.setOnClickListener(this);
        mArType = ArSettings.getArBrandType();
        // The anonymous subclass lets the controller ask this view about the all/part range, the
        // playing clip and whether the clips disagree on filters.
        mSelectFilterController = new SelectFilterController(mFilterListView, context, mArType,
                2) {
            @Override
            public boolean isNeedShowDialog() {
                // Only in all-clips mode with two or more clips: remembers the first non-empty
                // filterId and returns true as soon as a different non-empty one appears. Example:
                // ids "", "a", "a", "b" give true at "b"; ids "a", "", "a" give false, since clips
                // without a filter are skipped.
                if (mFilterAll.isSelected() && mMultiMediaData != null
                        && mMultiMediaData.size() > 1) {
                    String id = "";
                    for (int i = 0; i < mMultiMediaData.size(); i++) {
                        if (!TextUtils.isEmpty(mMultiMediaData.get(i).filterId)) {
                            if (!TextUtils.isEmpty(id)) {
                                boolean isDiff = !id.equals(mMultiMediaData.get(i).filterId);
                                if (isDiff) {
                                    return true;
                                }
                            } else {
                                id = mMultiMediaData.get(i).filterId;
                            }
                        }
                    }
                }
                return false;
            }

            @Override
            public int getCurrentPlayVideoIndex() {
                // Falls back to the controller's own index when there is no listener or no edit
                // manager yet.
                if (mOnFilterSelectListener != null) {
                    VlogEditManager vlogEditManager = mOnFilterSelectListener.getVlogEditManager();
                    if (vlogEditManager != null) {
                        return vlogEditManager.getCurrentIndex();
                    }
                }
                return super.getCurrentPlayVideoIndex();
            }

            @Override
            public boolean isAllSelected() {
                // Qualified with EditorFilterView.this so it reaches the outer method; an
                // unqualified call would invoke this override again and recurse forever.
                return EditorFilterView.this.isAllSelected();
            }
        };
        mSelectFilterController.setOnFilterChangedListener(this);
        // The panel starts in all-clips mode.
        setFilterRange(true);
    }

    public boolean isAllSelected() {
        return mFilterAll != null && mFilterAll.isSelected();
    }

    @Override
    public void onClick(View v) {
        // The selection is updated before the click is reported, so the listener sees the new
        // range.
        if (v == mFilterAll) {
            setFilterRange(true);
            if (mOnFilterSelectListener != null) {
                mOnFilterSelectListener.doReportClickFilterAll();
            }
        } else if (v == mFilterPart) {
            setFilterRange(false);
            if (mOnFilterSelectListener != null) {
                mOnFilterSelectListener.doReportClickFilterPart();
            }
        }
    }

    public void setOnPreViewFilterSelectListener(OnFilterSelectListener onPreViewFilterSelectListener) {
        this.mOnFilterSelectListener = onPreViewFilterSelectListener;
    }

    public FilterItem getLastSelectFilterItem() {
        if (mSelectFilterController != null) {
            return mSelectFilterController.getItemLastSelected();
        }
        return null;
    }

    public int getSelectIndex() {
        if (mSelectFilterController != null) {
            return mSelectFilterController.getPosition();
        }
        // -1 when no controller exists.
        return -1;
    }

    public void setLastFilterItem(FilterItem filterItem) {
        if (mSelectFilterController != null) {
            mSelectFilterController.setItemLastSelected(filterItem);
        }
    }

    @Override
    public void onFilterChanged(FilterItem filterItem, boolean selectEffectBimp, int position) {
        if (mOnFilterSelectListener != null) {
            // Recorded only when a listener is set; otherwise mLastClick stays old and
            // isNeedShowFilterName returns false for this pick.
            mCurrentClickFilterItem = filterItem;
            mLastClick = System.currentTimeMillis();
            mOnFilterSelectListener.onFilterChanged(filterItem, selectEffectBimp, position);
            // The hide request fires 1020 ms later, just after the 1000 ms window in
            // isNeedShowFilterName has closed.
            SafeHandler.getInst().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mOnFilterSelectListener.onHideFilterName();
                }
            }, 1020);
        }
    }

    public boolean isNeedShowFilterName(FilterItem filterItem) {
        // Example: a pick at t=5000 makes this true for the same filter id up to t=6000 and false
        // afterwards; a different id or a null item gives false.
        if (System.currentTimeMillis() - mLastClick <= 1000) {
            if (filterItem != null && mCurrentClickFilterItem != null) {
                if (filterItem.id.equals(mCurrentClickFilterItem.id)) {
                    return true;
                }
            }
        }
        return false;
    }

    public interface OnFilterSelectListener {
        void onFilterChanged(FilterItem filterItem, boolean selectEffectBimp, int position);

        void onHideFilterName();

        void doReportClickFilterPart();

        void doReportClickFilterAll();

        VlogEditManager getVlogEditManager();

        VideoShaft getVideoStaft();
    }

    public void setSelectedToRightIndex() {
        if (mSelectFilterController != null) {
            mSelectFilterController.setSelectedToRightIndex();
        }
    }

    public void setSelectedToLeftIndex() {
        if (mSelectFilterController != null) {
            mSelectFilterController.setSelectedToLeftIndex();
        }
    }

    public void show() {
        // Posted so the height is read when the runnable runs; the panel starts one height below,
        // slides to 0 over 250 ms and becomes visible as the animation begins.
        post(new Runnable() {
            @Override
            public void run() {
                final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(EditorFilterView.this, "translationY", EditorFilterView.this.getHeight(), 0);
                objectAnimator.setDuration(250);
                objectAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        setVisibility(VISIBLE);
                    }
                });
                objectAnimator.start();
            }
        });
    }

    public void hide() {
        post(new Runnable() {
            @Override
            public void run() {
                // Slides down by its own height and ends INVISIBLE rather than GONE, so the view
                // keeps its measured height for the next show.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(EditorFilterView.this, "translationY", 0, EditorFilterView.this.getHeight());
                objectAnimator.setDuration(250);
                objectAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setVisibility(INVISIBLE);
                    }
                });
                objectAnimator.start();
            }
        });
    }

    public void setFilterRange(boolean isAll) {
        // Keeps the two toggles mutually exclusive.
        mFilterPart.setSelected(!isAll);
        mFilterAll.setSelected(isAll);
    }

    @Override
    public void setVisibility(int visibility) {
        // Each time the panel becomes visible, including through show(), the listener's VideoShaft
        // is added to the container unless it is already a child; with no listener, nothing is
        // attached.
        if (visibility == VISIBLE) {
            if (mOnFilterSelectListener != null) {
                VideoShaft videoShaft = mOnFilterSelectListener.getVideoStaft();
                if (mVideoContainer.indexOfChild(videoShaft) == -1) {
                    mVideoContainer.addView(videoShaft);
                }
            }
        }
        super.setVisibility(visibility);
    }

    public void setVideoPaths(ArrayList<MultiMediaData> multiMediaData) {
        // A null or empty list is ignored, so the previous clips and the controller's paths stay
        // in place.
        if (multiMediaData == null || multiMediaData.size() == 0) {
            return;
        }
        mMultiMediaData = multiMediaData;
        mSelectFilterController.setVideoPaths(multiMediaData);
    }

    public ArrayList<MultiMediaData> getMultiMediaData() {
        return mMultiMediaData;
    }

    public void setArType(int arType) {
        if (mSelectFilterController != null) {
            mSelectFilterController.setArType(arType);
            // Setting the type also reloads the filter list for that type.
            mSelectFilterController.getFilterData();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reloads the filter data with the stored type every time the view is attached.
        setArType(mArType);
    }

    public void setSelectedByFilterItem(String filterId) {
        if (mSelectFilterController != null) {
            mSelectFilterController.setSelectedByFilterItem(filterId);
        }
    }

    public void setSelectByNoFilterItem() {
        if (mSelectFilterController != null) {
            mSelectFilterController.setSelectedByNoFilterItem();
        }
    }
}
