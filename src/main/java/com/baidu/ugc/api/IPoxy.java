/*
 * Declares the host-side services the SDK pulls through one object: device info, HTTP, image
 * loading, reporting, progress messages, toasts, resource streams, per-type AR native-library
 * checks and directories, and the UGC callback.
 */
package com.baidu.ugc.api;

import com.baidu.ugc.api.device.IDeviceInfo;
import com.baidu.ugc.api.http.IHttpRequester;
import com.baidu.ugc.api.image.IImageLoader;
import com.baidu.ugc.api.post.IProgressMessenger;
import com.baidu.ugc.api.toast.IToast;

import java.io.File;
import java.io.InputStream;

public interface IPoxy {

    boolean isSoloader(int type);

    File getArSoLoaderDir(int type);

    IDeviceInfo getDeviceInfo();

    InputStream getResInputStream(String resName);

    IHttpRequester getHttpRequester();

    IImageLoader getImageLoader();

    IReport getReportManager();

    IProgressMessenger getProgressMessenger();

    IToast getToast();

    UgcSdkCallback initUgcSdkCallback();
}
