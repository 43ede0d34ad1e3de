/*
 * Runs the music-editing panel of a video editor by tying together five parts: a SelectMusicView,
 * an AudioShaft track of AudioPlayData segments, a VLogAudioPlayer that plays those segments, a
 * PreviewMusicPlayer for clip preview, and a MusicSelectDialog for picking tracks. The constructor
 * registers one OnMusicControllerListener on the view and builds the shaft. View and dialog events
 * then pass through that listener to the shaft, the players and the host's DealMusicListener. The
 * segment list mAudioPlayDatas is shared state, replaced by the shaft's own list whenever playback
 * is reloaded. The host forwards onResume, onStop and onDestroy to the dialog and players.
 */
package com.baidu.ugc.editvideo.editmusic;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.baidu.ugc.UgcSharedPreferences;
import com.baidu.ugc.bean.MusicData;
import com.baidu.ugc.editvideo.editmusic.shaft.AddMusicAudioContainer;
import com.baidu.ugc.editvideo.editmusic.shaft.AudioShaft;
import com.baidu.ugc.editvideo.editmusic.shaft.BaseMusicAudioContainer;
import com.baidu.ugc.editvideo.editmusic.shaft.MusicAudioContainer;
import com.baidu.ugc.editvideo.player.AudioPlayData;
import com.baidu.ugc.editvideo.record.source.multimedia.VlogEditManager;
import com.baidu.ugc.editvideo.record.source.multimedia.exo.ijk.IMediaPlayer;
import com.baidu.ugc.editvideo.record.source.multimedia.exoplayer.VLogAudioPlayer;
import com.baidu.ugc.editvideo.view.MyHorizontalScrollView;
import com.baidu.ugc.editvideo.view.SelectMusicView;
import com.baidu.ugc.editvideo.view.shaft.VideoShaft;
import com.baidu.ugc.feature.music.OnMusicControllerListener;
import com.baidu.ugc.ui.dialog.MusicSelectDialog;
import com.baidu.ugc.ui.module.PreviewMusicPlayer;

import java.util.ArrayList;
import java.util.List;

public class MusicAudioManager {

    private Activity mActivity;
    private AudioShaft mAudioShaft;
    private SelectMusicView mSelectMusicView;
    private VideoShaft mVideoShaft;
    private VLogAudioPlayer mVLogAudioPlayer;
    private PreviewMusicPlayer mPreviewMusicPlayer;
    private MusicSelectDialog mMusicSelectDialog;
    private DealMusicListener mDealMusicListener;
    /**
     * Fallback mute flag, returned by isAudioMuted() only while no shaft exists; initAudioShaft
     * clears it when it seeds the placeholder segment.
     */
    private boolean isAudioMuted;
    /**
     * Segments last handed to, or about to be handed to, the audio player; playAudio and
     * onMusicSelect overwrite it with the shaft's list.
     */
    private List<AudioPlayData> mAudioPlayDatas = new ArrayList<>();
    private VlogEditManager mVlogEditManager;
    // 点击音量按钮后置为true，之后忽略点击事件
    public boolean isVolumeTag =false;

    /**
     * mVlogEditManager must be assigned before initAudioShaft runs, because seeding the
     * placeholder segment reads the video duration. mMusicListener is a field initializer, so it
     * is already built when the constructor body registers it on the view.
     */
    public MusicAudioManager(Activity activity, @NonNull SelectMusicView selectMusicView, @NonNull VLogAudioPlayer VLogAudioPlayer,
            @NonNull VlogEditManager vlogEditManager,@NonNull DealMusicListener dealMusicListener) {
        mActivity = activity;
        mSelectMusicView = selectMusicView;
        mVLogAudioPlayer = VLogAudioPlayer;
        mVlogEditManager = vlogEditManager;
        mDealMusicListener = dealMusicListener;

        if(mPreviewMusicPlayer==null){
            mPreviewMusicPlayer = new PreviewMusicPlayer();

        }

        mSelectMusicView.setOnMusicListener(mMusicListener);

        initAudioShaft();
    }

    /**
     * Single listener instance; showMusicSelectDialog also gives it to each dialog, so a pick in
     * the dialog arrives at onMusicSelect below.
     */
    private OnMusicControllerListener mMusicListener = new OnMusicControllerListener() {
        @Override
        public VideoShaft getVideoShaft() {
            if (mDealMusicListener != null) {
                mVideoShaft = mDealMusicListener.getVideoStaft();
                mVideoShaft.setScrollListener(new MyHorizontalScrollView.ScrollViewListener() {

                    @Override
                    public void onScrollChanged(MyHorizontalScrollView scrollView, int x, int y, int oldx,
                            int oldy) {
                        if (mAudioShaft != null) {
                            mAudioShaft.upodateContainerState(x, oldx);
                        }

                        // Runs even without an audio shaft, so video selection tracks the scroll
                        // position on its own.
                        mVideoShaft.updateSelectStatus(x);
                    }
                });
                return mVideoShaft;
            }
            return null;
        }

        @Override
        public AudioShaft getAudioShaft() {
            return initAudioShaft();
        }

        @Override
        public void onOriginVolumeClicked() {
            isVolumeTag = true;
            if (mDealMusicListener != null) {
                mDealMusicListener.onOriginVolumeClicked();
            }
        }

        @Override
        public void onAudioVolumeClicked() {
            isVolumeTag = true;
            if (mDealMusicListener != null) {
                mDealMusicListener.onAudioVolumeClicked();
            }
        }

        @Override
        public void onClipClicked() {
            if (mDealMusicListener != null) {
                mDealMusicListener.onClipClicked();
            }

            if (mAudioShaft == null || mAudioShaft.getSelecteAudioPlayBean() == null) {
                return;
            }
            AudioPlayData audioPlayData = mAudioShaft.getSelecteAudioPlayBean();
            mSelectMusicView.setCutViewMusicInfo(audioPlayData);


            MusicData musicData = new MusicData();
            musicData.localPath = audioPlayData.audioPath;
            musicData.startPosition = audioPlayData.start;
            // MusicData carries the duration as a string, so the millisecond value is turned into
            // text here.
            musicData.duration = audioPlayData.realDuration+"";
            mPreviewMusicPlayer.setMusicData(musicData);

            // The preview loops, so it keeps replaying from the segment start until something
            // pauses it.
            mPreviewMusicPlayer.setloop(true);
            mPreviewMusicPlayer.setVolume(mPreviewMusicPlayer.mMusicData.mVolume);
            mPreviewMusicPlayer.seek(mPreviewMusicPlayer.mMusicData.startPosition);

            // Each clip click replaces the progress listener, which pushes the preview position
            // into the cut view.
            mPreviewMusicPlayer.setOnProgressListener(new PreviewMusicPlayer.OnProgressListener() {
                @Override
                public void onCurrentPosition(int position) {
                    if(mSelectMusicView!=null){
                        mSelectMusicView.setCurrentPlayMusicPosition(position);
                    }
                }
            });
        }

        @Override
        public void onMusicCliped(AudioPlayData audioPlayData, boolean needUpdateSelectionPos,
                int selectionPos) {
            if (mDealMusicListener != null) {
                mDealMusicListener.onMusicCliped(audioPlayData, needUpdateSelectionPos);
            }
            if (mPreviewMusicPlayer != null) {
                mPreviewMusicPlayer.onPause();
            }
            if (needUpdateSelectionPos && mAudioShaft != null) {
                mAudioShaft.onMusicCliped(audioPlayData, selectionPos);
            }
        }

        @Override
        public void onChangeClicked(AudioPlayData audioPlayData) {
            if (mDealMusicListener != null) {
                mDealMusicListener.onChangeClicked();
            }

            // The dialog is bound to the currently selected container, so the picked track is
            // applied there through onMusicSelect.
            if (mAudioShaft == null || mAudioShaft.getSelectMusicAudioContainer() == null) {
                return;
            }
            showMusicSelectDialog(mAudioShaft.getSelectMusicAudioContainer());
        }

        @Override
        public void onDeleteClicked(AudioPlayData audioPlayData) {
            if (mDealMusicListener != null) {
                mDealMusicListener.onDeleteClicked();
            }
            if (mAudioShaft != null && mVideoShaft != null) {
                // Deletion is keyed on the video shaft's current scroll x, so it needs
                // getVideoShaft to have run at least once.
                mAudioShaft.deleteAudio(mVideoShaft.getCurrentX());
            }
            if (mSelectMusicView != null) {
                // Clears the operated audio in the view and sets prompt type 0.
                mSelectMusicView.operateAudio(null);
                mSelectMusicView.setPromptText(0);
            }
        }

        @Override
        public void onOriginVolumeChanged(int seekBarPosition, float originMusicVolume, boolean shouldPlay) {
            if (mDealMusicListener != null) {
                mDealMusicListener.onOriginVolumeChanged(seekBarPosition, originMusicVolume, shouldPlay);
            }
        }

        @Override
        public void onAudioVolumeChanged(AudioPlayData audioPlayData, boolean shouldPlay) {
            if (mAudioShaft != null && mVLogAudioPlayer != null) {
                // The new volume comes from the segment passed in, not from a slider value.
                mAudioShaft.updateAudioVolume(mVLogAudioPlayer, shouldPlay, audioPlayData.volume);
            }
        }

        @Override
        public void onOriginVolumeSlide(int leftCursorSlideSpace, int rightCursorSlidespace) {
            if (mDealMusicListener != null) {
                mDealMusicListener.onOriginVolumeSlide(leftCursorSlideSpace, rightCursorSlidespace);
            }
        }

        @Override
        public void onAudioVolumeSlide(int seekBarPosition) {
            // Maps the slider position linearly, for example 35 becomes 0.35. The shaft is updated
            // with shouldPlay false.
            float volume = (seekBarPosition * 1.0f / 100);
            if (mAudioShaft != null) {
                mAudioShaft.updateAudioVolume(mVLogAudioPlayer, false, volume);
            }
        }

        @Override
        public void onSegmentationClick() {
            if (mDealMusicListener != null) {
                mDealMusicListener.onSegmentationClick();
            }
            if (mAudioShaft != null) {
                mAudioShaft.onSegmentationClick();
            }
        }

        @Override
        public void onMusicSelect(MusicData musicData, BaseMusicAudioContainer container) {

            int duration = 0;
            // An empty duration leaves the segment at 0 ms.
            if (!TextUtils.isEmpty(musicData.duration)) {
                // 这里musicData.duration 是00:00这种格式
                int second = 0;
                String[] durations = musicData.duration.split(":");
                // Walks the fields from the right and weights each by a power of 60. For "03:25"
                // that is 25 + 3*60 = 205 s, or 205000 ms. "1:02:03" gives 3 + 120 + 3600 = 3723
                // s. A field that is not a number makes Integer.parseInt throw
                // NumberFormatException. The compound assignment casts the double from Math.pow
                // back to int.
                for (int i = durations.length - 1; i >= 0; i--) {
                    second += Integer.parseInt(durations[i]) * Math.pow(60, durations.length - 1 - i);
                }
                duration = second * 1000;
            }
            AudioPlayData audioPlayData = new AudioPlayData(musicData.localPath, 0, duration, 0.5f);
            audioPlayData.id = musicData.id;
            audioPlayData.start = 0;
            audioPlayData.volume = 0.5f;
            audioPlayData.realDuration = duration;
            audioPlayData.audioPath = musicData.localPath;
            audioPlayData.audioName = musicData.title;
            if (mMusicSelectDialog != null && mMusicSelectDialog.isShowing()) {
                mMusicSelectDialog.dismiss();
            }

            if (mSelectMusicView != null) {
                mSelectMusicView.updateAudioPlayData(audioPlayData);
            }

            if (mAudioShaft != null) {
                mAudioShaft.onMusicSelect(audioPlayData, container);

                // With no host listener the shaft still gets the segment, but playback is not
                // restarted.
                if (mDealMusicListener == null) {
                    return;
                }
                mAudioPlayDatas = mAudioShaft.getAudioPlayDataList();

                int ext = 0;
                // indexOf matches by equals, so pos is -1 unless the shaft's list holds an element
                // equal to this new segment. In that case nothing is played.
                int pos = mAudioPlayDatas.indexOf(audioPlayData);
                if(mAudioPlayDatas == null || mAudioPlayDatas.size() ==0 ||  pos==-1){
                    return ;
                }
                if(pos<mAudioPlayDatas.size()){
                    // Adds up the played length of every earlier segment. For earlier segments
                    // [0,4000] and [1000,3000], ext = 4000 + 2000 = 6000 ms.
                    for (int i = 0; i < pos; i++) {
                        AudioPlayData audio = mAudioPlayDatas.get(i);
                        ext += audio.end - audio.start;
                    }

                    // Reloads the player from the shaft's list. When the edit manager reports a
                    // play time of 0 or more, the prepared callback seeks there instead of to ext.
                    playAudio(ext, true);
                    mDealMusicListener.onMusicSelect(ext);
                }

            }
        }

        @Override
        public PreviewMusicPlayer getPreviewMusicPlayer() {
            return mPreviewMusicPlayer;
        }

        @Override
        public void onSlide(int progress) {
            if (mDealMusicListener != null) {
                mDealMusicListener.onSlide(progress);
            }

            if (mPreviewMusicPlayer != null) {
                mPreviewMusicPlayer.onPause();
                mPreviewMusicPlayer.seek(progress);
                mPreviewMusicPlayer.play();
            }
        }

        @Override
        public void onClick(View view) {
            // Once a volume button has been pressed, all later panel clicks stop here.
            if (isVolumeTag) {
                return;
            }
            // A click outside clears the shaft's selection before the host hears about it.
            if(mAudioShaft != null && mAudioShaft.getSelectedStatus()){
                mAudioShaft.cancelSelectedStatusThorough();
            }
            if (mDealMusicListener != null) {
                mDealMusicListener.onClick(view);
            }
        }
    };

    /**
     * Shows a one-off hint above the shaft's prompt target. It returns early once the preference
     * reports the hint as shown, or when either view or the target is missing.
     */
    public void checkUpdatePrompt(){
        if(mSelectMusicView == null || mAudioShaft == null ){
            return;
        }
        if(UgcSharedPreferences.isShowFirstMusicUpdatePrompt()){
            return;
        }
        if(mAudioShaft.showPromptView() == null){
            return;
        }
        // Deferred through post to the view's message queue. The preference is only written when
        // the prompt view exists at that point.
        mSelectMusicView.post(new Runnable() {
            @Override
            public void run() {
                if(mSelectMusicView.getUpdatePromptView() == null){
                    return;
                }
                final View updatePromptView = mSelectMusicView.getUpdatePromptView();
                updatePromptView.bringToFront();
                updatePromptView.setVisibility(View.VISIBLE);
                UgcSharedPreferences.setShowFirstMusicUpdatePrompt(true);
                updatePromptView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Tapping the hint forwards a click to the shaft's prompt view and hides
                        // the hint.
                        mAudioShaft.showPromptView().performClick();
                        updatePromptView.setVisibility(View.INVISIBLE);
                    }
                });
                // Whether it was tapped or not, the hint is hidden after 3000 ms.
                updatePromptView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updatePromptView.setVisibility(View.INVISIBLE);
                    }
                }, 3000);
            }
        });
    }

    public PreviewMusicPlayer getPreviewMusicPlayer() {
        return mPreviewMusicPlayer;
    }

    public AudioShaft getAudioShaft() {
        return mAudioShaft;
    }

    /**
     * Prefers the shaft's live list and falls back to the stored list only when no shaft exists.
     */
    public List<AudioPlayData> getAudioPlayDataList() {
        if (mAudioShaft != null) {
            return mAudioShaft.getAudioPlayDataList();
        }
        return mAudioPlayDatas;
    }

    public boolean isAudioMuted() {
        if (mAudioShaft != null) {
            return mAudioShaft.isAudioMuted();
        }
        return isAudioMuted;
    }

    /**
     * Works in two modes. With isUpdateAudioShaft true, it loads the shaft's list into the player,
     * prepares it asynchronously and starts playback in the prepared callback. With false, it
     * seeks and starts on the source already loaded.
     */
    public void playAudio(final long ext, boolean isUpdateAudioShaft) {
        if (mAudioShaft != null && isUpdateAudioShaft) {
            mAudioPlayDatas = mAudioShaft.getAudioPlayDataList();
        }
        // An empty segment list leaves the player untouched.
        if (mVLogAudioPlayer != null && mAudioPlayDatas.size() > 0 ) {
                if (isUpdateAudioShaft) {
                    mVLogAudioPlayer.setDataSource(mAudioPlayDatas);
                    mVLogAudioPlayer.prepareAsync();
                    mVLogAudioPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(IMediaPlayer iMediaPlayer) {
                            // The edit manager's current play time wins whenever it is 0 or more.
                            // ext is used only without a manager or when that time is negative.
                            if (mVlogEditManager != null && mVlogEditManager.getCurrentPlayTime()>= 0) {
                                mVLogAudioPlayer.seekTo(mVlogEditManager.getCurrentPlayTime());
                            } else {
                                mVLogAudioPlayer.seekTo(ext);
                            }
                            mVLogAudioPlayer.start();
                            // The listener is removed after one use. Later prepareAsync calls,
                            // such as the one in refreshAudioFrameShaft, therefore do not seek or
                            // start by themselves.
                            mVLogAudioPlayer.setOnPreparedListener(null);
                        }
                    });
                } else {
                    mVLogAudioPlayer.seekTo(ext);
                    mVLogAudioPlayer.start();
                }
        }
    }

    /**
     * Pauses both players. The main player is only paused if it is playing.
     */
    public void pause() {
        if (mVLogAudioPlayer != null && mVLogAudioPlayer.isPlaying()) {
            mVLogAudioPlayer.pause();
        }
        if (mPreviewMusicPlayer != null) {
            mPreviewMusicPlayer.onPause();
        }
    }

    public void seekTo(long position) {
        if (mVLogAudioPlayer != null) {
            mVLogAudioPlayer.seekTo(position);
        }
    }

    /**
     * Only the player is muted; the shaft's own mute state is not changed here.
     */
    public void setMute(boolean isMute) {
        if (mVLogAudioPlayer != null) {
            mVLogAudioPlayer.setMute(isMute);
        }
    }

    /**
     * Dismisses any earlier dialog so at most one is open. The new dialog is bound to the
     * container so that its pick is applied there.
     */
    private void showMusicSelectDialog(BaseMusicAudioContainer container) {
        if (mMusicSelectDialog != null) {
            mMusicSelectDialog.dismiss();
        }
        mMusicSelectDialog = new MusicSelectDialog(mActivity,container);
        mMusicSelectDialog.setOnMusicSelectListener(mMusicListener);
        mMusicSelectDialog.show();
    }

    public void onResume() {
        if (mMusicSelectDialog != null) {
            mMusicSelectDialog.isActive(true);
        }
    }

    /**
     * The dialog's music is stopped and the dialog deactivated only while it is showing; onResume
     * reactivates it.
     */
    public void onStop() {
        if (mMusicSelectDialog != null && mMusicSelectDialog.isShowing()) {
            mMusicSelectDialog.stopMusic();
            mMusicSelectDialog.isActive(false);
        }
        if (mPreviewMusicPlayer != null) {
            mPreviewMusicPlayer.onPause();
        }

    }

    /**
     * Releases the audio player, after which this manager can no longer play the track.
     */
    public void onDestroy() {
        if (mMusicSelectDialog != null && mMusicSelectDialog.isShowing()) {
            mMusicSelectDialog.dismiss();
        }
        if (mPreviewMusicPlayer != null) {
            mPreviewMusicPlayer.onDestroy();
        }
        if (mVLogAudioPlayer != null) {
            mVLogAudioPlayer.release();
        }
    }


    /**
     * When a shaft exists, the list is always replaced by a fresh copy. Null or empty input
     * becomes one silent placeholder: a null path, volume 0.0, spanning the video duration.
     * Without a shaft, empty input is ignored, and the old data and mute flag are kept.
     */
    public void resetAudioShaft(List<AudioPlayData> audioPlayData,
            boolean isAudioMuted) {

        if (mAudioShaft != null) {
            mAudioPlayDatas = new ArrayList<>();
            if(audioPlayData ==null || audioPlayData.size() == 0){
                // The long video duration is narrowed to int for the segment.
                AudioPlayData audioPlayData2 = new AudioPlayData(null, 0, (int)mVlogEditManager.getDuration(), 0.0f);
                audioPlayData2.realDuration =audioPlayData2.end;
                mAudioPlayDatas.add(audioPlayData2);
            }else{
                mAudioPlayDatas.addAll(audioPlayData);
            }
            mAudioShaft.resetAudioData(mAudioPlayDatas, isAudioMuted);
        } else {
            if (audioPlayData != null && audioPlayData.size() > 0) {
                if (mAudioPlayDatas == null) {
                    mAudioPlayDatas = new ArrayList<>();
                }
                mAudioPlayDatas.clear();
                mAudioPlayDatas.addAll(audioPlayData);
                this.isAudioMuted = isAudioMuted;
            }
        }

    }

    /**
     *   音频轴总长度与视频时长不一致时，刷新音频轴和播放器
     */
    public void refreshAudioFrameShaft(){
        if(mVlogEditManager == null ||mVLogAudioPlayer == null || mAudioShaft == null ){
            return;
        }

        if(mAudioShaft.getAudioPlayDataList() == null){
            return;
        }

        // Sums each segment's end minus start. For example, [0,5000] and [2000,6000] total 9000
        // ms. Against a 10000 ms video, the shaft is refreshed with 10000 and 9000.
        List<AudioPlayData> audioPlayDataList =  mAudioShaft.getAudioPlayDataList();
        int audioShaftLength = 0;
        for(int i = 0 ;i<  audioPlayDataList.size() ; i++){

            AudioPlayData audioPlayData = audioPlayDataList.get(i);
            // 算出音频轴的总长度
            audioShaftLength+= (audioPlayData.end-audioPlayData.start);
        }


        // The long duration is compared with the int total, so any mismatch triggers a refresh.
        long videoTotalDuration = mVlogEditManager.getDuration();
        if(videoTotalDuration == audioShaftLength){
            // 如果两者已经相等则无需刷新
            return;
        }
        mAudioShaft.refreshAudioFrameShaft(mVlogEditManager.getDuration(),audioShaftLength);

        // 刷新播放器
        mVLogAudioPlayer.setDataSource(mAudioShaft.getAudioPlayDataList());
        // This method sets no prepared listener and does not call start; it only reloads the
        // source.
        mVLogAudioPlayer.prepareAsync();

    }

    /**
     * Builds the shaft on the first call only. It seeds a placeholder segment if there is no data,
     * wires the shaft's callbacks and generates its views. Every call then detaches the shaft from
     * its parent, because an Android View can have only one parent.
     */
    private AudioShaft initAudioShaft() {
        if (mAudioShaft == null) {
            mAudioShaft = new AudioShaft(mActivity);
            // 如果拿不到数据，就默认添加一个
            if(mAudioPlayDatas == null || mAudioPlayDatas.size() == 0){
                mAudioPlayDatas = new ArrayList<>();
                // The placeholder spans the full video duration with no path and volume 0.0, so
                // the track covers the whole video from the start.
                AudioPlayData audioPlayData = new AudioPlayData(null, 0, (int)mVlogEditManager.getDuration(), 0.0f);
                audioPlayData.realDuration = audioPlayData.end;
                mAudioPlayDatas.add(audioPlayData);
                isAudioMuted =false;
            }
            mAudioShaft.setOnVideoShaftListener(new AudioShaft.OnAudioShaftListener() {
                @Override
                public void onAddAudioClick(AddMusicAudioContainer container) {
                    if (mDealMusicListener != null) {
                        mDealMusicListener.onAddAudioClick(container);
                    }
                    showMusicSelectDialog(container);
                }

                @Override
                public void onAudioClick(View view, float moveLength, boolean isAdd) {
                    if(mVideoShaft!=null && mAudioShaft!=null && view!=null && view instanceof MusicAudioContainer && view.getParent() !=null){
                        // Computed as the parent's right minus left.
                        float audioShaftHalf =((ViewGroup)view.getParent()).getRight()-((ViewGroup)view.getParent()).getLeft();
                        if(moveLength < view.getLeft()){

                            if (mDealMusicListener != null) {
                                mDealMusicListener.audioShaftprogress(view.getLeft()/audioShaftHalf,isAdd);
                            }

                        }else if(moveLength > view.getRight()){
                            if (mDealMusicListener != null) {
                                mDealMusicListener.audioShaftprogress(view.getRight()/audioShaftHalf,isAdd);
                            }
                        }


                    }

                    if (view !=null && view instanceof MusicAudioContainer && mSelectMusicView != null) {
                        mSelectMusicView.operateAudio(((MusicAudioContainer) view).getAudioPlayData());
                        mSelectMusicView.setPromptText(2);
                    }

                    if (mDealMusicListener != null) {
                        mDealMusicListener.onAudioClick(view);
                    }
                }

                @Override
                public void onAudioMuteClick(boolean isMute, boolean needSave) {
                    if (mDealMusicListener != null) {
                        mDealMusicListener.onAudioMuteClick(isMute, needSave);
                    }
                }

                @Override
                public void onSegmentationUsableChange(boolean isUsable) {
                    if (mSelectMusicView != null) {
                        mSelectMusicView.changeSegmentationState(isUsable);
                    }
                }

                @Override
                public void updatePromptText(int type) {
                    if (mSelectMusicView != null) {
                        mSelectMusicView.setPromptText(type);
                    }
                }

                @Override
                public void onCancelAudioSelectedStatus() {
                    if (mSelectMusicView != null) {
                        mSelectMusicView.operateAudio(null);
                        mSelectMusicView.setPromptText(1);
                    }
                }

                @Override
                public void dragOrMove() {
                    if (mDealMusicListener != null) {
                        mDealMusicListener.dragOrMove();
                    }
                }

                @Override
                public void onActionUp() {
                    if(mAudioShaft!=null && mVideoShaft!=null){
                        mAudioShaft.upodateContainerState(mVideoShaft.getCurrentX(),0.0f);

                    }

                }

                @Override
                public void onAudioDragSliderClick(View view) {
                    // Uses the same volume-tag gate as onClick before clearing the selection.
                    if (isVolumeTag) {
                        return;
                    }
                    if(mAudioShaft !=null){
                        mAudioShaft.cancelSelectedStatusThorough();
                    }
                }
            });
            // When the video shaft is known, its scroll x is passed so the generated containers
            // match the current position.
            if (mVideoShaft != null) {
                mAudioShaft.generateAudio(mAudioPlayDatas, isAudioMuted, mVideoShaft.getCurrentX());
            }else{
                mAudioShaft.generateAudio(mAudioPlayDatas, isAudioMuted);
            }

        }
        if (((mAudioShaft).getParent()) != null) {
            ((ViewGroup)((mAudioShaft).getParent())).removeView((mAudioShaft));
        }
        return mAudioShaft;
    }

}
