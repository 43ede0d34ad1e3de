/*
 * Provides the subtitle editing panel of the video editor, which switches between a group for
 * generating subtitles (AI or manual) and a group for editing them (change language, delete,
 * edit). Button clicks are forwarded by view id to an OnSelectTextViewClickListener. Making the
 * view VISIBLE pulls a VideoShaft timeline from that listener and places it in the video
 * container. Subtitle queries and selection changes are delegated to a SubtitleShaft, which is set
 * directly or taken from the VideoShaft. While no shaft is present they fall back to -1, null or
 * false, or do nothing.
 */
package com.baidu.ugc.editvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.ugc.R;
import com.baidu.ugc.editvideo.subtitle.SubTitleUnit;
import com.baidu.ugc.editvideo.view.shaft.MultiSubtitleLayout;
import com.baidu.ugc.editvideo.view.shaft.SubtitleShaft;
import com.baidu.ugc.editvideo.view.shaft.VideoShaft;
import com.baidu.ugc.utils.ListUtils;
import com.baidu.ugc.utils.UIUtils;

import java.util.List;

public class SelectTextView extends FrameLayout implements View.OnClickListener {

    // 有字幕
    public static final int K_SELECT_SUBTITLE = 1;
    // 无字幕
    public static final int K_NO_SUBTITLE = 0;
    // 有字幕可编辑
    public static final int K_SELECT_NOT_SUBTITLE = 2;

    private View mRootView;
    private OnSelectTextViewClickListener mOnSelectTextViewClickListener;
    private TextView mAiTextTV;
    private TextView mManualTextTV;
    private TextView mChangeLanguageTV;
    private TextView mDeleteTV;
    private View mEditView;
    private TextView mPromptTV;
    private View mGenerateTextRootView;
    private View mEditSubtitlesTootView;
    private TextView mTvCurrentTime;
    private FrameLayout mVideoContainer;
    private Context mContext;
    /**
     * Assigned only in setVisibility(VISIBLE) from the listener; until then resize, setVideoWidth,
     * setSubTitleView, isHaveSubtitle and isCanAddSubtitle return early or report false.
     */
    private VideoShaft mVideoStaft;
    /**
     * Comes either from setMultiSubtitleLayout or from the VideoShaft; resize always replaces it
     * with the VideoShaft's layout, while setVideoWidth fills it only when it is still null.
     */
    private SubtitleShaft mMultiSubtitleLayout;
    // 是否选中字幕
    private boolean mIsSelectedSubtitle = false;

    public interface OnSelectTextViewClickListener {
        void onAiTextClick();

        void onManualTextClick(SubTitleUnit subtitle);

        void onChangeLanguageClick();

        void onDeleteTextClick();

        void onEditSubtitleClick(SubTitleUnit subTitleUnit);

        /**
         * Supplies the timeline view that setVisibility adds to the video container, so the
         * listener must be set before the panel is first shown.
         */
        VideoShaft getVideoStaft();
    }

    public void setOnSelectTextViewClickListener(OnSelectTextViewClickListener onSelectTextViewClickListener) {
        mOnSelectTextViewClickListener = onSelectTextViewClickListener;
    }

    /**
     * The listener is handed on only if a shaft is already attached; a call made earlier is
     * dropped and is not applied when the shaft arrives later.
     */
    public void setSubtitleRangeChangeListener(MultiSubtitleLayout.SubtitleRangeChangeListener subtitleRangeChangeListener) {
        if (mMultiSubtitleLayout != null) {
            mMultiSubtitleLayout.setSubtitleRangeChangeListener(subtitleRangeChangeListener);
        }
    }

    public void setOnSubtitleShaftListener(SubtitleShaft.OnSubtitleShaftListener onSubtitleShaftListener) {
        if (mMultiSubtitleLayout != null) {
            mMultiSubtitleLayout.setOnSubtitleShaftListener(onSubtitleShaftListener);
        }
    }

    public SelectTextView(@NonNull Context context) {
        this(context, null);
    }

    public SelectTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // initView must run before initListener, because the click listeners are attached to the
        // views it looks up.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mRootView = inflate(getContext(), R.layout.layout_edit_text, this);
        mPromptTV = mRootView.findViewById(R.id.tv_prompt);
        mTvCurrentTime = mRootView.findViewById(R.id.tv_current_time);
        mVideoContainer = mRootView.findViewById(R.id.video_container);
        // 生成字幕 根布局
        mGenerateTextRootView = mRootView.findViewById(R.id.generate_text_root);
        mAiTextTV = mRootView.findViewById(R.id.ai_text_tv);
        mManualTextTV = mRootView.findViewById(R.id.manual_text_tv);

        // 编辑字幕 根布局
        mEditSubtitlesTootView = mRootView.findViewById(R.id.edit_subtitles_root);
        mChangeLanguageTV = mRootView.findViewById(R.id.change_language_tv);
        mDeleteTV = mRootView.findViewById(R.id.delete_tv);
        mEditView = mRootView.findViewById(R.id.edit_tv);
    }

    private void initData() {
    }

    private void initListener() {
        mAiTextTV.setOnClickListener(this);
        mManualTextTV.setOnClickListener(this);
        mChangeLanguageTV.setOnClickListener(this);
        mDeleteTV.setOnClickListener(this);
        mEditView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; with no listener registered every click is ignored.
        int id = v.getId();
        if (id == R.id.ai_text_tv) {
            if (mOnSelectTextViewClickListener != null) {
                mOnSelectTextViewClickListener.onAiTextClick();
            }
        } else if (id == R.id.manual_text_tv) {
            if (mOnSelectTextViewClickListener != null) {
                // getSelectedSubtitle may already have sent onEditSubtitleClick(null) when nothing
                // is selected, so in that case the listener sees that callback before
                // onManualTextClick(null).
                mOnSelectTextViewClickListener.onManualTextClick(getSelectedSubtitle());
            }
        } else if (id == R.id.change_language_tv) {
            if (mOnSelectTextViewClickListener != null) {
                mOnSelectTextViewClickListener.onChangeLanguageClick();
            }
        } else if (id == R.id.delete_tv) {
            if (mOnSelectTextViewClickListener != null) {
                mOnSelectTextViewClickListener.onDeleteTextClick();
            }
        } else if (id == R.id.edit_tv) {
            if (mOnSelectTextViewClickListener != null) {
                // With no valid selection the listener receives onEditSubtitleClick(null) twice:
                // once inside getSelectedSubtitle and once here with its null result.
                mOnSelectTextViewClickListener.onEditSubtitleClick(getSelectedSubtitle());
            }
        }
    }

    /**
     * 获取选择的字幕数据
     * @return
     */
    public SubTitleUnit getSelectedSubtitle(){
        if (mMultiSubtitleLayout == null){
            return null;
        }

        // An empty or null list returns null and, as a side effect, notifies the listener through
        // onEditSubtitleClick(null).
        if (ListUtils.isEmpty(mMultiSubtitleLayout.getSubtitleList())){
            if (mOnSelectTextViewClickListener != null) {
                mOnSelectTextViewClickListener.onEditSubtitleClick(null);
            }
            return null;
        }

        // The selected index is used only when it lies within [0, size); for example, index 3 with
        // 3 subtitles falls into the else branch, notifies with null and returns null.
        if (mMultiSubtitleLayout.getSelectedIndex() >= 0 && mMultiSubtitleLayout.getSubtitleList().size() > mMultiSubtitleLayout.getSelectedIndex()){
            return mMultiSubtitleLayout.getSubtitleList().get(mMultiSubtitleLayout.getSelectedIndex());
        }else {
            if (mOnSelectTextViewClickListener != null) {
                mOnSelectTextViewClickListener.onEditSubtitleClick(null);
            }
            return null;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Only a VISIBLE request with a listener present fetches and attaches the timeline; with
        // no subtitles yet, the manual button is re-enabled unconditionally.
        if (visibility == View.VISIBLE && mOnSelectTextViewClickListener != null) {
            mVideoStaft = mOnSelectTextViewClickListener.getVideoStaft();
            mVideoContainer.addView(mVideoStaft);
            if (ListUtils.isEmpty(getSubtitleList())){
                showInputSubtitle();
            }
        }
        super.setVisibility(visibility);
    }

    public void setCurrentTime(long currentPosition) {
        // The position is formatted as a duration from milliseconds for the current-time label.
        mTvCurrentTime.setText(UIUtils.convertMilliSecondsToDuration(currentPosition));
    }

    public void setMultiSubtitleLayout(SubtitleShaft multiSubtitleLayout) {
        mMultiSubtitleLayout = multiSubtitleLayout;
    }

    /**
     * 是否显示编辑字幕布局
     *
     * @param isShow
     */
    public void showEditSubtitles(boolean isShow) {
        // Showing the edit group hides the generate group and the reverse; the prompt uses
        // mIsSelectedSubtitle, so setIsSelectedSubtitle should be called before this.
        if (isShow) {
            mEditSubtitlesTootView.setVisibility(VISIBLE);
            mGenerateTextRootView.setVisibility(GONE);

            if (!mIsSelectedSubtitle) {
                // Value 2 is K_SELECT_NOT_SUBTITLE and 1 is K_SELECT_SUBTITLE; hiding the edit
                // group uses 0, K_NO_SUBTITLE.
                setPromptText(2);
            } else {
                setPromptText(1);
            }
        } else {
            mEditSubtitlesTootView.setVisibility(GONE);
            mGenerateTextRootView.setVisibility(VISIBLE);

            setPromptText(0);
        }
    }

    /**
     * 是否显示编辑字幕布局
     * @param selectedIndex
     */
    public void showEditSubtitles(int selectedIndex){
        // -1 means no selection: it shows the generate group and clears all highlights; any other
        // index shows the edit group and highlights that subtitle.
        showEditSubtitles(selectedIndex != -1);
        if (selectedIndex != -1){
            updateSelect(selectedIndex);
        } else {
            clearAllSelect();
        }
    }

    public void setIsSelectedSubtitle(boolean isSelectedSubtitle) {
        mIsSelectedSubtitle = isSelectedSubtitle;
    }

    public void oneSubtitleDeleteStatus() {
        // With no selected subtitle, delete and edit are dimmed to 0.33 alpha and made
        // non-clickable; any selection restores full opacity and clickability.
        if (getSelectedIndex() == -1) {
            mDeleteTV.setAlpha((float) 0.33);
            mDeleteTV.setClickable(false);
            mEditView.setAlpha((float) 0.33);
            mEditView.setClickable(false);
        } else {
            mDeleteTV.setAlpha(1.0f);
            mDeleteTV.setClickable(true);
            mEditView.setAlpha(1.0f);
            mEditView.setClickable(true);
        }
    }

    /**
     * 手动输入按钮是否可以输入按钮
     * @param progress
     */
    public void showInputSubtitle(long progress) {
        // Manual input stays enabled only when at least 500 units of the progress scale remain
        // before the next subtitle; for example, a gap of 300 dims it. The -1 returned without a
        // shaft also dims it.
        long toNexSubtitleTime = toNextSubtitleTime(progress);
        if (toNexSubtitleTime >= 500) {
            mManualTextTV.setAlpha(1.0f);
            mManualTextTV.setClickable(true);
        } else {
            mManualTextTV.setAlpha((float) 0.33);
            mManualTextTV.setClickable(false);
        }
    }

    /**
     * Enables manual input without checking the gap, used when there are no subtitles to collide
     * with.
     */
    public void showInputSubtitle() {
        mManualTextTV.setAlpha(1.0f);
        mManualTextTV.setClickable(true);
    }

    public void setSubTitleView(List<SubTitleUnit> subTitleUnitList) {
        if (mVideoStaft != null) {
            mVideoStaft.setSubTitleView(subTitleUnitList);
        }
    }

    public void resize(int width) {
        if (mVideoStaft == null) {
            return;
        }
        // Re-reads the layout from the VideoShaft on every call, discarding one set by
        // setMultiSubtitleLayout.
        mMultiSubtitleLayout = mVideoStaft.getMultiSubtitleLayout();
        mMultiSubtitleLayout.resize(width);
    }

    public void setVideoWidth(int videoWidth) {
        if (mVideoStaft == null) {
            return;
        }
        if (mMultiSubtitleLayout == null) {
            mMultiSubtitleLayout = mVideoStaft.getMultiSubtitleLayout();
        }
        mMultiSubtitleLayout.setmDefaultView(videoWidth);
    }

    /**
     * 切换提示语
     *
     * @param type
     */
    public void setPromptText(int type) {
        // Values other than 0, 1 and 2 leave the prompt text unchanged.
        if (type == K_SELECT_SUBTITLE) {
            // 选中字幕
            mPromptTV.setText("长按拖动可更改位置");
        } else if (type == K_SELECT_NOT_SUBTITLE) {
            mPromptTV.setText("选中文字左右拖拽修改时长");
        } else if (type == K_NO_SUBTITLE) {
            // 无字幕
            mPromptTV.setText("将进度拖拽到添加文字的起点");
        }
    }

    /**
     * 是否有字幕
     *
     * @param progress
     * @return
     */
    public boolean isHaveSubtitle(long progress) {
        // Unlike getSubtitleIndex, this also requires the VideoShaft to be attached, so it reports
        // false before the panel has been shown even if a shaft was set directly.
        if (mVideoStaft == null) {
            return false;
        }

        if (mMultiSubtitleLayout != null) {
            return mMultiSubtitleLayout.isHaveSubtitle(progress);
        }
        return false;
    }

    public int getSubtitleIndex(long progress) {
        if (mMultiSubtitleLayout != null) {
            return mMultiSubtitleLayout.getSubtitleIndex(progress);
        }

        // -1 signals that there is no shaft to query.
        return -1;
    }

    public int getSelectedIndex() {
        if (mMultiSubtitleLayout != null) {
            return mMultiSubtitleLayout.getSelectedIndex();
        }

        return -1;
    }

    public List<SubTitleUnit> getSubtitleList() {
        if (mMultiSubtitleLayout != null) {
            return mMultiSubtitleLayout.getSubtitleList();
        }

        return null;
    }

    public void updateSelect(int selectedIndex) {
        if (mMultiSubtitleLayout != null) {
            mMultiSubtitleLayout.updateSelect(selectedIndex);
        }
    }

    public void clearAllSelect(){
        if (mMultiSubtitleLayout != null) {
            mMultiSubtitleLayout.clearAllSelect();
        }
    }

    /**
     * 是否可以添加字幕
     *
     * @param progress
     * @return true: 可以添加，false: 不可以添加
     */
    public boolean isCanAddSubtitle(long progress) {
        // Returns false when either the timeline or the shaft is missing; otherwise the shaft
        // decides.
        if (mVideoStaft == null) {
            return false;
        }
        if (mMultiSubtitleLayout != null) {
            return mMultiSubtitleLayout.isCanAddSubtitle(progress);
        }

        return false;
    }

    /**
     * 返回字幕轴有效距离
     *
     * @param progress
     * @return
     */
    public long toNextSubtitleTime(long progress) {
        if (mMultiSubtitleLayout != null) {
            return mMultiSubtitleLayout.toNextSubtitleTime(progress);
        }

        // -1 without a shaft, which showInputSubtitle(long) treats as too little room to add a
        // subtitle.
        return -1;
    }

    /**
     * 删除选中字幕
     */
    public SubTitleUnit removeSelectedSubtitle() {
        // Returns the subtitle the shaft removed, or null when there is no shaft.
        SubTitleUnit subTitleUnit = null;
        if (mMultiSubtitleLayout != null) {
            subTitleUnit = mMultiSubtitleLayout.removeSelectedSubtitle();
        }
        return subTitleUnit;
    }

    /**
     * 删除所有字幕
     */
    public void removeAllSubtitle() {
        if (mMultiSubtitleLayout != null) {
            mMultiSubtitleLayout.removeAllSubtitle();
        }
    }

    /**
     * Passes the flag on to the shaft; nothing happens without one.
     */
    public void isSubtitleUnitNull(boolean isSubtitleUnitNull) {
        if (mMultiSubtitleLayout != null) {
            mMultiSubtitleLayout.isSubtitleUnitNull(isSubtitleUnitNull);
        }
    }

    /**
     * Asks the shaft to select the position of the given subtitle unit; this is skipped when no
     * shaft is attached.
     */
    public void selectPosition(SubTitleUnit subTitleUnit) {
        if (mMultiSubtitleLayout != null) {
            mMultiSubtitleLayout.selectPosition(subTitleUnit);
        }
    }
}
