/*
 * Bound Service that exposes RemoteMuxerVideo to clients over Binder. Each onBind builds a fresh
 * RemoteMuxerVideo configured from the ar_type extra, makes this service its listener, and returns
 * a RemoteMuxerBinder whose methods start a job, store the client's RemoteMuxerListener, or abort.
 * Muxer callbacks are relayed to that stored listener over IPC, and a RemoteException there is
 * printed and not propagated.
 */
package com.baidu.ugc.post.remoteproccess;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.Nullable;

import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.api.VideoMuxer;
import com.baidu.ugc.ui.manager.UgcFileManager;

public class RemoteMuxerVideoService extends Service
        implements VideoMuxer.OnMuxerListener {
    private static final String TAG = "RemoteMuxerVideoService";
    public static final String AR_TYPE = "ar_type";

    private RemoteMuxerVideo mRemoteMuxerVideo;
    private RemoteMuxerBinder mRemoteMuxerBinder;
    private RemoteMuxerListener mRemoteMuxerListener;
    /**
     * Set in onBind and cleared in onDestroy, so get returns null before the first bind and after
     * destruction.
     */
    private static RemoteMuxerVideoService mMuxerVideoService;

    public static RemoteMuxerVideoService get() {
        return mMuxerVideoService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Only the value 1 selects AR; a missing extra reads as -1 and any other value means
        // ordinary video.
        boolean isAr = intent.getIntExtra(AR_TYPE, -1) == 1 ? true : false;
        // A repeat call to onBind replaces the muxer object that the binder methods use.
        mRemoteMuxerVideo = new RemoteMuxerVideo();
        mRemoteMuxerVideo.setOnMuxerListener(this);
        mRemoteMuxerVideo.onBind(RemoteMuxerVideoService.this, isAr);
        mRemoteMuxerBinder = new RemoteMuxerBinder();
        mMuxerVideoService = this;
        return mRemoteMuxerBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMuxerVideoService = null;
    }

    @Override
    public void onMuxerProgress(int progress) {
        if (UgcSdk.DEBUG) {
            Log.d(TAG, "REMOTE PROCCESS progress" + progress);
        }
        // Callbacks that arrive before the client calls setOnMuxerListner are dropped by this null
        // check.
        if (mRemoteMuxerListener != null) {
            try {
                mRemoteMuxerListener.onMuxerProgress(progress);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMuxerMusicEnd() {

    }

    @Override
    public void onMuxerEnd(String videoPath) {
        if (mRemoteMuxerListener != null) {
            try {
                // The end callback reaches the client as onMuxerSuccess; RemoteMuxerVideo has
                // already turned a null path into a failure.
                mRemoteMuxerListener.onMuxerSuccess(videoPath);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMuxerFail(String errorInfo) {
        // Failures raised inside RemoteMuxerVideo.startMuxer reach here without passing through
        // its own onMuxerFail, so this clear also covers them.
        UgcFileManager.setDraftFilePath(null);
        if (mRemoteMuxerListener != null) {
            try {
                mRemoteMuxerListener.onMuxerFail(errorInfo);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMuxerStart() {
        if (mRemoteMuxerListener != null) {
            try {
                mRemoteMuxerListener.onMuxerStart();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMuxerAbord() {
        if (UgcSdk.DEBUG) {
            Log.d(TAG, "REMOTE PROCCESS onMuxerAbord ");
        }
        if (mRemoteMuxerListener != null) {
            try {
                mRemoteMuxerListener.onMuxerAbort();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calls from another process run on a Binder thread rather than the main thread.
     */
    class RemoteMuxerBinder extends RemoteMuxerVideoAidlInterface.Stub {
        @Override
        public void startMuxer(String muxerDataJson) {
            // mRemoteMuxerVideo is assigned in onBind before this binder is returned, so it is set
            // by the time a call arrives.
            mRemoteMuxerVideo.startMuxer(muxerDataJson);
        }

        @Override
        public void setOnMuxerListner(RemoteMuxerListener listener) {
            mRemoteMuxerListener = listener;
        }

        @Override
        public void abortMuxer() {
            mRemoteMuxerVideo.interruptProcess();
        }

    }
}
