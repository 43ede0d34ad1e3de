package com.baidu.ugc.record.contract;

import com.baidu.ugc.editvideo.data.StickerItem;
import com.baidu.ugc.editvideo.filter.BeautyLevel;
import com.baidu.ugc.editvideo.filter.FilterValue;
import com.baidu.ugc.editvideo.listener.OnSpeedCallback;
import com.baidu.ugc.record.basevp.IPresenter;
import com.baidu.ugc.record.basevp.IView;

import java.util.Iterator;
import java.util.List;

/**
 * Contract between the recording progress bar and the presenter that keeps recorded segments and
 * their effects.
 */
public interface ProgressContract {

    interface View extends IView<Presenter> {

        int getProgress();

        FilterValue getCurrentFilter();

        BeautyLevel getCurrentBeautyItem();

        StickerItem getCurrentStickerItem();
    }

    /**
     * The presenter also receives speed changes through OnSpeedCallback.
     */
    interface Presenter extends IPresenter<View>, OnSpeedCallback {

        boolean isProgressListEmpty();

        int getProgress();

        int getLastProgress();

        int getLastTrueVideoLength();

        String getLastVideoPath();

        float getLastRecordVideoSpeed();

        void delete();

        /**
         * Raw Iterator; the element type is not declared here.
         */
        Iterator getListIterator();

        // 设置该进度条为从草稿箱中恢复的
        void setFromDraft();

        void setSelectedStickerListFromDraft(List<StickerItem> selectedStickerList);

        void setSelectedFilterListFromDraft(List<FilterValue> selectedFilterList);

        void setSelectedBeautyListFromDraft(List<BeautyLevel> selectedBeautyList);

        /**
         * Draft setters restore the lists that the matching getters saved. Speeds are stored as
         * strings.
         */
        void setSelectedSpeedListFromDraft(List<String> selectedSpeedList);

        /**
         * The String lists are the draft-storable form of the typed lists below.
         */
        List<String> getSelectedSpeedList();// 草稿箱保存视频编辑效果

        List<String> getSelectedStickerStringList();

        List<StickerItem> getSelectedStickerList();

        List<String> getSelectedFilterStringList();

        List<FilterValue> getSelectedFilterList();

        List<String> getSelectedBeautyStringList();

        List<BeautyLevel> getSelectedBeautyList();
    }
}
