/*
 * Process-wide singleton that starts native libraries, preference stores, the UGC and mini-video
 * SDKs, HTTP DNS and the download manager in a fixed order. It uses the MainApplication.instance
 * captured at construction as its context. init shows a toast and returns false when a step inside
 * its try block throws. Steps before that block are not caught, so their exceptions reach the
 * caller. Native library loading failures are swallowed.
 */
package com.baidu.huipai.gartelin.sdk;

import android.content.Context;
import android.widget.Toast;

import com.baidu.bdhttpdns.BDHttpDns;
import com.baidu.huipai.MainApplication;
import com.baidu.huipai.gartelin.framework.PairBuilder;
import com.baidu.huipai.gartelin.creator.request.SdkCallbackAdapter;
import com.baidu.minivideo.app.MiniVideoInitializer;
import com.baidu.minivideo.plugin.capture.CapturePluginManager;
import com.baidu.prefs.core.store.PrefsManager;
import com.baidu.ugc.Application;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.UgcSharedPreferences;
import com.baidu.ugc.UgcStartDataManager;
import com.baidu.ugc.api.IPoxy;
import com.baidu.ugc.ar.ArSettings;
import com.baidu.ugc.post.PostConstant;
import com.baidu.ugc.post.VLogLocalLogUtil;
import com.baidu.ugc.publish.Authpack;
import com.baidu.ugc.ui.manager.UgcFileManager;
import com.baidu.ugc.utils.CaptureFileUtils;

import common.network.client.DefaultInterceptor;
import common.network.client.OkHttpHolder;
import common.network.dns.DnsImpl;
import common.network.dns.HttpDns;
import common.network.download.DownloadManager;
import common.utils.AppContext;

import okhttp3.Dns;

import org.greenrobot.eventbus.EventBus;

/**
 * 第三方 SDK 初始化工作
 */
public class SdkInitializer {

    /**
     * volatile so that a thread reading the field without the lock sees a fully constructed
     * instance.
     */
    private volatile static SdkInitializer instance;

    private Context appContext;

    public static SdkInitializer getInstance() {
        // Double-checked locking: the lock is taken only while instance is still null, and the
        // second check stops two racing threads from both constructing one.
        if (instance == null) {
            synchronized (SdkInitializer.class) {
                if(instance == null)
                    instance = new SdkInitializer();
            }
        }
        return instance;
    }

    private SdkInitializer() {
        // Captured once, so MainApplication.instance must already be set when getInstance is first
        // called.
        appContext = MainApplication.instance;
    }

    public boolean init() {
        // Native libraries are loaded before any SDK setup. Failures are ignored, so init
        // continues either way.
        loadNativeLibraries();
        PrefsManager.init(appContext);

        UgcSharedPreferences.init(appContext);
        initUgcComponents();

        MiniVideoInitializer.init(appContext);

        try {
            UgcSdk ugcSdk = UgcSdk.getInstance();
            ugcSdk.init(Authpack.getAuthData());
            // initUgcComponents already set a cache directory from UgcFileManager. This later call
            // passes CaptureFileUtils's directory.
            ugcSdk.setCacheDir(CaptureFileUtils.getBaiduUgcCacheDir().getAbsolutePath());
            UgcSdk.getInstance().setContext(appContext);
            UgcSdk.getInstance().requestInitCaptureData();
            UgcSdk.getInstance().initDuArConfig();
            Application.set(appContext);
            // 配置HttpDns
            initHttpDns();

            DownloadManager.init(appContext);
            UgcSdk.getInstance().requestInitAIAlbumData();
        } catch (Exception e) {
            // Toast.makeText needs a thread with a Looper, so init is expected to run on one,
            // normally the main thread.
            Toast.makeText(appContext, "初始化失败", Toast.LENGTH_LONG).show();
            return false;
        } // end of catch
        return true;
    }

    private void initUgcComponents(){
        Application.set(appContext);
        AppContext.set(appContext);
        CapturePluginManager.init(appContext);
        UgcSdk.getInstance().initContext(appContext);
        // Passes the proxy built by SdkCallbackAdapter to the SDK through the static helper below.
        initUgcSdk(SdkCallbackAdapter.createPoxy());
        UgcSdk.getInstance().setCacheDir(UgcFileManager.getBaiDuUgcCacheFile().getAbsolutePath());
        UgcSdk.StartData startData = UgcSdk.StartData.parseJSON(
                UgcStartDataManager.structureStartData(false,
                        "", "", "", 0, "0"));
        UgcSdk.getInstance().setStartData(startData);
        // Reads the AR brand type before the next line writes "initData" with 1, so isSoloader
        // receives the previously stored value.
        UgcSdk.getInstance().getIPoxy().isSoloader(ArSettings.getArBrandType());
        ArSettings.setArBrandType("initData", 1);
        PairBuilder pairBuilder = new PairBuilder();
        pairBuilder.setIndex(6);
        // Posts a PairBuilder with index 6 to any subscribers of the default EventBus.
        EventBus.getDefault().post(pairBuilder);

        if (PostConstant.DEBUG) {
            VLogLocalLogUtil.getInstance(appContext).start(PostConstant.TAG);
        }

        com.baidu.PluginContextManager.initPluginContext(appContext);
    }

    /**
     * Static, so it can be called without the singleton.
     */
    public static void initUgcSdk(IPoxy poxy) {
        UgcSdk.getInstance().init("".getBytes(), poxy);
    }

    private void initHttpDns() {
        // 返回您创建的BDHttpDns 的单例。
        BDHttpDns bdHttpDns = BDHttpDns.a(appContext);
        bdHttpDns.a("YOUR_HTTPDNS_ACCOUNT_ID");
        bdHttpDns.b("YOUR_HTTPDNS_SECRET");
        bdHttpDns.a(false);
        //添加BDHttpdns实现类DnsImpl到okhttp中
        HttpDns.init(appContext, new DnsImpl(bdHttpDns), Dns.SYSTEM);
        // Called on every init run; the interceptor is added after HttpDns is set up.
        OkHttpHolder.addInterceptor(new DefaultInterceptor());
    }

    /**
     * 预初始化
     */
    private static void loadNativeLibraries() {
        // Catching Throwable also covers UnsatisfiedLinkError, which is an Error rather than an
        // Exception. Libraries listed after one that fails are not loaded.
        try {
            System.loadLibrary("c++_shared");
            System.loadLibrary("opencv_java3");
            System.loadLibrary("anakin_lite");
            System.loadLibrary("AREngineCpp");
            System.loadLibrary("ARMdlSDK");
            System.loadLibrary("FaceAlgoSDK");
        } catch (Throwable e) {
            // 加载失败时忽略
        }
    }
}
