/*
 * Shows a capture-screen panel, inflated into this LinearLayout, for picking a filter from a list
 * and setting beauty and thin-face levels with two seek bars. Three text tabs choose which of
 * these controls is visible. Every choice is passed to an OnSelectFilterListener set through
 * setmListener, and the filter and levels are written to UgcSharedPreferences so a later instance
 * starts from them. Construction runs init, which inflates the layout, then initView, which
 * restores saved values and builds the SelectFilterController, then initListener, which wires the
 * tabs and seek bars. Filter picks come back from the controller through onFilterChanged.
 */
package com.baidu.ugc.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.ugc.R;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.UgcSharedPreferences;
import com.baidu.ugc.ar.duar.FilterItem;
import com.baidu.ugc.provided.VlogReportManager;
import com.baidu.ugc.ui.controller.SelectFilterController;
import com.baidu.ugc.ui.widget.MoveWordSeekBar;
import com.baidu.ugc.utils.JavaTypesHelper;
import com.baidu.ugc.utils.ResourceReader;

public class BeautifulAndFilterDialog extends LinearLayout implements
    View.OnClickListener, OnSeekBarChangeListener, SelectFilterController.OnFilterChangedListener {

    private Context mContext;
    private View mRootView;

    private RecyclerView mListView;
    private SelectFilterController mFilterController;
    private MoveWordSeekBar mBeautifulSeekbar;
    private MoveWordSeekBar mThinFaceSeekbar;

    private TextView mFilterTV, mBeautifulTV, mFaceTV;


    /**
     * Stays null until setmListener is called, and every callback checks for null, so events
     * before that are not forwarded; onFilterChanged still saves the filter.
     */
    private OnSelectFilterListener mListener;
    /**
     * Compared against the camera button names in updateToolbar; "face" unlocks the beauty and
     * thin-face tabs and "filter" unlocks the filter tab and list.
     */
    private final String EFFECT_FACE = "face";
    private final String EFFECT_FILTER = "filter";
    /**
     * Used as the key for reading saved beauty and thin-face levels and passed to the filter
     * controller; setArType changes it after construction.
     */
    private int mArType;

    public static final String ZI_RAN_PARAM_NEW = "origin";
    public static final String ZI_RAN_PARAM_OLD = "nature";

    public BeautifulAndFilterDialog(Context context) {
        super(context);
        init(context);
    }

    public BeautifulAndFilterDialog(Context context,
        @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BeautifulAndFilterDialog(Context context,
        @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        mContext = context;
        mRootView = LayoutInflater.from(context)
            .inflate(R.layout.layout_beautiful_and_filter,
                this, true);
        initView();
        initListener();
    }

    public void setmListener(
        OnSelectFilterListener mListener) {
        this.mListener = mListener;
    }

    private void initView() {
        // Must be set before the controller is built and before the saved levels are read, because
        // both take the type.
        mArType = 1;
        mListView = (RecyclerView) mRootView.findViewById(R.id.ugc_capture_filter);
        mBeautifulSeekbar = mRootView.findViewById(R.id.ugc_beautiful_seekbar);
        mThinFaceSeekbar = mRootView.findViewById(R.id.ugc_thin_face_seekbar);
        mFilterTV = mRootView.findViewById(R.id.filter_tv);
        mBeautifulTV = mRootView.findViewById(R.id.beautiful_tv);
        mFaceTV = mRootView.findViewById(R.id.face_tv);
        mFilterTV.setTextColor(ResourceReader.getColor(R.color.ugc_capture_record_progress));
        mFilterController = new SelectFilterController(mListView, mContext,mArType);
        mFilterController.setOnFilterChangedListener(this);
        //默认显示保存的美颜和瘦脸参数
        mBeautifulSeekbar.setProgress(UgcSharedPreferences.getBeautifulLevel(mArType) );
        mThinFaceSeekbar.setProgress(UgcSharedPreferences.getThinFaceLevel(mArType) );

        //默认显示之前使用的滤镜
        FilterItem item = UgcSharedPreferences.getFilter();
        if (item != null && !TextUtils.isEmpty(item.id)) {
            // The saved id is read as a 1-based position, so id "3" selects index 2; 1 is passed
            // as the default to toInt, and that default maps to index 0, the first item.
            int index = JavaTypesHelper.toInt(item.id, 1) - 1;
            mFilterController.setSelectPosition(index);
        }
    }

    private void initListener() {
        mFilterTV.setOnClickListener(this);
        mBeautifulTV.setOnClickListener(this);
        mFaceTV.setOnClickListener(this);
        // Progress is forwarded on every change, including changes made in code, but it is saved
        // only when a user drag ends in onStopTrackingTouch.
        mBeautifulSeekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mListener != null) {
                    mListener.onBeautiful(progress);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved without the AR type, unlike the read in initView, which passes mArType.
                UgcSharedPreferences.setBeautifulLevel(seekBar.getProgress());
            }
        });
        mThinFaceSeekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mListener != null) {
                    mListener.onThinFace(progress);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                UgcSharedPreferences.setThinFaceLevel(seekBar.getProgress());
            }
        });
    }

    /**
     * 美颜和滤镜参数控件不显示的判断
     */
    public void updateToolbar(){
        // Only switches views to VISIBLE and never hides them, so a null or empty button list
        // changes nothing. With the list ["face"], the beauty tab, the face tab and the beauty
        // seek bar are shown; if the filter tab is not visible, the beauty tab gets the highlight
        // colour.
        if(UgcSdk.getInstance().getStartData().getCameraBtns() != null && UgcSdk.getInstance().getStartData().getCameraBtns().size() > 0){
            for( String cameraBtn : UgcSdk.getInstance().getStartData().getCameraBtns()){
                if(TextUtils.equals(cameraBtn, EFFECT_FACE) ){
                    mBeautifulTV.setVisibility(VISIBLE);
                    mFaceTV.setVisibility(VISIBLE);
                    mBeautifulSeekbar.setVisibility(VISIBLE);
                }
                if(TextUtils.equals(cameraBtn, EFFECT_FILTER) ){
                    mFilterTV.setVisibility(VISIBLE);
                    mListView.setVisibility(VISIBLE);
                }
            }
            // Highlights the filter tab when it is shown, otherwise the beauty tab, so the
            // highlighted tab is always a visible one.
            if(mFilterTV.getVisibility() == VISIBLE){
                mFilterTV.setTextColor(ResourceReader.getColor(R.color.ugc_capture_record_progress));
            }else {
                mBeautifulTV.setTextColor(ResourceReader.getColor(R.color.ugc_capture_record_progress));
            }
        }
    }
    /**
     * 向右切换滤镜
     */
    public void setSelectedToRightIndex() {
        // init runs in every constructor, so the controller is non-null after construction; the
        // check only guards calls made during construction.
        if (mFilterController != null) {
            mFilterController.setSelectedToRightIndex();
        }
    }

    /**
     * 向左切换滤镜
     */
    public void setSelectedToLeftIndex() {
        if (mFilterController != null) {
            mFilterController.setSelectedToLeftIndex();
        }
    }

    /**
     * 初始化滤镜
     */
    public void initFilter() {
        // Sends the saved filter to the listener with isSave false and entry type 0, so the host
        // can apply it without storing it again. Nothing happens if there is no saved filter or no
        // listener.
        FilterItem item = UgcSharedPreferences.getFilter();
        if (item != null) {
            if (mListener != null) {
                mListener.changeFilter(item, false, 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        // The tabs are exclusive: each branch shows one panel, hides the other two, colours the
        // clicked tab with ugc_capture_beauty and the others white, then sends a click report
        // under the tab's event name.
        if (resId == R.id.filter_tv) {
            mListView.setVisibility(View.VISIBLE);
            mBeautifulSeekbar.setVisibility(View.GONE);
            mThinFaceSeekbar.setVisibility(View.GONE);
            mFilterTV.setTextColor(ResourceReader.getColor(R.color.ugc_capture_beauty));
            mBeautifulTV.setTextColor(ResourceReader.getColor(R.color.ugc_capture_percent_white));
            mFaceTV.setTextColor(ResourceReader.getColor(R.color.ugc_capture_percent_white));
            VlogReportManager.doClickReport("filter",
                    "vlog_shooting", "", null, null, null, "", null);
        } else if (resId == R.id.beautiful_tv) {
            mBeautifulSeekbar.setVisibility(View.VISIBLE);
            mThinFaceSeekbar.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            mFilterTV.setTextColor(ResourceReader.getColor(R.color.ugc_capture_percent_white));
            mBeautifulTV.setTextColor(ResourceReader.getColor(R.color.ugc_capture_beauty));
            mFaceTV.setTextColor(ResourceReader.getColor(R.color.ugc_capture_percent_white));
            VlogReportManager.doClickReport("skin_care",
                    "vlog_shooting", "", null, null, null, "", null);
        } else if (resId == R.id.face_tv) {
            mBeautifulSeekbar.setVisibility(View.GONE);
            mThinFaceSeekbar.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            mFilterTV.setTextColor(ResourceReader.getColor(R.color.ugc_capture_percent_white));
            mBeautifulTV.setTextColor(ResourceReader.getColor(R.color.ugc_capture_percent_white));
            mFaceTV.setTextColor(ResourceReader.getColor(R.color.ugc_capture_beauty));
            VlogReportManager.doClickReport("thin_face",
                    "vlog_shooting", "", null, null, null, "", null);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mListener != null) {
            // Turns the 0-100 progress into a fraction; for example, 75 becomes 0.75.
            mListener.onFilterVauleChanged(progress * 1.0f / 100f);
        }
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    /**
     * Implemented by the host screen, which receives the chosen filter, the filter strength as a
     * fraction, and the raw beauty and thin-face seek bar levels.
     */
    public interface OnSelectFilterListener {

        /**
         * 切换滤镜
         */
        void changeFilter(FilterItem filterVo, boolean isSave, int entryType);

        /**
         * 滤镜值改变变化回调
         */
        void onFilterVauleChanged(float value);

        /**
         * 美颜参数改变
         */
        void onBeautiful(int level);

        /**
         * 瘦脸参数改变
         */
        void onThinFace(int level);

        /**
         * 是否已经开启调试模式
         */
        boolean onBeautifulDebug();
    }

    public void setFilterValue(float f) {
    }


    public void setArType(int arType) {
        // Passes the new type to the controller and reloads its filter data, so the list reflects
        // the type.
        mArType = arType;
        if(mFilterController != null){
            mFilterController.setArType(mArType);
            mFilterController.getFilterData();
        }
    }


    public void setViewRotation(String orientation) {
        // Only "h", in any letter case, selects landscape. Any other value, including null, gives
        // the portrait branch with rotation 0 and the "_v" strings.
        if ("h".equalsIgnoreCase(orientation)) {
            mFilterTV.setRotation(90);
            mFilterTV.setText(R.string.ugc_capture_widget_filter);
            mBeautifulTV.setRotation(90);
            mBeautifulTV.setText(R.string.ugc_capture_widget_beatify);
            mFaceTV.setRotation(90);
            mFaceTV.setText(R.string.ugc_capture_widget_face);
            mBeautifulSeekbar.setTextRotation(90);
            mThinFaceSeekbar.setTextRotation(90);
            // List items are rotated through the controller, which owns the RecyclerView's items.
            mFilterController.setListViewItemRotation(90);
        } else {
            mFilterTV.setRotation(0);
            mFilterTV.setText(R.string.ugc_capture_widget_filter_v);
            mBeautifulTV.setRotation(0);
            mBeautifulTV.setText(R.string.ugc_capture_widget_beatify_v);
            mFaceTV.setRotation(0);
            mFaceTV.setText(R.string.ugc_capture_widget_face_v);
            mBeautifulSeekbar.setTextRotation(0);
            mThinFaceSeekbar.setTextRotation(0);
            mFilterController.setListViewItemRotation(0);
        }
    }

    @Override
    public void onFilterChanged(FilterItem item, boolean isSelectIntent, int pos) {
        if (mListener != null) {
            // The item is forwarded first and then saved even when no listener is set, so the
            // selection persists.
            mListener.changeFilter(item,isSelectIntent, pos);
        }
        UgcSharedPreferences.setFilter(item);
    }
}
