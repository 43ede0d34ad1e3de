/*
 * Wraps the native Api in a process-wide singleton that initializes the SDK, starts and stops
 * play, reads statistics and forwards SDK events. Blocking Api calls run on ThreadPoolUtil
 * workers, and their results come back to mHandler as messages whose what is 1 (start play), 2
 * (stat) or 3 (init), so result listeners run on the handler's thread. mInitSuccess, set by the
 * init worker, gates the play, stat, version and setting calls; before it is true they return
 * empty, zero or false, or do nothing. init must finish successfully before any of those calls has
 * an effect.
 */
package com.norleria.stream.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamP2p implements Api.OnEventListener {

    private static final String TAG     = "StreamP2p";

    /**
     * Set only by the init worker, and true only when Api.initSdk returned 0; once true, init
     * reports success at once without touching the Api again.
     */
    private boolean mInitSuccess        = false;
    /**
     * True from the start of an init attempt until its worker finishes or setup fails; an init
     * call meanwhile is answered false.
     */
    private boolean mInitOngoing        = false;
    /**
     * Set by any init that passes the parameter checks, even if that attempt later fails.
     */
    private String  mConfAddr           = "";
    private OnEventListener   mOnEventListener;
    /**
     * Held only until the init result message is handled, then cleared so the stored listener is
     * called at most once.
     */
    private OnInitSdkListener mInitListener;
    /**
     * One pending slot; the handler takes and clears it, so each stored listener is called at most
     * once.
     */
    private OnGetStatListener mStatListener;

    public interface OnInitSdkListener {
        public void onInitSdk(boolean success);
    }

    public interface OnGetStatListener {
        public void onGetStat(String stat);
    }

    public interface OnStartPlayListener {
        public void onGetUrl(String url, long from);
    }

    public interface OnEventListener {
        public void onEvent(int event, String message);
    }

    /**
     * The instance, and with it mHandler, is created when get() first loads this class, on that
     * caller's thread.
     */
    static class InstanceHolder {
        private static StreamP2p mInstance = new StreamP2p();

        private InstanceHolder() {}
    }

    public static StreamP2p get(){
        return InstanceHolder.mInstance;
    }

    /**
     * Built with no looper argument, so it is bound to the looper of the thread that creates the
     * singleton, and every worker result is delivered on that thread.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler(){
        public void handleMessage(Message message){
            super.handleMessage(message);
            switch (message.what){
                case 1: {       // start play
                    // Each answer comes with the listener of the startPlay that asked for it.
                    Pair<String, OnStartPlayListener> answer = (Pair<String, OnStartPlayListener>) message.obj;
                    String result = answer.first;
                    String url = "";
                    long from = 0;
                    // An empty result leaves the defaults, so the listener gets ("", 0); if "url"
                    // parses but "position" is missing, the caught exception keeps the url and
                    // from stays 0.
                    if (!result.equals("")) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            url = obj.getString("url");
                            from = obj.getLong("position");
                        } catch (JSONException e) { }
                    }
                    final OnStartPlayListener listener = answer.second;
                    if (listener!=null) {
                        listener.onGetUrl(url, from);
                    }
                }
                    break;
                case 2: {       // get stat
                    // Read and cleared before calling, so a listener that calls getStat again
                    // registers a fresh slot.
                    final OnGetStatListener listener = mStatListener;
                    mStatListener = null;
                    String stat = (String)message.obj;
                    if (listener!=null) {
                        listener.onGetStat(stat);
                    }
                }
                    break;
                case 3: {       // init sdk
                    String result = (String)message.obj;
                    final OnInitSdkListener listener = mInitListener;
                    mInitListener = null;
                    if (listener!=null) {
                        // The worker sends "success" or "fail"; anything other than "success"
                        // reports false.
                        if (result.equals("success")) {
                            listener.onInitSdk(true);
                        } else {
                            listener.onInitSdk(false);
                        }
                    }
                }
                    break;
                default: break;
            }
        }
    };

    /***
     * init SDK
     * @param confAddr      SDK service address
     * @param clientId      Client id generated
     * @param clientKey     Client key generated
     * @param cacheDir      SDK will store some temporary file in this directory; if it is not an existing
     *                      directory, a directory under the application files dir is used instead
     * @param context       Context of application
     * @param listener      Listener to get initialize status
     */
    public void init(final String confAddr, final String clientId, final String clientKey,
                     String cacheDir, final Context context,
                     final OnInitSdkListener listener) {
        if (mInitSuccess) {
            if (listener!=null) {
                listener.onInitSdk(true);
            }
            return;
        }

        // check parameters
        if (confAddr==null || clientId==null || clientKey==null || context==null) {
            if (listener!=null) {
                listener.onInitSdk(false);
            }
            return;
        }

        // A call while an attempt is running is refused rather than queued; the first caller's
        // listener still receives the real result.
        if (mInitOngoing) {
            if (listener!=null) {
                listener.onInitSdk(false);
            }
            return;
        }
        mInitOngoing = true;

        mConfAddr = confAddr;
        mInitListener = listener;

        // Native library loading and device info must succeed before initSdk runs; any exception
        // here ends the attempt with false and clears mInitOngoing so init can be retried.
        try {
            // load so
            SoFile.loadSo(context);

            // set system info
            Api.setDeviceId(PhoneUtil.getIMEI(context));
            Api.setOsType(1);
            Api.setOsVersion(PhoneUtil.getSystemVersion());
            Api.setDeviceModel(PhoneUtil.getSystemModel());
        } catch (Exception e) {
            e.printStackTrace();
            mInitOngoing = false;
            mInitSuccess = false;
            if (listener!=null) {
                listener.onInitSdk(false);
            }
            return;
        }

        // cacheDir is used only if it already exists and is a directory; null, empty or missing
        // paths take the fallback under filesDir.
        boolean cacheDirOk = false;
        if (cacheDir!=null && !cacheDir.equals("")) {
            File fCache = new File(cacheDir);
            if (!fCache.exists() || !fCache.isDirectory()) {
                cacheDirOk = false;
            } else {
                cacheDirOk = true;
            }
        }
        if (cacheDirOk) {
            Api.setCacheDir(cacheDir);
        }

        if (!cacheDirOk){
            File path = context.getFilesDir();
            // If filesDir does not exist, no cache directory is set at all.
            if(path.exists()) {
                File p2p = new File(path.getPath()+"/streamp2p");
                // filesDir/p2p is removed only on the call that first creates streamp2p, so later
                // inits leave it alone.
                if (!p2p.exists()) {
                    p2p.mkdirs();
                    // remove the old cache location when the new one is first created
                    File oldP2p = new File(path.getPath()+"/p2p");
                    if (oldP2p.exists()) {
                        deleteRecursive(oldP2p);
                    }
                }
                Api.setCacheDir(p2p.getPath());
            }
        }

        // set memory and disk status
        Api.setMemoryStatus(PhoneUtil.getTotalMemory(context),
                PhoneUtil.getTotalMemory(context)-PhoneUtil.getAvailMemory(context));
        Api.setDiskStatus((int)PhoneUtil.getTotalSpace(),
                (int) (PhoneUtil.getTotalSpace()-PhoneUtil.getAvailableSpace()));

        // set work status
        Api.setIsCelluar(PhoneUtil.isMobile(context)?1:0);

        // init sdk
        if (!ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread; a return of 0 means success and any other value reports
                // failure through message 3.
                int ret = Api.initSdk(confAddr, clientId, clientKey, context.getPackageName());

                Message msg = mHandler.obtainMessage();
                msg.what = 3;
                if (ret==0) {
                    mInitSuccess = true;
                    msg.obj = "success";
                    Log.i(TAG, "Stream P2P init success");
                }
                else {
                    msg.obj = "fail";
                    mInitSuccess = false;
                    Log.i(TAG, "Stream P2P init fail");
                }
                // Cleared before the result is posted, so the listener may call init again.
                mInitOngoing = false;
                mHandler.sendMessage(msg);
            }
        })) {
            // The pool refused the task, so no result message will come; the listener is told
            // false directly.
            mInitOngoing = false;
            if (listener!=null) {
                listener.onInitSdk(false);
            }
            return;
        }

        // Reached only when the init task was queued, before its result is known.
        Api.setOnEventListener(this);
        SoFile.updateSo(context, Api.getVersion());
    }

    /***
     * init SDK
     * @param confAddr      SDK service address
     * @param clientId      Client id generated
     * @param clientKey     Client key generated
     * @param context       Context of application
     * @param listener      Listener to get initialize status
     */
    public void init(final String confAddr, final String clientId, final String clientKey,
                     final Context context,
                     final OnInitSdkListener listener) {
        // Passes a null cacheDir, which always takes the fallback under filesDir.
        init(confAddr, clientId, clientKey, null, context, listener);
    }

    /**
     *
     * @return      return service address
     */
    public String getConfAddr() {
        return mConfAddr;
    }

    /**
     * @hide
     * set mobile work or not
     * @param isMobile      work in mobile status.
     */
    void setMobile(boolean isMobile) {
        // Catches Throwable, so errors thrown from the native call are logged instead of
        // propagating.
        try {
            if (!mInitSuccess)
                return;
            Api.setIsCelluar(isMobile?1:0);
        } catch (Throwable th) {
            Log.e(TAG, "error");
        }
    }

    /**
     *
     * @return      return StreamP2p SDK version
     */
    public String getVersion() {
        if (!mInitSuccess)
            return "";
        String ver = Api.getVersion();
        // The caller gets "" both before init and when the native version is null or empty.
        if (TextUtils.isEmpty(ver))
            return "";
        return ver;
    }

    public long getPosition() {
        if (!mInitSuccess)
            return 0;
        return Api.getPosition();
    }

    /**
     * stop p2p play control
     */
    public void stopPlay() {
        if (!mInitSuccess)
            return;
        // Runs off the caller's thread; if the pool refuses, the stop is dropped and only logged.
        if (!ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                Api.stopPlay();
            }
        })) {
            Log.e(TAG, "thread pool is full, failed to stopPlay");
        }

    }

    public void getStat(OnGetStatListener listener) {
        if (!mInitSuccess)
            return;

        // Stored before queuing; if the pool refuses, no answer is posted and this listener stays
        // stored without being called.
        mStatListener = listener;
        if (!ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                String stat = Api.getStat("");

                Message msg = mHandler.obtainMessage();
                msg.what = 2;
                msg.obj = stat;
                mHandler.sendMessage(msg);
            }
        })) {
            Log.e(TAG, "thread pool is full, failed to getStat");
        }
    }

    /***
     *
     * @return  return json string of statistics info
     */
    public String getStat2() {
        // Synchronous form of getStat: the Api call runs on the caller's thread and its JSON is
        // returned directly, or "" before init.
        if (!mInitSuccess)
            return "";
        return Api.getStat("");
    }

    public void startPlay(final int mediaType, final String streamId, final String videoId,
                          final String p2pId, final String srcUrl, final int maxDelay,
                          final long position, final int realTime, final String cdn,
                          final OnStartPlayListener listener) {
        // A null listener or an uninitialized SDK stops here; only a non-null listener is told
        // ("", 0).
        if (listener==null || !mInitSuccess) {
            if (listener!=null) {
                listener.onGetUrl("", 0);
            }
            return;
        }
        // The native start call runs on the pool, and its result is posted as message 1 together
        // with this call's listener.
        if (!ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                String result = Api.startPlay(mediaType, streamId, videoId, p2pId, srcUrl, maxDelay,
                        position, realTime, cdn);

                Message msg = mHandler.obtainMessage();
                msg.what = 1;
                msg.obj = new Pair<String, OnStartPlayListener>(result, listener);
                mHandler.sendMessage(msg);
            }
        })) {
            Log.e(TAG, "thread pool is full, failed to startPlay");
            if (listener!=null) {
                listener.onGetUrl("", 0);
            }
        }
    }

    public void startPlay(final int mediaType, final String p2pId, final long position,
                          final String cdn, final OnStartPlayListener listener) {
        // Short form with empty streamId, videoId and srcUrl, and maxDelay and realTime of 0.
        startPlay(mediaType, "", "", p2pId, "", 0, position, 0, cdn, listener);
    }

    public void setSilentMode(boolean isSilent) {
        if (!mInitSuccess)
            return;
        if (isSilent) {
            Api.setSilentMode(1);
        } else {
            Api.setSilentMode(0);
        }
    }

    public boolean isSilentMode() {
        if (!mInitSuccess) {
            return false;
        }

        // Any nonzero native value counts as silent.
        return (Api.isSilentMode() != 0);
    }

    public void setP2pDisabled(boolean isDisabled) {
        if (!mInitSuccess)
            return;
        if (isDisabled) {
            Api.setP2pDisabled(1);
        } else {
            Api.setP2pDisabled(0);
        }
    }

    /**
     * Registered with the Api at the end of init; events are forwarded directly on the calling
     * thread, not through mHandler.
     */
    @Override
    public void onEvent(int event, String msg) {
        Log.i(TAG, "reportEvent event = " + event + " msg = " + msg);
        if (mOnEventListener != null) {
            mOnEventListener.onEvent(event, msg);
        }
    }

    public void setOnEventListener(OnEventListener listener) {
        mOnEventListener = listener;
    }

    /**
     * Deletes children depth-first so each directory is empty before its own delete; listFiles
     * returns null for a plain file, which ends the recursion.
     */
    private static void deleteRecursive(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteRecursive(c);
            }
        }
        f.delete();
    }

}
