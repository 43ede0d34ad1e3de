// Stands in for the follow-shoot GL renderer (draws the template video's texture into a small
// window over the camera picture and into the recorded frame). GL can't run here: this plain
// stand-in keeps the window, focus and enable state the callers set and draws nothing; it makes no
// SurfaceTexture, so the follow player gets none.
package com.baidu.ugc.record;

import android.graphics.SurfaceTexture;

import com.baidu.ugc.editvideo.player.IPlayer;
import com.baidu.ugc.editvideo.record.renderer.IMediaRenderer;
import com.baidu.ugc.editvideo.record.source.IDataSourceView;

import javax.microedition.khronos.opengles.GL10;

public class FollowVideoRenderer implements IMediaRenderer, IDataSourceView.IPlayerDataSourceView {

    protected final int mVideoRotation;
    protected final OnSurfaceCreateListener mOnSurfaceCreateListener;
    private boolean mEnable = true;
    private boolean mFollowVideoFocused;

    public FollowVideoRenderer(int videoRotation, OnSurfaceCreateListener listener) {
        mVideoRotation = videoRotation;
        mOnSurfaceCreateListener = listener;
    }

    public void setSmallWindowPreviewLocation(int x, int y, int width, int height) {
    }

    public void setSmallWindowRecordLocation(int x, int y, int width, int height) {
    }

    public void setVideoHorizontalMode(int oritation) {
    }

    public void setNeedSmallWindowWhiteEdge(boolean needWhiteEdge) {
    }

    public void setPreviewScaleType(int scaleType) {
    }

    public void setOffset(int offsetX, int offsetY) {
    }

    public void setFollowVideoFocused(boolean focused) {
        mFollowVideoFocused = focused;
    }

    public boolean isFollowVideoFocused() {
        return mFollowVideoFocused;
    }

    public boolean isEnable() {
        return mEnable;
    }

    @Override
    public void setEnable(boolean isEnable) {
        mEnable = isEnable;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (mOnSurfaceCreateListener != null) {
            mOnSurfaceCreateListener.onSurfaceChanged(gl, width, height);
        }
    }

    @Override
    public void onDrawFrame(int srcTexture, float[] texMatrix) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPrepared(IPlayer player) {
    }

    @Override
    public void onCompletion(IPlayer player) {
    }

    @Override
    public void onError(IPlayer player, int what, int extra, Exception e) {
    }

    @Override
    public void onInfo(IPlayer player, int what, int extra) {
    }

    @Override
    public void onPlayStateListener(IPlayer player, int playState) {
    }

    @Override
    public void onVideoSizeChanged(int videoWidth, int videoHeight) {
    }

    public interface OnSurfaceCreateListener {
        void onSurfaceCreate(SurfaceTexture surfaceTexture);

        void onSurfaceChanged(GL10 gl, int width, int height);
    }
}
