/*
 * Supplies the SDK with its host services. The constructor creates one requester, image loader,
 * progress messenger, toast and device-info adapter, and each getter returns that same instance
 * for the provider's lifetime. The SDK callback is built anew on each call, while the report
 * manager is the process-wide singleton. Asset streams come from the application's AssetManager.
 */
package com.baidu.huipai.gartelin.creator.request;

import com.baidu.huipai.MainApplication;
import com.baidu.ugc.api.IPoxy;
import com.baidu.ugc.api.IReport;
import com.baidu.ugc.api.UgcSdkCallback;
import com.baidu.ugc.api.device.IDeviceInfo;
import com.baidu.ugc.api.http.IHttpRequester;
import com.baidu.ugc.api.image.IImageLoader;
import com.baidu.ugc.api.post.IProgressMessenger;
import com.baidu.ugc.api.toast.IToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class UgcSdkProvider implements IPoxy {

    private CreatorApiRequester httpRequester;
    private ImageLoaderAdapter imageLoader;
    private ProgressMessengerAdapter progressMessenger;
    private ToastAdapter toast;
    private DeviceInfoAdapter deviceInfo;

    public UgcSdkProvider() {
        httpRequester = new CreatorApiRequester();
        imageLoader = new ImageLoaderAdapter();
        progressMessenger = new ProgressMessengerAdapter();
        toast = new ToastAdapter();
        deviceInfo = new DeviceInfoAdapter();
    }

    @Override
    public UgcSdkCallback initUgcSdkCallback() {
        // Returns a new adapter on each call; it holds no state, so separate instances behave
        // alike.
        return new SdkCallbackAdapter();
    }

    @Override
    public IReport getReportManager() {
        // Shared across all providers, unlike the per-provider adapters.
        return ReportManager.getInstance();
    }

    @Override
    public InputStream getResInputStream(String res) {
        // res is a path inside the APK assets; the caller owns the returned stream and must close
        // it.
        try {
            return MainApplication.getInstance().getAssets().open(res);
        } catch (IOException e) {
            // A missing or unreadable asset yields null instead of an exception, so callers must
            // check for null.
            return null;
        }
    }

    @Override
    public IHttpRequester getHttpRequester() {
        return httpRequester;
    }

    @Override
    public IImageLoader getImageLoader() {
        return imageLoader;
    }

    @Override
    public IProgressMessenger getProgressMessenger() {
        return progressMessenger;
    }

    @Override
    public IToast getToast() {
        return toast;
    }

    @Override
    public IDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public File getArSoLoaderDir(int type) {
        // No directory is supplied for any type, and isSoloader below answers true for every type.
        return null;
    }

    @Override
    public boolean isSoloader(int type) {
        return true;
    }

}
