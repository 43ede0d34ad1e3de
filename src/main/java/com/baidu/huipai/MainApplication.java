/*
 * Sets up the process for the React Native app. The constructor stores the instance in a static
 * field for global access, and the host serves the "index" JS module with developer support off,
 * adding the project's own native package to the autolinked ones. onCreate then starts native
 * library loading and the common library, records whether an SDK initialised in gartelinEnabled,
 * stores the device UUID and starts StatService analytics.
 */
package com.baidu.huipai;

import android.app.Application;

import com.baidu.commonlib.DataManager;
import com.baidu.commonlib.util.DeviceUuid;
import com.baidu.commonlib.util.Logger;
import com.baidu.huipai.gartelin.sdk.SdkInitializer;
import com.baidu.huipai.reactnative.HuipaiReactPackage;
import com.baidu.mobstat.StatService;
import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;

import java.util.List;

public class MainApplication extends Application implements ReactApplication {
    public HuipaiReactPackage reactModule;//reactNative Module
    public boolean gartelinEnabled;
    public static MainApplication instance;
    public MainApplication(){
        // Set in the constructor, which runs before onCreate, so getInstance returns this object
        // from then on.
        instance=this;
    }
    public static MainApplication getInstance(){
        return instance;
    }
    //ReactNativeHost提供了在Android上运行React Native应用所需的基本配置。
    private final ReactNativeHost reactNativeHost =
            new ReactNativeHost(this) {
                @Override
                protected String getJSMainModuleName() {
                    return "index";
                }

                @Override
                protected List<ReactPackage> getPackages() {
                    //所有RN引用的包，需要在这里添加到列表中。
                    @SuppressWarnings("UnnecessaryLocalVariable")
                    List<ReactPackage> packages = new PackageList(this).getPackages();
                    //自定义的原生模块包
                    reactModule=new HuipaiReactPackage();
                    packages.add(reactModule);
                    return packages;
                }

                @Override
                public boolean getUseDeveloperSupport() {
                    return false;
                }
            };


    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must precede any React Native use, since the framework loads its native libraries
        // through SoLoader.
        SoLoader.init(this, false);
        //init Common lib
        DataManager.getInstance().init(this, Logger.DEBUG);
        // Holds whatever the SDK's init returns; other code can read gartelinEnabled through
        // getInstance.
        gartelinEnabled = SdkInitializer.getInstance().init();
        DataManager.getInstance().setUUID(DeviceUuid.getUuid(this));

        // 初始化百度统计SDK
        StatService.setAuthorizedState(this, false);
        StatService.autoTrace(this);
    }
}
