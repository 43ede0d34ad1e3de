/*
 * A TextureView that shows the frames of an external IMediaPlayer and sizes itself to a target
 * aspect ratio. A player arrives through setPlayer or setVideoPath, and a Surface is created when
 * the texture becomes available. Whichever of the two comes second attaches the surface to the
 * player. The view registers itself as the player's completion, error, prepared and size listener.
 * It passes the first three on to the listeners set on it and turns size changes into an aspect
 * ratio. onMeasure either fits inside the given space or, for crop, grows one side to cover it.
 */
package com.baidu.ugc.ui.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.baidu.ugc.Config;
import com.baidu.ugc.editvideo.record.source.multimedia.exo.ijk.IMediaPlayer;

public class AspectTexturePlayerView extends TextureView implements TextureView.SurfaceTextureListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener
        , IMediaPlayer.OnPreparedListener, IMediaPlayer.OnVideoSizeChangedListener {
    public static final int TYPE_CORP_CENTER = 1;
    public static final int TYPE_INSIDE = 2;
    public static final String TAG = "AspectTexturePlayerView";

    /**
     * A value of -1 means no target. Both onMeasure branches leave the specs unchanged while it is
     * not positive.
     */
    private double mTargetAspect = -1.0;
    private int mScaleType = TYPE_INSIDE;
    private String mPath;
    private IMediaPlayer mPlayer;
    private IMediaPlayer.OnErrorListener mErrorListener;
    private IMediaPlayer.OnPreparedListener mPreparedListener;
    private IMediaPlayer.OnCompletionListener mCompletionListener;
    private Surface mSurface;

    public AspectTexturePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSurfaceTextureListener(this);
    }


    public AspectTexturePlayerView(Context context) {
        this(context, null);
    }

    public AspectTexturePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setAspectRatio(double aspectRatio) {
        // Layout is requested only when the ratio really changes.
        if (mTargetAspect != aspectRatio) {
            mTargetAspect = aspectRatio;
            requestLayout();
        }
    }

    /**
     * No relayout is requested here; the new type applies at the next measure.
     */
    public void setScaleType(int type) {
        mScaleType = type;
    }

    @Override
    protected void onMeasure(int widthMms, int heightMms) {
        // Fit inside: shrinks one side of the content area, with padding removed, so the target
        // ratio fits.
        if (mScaleType == TYPE_INSIDE) {
            if (mTargetAspect > 0) {
                int initialWidth = MeasureSpec.getSize(widthMms);
                int initialHeight = MeasureSpec.getSize(heightMms);

                final int horizontalPadding = getPaddingLeft() + getPaddingRight();
                final int verticalPadding = getPaddingTop() + getPaddingBottom();
                initialWidth -= horizontalPadding;
                initialHeight -= verticalPadding;

                final double viewAspectRatio = (double) initialWidth / initialHeight;
                // Example: target 16/9 ≈ 1.778 with a content area of 1080x1920 (0.5625) gives
                // 1.778/0.5625−1 ≈ 2.16, which is above 0, so the height becomes 1080/1.778 = 607.
                final double aspectDifference = mTargetAspect / viewAspectRatio - 1;

                // Within 1% the incoming specs are kept, so small rounding gaps cause no resize.
                if (Math.abs(aspectDifference) > 0.01) {
                    if (aspectDifference > 0) {
                        initialHeight = (int) (initialWidth / mTargetAspect);
                    } else {
                        initialWidth = (int) (initialHeight * mTargetAspect);
                    }

                    // Padding is added back and both sizes become EXACTLY specs.
                    initialWidth += horizontalPadding;
                    initialHeight += verticalPadding;
                    widthMms = MeasureSpec.makeMeasureSpec(initialWidth, MeasureSpec.EXACTLY);
                    heightMms = MeasureSpec.makeMeasureSpec(initialHeight, MeasureSpec.EXACTLY);
                }
            }
            super.onMeasure(widthMms, heightMms);
        } else {
            // Other scale types compare the target with the spec's ratio and use the raw sizes,
            // with padding ignored. CORP_CENTER grows one side so the view covers the space; any
            // other type shrinks one side. Example: a 1080x1920 spec with target 1.778 gives a
            // width of 3413 for crop, otherwise a height of 607.
            if (mTargetAspect > 0) {
                int w = MeasureSpec.getSize(widthMms);
                int h = MeasureSpec.getSize(heightMms);
                double aspect = (double) w / h;
                if (mTargetAspect > aspect) {
                    if (mScaleType == TYPE_CORP_CENTER) {
                        w = (int) (h * mTargetAspect);
                    } else {
                        h = (int) (w / mTargetAspect);
                    }
                } else {
                    if (mScaleType == TYPE_CORP_CENTER) {
                        h = (int) (w / mTargetAspect);
                    } else {
                        w = (int) (h * mTargetAspect);
                    }

                }

                if (Config.DEBUG) {
                    Log.d(TAG, "w=" + w + ",h=" + h);
                }

                widthMms = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
                heightMms = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
            }

            setMeasuredDimension(widthMms, heightMms);
        }

    }

    /**
     * 设置循环播放
     * Sets whether this player should loop indefinitely or not.
     *
     * @param looping whether each file should be looped repeatedly, or {@code false} otherwise.
     */
    public void setLooping(boolean looping) {
        if (mPlayer != null) {
            mPlayer.setLooping(looping);
        }
    }

    public void seekTo(int i) {
        if (mPlayer != null) {
            mPlayer.seekTo(i);
        }
    }

    public void start() {
        if (mPlayer == null) {
            return;
        }
        mPlayer.start();
    }


    /**
     * The surface may still be null here; onSurfaceTextureAvailable attaches it later. Any
     * exception from setDataSource is printed and swallowed.
     */
    private void prepare() {
        if (mPlayer == null) {
            return;
        }
        mPlayer.setSurface(mSurface);
        try {
            mPlayer.setDataSource(mPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setVideoPath(String path, IMediaPlayer player) {
        // The player is set before the path check, so its listeners are registered even when the
        // path is empty.
        setPlayer(player);
        if (TextUtils.isEmpty(path) || mPlayer == null) {
            return;
        }

        mPath = path;
        prepare();
    }


    public void setPlayer(IMediaPlayer player) {
        // Passing the same instance again does nothing. A new, non-null player gets the current
        // surface, if one exists, and this view as its four listeners.
        if (mPlayer != player) {
            this.mPlayer = player;
            if (mPlayer != null && mSurface != null) {
                mPlayer.setSurface(mSurface);
            }
            if (mPlayer != null) {
                mPlayer.setOnCompletionListener(this);
                mPlayer.setOnErrorListener(this);
                mPlayer.setOnPreparedListener(this);
                mPlayer.setOnVideoSizeChangedListener(this);
            }
        }

    }

    /**
     * This and the next two getters return 0 or false while no player is set.
     */
    public long getDuration() {
        long d;
        if (mPlayer != null) {
            d = mPlayer.getDuration();
        } else {
            d = 0;
        }
        return d;
    }

    public boolean isPlaying() {
        boolean r;
        if (mPlayer != null) {
            r = mPlayer.isPlaying();
        } else {
            r = false;
        }
        return r;
    }

    public long getCurrentPosition() {
        long p;
        if (mPlayer == null) {
            p = 0;
        } else {
            p = mPlayer.getCurrentPosition();
        }

        return p;

    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mErrorListener = l;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mCompletionListener = l;
    }

    public void pause() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A new Surface is made each time the texture becomes available and handed to the player,
        // if one is set.
        mSurface = new Surface(surfaceTexture);
        if (mPlayer != null) {
            mPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mPlayer != null) {
            mPlayer.pause();
        }
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        if (mCompletionListener != null) {
            mCompletionListener.onCompletion(iMediaPlayer);
        }
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
        if (mErrorListener != null) {
            mErrorListener.onError(iMediaPlayer, i, i1);
        }
        // Returns false whatever the forwarded listener returns.
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        if (mPreparedListener != null) {
            mPreparedListener.onPrepared(iMediaPlayer);
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int radio_width, int radio_height) {
        // Events with a zero width or height are ignored, which avoids dividing by zero. Example:
        // 720x1280 gives a ratio of 0.5625. The scale type is forced to TYPE_INSIDE even if crop
        // was set.
        if (width != 0 && height != 0) {
            setAspectRatio(1.0f * width / height);
            setScaleType(TYPE_INSIDE);
            requestLayout();
        }
    }

    /**
     * Only pauses; the player and its data source are kept.
     */
    public void stopPlayback() {
        pause();
    }

    public void destroy() {
        if (mPlayer != null) {
            // The player is released, but mPlayer still refers to it.
            mPlayer.release();
        }
    }
}
