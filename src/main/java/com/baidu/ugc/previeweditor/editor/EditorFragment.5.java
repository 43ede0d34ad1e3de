package com.baidu.ugc.previeweditor.editor;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.minivideo.effect.core.a.e;
import com.baidu.ugc.R;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.bean.TopicSelect;
import com.baidu.ugc.editvideo.data.MultiMediaData;
import com.baidu.ugc.editvideo.dialog.SaveAndExitDialog;
import com.baidu.ugc.editvideo.editmusic.MusicAudioManager;
import com.baidu.ugc.editvideo.editsubtitle.SubtitleEditView;
import com.baidu.ugc.editvideo.editsubtitle.SubtitleHelper;
import com.baidu.ugc.editvideo.module.videoclip.ClipController;
import com.baidu.ugc.editvideo.player.AudioPlayData;
import com.baidu.ugc.editvideo.record.source.multimedia.VlogEditManager;
import com.baidu.ugc.editvideo.view.CheckVideoResourceListener;
import com.baidu.ugc.editvideo.view.EditChangeTextView;
import com.baidu.ugc.editvideo.view.EditorFilterView;
import com.baidu.ugc.editvideo.view.EditorModelView;
import com.baidu.ugc.editvideo.view.SelectTextView;
import com.baidu.ugc.editvideo.view.SubtitleView;
import com.baidu.ugc.editvideo.view.VideoEditTabLayout;
import com.baidu.ugc.editvideo.view.shaft.MultiSubtitleLayout;
import com.baidu.ugc.editvideo.view.shaft.SubtitleShaft;
import com.baidu.ugc.editvideo.view.shaft.VideoShaft;
import com.baidu.ugc.localfile.util.AlbumMVLogger;
import com.baidu.ugc.provided.MToast;
import com.baidu.ugc.provided.VlogReportManager;
import com.baidu.ugc.ui.activity.BaseActivity;
import com.baidu.ugc.ui.dialog.SchemaLoadingDialog;
import com.baidu.ugc.ui.fragment.BaseFragment;
import com.baidu.ugc.ui.module.CommonDialog;
import com.baidu.ugc.utils.DraftBoxManager;
import com.baidu.ugc.utils.ListUtils;
import com.baidu.ugc.utils.MediaCommonUtils;
import com.baidu.ugc.utils.UIUtils;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditorFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, SubtitleEditView.OnSubtitleInputListener, SubtitleHelper.SubtitleCallBack,
        CheckVideoResourceListener, EditChangeTextView.OnEditChangeTextViewViewClickListener, EditorFilterView.OnFilterSelectListener,
        EditorModelView.OnModelSelectListener,SelectTextView.OnSelectTextViewClickListener, VideoEditTabLayout.OnTabChoosedListener, MultiSubtitleLayout.SubtitleRangeChangeListener, SubtitleShaft.OnSubtitleShaftListener {

    private PlayerHandler mPlayerHandler;
    private VideoShaft mVideoShaft;

    private SaveAndExitDialog saveAndExitDialog;

    private SchemaLoadingDialog mLoadingDialog;
    private CommonDialog mDraftDamageDialog;
    private String mAlbumType;
    private ClipController mClipController;
    private SubtitleEditView mSubtitleEditView;
    private SubtitleView mSubtitleView;
    private SelectTextView mSelectTextView;
    private EditChangeTextView mEditChangeTextView;
    private MusicAudioManager mMusicAudioManager;
    private EditorModelView mEditorModelView;
    private String mPageFrom;
    private String mSource;
    private String mVid;
    private String mModelId;
    private VlogEditManager mVlogEditManager;
    private boolean isPlayEnd = true;
    private boolean mUseModel = false;

    /**
     * Builds the ext list for the "next_step" click report, with every value a string and flags as
     * "1"/"0". The per-media keys are added only when resultData has a photo list.
     */
    private void publishActionLogReport(UgcSdk.ResultData resultData) {

        List<AudioPlayData> audioPlayDataList = mMusicAudioManager != null ? mMusicAudioManager.getAudioPlayDataList() : null;
        List<SimpleEntry<String, String>> ext = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        if (audioPlayDataList != null && audioPlayDataList.size() != 0) {

            for (AudioPlayData playData : audioPlayDataList) {
                if (!TextUtils.isEmpty(playData.id)) {
                    builder.append(playData.id);
                    builder.append(",");
                }
            }

            // Drops the trailing comma only if at least one id was appended. Ids "a", "", "b" give
            // "a,b", and no ids leave use_music as "".
            if (!TextUtils.isEmpty(builder.toString())) {
                builder.deleteCharAt(builder.lastIndexOf(","));
            }
        }
        ext.add(new SimpleEntry("use_music", builder.toString()));
        DraftBoxManager.DraftSaveBean draftSaveBean = DraftBoxManager.getInstance().getDraftSaveBean();
        // A missing edit part reports both is_handle and is_audio_track as "0".
        if (draftSaveBean.mDraftEditSaveBean == null) {
            ext.add(new SimpleEntry("is_handle", "0"));
            ext.add(new SimpleEntry("is_audio_track", "0"));
        } else {
            ext.add(new SimpleEntry("is_handle", draftSaveBean.mDraftEditSaveBean.isDragHandle ? "1" : "0"));
            ext.add(new SimpleEntry("is_audio_track", draftSaveBean.mDraftEditSaveBean.isMoveAudio ? "1" : "0"));
        }
        ext.add(new SimpleEntry("ismodel", mUseModel ? "1" : "0"));
        if (UgcSdk.getInstance() != null && UgcSdk.getInstance().getStartData() != null && UgcSdk.getInstance().getStartData().topicSelect != null) {
            TopicSelect topicSelect = UgcSdk.getInstance().getStartData().topicSelect;
            ext.add(new SimpleEntry("use_topic", topicSelect.id));
        }
        if (resultData != null && resultData.mSubTitleConfig != null) {
            // "-1" means no subtitle units. Otherwise "1" means English is needed and "0" means it
            // is not. The key is absent when there is no subtitle config.
            String useSubTitle = ListUtils.isEmpty(resultData.subTitleUnits) ? "-1" : resultData.mSubTitleConfig.mIsNeedEng ? "1" : "0";
            ext.add(new SimpleEntry("use_subtitle", useSubTitle));
        }

        // true only when there is music and every track is muted
        boolean isMuteAll = false;

        if (!ListUtils.isEmpty(audioPlayDataList)) {
            isMuteAll = true;
            for (AudioPlayData data : audioPlayDataList) {
                if (data.volume != 0) {
                    isMuteAll = false;
                    break;
                }
            }
        }
        if (resultData != null && resultData.photoDataList != null) {

            StringBuilder filterIdStr = new StringBuilder();
            boolean hasVideo = false;
            boolean hasPic = false;
            // This starts true and turns false at the first item with a nonzero volume, so an
            // empty photo list counts as muted.
            boolean isMuteVideo = true;
            boolean isMoved = false;
            boolean isRotated = false;
            StringBuffer mediaDataStr = new StringBuffer();

            for (MultiMediaData data : resultData.photoDataList) {
                if (!TextUtils.isEmpty(data.filterId)) {
                    filterIdStr.append(data.filterId).append(",");
                }
                // Only type 1 counts as video and type 0 as picture. Other types set neither flag.
                if (data.type == 1) {
                    hasVideo = true;
                } else if (data.type == 0) {
                    hasPic = true;
                }
                if (data.volume != 0) {
                    isMuteVideo = false;
                }
                if (data.x != 0 || data.y != 0) {
                    isMoved = true;
                }

                if (data.angle != 0) {
                    isRotated = true;
                }

                // Frame rate and file size stay -1 when reading the path fails, so one unreadable
                // file still yields an entry.
                int videoFrameRate = -1;
                try {
                    videoFrameRate = MediaCommonUtils.getMediaFrameRate(data.path);
                } catch (Exception e) {
                }

                long videoSize = -1;
                try {
                    videoSize = com.baidu.ugc.publish.utils.FileUtils.getFileSize(data.path);
                } catch (Exception e) {
                }

                // Each item is written as
                // "[type,width,height,frameRate,start,end,angle,scaleX,scaleType,rotation,originalDuration,size,]|",
                // keeping the comma before "]" and the trailing "|". Example:
                // "[1,720,1280,30,...,2048,]|". The field order is what readers of media_data
                // split on.
                StringBuffer stringBuilder = new StringBuffer();
                try {
                    stringBuilder.append("[");
                    stringBuilder.append(data.type + ",");                  // media_type 媒体类型
                    stringBuilder.append(data.width + ",");                 // width 宽
                    stringBuilder.append(data.height + ",");                // height 高
                    stringBuilder.append(videoFrameRate + ",");             // videoFrameRate 帧率
                    stringBuilder.append(data.start + ",");                 // start clip 起始
                    stringBuilder.append(data.end + ",");                   // end clip 结束
                    stringBuilder.append(data.angle + ",");                 // angle 视频角度
                    stringBuilder.append(data.scaleX + ",");
                    stringBuilder.append(data.scaleType + ",");
                    stringBuilder.append(data.rotation + ",");            // 视频旋转角度
                    stringBuilder.append(data.originalDuration + ",");    // originalDuration 原始时间
                    stringBuilder.append(videoSize + ",");                // size 视频大小
                    stringBuilder.append("]" + "|");
                    mediaDataStr.append(stringBuilder.toString());
                } catch (Exception e) {

                }

            }

            try {
                ext.add(new SimpleEntry("media_data", mediaDataStr.toString()));
            } catch (Exception e) {

            }

            if (!TextUtils.isEmpty(filterIdStr.toString())) {
                filterIdStr.deleteCharAt(filterIdStr.lastIndexOf(","));
            }

            // pic_video is 0 for pictures only, 1 for videos only and 2 for both. It is also 0
            // when no item has type 0 or 1.
            int type = 0;
            if (hasPic && hasVideo) {
                type = 2;
            } else {
                if (hasPic) {
                    type = 0;
                } else if (hasVideo) {
                    type = 1;
                }
            }
            if (!UgcSdk.getInstance().getUgcSdkCallback().isLogin()) {
                ext.add(new SimpleEntry("is_login", "0"));
            } else {
                ext.add(new SimpleEntry("is_login", "1"));
            }
            String fromDraft;
            if (UgcSdk.mFromDraft) {
                fromDraft = "draft";
                ext.add(new SimpleEntry("from_draft", "1"));
            } else {
                ext.add(new SimpleEntry("from_draft", "0"));
                fromDraft = "edit_page";
            }

            // mute_status is 0 when both the clips and the music are muted, 1 when only the clips
            // are, 2 when only the music is, and 3 when neither is. With no music isMuteAll stays
            // false, so muted clips without music report 1.
            int muteType;

            if (isMuteVideo && isMuteAll) {
                muteType = 0;
            } else if (isMuteVideo) {
                muteType = 1;
            } else if (isMuteAll) {
                muteType = 2;
            } else {
                muteType = 3;
            }

            ext.add(new SimpleEntry("use_filter", filterIdStr.toString()));
            ext.add(new SimpleEntry("is_rotated", String.valueOf(isRotated ? 1 : 0)));
            ext.add(new SimpleEntry("is_moved", String.valueOf(isMoved ? 1 : 0)));
            ext.add(new SimpleEntry("pic_video", type + ""));
            ext.add(new SimpleEntry("from_source", fromDraft));
            ext.add(new SimpleEntry("mute_status", String.valueOf(muteType)));
            ext.add(new SimpleEntry("model_id", mModelId));
            // A theme id, when present, fills both theme_id and from, taking the place of
            // mPageFrom.
            String theme_id = AlbumMVLogger.haveThemeId() ? AlbumMVLogger.getThemeIdWithPrefix() : "";
            ext.add(new SimpleEntry("theme_id", theme_id));
            if (AlbumMVLogger.haveThemeId()) {
                ext.add(new SimpleEntry("from", AlbumMVLogger.getThemeIdWithPrefix()));
            } else {
                ext.add(new SimpleEntry("from", mPageFrom));
            }
            ext.add(new SimpleEntry("source", mSource));
            ext.add(new SimpleEntry("vid", mVid));
            ext.add(new SimpleEntry("model_id", mModelId));
            // Prefers the model view's current id and falls back to mModelId. With no model view,
            // mv_template_id is left out.
            if (mEditorModelView != null) {
                if (!TextUtils.isEmpty(mEditorModelView.getCurrentId())) {
                    ext.add(new SimpleEntry("mv_template_id", mEditorModelView.getCurrentId()));
                } else {
                    ext.add(new SimpleEntry("mv_template_id", mModelId));
                }
            }
            ext.add(new SimpleEntry("album_type", mAlbumType));

        }

        VlogReportManager.doClickReport("next_step", mPageTab, mPageTag, null, null, null, null, ext);

    }

    /**
     * Steps back one segment boundary, reading the boundary from segments.get(i).e. Position 0
     * seeks to 10. If play time is more than 20 past the boundary of the segment before the
     * selection, it seeks just past that boundary. Otherwise it goes back one more segment.
     * Example: selection 3, segments.get(2).e = 5000, play time 5100 gives 5020 < 5100, so it
     * seeks to 5010. At play time 5015 it seeks to segments.get(1).e + 10 instead.
     */
    private void lastVideo(int selectposition) {
        List<e> segments = getMediaSegment();
        if (selectposition == 0) {
            mVlogEditManager.seek(10);
            // The 20 here is an absolute uptime, so it is already past and message 2 is handled as
            // soon as the queue reaches it.
            mPlayerHandler.sendEmptyMessageAtTime(2, 20);
            return;
        }
        int temp = selectposition - 1;
        long endTime = segments.get(temp).e;
        if (endTime + 20 < mVlogEditManager.getCurrentPlayTime()) {
            mVlogEditManager.seek(endTime + 10);
            mPlayerHandler.sendEmptyMessageAtTime(2, 20);
            return;
        }
        temp -= 1;
        if (temp < 0) {
            mVlogEditManager.seek(10);
            mPlayerHandler.sendEmptyMessageAtTime(2, 20);
            return;
        }
        long seekTime = segments.get(temp).e + 10;
        mVlogEditManager.seek(seekTime);
        mPlayerHandler.sendEmptyMessageAtTime(2, 20);
    }

    /**
     * Position 0 seeks to 0. Any other position seeks past the previous segment's e by a
     * density-dependent dip2px(6) amount. Positions beyond the list fall back to the last segment,
     * so an empty list with a position of 1 or more throws.
     */
    private void positionVideo(int selectPosition) {
        List<e> segments = getMediaSegment();
        int temp = selectPosition - 1;
        long playTime = 0L;
        if (temp < 0) {
            playTime = 0L;
        } else {
            if (temp < segments.size()) {
                playTime = segments.get(temp).e + UIUtils.dip2px(getContext(),6.0F);
            } else {
                playTime = segments.get(segments.size() - 1).e + UIUtils.dip2px(getContext(),6.0F);
            }
        }
        mVlogEditManager.seek(playTime);
        mPlayerHandler.sendEmptyMessageAtTime(2, 20);
    }

    /**
     * Positions past the end fall back to the last segment. An empty list makes the index -1 and
     * throws.
     */
    private void nextVideo(int selectposition) {
        List<e> segments = getMediaSegment();
        if (selectposition >= segments.size()) {
            selectposition = segments.size() - 1;
        }
        long seekTime = segments.get(selectposition).e + 10;
        mVlogEditManager.seek(seekTime);
        mPlayerHandler.sendEmptyMessageAtTime(2, 20);
    }

    /**
     * Titles and messages follow login state. Top saves, or asks for login, then refreshes. Middle
     * closes without saving. Bottom only hides. A "display" event is reported when the dialog is
     * built.
     */
    private void backDialog() {

        String topTx = UgcSdk.getInstance().getUgcSdkCallback().isLogin() ? getString(R.string.save_and_exit_top) : getString(R.string.login_and_save_top);
        String msgTx = UgcSdk.getInstance().getUgcSdkCallback().isLogin() ? getString(R.string.save_and_exit_msg) : getString(R.string.login_and_save_msg);

        saveAndExitDialog = new SaveAndExitDialog.Builder(getActivity())
                .setTopText(topTx)
                .setMsg(msgTx)
                .setOnTopButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveAndExitDialog.hide();
                        handleExitAndSaveEvent();
                        refreshRn();
                    }
                })
                .setOnMiddleButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveAndExitDialog.hide();
                        getActivity().finish();
                        logSaveDraft("exit_click");
                        refreshRn();
                    }
                })
                .setOnBottomButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveAndExitDialog.hide();
                        logSaveDraft("cancel_click");
                    }
                })
                .build();
        List<SimpleEntry<String, String>> extList = new ArrayList<>();
        extList.add(new SimpleEntry("is_login", UgcSdk.getInstance().getUgcSdkCallback().isLogin() ? "1" : "0"));
        VlogReportManager.doOtherKeyReport("display",
                "vlog_draft_save_pop", mPageTab,
                mPageTag, null, mPrePageTab, mPrePageTag, "", extList);


    }

    /**
     * Posts "freshRn" with empty parameters and no callback, so the result is not read.
     */
    private void refreshRn() {

        UgcSdk.getInstance().getIPoxy().getHttpRequester()
                .postAsyncRequest("freshRn", new HashMap<>(), null);

    }

    /**
     * Consumes the back key so the loading dialog cannot be dismissed by it. A failing show() is
     * swallowed.
     */
    private void showLoadingDialog() {
        mLoadingDialog = new SchemaLoadingDialog(BaseActivity.toRealActivity(BaseActivity.toRealActivity(getContext())), null);
        mLoadingDialog.setAnimation("subtitle_loading.json");
        mLoadingDialog.changeTitleTV(View.INVISIBLE);
        mLoadingDialog.changeCancelView(View.GONE);
        mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        try {
            mLoadingDialog.show();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    private void hideLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Created once and reused. Its only button closes the dialog and finishes the activity.
     */
    private void showDraftDamageDialog() {
        if (mDraftDamageDialog == null) {
            mDraftDamageDialog = new CommonDialog(BaseActivity.toRealActivity(getContext())).setMainTitle(R.string.edit_text_drag_title)
                    .setMessageOne(R.string.edit_text_draft_damage)
                    .setNegativeButton(R.string.edit_text_drag_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                mDraftDamageDialog.dismiss();
                                getActivity().finish();
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        }
                    });
        }
        try {
            mDraftDamageDialog.show();
        } catch (Exception e) {
            e.getStackTrace();
        }

    }

    /**
     * Not logged in: asks for login with code 6, saves with the last flag false and stays on the
     * page. Logged in: saves with the last flag true and finishes.
     */
    private void handleExitAndSaveEvent() {
        logSaveDraft("save_click");
        if (!UgcSdk.getInstance().getUgcSdkCallback().isLogin()) {
            VlogReportManager.doClickReport("vlog_draft_login_pop", mPageTab, mPageTag, null, mPrePageTab, mPrePageTab, null, null);
            if (UgcSdk.getInstance().getUgcSdkCallback() != null) {
                UgcSdk.getInstance().getUgcSdkCallback().toLogin(getContext(), 6);
            } else {
                MToast.showToastMessage(R.string.ugc_need_to_login_message);
            }
            checkSaveOrChangeDraftData(true, false, false);
        } else {
            checkSaveOrChangeDraftData(true, false, true);
            getActivity().finish();
        }
    }

    public void onBackPressed() {
        backDialog();
    }

    /**
     * If subtitles were changed, they are shown and the player is not started.
     */
    private void playStart() {
        if (mVlogEditManager != null&&!mVlogEditManager.isPlaying()) {
            if(SubtitleHelper.getInstance(getContext()).isChangeSubtitle()){
                SubtitleHelper.getInstance(getContext()).showSubtitle();
            }else{
                // Within 100 of the end, playback restarts from 0 so it does not stop at once.
                if (mVlogEditManager.getCurrentPlayTime() + 100 >= mVlogEditManager.getDuration()) {
                    mVlogEditManager.seek(0);
                }
                mVlogEditManager.start();
            }
            if (mPlayerHandler != null) {
                // Clearing pending tick messages first keeps repeated starts from stacking extra
                // ticks.
                mPlayerHandler.removeMessages(1);
                mPlayerHandler.sendEmptyMessage(1);
            }
        }
        // Music is re-synced to the current play time even when the video was already playing.
        if (mMusicAudioManager != null)
            mMusicAudioManager.playAudio(mVlogEditManager.getCurrentPlayTime(), true);
        if (mClipController != null)
            mClipController.playStart();
        mSubtitleView.setVisibility(View.GONE);
        mSubtitleEditView.setVisibility(View.GONE);
        mEditChangeTextView.setVisibility(View.GONE);
        refreshPlayBtnStatus(false);
        if(mVideoShaft!=null) {
            mVideoShaft.setSubtitleIsClick(true);
        }
    }

    /**
     * Loops the selected segment, or index -1 when there is no shaft, and pushes the current
     * subtitle list after playback starts.
     */
    private void playVideoFromVolume() {
        int play = -1;
        if (mVideoShaft != null) {
            play = mVideoShaft.getSelectPosition();
        }
        mVlogEditManager.repeatIndex(play);
        mVlogEditManager.setLooping(true);
        mVlogEditManager.start();
        if (mMusicAudioManager != null && mMusicAudioManager.getAudioShaft() != null)
            mMusicAudioManager.playAudio(mVlogEditManager.getCurrentPlayTime(), true);
        if (mPlayerHandler != null) {
            mPlayerHandler.removeMessages(1);
            mPlayerHandler.sendEmptyMessage(1);
        }
        mSubtitleView.setVisibility(View.GONE);
        mSubtitleEditView.setVisibility(View.GONE);
        mEditChangeTextView.setVisibility(View.GONE);
        refreshPlayBtnStatus(false);
        SubtitleHelper.getInstance(getContext()).updataSubtitle(mSelectTextView.getSubtitleList());
        if(mVideoShaft!=null) {
            mVideoShaft.setSubtitleIsClick(true);
        }
    }
    /**
     * The video always restarts from 0 while the preview music seeks to playTime without looping.
     */
    private void playVideoFromClip(int playTime){
        isPlayEnd = false;
        if(mVlogEditManager != null){
            mVlogEditManager.seek(0);
            mVlogEditManager.start();
            if (mPlayerHandler != null){
                mPlayerHandler.removeMessages(1);
                mPlayerHandler.sendEmptyMessage(1);
            }
        }
        if (mMusicAudioManager.getPreviewMusicPlayer() != null) {
            mMusicAudioManager.getPreviewMusicPlayer().setloop(false);
            mMusicAudioManager.getPreviewMusicPlayer().seek(playTime);
            mMusicAudioManager.getPreviewMusicPlayer().play();
        }
        refreshPlayBtnStatus(false);
    }

    private void stopVideoFromClip(){
        playPause(true);
        if(mMusicAudioManager.getPreviewMusicPlayer() != null){
            mMusicAudioManager.getPreviewMusicPlayer().onPause();
        }
    }

    /**
     * Seeking to the current time resumes both players where they paused. Any exception leaves the
     * play button state unchanged.
     */
    private void resumeVideoFromClip(){
        try {
            isPlayEnd = false;
            if(mVlogEditManager != null){
                mVlogEditManager.seek(mVlogEditManager.getCurrentPlayTime());
                mVlogEditManager.start();
                if (mPlayerHandler != null){
                    mPlayerHandler.removeMessages(1);
                    mPlayerHandler.sendEmptyMessage(1);
                }
            }
            if (mMusicAudioManager.getPreviewMusicPlayer() != null){
                mMusicAudioManager.getPreviewMusicPlayer().seek(mMusicAudioManager.getPreviewMusicPlayer().getPlayer().getCurrentPosition());
                mMusicAudioManager.getPreviewMusicPlayer().onResume();
            }
            refreshPlayBtnStatus(false);
        }catch (Exception e){

        }

    }
}
