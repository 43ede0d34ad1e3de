/*
 * Plays a secondary follow video next to a camera recording and keeps its player position in step
 * with the recorded duration. The constructor builds a renderer and a PlayerDataSource player from
 * the follow data, registers both the renderer and this controller as views of that player, and
 * seeks to the current recorded duration. Recording status codes arrive through onStatusChanged,
 * which pauses, restarts or re-seeks the player, while player callbacks (onPrepared, onCompletion,
 * onInfo) and surface callbacks from the renderer feed back into play() and the renderer.
 * mLastPauseTime and mCurrentRecordedDuration are shared by these paths to decide when a re-seek
 * is needed. The renderer starts disabled and is enabled once the player reports that rendering
 * has begun.
 */
package com.baidu.ugc.record;

import android.graphics.SurfaceTexture;
import android.view.View;

import androidx.annotation.NonNull;

import com.baidu.ugc.editvideo.player.IPlayer;
import com.baidu.ugc.editvideo.record.renderer.IMediaRenderer;
import com.baidu.ugc.editvideo.record.source.IDataSourceView;
import com.baidu.ugc.editvideo.record.source.IMediaDataSource;
import com.baidu.ugc.editvideo.record.source.PlayerDataSource;
import com.baidu.ugc.editvideo.record.source.multimedia.exoplayer.QMExoWrapperMediaPlayer;
import com.baidu.ugc.editvideo.record.transition.VideoFollowData;
import com.baidu.ugc.utils.MediaInfoUtil;
import com.baidu.ugc.utils.StringUtils;

import javax.microedition.khronos.opengles.GL10;

public class FollowRecordController implements IDataSourceView.IPlayerDataSourceView, FollowVideoRenderer.OnSurfaceCreateListener {

    //是否处于暂停状态
    private boolean isPause = true;
    /**
     * Stays null when the follow data or its video path is missing, which is why most calls here
     * check it first.
     */
    private FollowVideoRenderer mFollowVideoRenderer;
    /**
     * Held only when the renderer reports its surface before the player exists;
     * initFollowVideoRenderer hands it to the player once it is created.
     */
    private SurfaceTexture mSurfaceTexture;
    private IMediaDataSource.IPlayerDataSource mPlayerDataSource;
    private FollowRecordCallBack mFollowRecordCallBack;
    //跟拍小窗的预览位置
    private int mFollowRecordLocationX = 0;
    private int mFollowRecordLocationY = 0;
    private int mFollowRecordWidth = 0;
    private int mFollowRecordHeight = 0;
    /**
     * Kept so that status 4 and 6 can re-apply the chosen speed to the player.
     */
    private float mSpeed = 1f;
    /**
     * Last status given to onStatusChanged; play() and recovery() treat status 1 differently from
     * all others.
     */
    private int mStatus;

    /**
     * Player position read after each pause or initial seek; status 4 and 6 compare against it to
     * detect drift.
     */
    private long mLastPauseTime;

    /**
     * callBack must not be null, because getRecordDuration is called on it without a check here
     * and on every status change.
     */
    public FollowRecordController(@NonNull FollowRecordCallBack callBack, VideoFollowData videoFollowData) {
        mFollowRecordCallBack = callBack;
        initFollowVideoRenderer(videoFollowData);
    }

    /**
     * isPause starts true and is cleared only here, so status 1 cannot start playback before the
     * first resume; recovery runs before the player's own onResume so the position is settled
     * first.
     */
    public void resume() {
        isPause = false;
        recovery();
        if (mPlayerDataSource != null) {
            mPlayerDataSource.onResume();
        }
        if (mFollowVideoRenderer != null) {
            mFollowVideoRenderer.onResume();
        }
    }

    public void destroy() {
        if (mPlayerDataSource != null) {
            mPlayerDataSource.onDestroy();
        }
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
        if (mPlayerDataSource != null) {
            mPlayerDataSource.setSpeed(mSpeed);
        }
    }

    public void onStatusChanged(int status) {
        mStatus = status;
        // Refreshed before the switch so that the seeks in cases 4, 6 and 11 target the latest
        // recorded length; statuses not listed leave the player untouched.
        mCurrentRecordedDuration = mFollowRecordCallBack.getRecordDuration();
        switch (status) {
            case 1:
                if (isPause) {
                    return;
                }
                play();
                break;
            case 2:
            case 3:
                if (mPlayerDataSource != null) {
                    mPlayerDataSource.pause();
                    mLastPauseTime = mPlayerDataSource.getCurrentPosition();
                }
                break;
            case 4:
            case 6:
                if (mPlayerDataSource != null) {
                    mPlayerDataSource.setSpeed(mSpeed);
                    // Re-seeks only on drift over 200 from either value: paused at 5000 with a
                    // recorded duration of 5000 and position 5100 gives 100 and 100, so no seek; a
                    // recorded duration of 5400 gives 300, so it seeks to 5400.
                    if (Math.abs(mPlayerDataSource.getCurrentPosition()- mLastPauseTime)>200
                            || Math.abs(mPlayerDataSource.getCurrentPosition()-mCurrentRecordedDuration) >200) {
                        mPlayerDataSource.seekToForce(mCurrentRecordedDuration);
                    }else {
                        return;
                    }
                }
                break;
            case 7:
                if (mPlayerDataSource != null) {
                    mPlayerDataSource.start();
                }
                break;
            case 10:
                if (mPlayerDataSource != null) {
                    mPlayerDataSource.pause();
                    mLastPauseTime = mPlayerDataSource.getCurrentPosition();
                }
                break;
            case 11:
                if (mPlayerDataSource != null) {
                    // Snaps to the recorded duration, pauses, then stores the position read after
                    // the seek.
                    mPlayerDataSource.seekToForce(mCurrentRecordedDuration);
                    mPlayerDataSource.pause();
                    mLastPauseTime = mPlayerDataSource.getCurrentPosition();
                }
                break;
        }
    }

    /**
     * Does nothing while the renderer is disabled, and acts only in status 1 with the player in a
     * playback state; if the speed is not 1 it only resets the speed, and the rewind and start
     * happen on a later call.
     */
    private void play() {
        if (mFollowVideoRenderer != null && !mFollowVideoRenderer.isEnable()) {
            return;
        }
        if (mStatus == 1 && mPlayerDataSource != null && mPlayerDataSource.isInPlaybackState()) {
            if(!mPlayerDataSource.isSameSpeed(1)){
                mPlayerDataSource.setSpeed(1);
            }else {
                mPlayerDataSource.seekTo(0);
                mPlayerDataSource.start();
            }
        }


    }

    /**
     * Returns the renderer, or null when there is no follow video path; the big-small follow type
     * gets FollowVideoRenderer, any other type gets BothScreenFollowRenderer, and both receive the
     * video's rotation.
     */
    private IMediaRenderer initFollowVideoRenderer(VideoFollowData videoFollowData) {
        if (videoFollowData != null && !StringUtils.isNull(videoFollowData.getFollowRecordVideoPath())) {
            mFollowRecordLocationX = videoFollowData.mPreviewSmallWindowX;
            mFollowRecordLocationY = videoFollowData.mPreviewSmallWindowY;
            mFollowRecordWidth = videoFollowData.mPreviewSmallWindowWidth;
            mFollowRecordHeight = videoFollowData.mPreviewSmallWindowHeight;
            if (VideoFollowData.isBigSmallFollowType(videoFollowData.getFollowType())) {
                mFollowVideoRenderer = new FollowVideoRenderer(MediaInfoUtil.getVideoRotation(videoFollowData.getFollowRecordVideoPath()), this);
            } else {
                mFollowVideoRenderer = new BothScreenFollowRenderer(MediaInfoUtil.getVideoRotation(videoFollowData.getFollowRecordVideoPath()), this);
            }
            // Called while the player may still be null, so on the first call it only disables the
            // renderer.
            setEnable(false);
            if (mPlayerDataSource == null) {
                mPlayerDataSource = new PlayerDataSource(new QMExoWrapperMediaPlayer());
                if(mSurfaceTexture !=null){
                    mPlayerDataSource.onSurfaceTextureCreate(mSurfaceTexture);
                }
            }
            mPlayerDataSource.addIPlayerDataSourceView(mFollowVideoRenderer);
            mPlayerDataSource.addIPlayerDataSourceView(this);
            mPlayerDataSource.setVideoPath(videoFollowData.getFollowRecordVideoPath());
            mFollowVideoRenderer.setSmallWindowPreviewLocation(mFollowRecordLocationX, mFollowRecordLocationY, mFollowRecordWidth, mFollowRecordHeight);
            // Starts at the recorded duration when there is one, otherwise at 100.
            if(mFollowRecordCallBack.getRecordDuration()>0) {
                mPlayerDataSource.seekToForce(mFollowRecordCallBack.getRecordDuration());
                mLastPauseTime = mPlayerDataSource.getCurrentPosition();
            }else{
                mPlayerDataSource.seekToForce(100);
                mLastPauseTime = mPlayerDataSource.getCurrentPosition();
            }
            // The record-window location is applied only when both its width and height are
            // non-zero.
            if (!(videoFollowData.mRecordSmallWindowWidth == 0 || videoFollowData.mRecordSmallWindowHeight == 0)) {
                mFollowVideoRenderer.setSmallWindowRecordLocation(videoFollowData.mRecordSmallWindowX, videoFollowData.mRecordSmallWindowY, videoFollowData.mRecordSmallWindowWidth, videoFollowData.mRecordSmallWindowHeight);
            }
            mFollowVideoRenderer.setVideoHorizontalMode(videoFollowData.getOritation());
            mFollowVideoRenderer.setNeedSmallWindowWhiteEdge(videoFollowData.isNeedSmallWindowWhiteEdge());
            mFollowVideoRenderer.setPreviewScaleType(videoFollowData.getPreviewScaleType());
            return mFollowVideoRenderer;
        }
        return null;
    }

    /**
     * Needs the renderer to exist. Disabling pauses the player and remembers its position;
     * enabling goes through play(), which resumes only under status 1.
     */
    public void setEnable(boolean enable) {
        mFollowVideoRenderer.setEnable(enable);
        if (!enable) {
            if (mPlayerDataSource != null) {
                mPlayerDataSource.pause();
                mLastPauseTime = mPlayerDataSource.getCurrentPosition();
            }
        } else {
            play();
        }
    }

    @Override
    public void onPrepared(IPlayer mp) {
        play();
    }

    @Override
    public void onCompletion(IPlayer mp) {
        // The callback is told first, then play() rewinds to 0 and restarts when status is 1 at
        // normal speed.
        if (mFollowRecordCallBack != null) {
            mFollowRecordCallBack.onFollowPlayerComplete();
        }
        play();
    }

    @Override
    public void onError(IPlayer mp, int what, int extra, Exception error) {

    }

    @Override
    public void onInfo(IPlayer mp, int what, int extra) {
        //3: 视频开始渲染
        if (what == 3) {
            // Enabling here is what allows play() to proceed after the first rendered frame.
            setEnable(true);
        }
        if (mFollowRecordCallBack != null) {
            mFollowRecordCallBack.onFollowPlayerInfo(mp, what, extra);
        }
    }

    @Override
    public void onPlayStateListener(IPlayer mp, int playState) {

    }

    @Override
    public void onVideoSizeChanged(int videoWidth, int videoHeight) {

    }


    public void startFollowVideo() {
        if (mPlayerDataSource != null) {
            mPlayerDataSource.start();
        }
    }

    public void pauseFollowVideo() {
        if (mPlayerDataSource != null) {
            mPlayerDataSource.pause();
        }
    }

    public boolean isFollowVideoPlaying() {
        if (mPlayerDataSource != null) {
            return mPlayerDataSource.isPlaying();
        }
        return false;
    }

    public void setFollowVolume(float volume) {
        if (mPlayerDataSource != null) {
            mPlayerDataSource.setVolume(volume, volume);
        }
    }

    public void seekFollowVideo(long msec) {
        if (mPlayerDataSource != null) {
            mPlayerDataSource.seekTo(msec);
        }
    }

    public void setFollowVideoLoop(boolean looping) {
        if (mPlayerDataSource != null) {
            mPlayerDataSource.setLooping(looping);
        }
    }

    /**
     * Returns 0 when no player exists.
     */
    public long getFollowVideoPosition() {
        if (mPlayerDataSource != null) {
            return mPlayerDataSource.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void onSurfaceCreate(SurfaceTexture surfaceTexture) {
        if (mPlayerDataSource != null) {
            mPlayerDataSource.onSurfaceTextureCreate(surfaceTexture);
        } else {
            //播放器尚未创建时先保存，创建后再设置
            mSurfaceTexture = surfaceTexture;
        }
    }

    /**
     * Example: a surface 1080 wide and a preview 1000 wide give offsetx 80 and a renderer offset
     * of 40; Math.abs makes the result the same whichever is larger, and a zero size on either
     * side leaves that axis at 0.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        //按surface与预览view的尺寸差计算居中偏移
        int offsetx = 0;
        int offsety = 0;
        if (width != 0 && mFollowRecordCallBack.getRecordPreview() != null && mFollowRecordCallBack.getRecordPreview().getWidth() != 0) {
            offsetx = Math.abs(width - mFollowRecordCallBack.getRecordPreview().getWidth());
        }
        if (height != 0 && mFollowRecordCallBack.getRecordPreview() != null && mFollowRecordCallBack.getRecordPreview().getHeight() != 0) {
            offsety = Math.abs(height - mFollowRecordCallBack.getRecordPreview().getHeight());
        }
        if (mFollowVideoRenderer != null) {
            mFollowVideoRenderer.setOffset(offsetx / 2, offsety / 2);
        }
    }

    /**
     * Outside status 1 the player pauses where it is; in status 1 it is rewound to 0 and paused,
     * so a later play() restarts from the beginning.
     */
    private void recovery() {
        if (mStatus != 1) {
            if (mPlayerDataSource != null) {
                mPlayerDataSource.pause();
                mLastPauseTime = mPlayerDataSource.getCurrentPosition();
            }
        } else {
            if (mPlayerDataSource != null) {
                mPlayerDataSource.seekTo(0);
                mPlayerDataSource.pause();
                mLastPauseTime = 0;
            }
        }
    }

    public FollowVideoRenderer getFollowVideoRenderer() {
        return mFollowVideoRenderer;
    }

    public void setFollowVideoFocused(boolean focus) {
        if (mFollowVideoRenderer != null) {
            mFollowVideoRenderer.setFollowVideoFocused(focus);
        }
    }

    public boolean getFollowVideoFocused() {
        if (mFollowVideoRenderer != null) {
            return mFollowVideoRenderer.isFollowVideoFocused();
        }
        return false;
    }

    /**
     * Snapshot of getRecordDuration taken at each status change and used as the seek target.
     */
    private long mCurrentRecordedDuration;
    /**
     * Supplies recording state to the controller and receives player events; getRecordDuration is
     * compared directly with player positions, so both must use the same units.
     */
    public interface FollowRecordCallBack {

        /**
         * 播放器播放完成回调
         */
        void onFollowPlayerComplete();

        long getRecordDuration();

        /**
         * View whose size onSurfaceChanged compares with the GL surface to centre the follow
         * video; it may be null, in which case no offset is applied.
         */
        View getRecordPreview();

        /**
         * 播放器信息回调
         */
        void onFollowPlayerInfo(IPlayer mp, int what, int extra);
    }
}
