package com.baidu.ugc.previeweditor.editor;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import com.baidu.ugc.R;
import com.baidu.ugc.ar.duar.DuFilterItem;
import com.baidu.ugc.ar.duar.FilterItem;
import com.baidu.ugc.editvideo.data.MultiMediaData;
import com.baidu.ugc.editvideo.data.MultiMediaDataManage;
import com.baidu.ugc.editvideo.editmusic.MusicAudioManager;
import com.baidu.ugc.editvideo.editsubtitle.SubtitleEditView;
import com.baidu.ugc.editvideo.editsubtitle.SubtitleHelper;
import com.baidu.ugc.editvideo.filter.FilterValue;
import com.baidu.ugc.editvideo.module.videoclip.SelectClipView;
import com.baidu.ugc.editvideo.record.source.multimedia.VlogEditManager;
import com.baidu.ugc.editvideo.subtitle.SubTitleUnit;
import com.baidu.ugc.editvideo.view.CheckVideoResourceListener;
import com.baidu.ugc.editvideo.view.EditChangeTextView;
import com.baidu.ugc.editvideo.view.EditorFilterView;
import com.baidu.ugc.editvideo.view.EditorModelView;
import com.baidu.ugc.editvideo.view.SelectMusicView;
import com.baidu.ugc.editvideo.view.SelectTextView;
import com.baidu.ugc.editvideo.view.SubtitleView;
import com.baidu.ugc.editvideo.view.VideoEditTabLayout;
import com.baidu.ugc.editvideo.view.shaft.MultiSubtitleLayout;
import com.baidu.ugc.editvideo.view.shaft.SubtitleShaft;
import com.baidu.ugc.editvideo.view.shaft.VideoShaft;
import com.baidu.ugc.localfile.util.AlbumMVLogger;
import com.baidu.ugc.previeweditor.manage.VLogManage;
import com.baidu.ugc.provided.VlogReportManager;
import com.baidu.ugc.ui.activity.BaseActivity;
import com.baidu.ugc.ui.fragment.BaseFragment;
import com.baidu.ugc.ui.module.CommonDialog;
import com.baidu.ugc.utils.ListUtils;
import com.baidu.ugc.utils.SafeHandler;
import com.baidu.ugc.utils.SpUtils;
import com.baidu.ugc.utils.UIUtils;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

public class EditorFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, SubtitleEditView.OnSubtitleInputListener, SubtitleHelper.SubtitleCallBack, CheckVideoResourceListener,
        EditChangeTextView.OnEditChangeTextViewViewClickListener, EditorFilterView.OnFilterSelectListener,
        EditorModelView.OnModelSelectListener, SelectTextView.OnSelectTextViewClickListener,VideoEditTabLayout.OnTabChoosedListener,
        MultiSubtitleLayout.SubtitleRangeChangeListener, SubtitleShaft.OnSubtitleShaftListener {

    private VlogEditManager mVlogEditManager;

    private VideoEditTabLayout mTabBottomLayout;

    private SelectClipView mSelectClipView;

    private EditorFilterView mEditorFilterView;

    private SelectMusicView mSelectMusicView;

    private SubtitleView mSubtitleView;

    private EditChangeTextView mEditChangeTextView;

    private SelectTextView mSelectTextView;

    private TextView mFilterNerame;

    private SubtitleEditView mSubtitleEditView;

    private MusicAudioManager mMusicAudioManager;

    private CommonDialog mModelHintDialog;

    private CommonDialog mAlertDialog;

    private EditorModelView mEditorModelView;

    private VideoShaft mVideoShaft;

    private List<String> mFroms;

    private int mLastTab;

    private boolean isVideoIsMuted = false;

    private void onModelTabChoosed(boolean showHint) {
        boolean isTogetherType = !ListUtils.isEmpty(mFroms) && mFroms.contains("together_shoot");
        // The flag is written false before the dialog is built or shown, so the hint appears at
        // most once per stored preference even if show() throws. It is never shown when mFroms
        // contains "together_shoot".
        if (showHint && !isTogetherType && SpUtils.getBoolean("is_first_click_model_type", true)) {
            SpUtils.putBoolean("is_first_click_model_type", false);
            // Any dialog still on screen is dismissed before a new one is built, so two hints
            // never stack.
            if (mModelHintDialog != null && mModelHintDialog.isShowing()) {
                try {
                    mModelHintDialog.dismiss();
                } catch (Exception exception) {
                    exception.getStackTrace();
                }
            }
            mModelHintDialog = null;
            if (mModelHintDialog == null) {
                mModelHintDialog = new CommonDialog(BaseActivity.toRealActivity(getContext()))
                        .setMainTitle(R.string.edit_text_drag_title)
                        .setMessageOne(R.string.edit_first_click_model_text)
                        .setNegativeButton(R.string.edit_text_drag_cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    mModelHintDialog.dismiss();
                                    mModelHintDialog = null;
                                } catch (Exception exception) {
                                    exception.getStackTrace();
                                }
                            }
                        });
            }

            try {
                mModelHintDialog.show();
            } catch (Exception exception) {
                exception.getStackTrace();
            }
        }
        showTabView(5);
        // mLastTab is the tab being left. Leaving the filter tab (2) drops its selection marks;
        // leaving the subtitle tab (4) hides the subtitle overlay.
        if (mLastTab == 2) {
            mVideoShaft.hideFilterSelectedState();
        }
        if (mLastTab == 4) {
            mSubtitleView.setVisibility(View.GONE);
        }
        // In the shown calls the UI type is the tab number times 100: filter 200, music 300,
        // subtitle 400, model 500.
        mVideoShaft.changeUIType(500);
        if (mEditorModelView != null) {
            mEditorModelView.onResume();
        }
        mTabBottomLayout.hideModelTips();
        // The model tip flag is cleared the first time this tab is chosen and stays cleared.
        if (SpUtils.getBoolean("show_model_tip", true)) {
            SpUtils.putBoolean("show_model_tip", false);
        }
        List<AbstractMap.SimpleEntry<String, String>> externValues = new ArrayList<>();
        // "from" is reported only when a theme id exists. Otherwise an empty list, not null, is
        // passed.
        if (AlbumMVLogger.haveThemeId()) {
            externValues.add(new AbstractMap.SimpleEntry<>("from", AlbumMVLogger.getThemeIdWithPrefix()));
        }
        VlogReportManager.doClickReport("tag", mPageTab,
                "template", null, null, null,
                null, externValues);
    }

    /**
     * Both lists are non-empty, of equal size, and every item of the first is (by identity) in the second.
     */
    private boolean isSameMultiMediaDatas(ArrayList<MultiMediaData> list, ArrayList<MultiMediaData> otherList) {
        if (ListUtils.isEmpty(list) || ListUtils.isEmpty(otherList)) {
            return false;
        }
        if (list.size() != otherList.size()) {
            return false;
        }
        // Matching is by identity and does not consume matches, so a duplicate in list can pair
        // with one element of otherList twice: [a, a] against [a, b] returns true.
        for (MultiMediaData data : list) {
            boolean found = false;
            for (MultiMediaData other : otherList) {
                if (data == other) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    private void onMusicTabChoosed() {
        showTabView(3);
        mPageTag = "music";
        mVideoShaft.changeUIType(300);
        // The mute flag works once. It forces the shaft to muted on this entry and is cleared, so
        // later entries follow the manager's mute state.
        if (isVideoIsMuted) {
            mVideoShaft.updateMuteStatus(true);
            isVideoIsMuted = false;
        } else {
            mVideoShaft.updateMuteStatus(mVlogEditManager.isMute());
        }
        if (mLastTab == 2) {
            mVideoShaft.hideFilterSelectedState();
        }
        if (mLastTab == 4) {
            mSubtitleView.setVisibility(View.GONE);
        }
        changeVideoPosition();
        // The music shaft is initialised only when the audio manager has none yet.
        if (mMusicAudioManager != null && mMusicAudioManager.getAudioShaft() == null) {
            mSelectMusicView.initShaft();
        }
        if (mMusicAudioManager != null) {
            mMusicAudioManager.checkUpdatePrompt();
        }
        VlogReportManager.doClickReport("tag", mPageTab,
                "music", null, null, null,
                null, null);
    }

    private void onSubtitleChoosed() {
        showTabView(4);
        mPageTag = "words";
        mVideoShaft.changeUIType(400);
        if (mLastTab == 2) {
            mVideoShaft.hideFilterSelectedState();
        }
        if (mVlogEditManager != null) {
            mSelectTextView.setVideoWidth(UIUtils.time2Width(getContext(), mVlogEditManager.getDuration()));
            mSelectTextView.resize((int) mVlogEditManager.getDuration());
            mSelectTextView.setCurrentTime(mVlogEditManager.getCurrentPlayTime());
            mSelectTextView.setSubTitleView(SubtitleHelper.getInstance(getActivity()).getSubtitleList());
        }
        VlogReportManager.doClickReport("tag", mPageTab,
                "words", null, null, null,
                null, null);
    }

    /**
     * Tabs 1 to 5 show clip, filter, music, text and model panels. Exactly one is visible
     * afterwards; any other value changes nothing.
     */
    private void showTabView(int tab) {
        if (tab == 1) {
            mSelectMusicView.setVisibility(View.GONE);
            mEditorModelView.setVisibility(View.GONE);
            mSelectTextView.setVisibility(View.GONE);
            mEditorFilterView.setVisibility(View.GONE);
            mSelectClipView.setVisibility(View.VISIBLE);
        } else if (tab == 2) {
            mSelectClipView.setVisibility(View.GONE);
            mEditorModelView.setVisibility(View.GONE);
            mSelectMusicView.setVisibility(View.GONE);
            mSelectTextView.setVisibility(View.GONE);
            mEditorFilterView.setVisibility(View.VISIBLE);
        } else if (tab == 3) {
            mSelectClipView.setVisibility(View.GONE);
            mEditorModelView.setVisibility(View.GONE);
            mSelectTextView.setVisibility(View.GONE);
            mEditorFilterView.setVisibility(View.GONE);
            mSelectMusicView.setVisibility(View.VISIBLE);
        } else if (tab == 4) {
            mSelectClipView.setVisibility(View.GONE);
            mEditorModelView.setVisibility(View.GONE);
            mSelectMusicView.setVisibility(View.GONE);
            mEditorFilterView.setVisibility(View.GONE);
            mSelectTextView.setVisibility(View.VISIBLE);
        } else if (tab == 5) {
            mSelectClipView.setVisibility(View.GONE);
            mSelectMusicView.setVisibility(View.GONE);
            mEditorFilterView.setVisibility(View.GONE);
            mSelectTextView.setVisibility(View.GONE);
            mEditorModelView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns silently without both the manager and the shaft. The mask is added before the
     * current clip is marked.
     */
    private void handleVideoShaftOnFilterTabWithChoose() {
        if (mVlogEditManager == null || mVideoShaft == null) {
            return;
        }
        mVideoShaft.changeUIType(200);
        mVideoShaft.addFilterSelectedStateMask();
        int index = mVlogEditManager.getCurrentIndex();
        mVideoShaft.updateFilterSelectedState(index);
    }

    @Override
    public void onAiTextClick() {
        // Playback is paused before recognition or the confirm dialog.
        playPause(true);
        // With no subtitles yet, recognition starts at once. Otherwise the user confirms first,
        // because re-recognition clears the current subtitles.
        if (ListUtils.isEmpty(mSelectTextView.getSubtitleList())) {
            SubtitleHelper.getInstance(BaseActivity.toRealActivity(getContext())).getSubtitle(mVlogEditManager.getInputMultiMediaData());
        } else {
            showSubtitleChangeDialog();
        }
        VlogReportManager.doClickReport("auto_id", mPageTab,
                "words", null, null, null,
                null, null);
    }

    private void showSubtitleChangeDialog() {
        // The dialog is built once and reused. Its buttons dismiss it through the field rather
        // than a local.
        if (mAlertDialog == null) {
            mAlertDialog = new CommonDialog(BaseActivity.toRealActivity(getContext()))
                    .setMainTitle(R.string.edit_text_main_title)
                    .setMessageOne("重新识别将为你保留手动编辑的部分")
                    .setNegativeButton(R.string.ugc_capture_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                mAlertDialog.dismiss();
                            } catch (Exception exception) {
                                exception.getStackTrace();
                            }
                        }
                    })
                    .setPositiveButton(R.string.edit_text_ai_ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 1.重新识别--更新ai字幕数据
                            SubtitleHelper.getInstance(getContext()).getDiffSubtitle(mVlogEditManager.getInputMultiMediaData());
                            // 2.隐藏编辑的字幕
                            mSubtitleView.setVisibility(View.GONE);

                            // 3.移除所有字幕
                            mSelectTextView.removeAllSubtitle();
                            // Marks the view as holding no subtitle after the removal above.
                            mSelectTextView.isSubtitleUnitNull(true);

                            // 4.隐藏字幕
                            SubtitleHelper.getInstance(getContext()).hideSutitle();

                            // 5.清空ai字幕数据
                            SubtitleHelper.getInstance(getContext()).clearAiSubtitleDatas();
                            // Resets the prompt text once all subtitle data has been cleared.
                            mSelectTextView.setPromptText(0);
                            try {
                                mAlertDialog.dismiss();
                            } catch (Exception exception) {
                                exception.getStackTrace();
                            }
                        }
                    });
        }


        try {
            mAlertDialog.show();
        } catch (Exception exception) {
            exception.getStackTrace();
        }
    }

    @Override
    public void onManualTextClick(SubTitleUnit subTitleUnit) {
        // A manual subtitle is started only when isCanAddSubtitle returns false for the current
        // play time. The click report below is sent either way.
        if (!mSelectTextView.isCanAddSubtitle(mVlogEditManager.getCurrentPlayTime())) {
            SubtitleHelper.getInstance(getContext()).hideSutitle();
            playPause(true);
            if (subTitleUnit == null) {
                subTitleUnit = new SubTitleUnit();
                subTitleUnit.startTime = mVlogEditManager.getCurrentPlayTime();
                long time = mSelectTextView.toNextSubtitleTime(mVlogEditManager.getCurrentPlayTime());
                // Gaps from 500 up to but not including 950 end the new unit exactly where the
                // next subtitle starts; any other gap, below 500 included, gets a fixed 1000. With
                // play time 2000 and a gap of 700 the end is 2700; with a gap of 300 or 1200 it is
                // 3000.
                if (time >= 500L && time < 950L) {
                    subTitleUnit.endTime = mVlogEditManager.getCurrentPlayTime() + time;
                } else {
                    subTitleUnit.endTime = mVlogEditManager.getCurrentPlayTime() + 1000L;
                }
            }
            // The same unit object goes to both the preview and the editor.
            mSubtitleView.setSubTitleUnit(subTitleUnit);
            mSubtitleEditView.setSubTitleUnit(subTitleUnit);
            mSubtitleView.setVisibility(View.VISIBLE);
            mSubtitleEditView.setVisibility(View.VISIBLE);
            updateButtonVisiablity(false);
            // Length limits are taken from the preview view so the editor enforces the same
            // maxima.
            mSubtitleEditView.setChineseMaxSize(mSubtitleView.getChineseMaxSize());
            mSubtitleEditView.setEnglishMaxSize(mSubtitleView.getEnglishMaxSize());
            mSubtitleView.isShowSubtitle(false);
        }
        VlogReportManager.doClickReport("manual_add", mPageTab,
                "words", null, null, null,
                null, null);
    }


    @Override
    public void onChangeLanguageClick() {
        mEditChangeTextView.setVisibility(View.VISIBLE);
        // The original-text option is marked when English subtitles are not needed.
        mEditChangeTextView.showOriginalText(!SubtitleHelper.getInstance(getContext()).getNeedEng());
        VlogReportManager.doClickReport("change_language", mPageTab,
                "words", null, null, null,
                null, null);
    }

    @Override
    public void onDeleteTextClick() {
        // The view removes its selection first. The helper then deletes that unit and resyncs from
        // the view's remaining list, so both hold the same subtitles.
        SubTitleUnit subTitleUnit = mSelectTextView.removeSelectedSubtitle();
        mSubtitleView.setVisibility(View.GONE);
        SubtitleHelper.getInstance(getContext()).deleteSubtitle(subTitleUnit);
        SubtitleHelper.getInstance(getContext()).updataSubtitle(mSelectTextView.getSubtitleList());
        mSelectTextView.showEditSubtitles(false);
        mSelectTextView.showInputSubtitle();
        // The empty state is set only when the helper holds no subtitles after the deletion.
        if (ListUtils.isEmpty(SubtitleHelper.getInstance(getContext()).getSubtitleList())) {
            mSelectTextView.isSubtitleUnitNull(true);
        }
        VlogReportManager.doClickReport("delete_words", mPageTab,
                "words", null, null, null,
                null, null);
    }

    @Override
    public void onEditSubtitleClick(SubTitleUnit subTitleUnit) {
        // A null unit does nothing and sends no report.
        if (subTitleUnit != null) {
            SubtitleHelper.getInstance(getContext()).hideSutitle();
            mSubtitleEditView.setSubtitleText("key_chinese_subtitle", subTitleUnit);
            mSubtitleView.setVisibility(View.VISIBLE);
            mSubtitleView.isShowSubtitle(false);
            mSubtitleEditView.setVisibility(View.VISIBLE);
            updateButtonVisiablity(false);

            VlogReportManager.doClickReport("edit_words", mPageTab,
                    "words", null, null, null,
                    null, null);
        }
    }

    @Override
    public void onSubtitleString(String subtitle, SubTitleUnit subTitleUnit) {
        mSubtitleView.setChineseSubtitle(subtitle, subTitleUnit);
    }

    @Override
    public void onSubtitleClose(SubTitleUnit subtitleUnit) {
        // The overlay stays visible when a subtitle covers the current play time, so closing the
        // editor does not hide an existing subtitle.
        if (!mSelectTextView.isHaveSubtitle(mVlogEditManager.getCurrentPlayTime())) {
            mSubtitleView.setVisibility(View.GONE);
        }
        mSubtitleView.resetSubtitle(getContext(), subtitleUnit);
        mSubtitleView.isShowSubtitle(true);
        mSubtitleEditView.setInputStatus("key_chinese_subtitle");
    }


    @Override
    public void onSubtitleNext(final SubTitleUnit subTitleUnit) {
        mSubtitleView.isShowSubtitle(true);
        mSubtitleEditView.setInputStatus("key_chinese_subtitle");
        // Stores the edited unit in the helper, then rebuilds the view's whole list from it.
        SubtitleHelper.getInstance(getContext()).setOneSubtitle(subTitleUnit);
        mSelectTextView.removeAllSubtitle();
        mSelectTextView.setSubTitleView(SubtitleHelper.getInstance(getContext()).getSubtitleList());
        // Selection is deferred 150 on SafeHandler so it runs after the list has been cleared and
        // rebuilt above, not against the old entries.
        SafeHandler.getInst().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSelectTextView.selectPosition(subTitleUnit);
            }
        }, 150);
    }


    @Override
    public void onChineseClick(SubTitleUnit subTitleUnit) {
        mSubtitleView.changeSelectedText(true);
        VlogReportManager.doClickReport("chinese_subtitles", mPageTab,
                "words", null, null, null,
                null, null);
    }


    @Override
    public void onEnglishClick(SubTitleUnit subTitleUnit) {
        mSubtitleView.changeSelectedText(false);
        VlogReportManager.doClickReport("english_subtitles", mPageTab,
                "words", null, null, null,
                null, null);
    }

    @Override
    public void onSubtitleClearClick(String key) {
        mSubtitleView.setHideText(key);
    }

    @Override
    public void onOriginalSubtitle() {
        mSubtitleView.englishSubtitleVisibility(View.GONE);
        mSubtitleEditView.shwoEnglishSubtitle(false);
        SubtitleHelper.getInstance(getContext()).setNeedEng(false);
        mEditChangeTextView.showOriginalText(true);

        VlogReportManager.doClickReport("letter_script", mPageTab,
                "words", null, null, null,
                null, null);
    }


    @Override
    public void onBilingualSubtitle() {
        mSubtitleView.englishSubtitleVisibility(View.VISIBLE);
        mSubtitleView.isShowSubtitle(false);
        mSubtitleEditView.shwoEnglishSubtitle(true);
        SubtitleHelper.getInstance(getContext()).setNeedEng(true);
        mEditChangeTextView.showOriginalText(false);

        VlogReportManager.doClickReport("bilingual", mPageTab,
                "words", null, null, null,
                null, null);
    }

    @Override
    public void onSuccess(List<SubTitleUnit> subtitleList) {
        // An empty result leaves the view untouched.
        if (ListUtils.isEmpty(subtitleList)) {
            return;
        }
        mSelectTextView.setSubTitleView(subtitleList);
        SubtitleHelper.getInstance(getContext()).resetSubtitle();
        doCheckVideoProgress();
        updateCurrentPlayTime();
    }

    @Override
    public void onFail(String error) {
        // On failure the view falls back to whatever list the helper already holds.
        List<SubTitleUnit> subtitleList = SubtitleHelper.getInstance(getContext()).getSubtitleList();
        if (ListUtils.isEmpty(subtitleList)) {
            return;
        }
        mSelectTextView.setSubTitleView(subtitleList);
        SubtitleHelper.getInstance(getContext()).resetSubtitle();
    }

    private void updateFilterName(final int currentIndex) {
        SafeHandler.getInst().post(new Runnable() {
            @Override
            public void run() {
                // A negative index skips everything, including the subtitle refresh at the end.
                if (currentIndex < 0) {
                    return;
                }
                ArrayList<MultiMediaData> multiMediaDatas = MultiMediaDataManage.getInstance().getMultiMediaDatas();
                // The name stays empty when the index is out of range, the entry is null, it has
                // no filterId, or the filter view says the name should not be shown.
                String filterName = "";
                if (multiMediaDatas != null && multiMediaDatas.size() > currentIndex
                        && multiMediaDatas.get(currentIndex) != null
                        && !TextUtils.isEmpty(multiMediaDatas.get(currentIndex).filterId)) {
                    MultiMediaData data = multiMediaDatas.get(currentIndex);
                    FilterItem filterItem = VLogManage.getInstance().getFilterItem(data.filterId);
                    if (mEditorFilterView != null && mEditorFilterView.isNeedShowFilterName(filterItem)) {
                        filterName = filterItem.name;
                    }
                }
                if (mFilterNerame != null) {
                    mFilterNerame.setText(filterName);
                }
                // Subtitle edit, delete and input states are refreshed for the current play time
                // on each call, together with the name.
                mSelectTextView.showEditSubtitles(mSelectTextView.getSubtitleIndex(mVlogEditManager.getCurrentPlayTime()));
                mSelectTextView.oneSubtitleDeleteStatus();
                mSelectTextView.showInputSubtitle(mVlogEditManager.getCurrentPlayTime());
            }
        });
    }

    /**
     * 滤镜选择回调
     */
    @Override
    public void onFilterChanged(FilterItem filterItem, boolean isOriginLut, int index) {
        // The item is registered with VLogManage before it is applied.
        VLogManage.getInstance().addFilterItem(filterItem);
        mFilterNerame.setText(filterItem.name);

        FilterValue filterValue = null;
        // Only a DuFilterItem of data type 1 yields a FilterValue, built with type 2 and the
        // parsed LUT path. Every other item leaves filterValue null.
        if (filterItem instanceof DuFilterItem) {
            if (1 == filterItem.getDataType()) {
                DuFilterItem item = (DuFilterItem) filterItem;
                String lutPath = parseFilterLutPath(item.getFilePath());
                filterValue = new FilterValue(2, lutPath);
            }
        }

        if (filterValue != null) {
            filterValue.setId(filterItem.id);
        }

        // With all clips selected the filter goes to every clip; otherwise it goes only to the
        // clip at the current index.
        if (mEditorFilterView != null && mEditorFilterView.isAllSelected()) {
            if ("原图".equals(filterItem.name)) {
                mVlogEditManager.setFilter("FILTER_ORIGINAL");
            } else {
                mVlogEditManager.setFilter(filterValue.getFilterPath());
            }
        } else if ("原图".equals(filterItem.name)) {
            mVlogEditManager.setFilter("FILTER_ORIGINAL");
        } else {
            mVlogEditManager.setFilter(mVlogEditManager.getCurrentIndex(), filterValue.getFilterPath());
        }
        changeEffect();
        // A paused preview does not redraw by itself, so one render is requested to show the new
        // filter.
        if (mVlogEditManager != null
                && !mVlogEditManager.isPlaying() && getGLMediaPreviewView() != null) {
            getGLMediaPreviewView().requestRender();
        }

        // Filter marks on the shaft are refreshed only while the filter tab (2) is current.
        if (mTabBottomLayout != null) {
            int currentTab = mTabBottomLayout.getCurrentTab();
            if (currentTab == 2) {
                int currentPosition = mVlogEditManager.getCurrentIndex();
                mVideoShaft.updateFilterSelectedState(currentPosition);
            }
        }
    }

}
