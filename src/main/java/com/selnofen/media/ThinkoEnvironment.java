/*
 * Holds the SDK's process-wide state as one instance that setUp creates and tearDown discards;
 * while none exists, the null-checked static accessors return null or false. setUp checks the app
 * token, starts the API constants and cache, fires three HTTP requests whose callbacks receive the
 * shared AdRequester, and starts P2P initialization with retries. The static lock guards creation,
 * teardown, the P2P callback and several accessors, while getConfig, getAppContext and
 * getRequestParams read the instance without it. tearDown unregisters, stops the cache, and then
 * clears the instance and every static view holder.
 */
package com.selnofen.media;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norleria.stream.sdk.StreamP2p;
import com.snmi.sdk_3.Hs;
import com.snmi.sdk_3.util.SDKHelper;
import com.selnofen.AdRequester;
import com.selnofen.ApiConstants;
import com.selnofen.AdPlayerState;
import com.selnofen.AreaInfoCallback;
import com.selnofen.AppTokenManager;
import com.selnofen.CacheManager;
import com.selnofen.ConfigCallback;
import com.selnofen.HttpClient;
import com.selnofen.Logger;
import com.selnofen.PlayUrlCallback;
import com.selnofen.StreamSession;
import com.selnofen.sdk.player.NativeUtils;
import com.selnofen.types.SDKConf;

import java.util.HashMap;

import org.json.JSONObject;

public class ThinkoEnvironment {
    /**
     * One monitor shared by setUp, tearDown, the P2P callback and the locked accessors, so
     * creation and destruction of the instance can't interleave.
     */
    private static final Object lock = new Object();
    private static ThinkoEnvironment instance = null;
    private StreamSession streamSession;
    private AdPlayerState playerState;
    private Context appContext;

    private SDKConf config;

    private AdRequester adRequester;

    /**
     * These are static, so they outlive any single instance until release sets them to null.
     */
    private static ViewGroup bannerView;
    private static RelativeLayout.LayoutParams bannerParams;
    private static ViewGroup containerView;
    private static RelativeLayout.LayoutParams containerParams;
    private static int containerIndex;
    private static ViewGroup overlayView;
    private static RelativeLayout.LayoutParams overlayParams;
    private static boolean active = false;

    public static int STATE_IDLE = 0;
    public static int STATE_READY = 1;

    private String appToken;

    private int loadCount = 0;
    private int retryCount = 0;

    private boolean p2pReady = false;
    private boolean registered = false;
    private JSONObject extraParams = null;
    private HashMap<String, String> paramMap = null;

    private int instanceCount = 0;
    private boolean tracking = false;

    /**
     * Detaches the listeners from the stream session and the ad requester before dropping the
     * references, so callbacks that arrive later find no listener to call.
     */
    private synchronized void release() {
        --instanceCount;
        Logger.info("ThinkoEnvironment-sdk", "instance count : " + instanceCount);
        extraParams = null;

        if (streamSession != null) {
            streamSession.running = false;
            streamSession.listener = null;
        }
        if (instanceCount == 0) {
            Logger.info("ThinkoEnvironment-sdk", "set tracker to null. application=" + this);
        }

        bannerView = null;
        bannerParams = null;
        containerView = null;
        containerParams = null;
        containerIndex = 0;
        overlayView = null;
        overlayParams = null;
        appToken = null;
        streamSession = null;
        playerState = null;
        config = null;
        if (adRequester != null) {
            adRequester.listener = null;
        }
        adRequester = null;
    }

    private ThinkoEnvironment(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * Lazily creates an empty SDKConf when an instance exists but holds no config; returns null
     * when there is no instance.
     */
    public static SDKConf getConfig() {
        ThinkoEnvironment instance = ThinkoEnvironment.instance;
        if (instance != null) {
            if (instance.config == null) {
                instance.config = new SDKConf();
            }
            return instance.config;
        }
        return null;
    }

    public static Context getAppContext() {
        ThinkoEnvironment instance = ThinkoEnvironment.instance;
        if (instance != null)
            return instance.appContext;
        return null;
    }

    public static void setUp(Context context) {
        setUp(context, null);
    }

    /**
     * Runs only while no instance exists, so later calls are ignored even if they pass a different
     * config. An empty token, whether taken from config or read through AppTokenManager, throws
     * IllegalArgumentException.
     */
    public static void setUp(Context context, SDKConf config) throws IllegalArgumentException {
        synchronized (lock) {
            if (instance == null) {
                Log.i("ThinkoEnvironment-sdk", "sdk init");
                instance = new ThinkoEnvironment(context);
                if (config != null) {
                    instance.config = config;
                } else {
                    instance.config = new SDKConf();
                    instance.config.mAppToken = AppTokenManager.readAppToken(context);
                }

                if (TextUtils.isEmpty(instance.config.mAppToken)) {
                    // Cleared before throwing so the half-built object can't block a later setUp,
                    // which checks instance == null.
                    instance = null;
                    throw new IllegalArgumentException("appkey is null");
                }

                // 这里修改 sdk 版本信息
                SDKConf.mSdkSVer = "3.0.11.13";

                AppTokenManager.setAppToken(instance.config.mAppToken);
                instance.adRequester = new AdRequester(context);

                SDKConf.mVersionCode = 1;
                ApiConstants.init();
                CacheManager.init(context);
                CacheManager.start(context);

                Logger.info("ThinkoEnvironment-sdk", "setUp() token=" + getConfig().mAppToken);
                Log.i("ThinkoEnvironment-sdk", "sdk verson:" + SDKConf.mSdkSVer);

                // UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch.
                // In either case the failure is only reported, setUp finishes, and the instance
                // stays in place.
                try {
                    AdRequester requester = instance.adRequester;
                    Logger.info("sdk-umeng", "[getAreaInfo]");
                    HttpClient.get(ApiConstants.baseUrl + "/cms/sdk/v1.0/ip/area?" + requester.requestParams,
                            new AreaInfoCallback(requester));
                    Logger.info("sdk", "get adConfig");
                    HttpClient.post(ApiConstants.baseUrl + "/cms/sdk/v1.0/config", requester.configBody,
                            new ConfigCallback(requester));
                    HttpClient.get(ApiConstants.baseUrl + "/cms/sdk/v1.0/stream/playurls?" + requester.requestParams,
                            new PlayUrlCallback(requester));
                    // Reset before initP2p, which raises it to 1 for the first attempt.
                    instance.retryCount = 0;
                    initP2p();

                } catch (UnsatisfiedLinkError e) {
                    Logger.error("sdk", "p2p:" + e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.info("ThinkoEnvironment-sdk", "setup finish");
            }
        }
    }

    // Retries the P2P initialisation up to three times before treating it as done.
    private static void initP2p() {
        // Retries can start from the async callback after tearDown; with no instance they stop
        // here.
        if (instance == null) return;
        instance.retryCount++;

        // Both credentials are read by index, so the returned array must hold at least two
        // entries.
        String[] names = NativeUtils.getInstance().getP2pCredentials();
        StreamP2p.get().init("p2p-conf.streaming.example", names[0], names[1], instance.appContext,
                new StreamP2p.OnInitSdkListener() {
                    @Override
                    public void onInitSdk(boolean b) {
                        Log.i("sdk", "p2p init finish:" + b);
                        synchronized (lock) {
                        if (instance != null) {
                            // Ready on success, or after the third failure so callers stop
                            // waiting. For example, failures at counts 1 and 2 leave it false and
                            // retry, while a failure at count 3 sets it true and stops.
                            instance.p2pReady = b || instance.retryCount >= 3;

                            if (!b && instance != null && instance.retryCount < 3) {
                                initP2p();
                            }
                        }
                        }

                    }
                });
    }

    public static boolean isP2pReady() {
        synchronized (lock) {
            if (instance != null)
                return instance.p2pReady;
            return false;
        }
    }

    /**
     * Unregistering and stopping the cache read instance.appContext and getAppContext(), so they
     * must run before release and before appContext and instance are set to null.
     */
    public static void tearDown() {
        synchronized (lock) {
            if (instance != null) {
                Log.i("ThinkoEnvironment-sdk", "sdk tearDown");

                if (instance.registered) {
                    SDKHelper.newInstance().unRegister();
                    Hs.clear(instance.appContext.getApplicationContext());
                }

                CacheManager.stop(getAppContext());
                CacheManager.release();

                if (instance.tracking) {
                    instance.tracking = false;
                }

                instance.release();

                instance.appContext = null;
                instance = null;
            }
        }
    }

    /**
     * Call only between setUp and tearDown, because instance is read without a null check; the
     * same holds for markRegistered.
     */
    public static boolean isRegistered() {
        synchronized (lock) {
            return instance.registered;
        }
    }

    public static void markRegistered() {
        synchronized (lock) {
            instance.registered = true;
        }
    }


    public static AdRequester getAdRequester() {
        synchronized (lock) {
            if (instance != null)
                return instance.adRequester;
            return null;
        }
    }

    /**
     * Returns the String form of the requester's parameters, or null before setUp, after tearDown,
     * or when there is no requester.
     */
    public static String getRequestParams() {
        ThinkoEnvironment instance = ThinkoEnvironment.instance;
        if (instance != null && instance.adRequester != null) {
            return instance.adRequester.requestParams.toString();
        }
        return null;
    }
}
