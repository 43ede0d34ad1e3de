package com.baidu.ugc.editvideo.module.videoclip;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.baidu.ugc.editvideo.data.MultiMediaData;
import com.baidu.ugc.editvideo.module.videoclip.montage.VideoMontageDialogFragment;
import com.baidu.ugc.editvideo.module.videoclip.sort.VideoSortView;
import com.baidu.ugc.editvideo.record.preview.GLMediaPreviewView;
import com.baidu.ugc.editvideo.record.source.multimedia.VlogEditManager;
import com.baidu.ugc.editvideo.view.shaft.VideoShaft;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the clip tab: the clip panel's split, sort, rotate and delete options work on the clips of
 * the edit manager, and the editor (the listener) updates the timeline and playback around them.
 */
public class ClipController implements SelectClipView.OnClipListener {

    /** The editor's clip tab. */
    private static final int TAB_CLIP = 1;
    /** Each part of a split clip is at least this long, in ms. */
    private static final long MIN_SPLIT_DURATION = 1000;

    /** Option positions in SelectClipView. */
    private static final int OPTION_SEGMENTATION = 0;
    private static final int OPTION_SORT = 1;
    private static final int OPTION_MONTAGE = 2;
    private static final int OPTION_DELETE = 3;

    private Activity mActivity;
    private SelectClipView mSelectClipView;
    private VideoShaft mVideoShaft;
    private OnClipControllerListener mListener;
    private String mPageTab;
    private int mCurrentType;
    private VideoSortView mVideoSortView;
    private VideoMontageDialogFragment mMontageDialog;

    public ClipController(Activity activity, SelectClipView selectClipView, VideoShaft videoShaft) {
        mActivity = activity;
        mSelectClipView = selectClipView;
        mVideoShaft = videoShaft;
        mSelectClipView.setOnClipListener(this);
    }

    public void setPageTab(String pageTab) {
        mPageTab = pageTab;
    }

    public void setOnClipControllerListener(OnClipControllerListener listener) {
        mListener = listener;
        updateCurrentPlayTime();
    }

    /**
     * The editor's current tab; the panel follows the play time only on the clip tab.
     */
    public void setCurrentTypte(int type) {
        mCurrentType = type;
        updateCurrentPlayTime();
    }

    /**
     * Shows the play time on the panel and which options can be used there.
     */
    public void updateCurrentPlayTime() {
        VlogEditManager manager = getVlogEditManager();
        if (manager == null || mCurrentType != TAB_CLIP) {
            return;
        }
        mSelectClipView.setCurrentTime(manager.getCurrentPlayTime());
        updateSplitStatus(manager, manager.getCurrentPlayTime());
        mSelectClipView.availableState(OPTION_DELETE, manager.getInputMultiMediaData().size() > 1);
    }

    /**
     * Split is offered only where both parts of the clip under the play time keep
     * MIN_SPLIT_DURATION.
     */
    public void updateSplitStatus(VlogEditManager manager, long time) {
        mSelectClipView.availableState(OPTION_SEGMENTATION, getSplitPoint(manager, time) >= 0);
    }

    public void playStart() {
        updateCurrentPlayTime();
    }

    public void playPause() {
        updateCurrentPlayTime();
    }

    public void release() {
        if (mMontageDialog != null && mMontageDialog.isAdded()) {
            mMontageDialog.dismissAllowingStateLoss();
        }
        mMontageDialog = null;
        mVideoSortView = null;
        mListener = null;
    }

    @Override
    public void onClick() {
    }

    /**
     * Cuts the clip under the play time in two at that time.
     */
    @Override
    public void onSegmentation() {
        VlogEditManager manager = getVlogEditManager();
        if (manager == null) {
            return;
        }
        long time = manager.getCurrentPlayTime();
        int index = manager.getCurrentIndex();
        long splitPoint = getSplitPoint(manager, time);
        if (splitPoint < 0) {
            return;
        }
        mListener.onBeforeSplitChangeData(index, time, manager.getInputMultiMediaData());
        List<MultiMediaData> list = new ArrayList<>(manager.getInputMultiMediaData());
        MultiMediaData first = list.get(index);
        MultiMediaData second = first.clone();
        first.end = splitPoint;
        second.start = splitPoint;
        list.add(index + 1, second);
        manager.updateInputDataOrder(list);
        manager.seek(time);
        mListener.onAfterSplitChangeData(index, time, manager.getInputMultiMediaData());
    }

    /**
     * Opens the sort panel over the editor's bottom area; saving puts the clips in the new order.
     */
    @Override
    public void onSort() {
        final VlogEditManager manager = getVlogEditManager();
        if (manager == null) {
            return;
        }
        final VideoSortView sortView = new VideoSortView(mActivity);
        mVideoSortView = sortView;
        sortView.show(manager.getInputMultiMediaData());
        sortView.setOnSortListener(new VideoSortView.OnSortListener() {
            @Override
            public void close() {
                hideSortView(sortView);
            }

            @Override
            public void sort(List<MultiMediaData> datas) {
                manager.updateInputDataOrder(datas);
                hideSortView(sortView);
                if (mListener != null) {
                    mListener.onSortChangeData(manager.getInputMultiMediaData());
                }
            }
        });
        mListener.sortViewShow(sortView);
    }

    /**
     * Opens the rotate/move/zoom dialog on the clip under the play time; saving takes over the
     * dialog's placement into that clip.
     */
    @Override
    public void onMontage() {
        final VlogEditManager manager = getVlogEditManager();
        if (manager == null || !(mActivity instanceof FragmentActivity)) {
            return;
        }
        final int index = manager.getCurrentIndex();
        MultiMediaData data = manager.getMultiMediaData(index);
        if (data == null) {
            return;
        }
        mListener.montageViewShow();
        mMontageDialog = new VideoMontageDialogFragment();
        mMontageDialog.setPageTab(mPageTab);
        mMontageDialog.show(((FragmentActivity) mActivity).getSupportFragmentManager(), data,
                new VideoMontageDialogFragment.OnVideoRotateViewListener() {
                    @Override
                    public void close() {
                        hideMontageView();
                    }

                    @Override
                    public void save(MultiMediaData montage) {
                        MultiMediaData target = manager.getMultiMediaData(index);
                        if (target != null) {
                            target.x = montage.x;
                            target.y = montage.y;
                            target.scaleX = montage.scaleX;
                            target.scaleY = montage.scaleY;
                            target.rotation = montage.rotation;
                            target.angle = montage.angle;
                        }
                        hideMontageView();
                        if (mListener != null && mListener.getGLMediaPreviewView() != null) {
                            mListener.getGLMediaPreviewView().requestRender();
                        }
                    }
                });
    }

    /**
     * Deletes the clip under the play time; the last clip stays.
     */
    @Override
    public void onDelete() {
        VlogEditManager manager = getVlogEditManager();
        if (manager == null || manager.getInputMultiMediaData().size() <= 1) {
            return;
        }
        mListener.onDelete(manager.getCurrentIndex());
    }

    /**
     * The shaft moves from the panel that showed it last into the clip panel.
     */
    @Override
    public VideoShaft getVideoStaft() {
        VideoShaft shaft = mListener != null ? mListener.getVideoStaft() : mVideoShaft;
        if (shaft != null && shaft.getParent() instanceof ViewGroup) {
            ((ViewGroup) shaft.getParent()).removeView(shaft);
        }
        return shaft;
    }

    private VlogEditManager getVlogEditManager() {
        return mListener != null ? mListener.getVlogEditManager() : null;
    }

    /**
     * The time inside the clip under the timeline time where a split would cut, or -1 where no
     * split is possible.
     */
    private long getSplitPoint(VlogEditManager manager, long time) {
        if (manager == null) {
            return -1;
        }
        MultiMediaData data = manager.getMultiMediaData(manager.getCurrentIndex());
        if (data == null) {
            return -1;
        }
        long splitPoint = data.start + (time - data.offset);
        if (splitPoint - data.start < MIN_SPLIT_DURATION || data.end - splitPoint < MIN_SPLIT_DURATION) {
            return -1;
        }
        return splitPoint;
    }

    private void hideSortView(View sortView) {
        mVideoSortView = null;
        if (mListener != null) {
            mListener.sortViewHidden(sortView);
        }
    }

    private void hideMontageView() {
        mMontageDialog = null;
        if (mListener != null) {
            mListener.montageViewHidden();
        }
    }

    /**
     * Implemented by the editor, which owns playback, the preview and the timeline.
     */
    public interface OnClipControllerListener {
        VlogEditManager getVlogEditManager();

        GLMediaPreviewView getGLMediaPreviewView();

        VideoShaft getVideoStaft();

        void onBeforeSplitChangeData(int index, long time, List<MultiMediaData> list);

        void onAfterSplitChangeData(int index, long time, List<MultiMediaData> list);

        void onSortChangeData(List<MultiMediaData> list);

        void onDelete(int index);

        void montageViewShow();

        void montageViewHidden();

        void sortViewShow(View view);

        void sortViewHidden(View view);
    }
}
