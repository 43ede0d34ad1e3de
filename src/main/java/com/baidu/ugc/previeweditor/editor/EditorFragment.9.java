package com.baidu.ugc.previeweditor.editor;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.baidu.minivideo.effect.core.a.h;
import com.baidu.ugc.R;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.ar.duar.FilterItem;
import com.baidu.ugc.drafs.model.VLogDraftBean;
import com.baidu.ugc.editvideo.data.DraftEventMessage;
import com.baidu.ugc.editvideo.data.MultiMediaData;
import com.baidu.ugc.editvideo.data.MultiMediaDataManage;
import com.baidu.ugc.editvideo.editmusic.MusicAudioManager;
import com.baidu.ugc.editvideo.editsubtitle.SubtitleEditView;
import com.baidu.ugc.editvideo.editsubtitle.SubtitleHelper;
import com.baidu.ugc.editvideo.module.videoclip.ClipController;
import com.baidu.ugc.editvideo.player.AudioPlayData;
import com.baidu.ugc.editvideo.record.preview.GLMediaPreviewView;
import com.baidu.ugc.editvideo.record.processor.AEffectProcessor;
import com.baidu.ugc.editvideo.record.processor.IEffectProcessor;
import com.baidu.ugc.editvideo.record.processor.adapter.MultiMediaDataSourceViewAdapter;
import com.baidu.ugc.editvideo.record.source.multimedia.IMultiMediaPreparedListener;
import com.baidu.ugc.editvideo.record.source.multimedia.MultiMediaStateEventListener;
import com.baidu.ugc.editvideo.record.source.multimedia.MultiMediaTimelineUpdateListener;
import com.baidu.ugc.editvideo.record.source.multimedia.VlogEditManager;
import com.baidu.ugc.editvideo.record.source.multimedia.exo.ijk.IMediaPlayer;
import com.baidu.ugc.editvideo.record.source.multimedia.exoplayer.VLogAudioPlayer;
import com.baidu.ugc.editvideo.subtitle.SubTitleConfig;
import com.baidu.ugc.editvideo.subtitle.SubTitleUnit;
import com.baidu.ugc.editvideo.view.CheckVideoResourceListener;
import com.baidu.ugc.editvideo.view.EditChangeTextView;
import com.baidu.ugc.editvideo.view.EditorFilterView;
import com.baidu.ugc.editvideo.view.EditorModelView;
import com.baidu.ugc.editvideo.view.SelectMusicView;
import com.baidu.ugc.editvideo.view.SelectTextView;
import com.baidu.ugc.editvideo.view.VideoEditTabLayout;
import com.baidu.ugc.editvideo.view.shaft.MultiSubtitleLayout;
import com.baidu.ugc.editvideo.view.shaft.SubtitleShaft;
import com.baidu.ugc.editvideo.view.shaft.VideoShaft;
import com.baidu.ugc.localfile.util.AlbumMVLogger;
import com.baidu.ugc.previeweditor.manage.VLogManage;
import com.baidu.ugc.provided.VlogReportManager;
import com.baidu.ugc.ui.fragment.BaseFragment;
import com.baidu.ugc.utils.DraftBoxManager;
import com.baidu.ugc.utils.LogUtils;
import com.baidu.ugc.utils.UIUtils;
import com.baidu.ugc.utils.VideoUtils;
import com.google.gson.reflect.TypeToken;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rx.i;
import rx.j;
import rx.subjects.b;

/**
 * 视频编辑页
 */
public class EditorFragment extends BaseFragment implements View.OnClickListener,
        View.OnTouchListener, SubtitleEditView.OnSubtitleInputListener,
        SubtitleHelper.SubtitleCallBack, CheckVideoResourceListener,
        EditChangeTextView.OnEditChangeTextViewViewClickListener, EditorFilterView.OnFilterSelectListener,
        EditorModelView.OnModelSelectListener,
        SelectTextView.OnSelectTextViewClickListener,
        VideoEditTabLayout.OnTabChoosedListener, MultiSubtitleLayout.SubtitleRangeChangeListener,
        SubtitleShaft.OnSubtitleShaftListener {
    private static final String TAG = "EditorFragment";

    private static final int MSG_PROGRESS = 1;
    private static final int MSG_CALL_INDEX_UPDATE = 2;
    private static final int MSG_EXTERN_CALL_INDEX_UPDATE = 3;
    /**
     * Delay in milliseconds between progress ticks, 20 ms or about 50 updates a second.
     */
    private static final int MSG_INC = 20;

    private VlogEditManager mVlogEditManager;
    private MusicAudioManager mMusicAudioManager;

    private TextView mTvDuration;
    private EditorModelView mEditorModelView;
    private EditorFilterView mEditorFilterView;
    private SelectMusicView mSelectMusicView;
    private VideoShaft mVideoShaft;
    private GLMediaPreviewView mVideoView;
    private ClipController mClipController;

    private IMultiMediaPreparedListener mIMultiMediaPreparedListener;
    private MultiMediaStateEventListener mMultiMediaStateEventListener;
    private MultiMediaTimelineUpdateListener mMultiMediaTimelineUpdateListener;

    private i mScrollProgressSubscriber;

    private OnFragmentInteractionListener mListener;

    private String mPageFrom;
    private String mAlbumType;
    private String mModelId;
    private String mSource;
    private String mVid;
    private String orientation;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener;
    private boolean isAudioMuted = false;
    private boolean isVideoIsMuted = false;

    private b<DraftEventMessage, DraftEventMessage> mDraftSubject;
    private j mDraftSubscription;

    @Override
    public void onDestroy() {
        LogUtils.e(TAG, "destroy");
        // getActivity() must still be attached here, and the same listener object that was added
        // must be passed for the removal to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getActivity().getWindow().getDecorView().getViewTreeObserver()
                    .removeOnGlobalLayoutListener(mLayoutChangeListener);
        } else {
            //noinspection deprecation
            getActivity().getWindow().getDecorView().getViewTreeObserver()
                    .removeGlobalOnLayoutListener(mLayoutChangeListener);
        }
        super.onDestroy();
        SubtitleHelper.getInstance(getContext()).onDestroy();

        // Detaches this fragment's listeners from the host before dropping the reference, so the
        // host stops calling into a destroyed fragment.
        if (mListener != null) {
            mListener.setMultiMediaTimelineUpdateListener(null);
            mMultiMediaTimelineUpdateListener = null;
            mListener.setIMultiMediaPreparedListener(null);
            mIMultiMediaPreparedListener = null;
            mListener.setMultiMediaStateEventListener(null);
            mMultiMediaStateEventListener = null;
            mListener = null;
        }

        if (mScrollProgressSubscriber != null && !mScrollProgressSubscriber.isUnsubscribed()) {
            mScrollProgressSubscriber.unsubscribe();
        }

        // The subject is dropped together with its subscription, so a later createDraftSubject
        // builds a new pair.
        if (mDraftSubscription != null && !mDraftSubscription.isUnsubscribed()) {
            mDraftSubscription.unsubscribe();
            mDraftSubscription = null;
            mDraftSubject = null;
        }

        if (mClipController != null) {
            mClipController.release();
        }

        if (mVideoShaft != null) {
            mVideoShaft.onDestroy();
        }

        if (mVlogEditManager != null) {
            mVlogEditManager.onDestroy();
        }

        if (mVideoView != null) {
            mVideoView.onDestroy();
        }

        if (mMusicAudioManager != null) {
            mMusicAudioManager.onDestroy();
        }
        UgcSdk.getInstance().setDraftID("");
        DraftBoxManager.release();
        AlbumMVLogger.reset();
        // Ends EventBus delivery to this fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public VlogEditManager getVlogEditManager() {
        return mVlogEditManager;
    }

    public GLMediaPreviewView getGLMediaPreviewView() {
        return mVideoView;
    }

    public void updateTotalDuration() {
        long duration = mVlogEditManager.getDuration();
        // duration is in milliseconds and is formatted into the duration label.
        String durationStr = getResources().getString(R.string.video_edit_duration, UIUtils.convertMilliSecondsToDuration(duration));
        mTvDuration.setText(durationStr);
    }

    public void changeVideoPosition() {
        // Runs only when the audio shaft exists and no music is selected, so chosen music keeps
        // its position.
        if (mMusicAudioManager != null && mMusicAudioManager.getAudioShaft() != null && mVideoShaft != null && mVlogEditManager != null &&
                //如果已选择音乐， 不设置视频回播到0
                !mMusicAudioManager.getAudioShaft().hasSelectedMusic()) {
            //视频播放到开头
            mSelectMusicView.setCurrentTime(0);
            mVideoShaft.setCurrentRelativelyPosition(0);
            playPause(true);
            mVlogEditManager.seek(0);
        }
    }

    private void restoreEditAndFilterDataByDraft(VLogDraftBean vLogDraftBean) {
        String multimediaData = vLogDraftBean.getMultimediadata();
        LogUtils.e(TAG, "multimediadata:" + multimediaData);
        ArrayList<MultiMediaData> multiMediaDataArrayList = vLogDraftBean.parseClass(multimediaData, new TypeToken<ArrayList<MultiMediaData>>() {
        });
        // The clips are set first and stay set even if the edit config below fails to parse.
        MultiMediaDataManage.getInstance().setEntities(multiMediaDataArrayList);
        // Without an edit config, the track config, filters and video mute flag are not restored
        // and changeEffect is not called.
        if (!TextUtils.isEmpty(vLogDraftBean.getEditConfig())) {
            try {
                JSONObject jsonObject = new JSONObject(vLogDraftBean.getEditConfig());
                String editConfigStr = jsonObject.optString("mediaTrackConfig");
                LogUtils.e(TAG, "editConfig:" + editConfigStr);
                // A missing key reads as false.
                isVideoIsMuted = jsonObject.optBoolean("isVideoIsMuted");
                // With no edit manager, the track config is skipped, but filters are still
                // restored and applied.
                if (mVlogEditManager != null) {
                    h mediaTrackConfig = vLogDraftBean.parseClass(editConfigStr, new TypeToken<h>() {
                    });
                    mVlogEditManager.setMediaTrackConfig(mediaTrackConfig);
                }
                String filterStr = jsonObject.optString("filterItemList");
                if (!TextUtils.isEmpty(filterStr)) {
                    ArrayList<FilterItem> filterItems = vLogDraftBean.parseClass(filterStr, new TypeToken<ArrayList<FilterItem>>() {
                    });
                    for (int i = 0; i < filterItems.size(); i++) {
                        FilterItem filterItem = filterItems.get(i);
                        VLogManage.getInstance().addFilterItem(filterItem);
                    }
                    LogUtils.e(TAG, "filterItemList:" + filterStr);
                }

                // Applies the filters just added to VLogManage.
                changeEffect();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void restoreMusicDataByDraft(VLogDraftBean vLogDraftBean) {

        // The whole music restore is skipped when there is no music data or no audio manager.
        if (!TextUtils.isEmpty(vLogDraftBean.getMusicData()) && mMusicAudioManager != null) {
            try {
                JSONObject jsonObject = new JSONObject(vLogDraftBean.getMusicData());
                String audioPlayDataStr = jsonObject.optString("audioPlayDatas");
                isAudioMuted = jsonObject.optBoolean("isAudioMuted");
                LogUtils.e(TAG, "audioPlayDataStr:" + audioPlayDataStr);
                List<AudioPlayData> audioPlayDatas = vLogDraftBean.parseClass(audioPlayDataStr, new TypeToken<List<AudioPlayData>>() {
                });

                // Only drafts with jsonVersion 1 are converted here, and only when the first entry
                // has both an id and an audio path; other drafts pass their list to
                // resetAudioShaft unchanged.
                if (vLogDraftBean.getJsonVersion() == 1 && audioPlayDatas != null && audioPlayDatas.size() > 0
                        && !TextUtils.isEmpty(audioPlayDatas.get(0).id) && !TextUtils.isEmpty(audioPlayDatas.get(0).audioPath)) {
                    // Keeps only the first music entry; the rebuilt list is always three entries
                    // long.
                    while (audioPlayDatas.size() > 1) {
                        audioPlayDatas.remove(1);
                    }
                    // After this insert the music entry sits at index 1, between an empty leading
                    // entry and the trailing entry added below.
                    audioPlayDatas.add(0, new AudioPlayData(null, 0, 0, 0));
                    // mVlogEditManager is not checked here, so the conversion relies on it already
                    // being set when this runs.
                    long duration = mVlogEditManager.getDuration();
                    AudioPlayData audioPlayData = audioPlayDatas.get(1);
                    int videoDuration = VideoUtils.getVideoDuration(audioPlayData.audioPath);
                    audioPlayData.realDuration = videoDuration;
                    // Example: video duration 10000 and music length 6000 gives a music end of
                    // 6000 and a trailing entry built with 4000, the gap left to fill. Music of
                    // 12000 is cut to end at 10000, and the trailing entry is built with 0.
                    if (videoDuration >= duration) {
                        audioPlayData.end = (int) duration;
                        audioPlayDatas.add(new AudioPlayData(null, 0, 0, 0));
                    } else {
                        audioPlayData.end = videoDuration;
                        AudioPlayData data = new AudioPlayData(null, 0, (int) (duration - videoDuration), 0);
                        data.realDuration = data.end;
                        audioPlayDatas.add(data);
                    }
                }
                mMusicAudioManager.resetAudioShaft(audioPlayDatas, isAudioMuted);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void restoreSubtitleDataByDraft(VLogDraftBean vLogDraftBean) {
        SubTitleConfig subTitleConfig = vLogDraftBean.parseClass(vLogDraftBean.getSubtitleConfig(), new TypeToken<SubTitleConfig>() {
        });
        // The subtitle config is applied even when there is no subtitle data to restore.
        SubtitleHelper.getInstance(getActivity()).setSubTitleConfig(subTitleConfig);
        if (!TextUtils.isEmpty(vLogDraftBean.getSubtitledata())) {
            try {
                JSONObject jsonObject = new JSONObject(vLogDraftBean.getSubtitledata());
                String aiSubtitleStr = jsonObject.optString("aiSubtitleList");
                String editerSubtitleStr = jsonObject.optString("editeSubtitleList");
                LogUtils.e(TAG, "aiSubtitleList:" + aiSubtitleStr);
                LogUtils.e(TAG, "editeSubtitleList:" + editerSubtitleStr);
                List<SubTitleUnit> aiSubTitleUnitList = vLogDraftBean.parseClass(aiSubtitleStr, new TypeToken<List<SubTitleUnit>>() {
                });
                List<SubTitleUnit> editerSubTitleUnitList = vLogDraftBean.parseClass(editerSubtitleStr, new TypeToken<List<SubTitleUnit>>() {
                });
                // Both lists are passed together: AI-made subtitles and user-edited ones.
                SubtitleHelper.getInstance(getActivity()).restoreSubtitle(aiSubTitleUnitList, editerSubTitleUnitList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void restoreLogByDraft(VLogDraftBean vLogDraftBean) {
        // Without redundancy data, the page source, album type and vid keep their current values.
        if (vLogDraftBean == null || TextUtils.isEmpty(vLogDraftBean.getRedundancy())) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(vLogDraftBean.getRedundancy());
            mPageFrom = jsonObject.optString("fromWhere");
            mSource = jsonObject.optString("source");
            mAlbumType = jsonObject.optString("albumType");
            mVid = jsonObject.optString("vid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建一个使用subject在后台保存对应draft数据的subject
     */
    private b<DraftEventMessage, DraftEventMessage> createDraftSubject() {
        // The subject and its one subscription are created on first use and reused afterwards, so
        // every queued save goes through the same subscription in send order.
        if (mDraftSubject == null) {
            mDraftSubject = new b<>(rx.subjects.a.c());
            mDraftSubscription = mDraftSubject.a(rx.d.a.a()).b(rx.d.a.a()).a(new rx.functions.b<DraftEventMessage>() {
                @Override
                public void call(DraftEventMessage draftEventMessage) {
                    checkSaveOrChangeDraftData(draftEventMessage);
                }
            });
        }
        return mDraftSubject;
    }

    private void checkSaveOrChangeDraftData(DraftEventMessage draftEventMessage) {
        DraftBoxManager.DraftSaveBean draftSaveBean = DraftBoxManager.getInstance().getDraftSaveBean();
        // The edit bean is created once and then reused; each save overwrites its fields.
        if (draftSaveBean.mDraftEditSaveBean == null) {
            draftSaveBean.mDraftEditSaveBean = new DraftBoxManager.DraftEditSaveBean();
        }
        DraftBoxManager.DraftEditSaveBean draftEditSaveBean = draftSaveBean.mDraftEditSaveBean;
        draftEditSaveBean.mAiSubtitleList = SubtitleHelper.getInstance(getActivity()).getAiSubtitleList();
        draftEditSaveBean.mEditeSubtitleList = SubtitleHelper.getInstance(getActivity()).getEditeSubtitleList();
        draftEditSaveBean.mSubTitleConfig = SubtitleHelper.getInstance(getActivity()).getSubTitleConfig();
        draftEditSaveBean.mMultiMediaDatas = MultiMediaDataManage.getInstance().getMultiMediaDatas();
        if (mEditorFilterView != null) {
            draftEditSaveBean.isAllSelected = mEditorFilterView.isAllSelected();
        }
        // When the media list is null or empty, mFilterItemList is left as it was, so a previous
        // save's filters stay in the bean.
        if (draftEditSaveBean.mMultiMediaDatas != null && draftEditSaveBean.mMultiMediaDatas.size() != 0) {
            draftEditSaveBean.mFilterItemList = new ArrayList<>();
            for (int i = 0; i < draftEditSaveBean.mMultiMediaDatas.size(); i++) {
                MultiMediaData mediaData = draftEditSaveBean.mMultiMediaDatas.get(i);
                if (mediaData != null) {
                    FilterItem filterItem = VLogManage.getInstance().getFilterItem(mediaData.filterId);
                    if (filterItem != null) {
                        draftEditSaveBean.mFilterItemList.add(filterItem);
                        // With one filter applied to all clips, the first filter found is enough.
                        // Example: three clips with isAllSelected set give a one-item list, where
                        // three clips with separate filters give up to three.
                        if (draftEditSaveBean.isAllSelected) {
                            break;
                        }
                    }
                }
            }
        }
        if (mMusicAudioManager != null) {
            draftEditSaveBean.mAudioPlayDatas = mMusicAudioManager.getAudioPlayDataList();
            draftEditSaveBean.isAudioMuted = mMusicAudioManager.isAudioMuted();
        }

        if (mVlogEditManager != null) {
            draftEditSaveBean.mMediaTrackConfig = mVlogEditManager.exportConfigJson("draft");
            draftEditSaveBean.isVideoIsMuted = mVlogEditManager.isMute();
            draftEditSaveBean.mDuration = mVlogEditManager.getDuration();
        }
        if (mEditorModelView != null) {
            draftEditSaveBean.mModeId = mEditorModelView.getCurrentId();
        }
        draftEditSaveBean.mModeId = "-1";
        // The first clip's path becomes the default cover; with no first clip, the previous cover
        // path is kept.
        MultiMediaData firstMultiMediaData = MultiMediaDataManage.getInstance().getMultiMediaData(0);
        if (firstMultiMediaData != null) {
            draftEditSaveBean.mDefaultCoverPath = firstMultiMediaData.path;
        }

        draftEditSaveBean.mFromWhere = mPageFrom;
        draftEditSaveBean.mAlbumType = mAlbumType;
        draftEditSaveBean.mSource = mSource;
        draftEditSaveBean.mVid = mVid;
        draftEditSaveBean.mOrientation = orientation;
        // obj1 and obj2 are unboxed as boolean, so both must be non-null Booleans. The
        // three-argument overload always sets them.
        draftSaveBean.mDraftExtraBean.isShowToast = (boolean) draftEventMessage.obj2;
        // Only a save the user asked for writes the draft through generateAndSaveVLogDraftBean and
        // sends the keep-draft report; other saves only call generateVLogDraftBean.
        if ((boolean) draftEventMessage.obj1) {
            DraftBoxManager.getInstance().generateAndSaveVLogDraftBean(false);
            List<AbstractMap.SimpleEntry<String, String>> list = new ArrayList<>();
            list.add(new AbstractMap.SimpleEntry<>("is_login", UgcSdk.getInstance().getUgcSdkCallback().isLogin() ? "1" : "0"));
            list.add(new AbstractMap.SimpleEntry<>("model_id", mModelId));
            if (mEditorModelView != null) {
                if (!TextUtils.isEmpty(mEditorModelView.getCurrentId())) {
                    list.add(new AbstractMap.SimpleEntry<>("mv_template_id", mEditorModelView.getCurrentId()));
                } else {
                    list.add(new AbstractMap.SimpleEntry<>("mv_template_id", mModelId));
                }
            }
            // The theme id is reported as the source only in preview mode and only when a theme id
            // is set; otherwise the page the draft came from is used.
            if (AlbumMVLogger.haveThemeId() && mListener != null && mListener.isPreview()) {
                list.add(new AbstractMap.SimpleEntry<>("from", AlbumMVLogger.getThemeIdWithPrefix()));
            } else {
                list.add(new AbstractMap.SimpleEntry<>("from", mPageFrom));
            }
            VlogReportManager.doClickReport("vlog_keep_draft", mPageTab, mPageTag, null, mPrePageTab, mPrePageTag, "", list);
        } else {
            DraftBoxManager.getInstance().generateVLogDraftBean();
        }
    }

    /**
     * 收集当前编辑数据并生成草稿
     *
     * @param isKeepDraft 是否是用户点击了"保存草稿"按钮,进行了用户主动的草稿存储
     * @param useSubject  保存方式,true:通过rx subject在后台保存,false:直接保存
     * @param isShowToast 存储数据的时候是否显示toast
     */
    private void checkSaveOrChangeDraftData(boolean isKeepDraft, boolean useSubject, boolean isShowToast) {
        DraftEventMessage eventMessage = new DraftEventMessage();
        eventMessage.obj1 = isKeepDraft;
        eventMessage.obj2 = isShowToast;
        // With useSubject false, the save runs at once on the calling thread.
        if (useSubject) {
            createDraftSubject().onNext(eventMessage);
        } else {
            checkSaveOrChangeDraftData(eventMessage);
        }
    }

    private void logSaveDraft(String action) {
        List<AbstractMap.SimpleEntry<String, String>> list = new ArrayList<>();
        // 是否登录
        list.add(new AbstractMap.SimpleEntry<>("is_login", UgcSdk.getInstance().getUgcSdkCallback().isLogin() ? "1" : "0"));
        VlogReportManager.doOtherKeyReport(action, "vlog_draft_save_pop", mPageTab, mPageTag, null, mPrePageTab, mPrePageTag, "", list);
    }

    @Override
    public boolean isCanTabChoosed(int page, boolean single) {
        // Every tab may be chosen; page and single are not checked.
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so other handlers still get it.
        return false;
    }

    public interface OnFragmentInteractionListener {

        VlogEditManager getVlogEditManager();

        MultiMediaDataSourceViewAdapter getMultiMediaDataSourceViewAdapter();

        boolean isPreview();

        void setIMultiMediaPreparedListener(IMultiMediaPreparedListener iEditorPreparedListener);

        void setAudioOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener onSeekCompleteListener);

        void setMultiMediaStateEventListener(MultiMediaStateEventListener multiMediaStateEventListener);

        void setMultiMediaTimelineUpdateListener(MultiMediaTimelineUpdateListener multiMediaTimelineUpdateListener);

        void setVideoView(GLMediaPreviewView videoView);

        VLogAudioPlayer getVLogAudioPlayer();

        void updateEditor();

        AEffectProcessor getAEffectProcessor();

        List<IEffectProcessor> getEffectProcessors();
    }

    /**
     * Holds the fragment weakly so queued messages do not keep a destroyed fragment in memory;
     * each message checks for null before use.
     */
    private static class PlayerHandler extends Handler {
        private WeakReference<EditorFragment> mWrf;

        public PlayerHandler(EditorFragment editorFragment) {
            mWrf = new WeakReference<>(editorFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            EditorFragment editorFragment = mWrf != null ? mWrf.get() : null;
            switch (msg.what) {
                case MSG_PROGRESS:
                    if (editorFragment != null) {
                        editorFragment.doCheckVideoProgress();
                        editorFragment.updateCurrentPlayTime();
                    }
                    // Reposts itself every MSG_INC milliseconds even after the fragment is gone,
                    // so the loop stops only when MSG_PROGRESS is removed from this handler.
                    sendEmptyMessageDelayed(MSG_PROGRESS, MSG_INC);
                    break;
                // One-shot version of the progress update, with no repost.
                case MSG_CALL_INDEX_UPDATE:
                    if (editorFragment != null) {
                        editorFragment.doCheckVideoProgress();
                        editorFragment.updateCurrentPlayTime();
                    }
                    break;
                case MSG_EXTERN_CALL_INDEX_UPDATE:
                    if (editorFragment != null) {
                        // arg1 carries the position passed to positionVideo.
                        editorFragment.positionVideo(msg.arg1);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
