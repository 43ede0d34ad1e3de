/*
 * Shows a dialog that plays one local video from mLocalEntity, with play/pause, a seek bar,
 * elapsed and total time labels, and a button that selects or deselects the clip. onFindView
 * creates the player, and onBindListener wires the view and player callbacks. onApplyData then
 * sizes the card to the video's aspect ratio and starts preparation. The player plays only once
 * the TextureView's Surface exists, and PlayerHandler polls doCheckProgress every 200 ms while
 * playing. onDestroyView releases the player and clears pending handler messages so no poll
 * touches it afterwards.
 */
package com.baidu.ugc.ui.fragment;

import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.baidu.ugc.R;
import com.baidu.ugc.editvideo.player.IPlayer;
import com.baidu.ugc.editvideo.record.source.multimedia.exo.ijk.IMediaPlayer;
import com.baidu.ugc.editvideo.record.source.multimedia.exoplayer.QMExoWrapperMediaPlayer;
import com.baidu.ugc.localfile.VideoImagePicker;
import com.baidu.ugc.localfile.entity.LocalVideoInfo;
import com.baidu.ugc.ui.widget.AspectTexturePlayerView;
import com.baidu.ugc.utils.LogUtils;
import com.baidu.ugc.provided.MToast;
import com.baidu.ugc.utils.MediaCommonUtils;
import com.baidu.ugc.utils.UIUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class VideoPreviewDialogFragment extends PreviewDialogFragment implements View.OnClickListener {
    private static final String TAG = "video_preview";
    private RelativeLayout mPreviewContainer;
    private CardView mPreviewCard;
    private AspectTexturePlayerView mPreviewVideo;
    private ImageView mIvPlay;
    private TextView mTvCurrentTime;
    private TextView mTvTotalDuration;
    private SeekBar mSbCurrentProgress;
    private ImageView mBtnClose;
    private IMediaPlayer mPlayer;
    /**
     * Whether the video was playing when a drag started, so that onSeekComplete can restore that
     * state once the drag ends.
     */
    private boolean isSeekBeforePlayer = false;
    /**
     * True while the user's finger is on the seek bar; seek completions during the drag leave the
     * player paused.
     */
    private boolean isSeekTouch = false;
    private Surface mSurface;
    private PlayerHandler mPlayerHandler;
    private LinearLayout mBtnSelect;
    private ImageView mIvSelect;
    /**
     * Formats millisecond positions as elapsed minutes and seconds; onCreate sets it to UTC so no
     * local offset is added. For example, 75000 ms becomes "01:15", and minutes wrap after an
     * hour.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");

    /**
     * Stores preTab under the "pretab" argument key so it survives fragment recreation.
     */
    public static VideoPreviewDialogFragment newFragment(String preTab) {
        VideoPreviewDialogFragment previewDialogFragment = new VideoPreviewDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("pretab", preTab);
        previewDialogFragment.setArguments(bundle);
        return previewDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageTab = "vlog_material_preview";
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    protected int getContentResId() {
        // Removes the dialog title and makes the window background transparent, so only the
        // layout's own views show.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return R.layout.fragment_video_preview;
    }

    @Override
    protected void onFindView(View view) {
        super.onFindView(view);
        mPreviewContainer = (RelativeLayout) view.findViewById(R.id.preview_container);
        mPreviewCard = (CardView) view.findViewById(R.id.preview_card);
        mPreviewCard.setRadius(UIUtils.dip2px(getContext(), 8.0f));
        mPreviewVideo = (AspectTexturePlayerView) view.findViewById(R.id.preview_video);
        mIvPlay = (ImageView) view.findViewById(R.id.iv_play);
        mTvCurrentTime = (TextView) view.findViewById(R.id.tv_current_time);
        mTvTotalDuration = (TextView) view.findViewById(R.id.tv_total_duration);
        mSbCurrentProgress = (SeekBar) view.findViewById(R.id.sb_current_seekBar);
        mBtnClose = (ImageView) view.findViewById(R.id.btn_close);
        mBtnSelect = (LinearLayout) view.findViewById(R.id.btn_select);
        mIvSelect = (ImageView) view.findViewById(R.id.iv_select);
        // The player is created here so onBindListener, which runs after this, can attach its
        // listeners to it.
        mPlayer = createPlayer();
    }

    private IMediaPlayer createPlayer() {
        return new QMExoWrapperMediaPlayer();
    }

    @Override
    protected void onBindListener() {
        super.onBindListener();
        mBtnClose.setOnClickListener(this);
        mIvPlay.setOnClickListener(this);
        mBtnSelect.setOnClickListener(this);
        mSbCurrentProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek; setProgress calls from doCheckProgress also reach
                // this callback and must not seek again.
                if (fromUser) {
                    if (null == mPlayer) {
                        return;
                    }
                    final int max = seekBar.getMax();
                    long total = mPlayer.getDuration();
                    // Maps the bar fraction onto the duration; for example, progress 50 of max 100
                    // on an 8000 ms video seeks to 4000 ms.
                    long position = (long) (total * (progress * 1.0f / max));
                    if (position <= total) {
                        seekTo(position);
                        checkProgress();
                    }
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeekTouch = true;
                if (null == mPlayer) {
                    return;
                }
                // Remembers the play state before pausing, so releasing the thumb can resume
                // playback.
                isSeekBeforePlayer = mPlayer.isPlaying();
                pausePlayer();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeekTouch = false;
                if (null == mPlayer) {
                    return;
                }
                final int max = seekBar.getMax();
                long total = mPlayer.getDuration();
                long position = (long) (total * (seekBar.getProgress() * 1.0f / max));
                // A thumb at the very end would give position equal to total. It is seeked 10 ms
                // earlier instead (for example, 8000 becomes 7990), so the seek lands inside the
                // clip.
                if (position < total) {
                    seekTo(position);
                    checkProgress();
                } else {
                    seekTo(position - 10);
                    checkProgress();
                }
            }

            private void checkProgress() {
                doCheckProgress();
            }
        });
        // After any seek, forces one immediate progress refresh, then restores playback or pause
        // according to the state captured when the drag began.
        mPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer mp) {
                if (mPlayerHandler != null) {
                    mPlayerHandler.removeMessages(PlayerHandler.WHAT_POS_UPDATE);
                    mPlayerHandler.sendEmptyMessage(PlayerHandler.WHAT_POS_UPDATE);
                }
                // Skipped while the finger is still down, so intermediate seeks during a drag
                // never start playback.
                if (!isSeekTouch) {
                    if (isSeekBeforePlayer) {
                        startPlayer();
                    } else {
                        pausePlayer();
                    }
                }
            }
        });
        mPreviewVideo.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The player may already be prepared without a surface; attaching it here lets the
                // video render, and startPlayer only starts while mSurface is non-null.
                mSurface = new Surface(surface);
                mPlayer.setSurface(mSurface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Pauses and detaches before releasing the Surface, so the player never draws into
                // a released surface. Returning true lets the TextureView release the
                // SurfaceTexture itself.
                mPlayer.pause();
                mPlayer.setSurface(null);
                if (mSurface != null) {
                    mSurface.release();
                }
                mSurface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }

        });
        mPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Turns looping off for the failed source and returns true from the error
                // callback.
                mp.setLooping(false);
                return true;
            }
        });
        mPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Autoplays as soon as asynchronous preparation finishes; the total label is
                // filled here because the duration is read from the prepared player.
                startPlayer();
                updateTotalDuration();
            }
        });
        mPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // Clearing the saved state makes the seek completion triggered by seekTo(0) pause
                // rather than restart, so the video rewinds and stops after one play.
                isSeekBeforePlayer = false;
                seekTo(0);
                doCheckProgress();
                pausePlayer();
            }
        });
        ((QMExoWrapperMediaPlayer) mPlayer).setOnPlayerVideoSizeChangedListener(new IPlayer.OnPlayerVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(final int width, final int height) {
                // Passes the decoded size to the aspect view; the remaining arguments are given as
                // null and zeros.
                mPreviewVideo.onVideoSizeChanged(null, width, height, 0, 0);
            }
        });

    }

    @Override
    protected void onApplyData() {
        super.onApplyData();
        // Shows the entity's current selection state before the user can toggle it.
        mIvSelect.setImageResource(mLocalEntity.isSelected ?
                R.drawable.icon_preview_select : R.drawable.icon_preview_unselect);
        // Posted so that it runs after layout, when mPreviewCard.getMeasuredWidth() returns a real
        // width.
        mPreviewContainer.post(new Runnable() {
            @Override
            public void run() {
                refreshPreviewCardSize();
            }
        });
        prepareVideo();
    }

    private void refreshPreviewCardSize() {
        //根据视频宽高，计算card的宽高
        MediaCommonUtils.MediaInfo mediaInfo = MediaCommonUtils.getMediaInfo(mLocalEntity.path);
        int videoWidth = mediaInfo.width;
        int videoHeight = mediaInfo.height;
        int rotation = mediaInfo.rotation;
        // With a 90 or 270 degree rotation tag, the stored frame is sideways, so width and height
        // are swapped to get the displayed shape.
        if (rotation == 90 || rotation == 270) {
            videoWidth = mediaInfo.height;
            videoHeight = mediaInfo.width;
        }
        LogUtils.e(TAG, "videoWidth:" + videoWidth + ",videoHeight:" + videoHeight + ",rotation:" + rotation);
        int maxWidth = mPreviewCard.getMeasuredWidth();
        // The card may use at most two thirds of the screen height and the card's measured width.
        int maxHeight = (int) (UIUtils.getScreenHeight(getContext()) * (2f / 3f));
        LogUtils.e(TAG, "maxWidth:" + maxWidth + ",maxHeight:" + maxHeight);
        int cardWidth, cardHeight;
        // Landscape fills the width and portrait or square fills the height. For example,
        // 1920x1080 tagged 90 becomes 1080x1920, and with a 2400 px screen the height is 1600, so
        // cardWidth = 1080/1920*1600 = 900.
        if (videoWidth > videoHeight) {
            //根据宽满屏适配
            cardWidth = maxWidth;
            cardHeight = (int) ((float) videoHeight * 1.0f / videoWidth * cardWidth);
        } else {
            //根据高满屏适配
            cardHeight = maxHeight;
            cardWidth = (int) ((float) videoWidth * 1.0f / videoHeight * cardHeight);
        }
        LogUtils.e(TAG, "cardWidth:" + cardWidth + ",cardHeight:" + cardHeight);
        // The two clamps keep the aspect ratio while shrinking whichever side still overflows; a
        // portrait card wider than maxWidth is scaled down by width here.
        if (cardWidth > maxWidth) {
            cardHeight = (int) ((float) cardHeight * 1.0f / cardWidth * maxWidth);
            cardWidth = maxWidth;
        }
        if (cardHeight > maxHeight) {
            cardWidth = (int) ((float) cardWidth * 1.0f / cardHeight * maxHeight);
            cardHeight = maxHeight;
        }
        LogUtils.e(TAG, "width:" + cardWidth + ",height:" + cardHeight);
        ViewGroup.LayoutParams layoutParams = mPreviewCard.getLayoutParams();
        layoutParams.width = cardWidth;
        layoutParams.height = cardHeight;
        mPreviewCard.setLayoutParams(layoutParams);

        // The container is fixed to the full bounds, so the card sits inside the same box for
        // every video shape.
        ViewGroup.LayoutParams layoutParams1 = mPreviewContainer.getLayoutParams();
        layoutParams1.width = maxWidth;
        layoutParams1.height = maxHeight;
        mPreviewContainer.setLayoutParams(layoutParams1);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_close) {
            dismiss();
        } else if (id == R.id.iv_play) {
            // Toggles playback; with no player, this falls through to pausePlayer, which only
            // updates the button icon.
            if (null != mPlayer && !mPlayer.isPlaying()) {
                startPlayer();
            } else {
                pausePlayer();
            }
        } else if (id == R.id.btn_select) {
            // Limits are checked only when selecting; deselecting is always allowed.
            if (!mLocalEntity.isSelected) {
                //选择超出9个，提示
                if (VideoImagePicker.getInstance().getSelectMediasCount() >= 9) {
                    MToast.showToastMessage(getContext().getResources()
                            .getString(R.string.vlog_more_than_once), Toast.LENGTH_SHORT);
                    return;
                }
                //判断视频时长上传条件
                if (mLocalEntity instanceof LocalVideoInfo) {
                    // durationType 1 marks clips under 2 seconds and 2 marks clips over 40
                    // minutes, as the toasts state; both are refused.
                    if (((LocalVideoInfo)mLocalEntity).durationType == 1) {
                        MToast.showToastMessage("2s以下的视频，不能上传哦~", Toast.LENGTH_SHORT);
                        return;
                    }else if (((LocalVideoInfo)mLocalEntity).durationType == 2) {
                        MToast.showToastMessage("40分钟以上的视频，不能上传哦~", Toast.LENGTH_SHORT);
                        return;
                    }
                }
                //判断素材总时长是否超过上限
                long totalMaterialTime = VideoImagePicker.getInstance().computeMaterialDuration();
                // Durations are in milliseconds, which is why the limit is divided by 1000 and 60
                // to show minutes in the toast.
                if (totalMaterialTime + mLocalEntity.duration > VideoImagePicker.MAX_MATERIAL_TIME) {
                    MToast.showToastMessage("素材总时长不能超过" + VideoImagePicker.MAX_MATERIAL_TIME / 1000 / 60 + "分钟哦~", Toast.LENGTH_SHORT);
                    return;
                }
                reporShooseClick();
            }
            // Reached after all checks pass, or directly when deselecting.
            mLocalEntity.isSelected = !mLocalEntity.isSelected;
            mIvSelect.setImageResource(mLocalEntity.isSelected ?
                    R.drawable.icon_preview_select : R.drawable.icon_preview_unselect);
            // The dialog closes only when a listener receives the new state; otherwise it stays
            // open showing the toggled icon.
            if (null != mListener) {
                mListener.onSelectClick(mLocalEntity.isSelected);
                dismiss();
            }
        }
    }

    /**
     * Does nothing to the player when the file is missing; the handler is still created so the
     * play controls work without crashing.
     */
    private void prepareVideo() {
        File videoFile = new File(mLocalEntity.path);
        if (videoFile.exists()) {
            try {
                mPlayer.setDataSource(videoFile.getPath());
                // mSurface may still be null here; in that case the surface listener attaches it
                // later.
                mPlayer.setSurface(mSurface);
                mPlayer.setLooping(false);
                mPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Created after prepareAsync, so the prepared callback's startPlayer can begin polling
        // once mPlayerHandler is set.
        mPlayerHandler = new PlayerHandler(this);
    }

    private void startPlayer() {
        if (null != mPlayer && mSurface != null) {
            mPlayer.start();
        }
        if (mPlayerHandler != null) {
            // Removing pending updates first keeps exactly one polling chain alive when start is
            // called repeatedly.
            mPlayerHandler.removeMessages(PlayerHandler.WHAT_POS_UPDATE);
            mPlayerHandler.sendEmptyMessage(PlayerHandler.WHAT_POS_UPDATE);
        }
        refreshPlayBtnStatus(true);
    }

    public void pausePlayer() {
        if (null != mPlayer) {
            mPlayer.pause();
        }
        if (mPlayerHandler != null) {
            // Stops the 200 ms polling loop, which otherwise reposts itself indefinitely.
            mPlayerHandler.removeMessages(PlayerHandler.WHAT_POS_UPDATE);
        }
        refreshPlayBtnStatus(false);
    }

    public void seekTo(long pos) {
        if (null != mPlayer) {
            mPlayer.seekTo(pos);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        reportDiaplay();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing in both onPause and onStop also updates the button icon, so it is correct when
        // the dialog returns.
        pausePlayer();
    }

    @Override
    public void onStop() {
        super.onStop();
        pausePlayer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (mPreviewVideo != null && mPreviewVideo.isPlaying()) {
                mPreviewVideo.stopPlayback();
                mPreviewVideo = null;
            }
            if (null != mPlayer) {
                mPlayer.release();
                mPlayer = null;
                mSurface = null;
            }
        } catch (Exception e) {
            //do nothing
        }
        if (mPlayerHandler != null) {
            // Must run after the player is set to null, because a queued update would call
            // doCheckProgress, which reads mPlayer unguarded.
            mPlayerHandler.removeCallbacksAndMessages(null);
        }
    }

    public void refreshPlayBtnStatus(boolean isPlaying) {
        if (mIvPlay != null) {
            mIvPlay.setImageResource(isPlaying ? R.drawable.icon_edit_pause_btn : R.drawable.icon_edit_play_btn);
        }
    }

    private void doCheckProgress() {
        // Expresses the position as a 0-100 percentage; the range check drops values outside it,
        // such as a position briefly past a reported duration.
        long currentPosition = mPlayer.getCurrentPosition();
        long duration = mPlayer.getDuration();
        int progress = (int) ((float) currentPosition / duration * 100.0f);
        if (progress >= 0 && progress <= 100) {
            mSbCurrentProgress.setProgress(progress);
            String currentTime = formatter.format(currentPosition);
            mTvCurrentTime.setText(currentTime);
        }
    }

    private void updateTotalDuration() {
        long duration = mPlayer.getDuration();
        String time = formatter.format(duration);
        mTvTotalDuration.setText(time);
    }

    /**
     * Static, with a weak reference to the fragment, so queued messages do not keep a dismissed
     * fragment in memory.
     */
    private static class PlayerHandler extends Handler {
        public static final int WHAT_POS_UPDATE = 1;
        public static final int CFG_POS_INTERVAL_MS = 200;
        private WeakReference<VideoPreviewDialogFragment> mWrf;

        public PlayerHandler(VideoPreviewDialogFragment fragment) {
            mWrf = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoPreviewDialogFragment fragment = null;
            if (mWrf != null) {
                fragment = mWrf.get();
            }
            switch (msg.what) {
                case WHAT_POS_UPDATE:
                    if (fragment != null) {
                        fragment.doCheckProgress();
                    }
                    // Reposts itself every CFG_POS_INTERVAL_MS even if the fragment is gone; only
                    // removeMessages in pausePlayer or onDestroyView ends the loop.
                    sendEmptyMessageDelayed(WHAT_POS_UPDATE, CFG_POS_INTERVAL_MS);
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
