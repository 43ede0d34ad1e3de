/*
 * Runs video muxing in a separate service process and relays that service's callbacks. startMuxer
 * stores the VideoMuxerData. If no binder is held yet, it starts and binds
 * RemoteMuxerVideoService, and onServiceConnected resumes the work; otherwise it calls
 * invokeMuxerService at once. invokeMuxerService turns the data into JSON with Gson, registers
 * InnerMuxerListener with the service, and starts the job. isMuxering blocks a second start until
 * a success, abort or fail callback, a disconnect, abortMuxer or a start RemoteException clears
 * it. InnerMuxerListener forwards each callback to the outer listener and parses failure JSON into
 * ErrorLogInfo.
 */
package com.baidu.ugc.post.remoteproccess;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.baidu.ugc.Application;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.ar.ArSettings;
import com.baidu.ugc.editvideo.data.VideoMuxerData;
import com.baidu.ugc.log.ErrorLogInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class RemoteMuxerClient {

    /**
     * Set by invokeMuxerService and cleared both by this class and by InnerMuxerListener callbacks
     * that the remote service triggers.
     */
    private boolean isMuxering = false;
    private RemoteMuxerVideoAidlInterface mMuxerVideoService;
    private OnOuterRemoteMuxerListener mOnOuterRemoteMuxerListener;
    private InnerMuxerListener mInnerMuxerListener;
    private VideoMuxerData mVideoMuxerData;

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface gives a proxy to the binder. If startMuxer stored data before the
            // connection existed, the muxing starts here. This is the second half of the deferred
            // start.
            mMuxerVideoService = RemoteMuxerVideoAidlInterface.Stub.asInterface(service);
            if (mVideoMuxerData != null) {
                invokeMuxerService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Dropping the binder makes the next startMuxer start and bind again, and clearing the
            // flag lets that new job run.
            mMuxerVideoService = null;
            isMuxering = false;
        }
    };

    public RemoteMuxerClient() {
        mInnerMuxerListener = new InnerMuxerListener();
    }

    public void setOnOuterRemoteMuxerListener(OnOuterRemoteMuxerListener onOuterRemoteMuxerListener) {
        mOnOuterRemoteMuxerListener = onOuterRemoteMuxerListener;
    }

    public InnerMuxerListener getInnerMuxerListener() {
        return mInnerMuxerListener;
    }

    public void startMuxer(VideoMuxerData muxerInfo) {
        if (muxerInfo == null) {
            return;
        }
        mVideoMuxerData = muxerInfo;
        if (mMuxerVideoService == null) {
            // 服务未连接时先启动再绑定，连接后在onServiceConnected中开始合成
            startService();
            bindService();
            return;
        }
        invokeMuxerService();
    }

    /**
     * The flag is cleared before the remote call, so a later startMuxer is accepted even if the
     * remote abort throws. The RemoteException is only printed.
     */
    public void abortMuxer() {
        isMuxering = false;
        if (mMuxerVideoService != null) {
            try {
                mMuxerVideoService.abortMuxer();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void invokeMuxerService() {
        if (mVideoMuxerData != null) {
            // A start while a job is running is ignored without calling any outer callback.
            if (isMuxering) {
                return;
            }
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Lets Gson write NaN and Infinity float fields instead of throwing
            // IllegalArgumentException on them.
            gsonBuilder.serializeSpecialFloatingPointValues();
            Gson gson = gsonBuilder.create();
            String videoInfoJson = gson.toJson(mVideoMuxerData);
            try {
                isMuxering = true;
                // The listener is registered before startMuxer so that the service has a callback
                // target for the job's first events.
                mMuxerVideoService.setOnMuxerListner(mInnerMuxerListener);
                mMuxerVideoService.startMuxer(videoInfoJson);
            } catch (RemoteException e) {
                // The flag is reset so the same data can be started again, and the failure is
                // passed on as an ErrorLogInfo.
                e.printStackTrace();
                isMuxering = false;
                if (mOnOuterRemoteMuxerListener != null) {
                    ErrorLogInfo errorLogInfo = new ErrorLogInfo();
                    errorLogInfo.msg = "remote muxer start failed: " + e;
                    mOnOuterRemoteMuxerListener.onMuxerFail(errorLogInfo);
                }
            }
            return;
        }
        // Runs when no muxer data is set. It reports a failure flagged for reporting that includes
        // the data's null value.
        if (mOnOuterRemoteMuxerListener != null) {
            ErrorLogInfo errorLogInfo = new ErrorLogInfo();
            errorLogInfo.type = 7;
            errorLogInfo.doReport = true;
            errorLogInfo.name = "error_mixtrue";
            errorLogInfo.msg = "开始预处理合成视频,合成信息丢失 mVideoMuxerData: " + mVideoMuxerData;
            mOnOuterRemoteMuxerListener.onMuxerFail(errorLogInfo);
        }
    }

    private void bindService() {
        Intent bindIntent = new Intent(UgcSdk.getInstance().getContext(), RemoteMuxerVideoService.class);
        // The AR brand type travels to the service as an extra on the bind intent.
        bindIntent.putExtra("ar_type", ArSettings.getArBrandType());
        // BIND_AUTO_CREATE creates the service if it is not already running. The connection result
        // arrives in mServiceConnection.
        UgcSdk.getInstance().getContext().bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void startService() {
        Intent intent = new Intent("com.baidu.ugc.post.remoteproccess.RemoteMuxerVideoService");
        // setPackage limits this action-based intent to the app's own package, which Android
        // requires for starting a service with an implicit intent.
        intent.setPackage(Application.get().getPackageName());
        Application.get().startService(intent);
    }

    private void unbindService() {
        // Unbinds only while a connected binder is held.
        if (mMuxerVideoService != null) {
            Application.get().unbindService(mServiceConnection);
        }
    }

    public interface OnOuterRemoteMuxerListener {
        void onMuxerStart();

        void onMuxerSuccess(String path);

        void onMuxerProgress(int progress);

        void onMuxerAbort();

        void onMuxerFail(ErrorLogInfo msg);
    }


    /**
     * Binder object given to the remote service, whose calls arrive here. Success, abort and fail
     * clear isMuxering; start and progress leave it set.
     */
    public class InnerMuxerListener extends RemoteMuxerListener.Stub {
        @Override
        public void onMuxerSuccess(String path) {
            isMuxering = false;
            if (mOnOuterRemoteMuxerListener != null) {
                mOnOuterRemoteMuxerListener.onMuxerSuccess(path);
            }
        }

        @Override
        public void onMuxerProgress(int progress) {
            if (mOnOuterRemoteMuxerListener != null) {
                mOnOuterRemoteMuxerListener.onMuxerProgress(progress);
            }
        }

        @Override
        public void onMuxerAbort() {
            isMuxering = false;
            if (mOnOuterRemoteMuxerListener != null) {
                mOnOuterRemoteMuxerListener.onMuxerAbort();
            }
        }

        @Override
        public void onMuxerFail(String msg) {
            isMuxering = false;
            if (mOnOuterRemoteMuxerListener != null) {
                // The remote side sends the failure as JSON, which is turned back into
                // ErrorLogInfo before it is forwarded.
                mOnOuterRemoteMuxerListener.onMuxerFail(new Gson().fromJson(msg,
                        ErrorLogInfo.class));
            }
        }

        @Override
        public void onMuxerStart() {
            if (mOnOuterRemoteMuxerListener != null) {
                mOnOuterRemoteMuxerListener.onMuxerStart();
            }
        }
    }
}
