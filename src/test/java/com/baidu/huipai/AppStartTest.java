/*
 * Checks the start-up path: the application that Robolectric builds from the manifest has run its
 * SDK set-up and registered itself with DataManager and UgcSdk. Launching the launcher activity
 * then brings up a React context that serves the three bridge modules and has that activity as its
 * current one.
 */
package com.baidu.huipai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.baidu.commonlib.DataManager;
import com.baidu.huipai.reactnative.RecordBridgeModule;
import com.baidu.huipai.reactnative.RequestBridgeModule;
import com.baidu.huipai.reactnative.UtilsBridgeModule;
import com.baidu.ugc.UgcSdk;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The program's start: MainApplication from the manifest, then the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsAndLauncherActivityCreatesBridgeModules() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // gartelinEnabled holds what SdkInitializer.init returned when the application was
        // created.
        assertTrue("SdkInitializer.init result", app.gartelinEnabled);
        assertEquals(app, DataManager.getInstance().getContext());
        // SdkInitializer is a process-wide singleton holding the first application it saw.
        assertTrue(UgcSdk.getInstance().getContext() instanceof MainApplication);

        Activity activity = Start.launchLauncherActivity();
        // The activity is resolved from MAIN/LAUNCHER through the package manager, so this also
        // checks that the manifest names MainActivity.
        assertTrue(activity instanceof MainActivity);

        assertNotNull(app.reactModule);
        ReactApplicationContext react = app.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        // The navigator the application keeps is the same RecordBridgeModule instance the React
        // context serves.
        assertEquals(app.reactModule.navigator, react.getNativeModule(RecordBridgeModule.class));
        assertEquals("RequestBridge", react.getNativeModule(RequestBridgeModule.class).getName());
        assertEquals("UtilsBridge", react.getNativeModule(UtilsBridgeModule.class).getName());
        assertEquals(activity, react.getCurrentActivity());
    }
}
