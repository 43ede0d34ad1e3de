/*
 * Walks UtilsBridge through a session that RequestBridge's login creates: a toast, the logout
 * flag, the user info and logout, all called through Drive's React context. The server is started
 * inside the test, which is why tearDown checks for null before stopping it.
 */
package com.baidu.huipai.reactnative;

import static com.baidu.huipai.Drive.callForPromise;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.baidu.commonlib.DataManager;
import com.baidu.huipai.Drive;
import com.facebook.react.bridge.ReadableMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import standin.backend.BackendServer;

/** UtilsBridge as JS uses it around a login made through RequestBridge. */
@RunWith(RobolectricTestRunner.class)
public class UtilsBridgeModuleTest {
    private BackendServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void showToastIsLogoutGetUserInfoAndLogout() throws Exception {
        server = BackendServer.start(18080);
        Drive.launchMain();
        Drive.react().callMethod("UtilsBridge", "showToast", "你好");
        assertEquals("你好", Drive.latestToast());

        callForPromise("RequestBridge", "doLoginAction", "demo", "demo1234");
        // isLogout resolves with a string, not a map, so the text is compared exactly, spacing
        // included.
        assertEquals("{\"isLogout\": false}", callForPromise("UtilsBridge", "isLogout").getValue());
        ReadableMap user = (ReadableMap) callForPromise("UtilsBridge", "getUserInfo").getValue();
        assertEquals("demo", user.getString("username"));
        assertEquals("demo1234", user.getString("password"));
        assertEquals(DataManager.getInstance().sessionID, user.getString("sessionid"));
        // The ucid arrives as the string "10001", although the login result carries it as a
        // number.
        assertEquals("10001", user.getString("ucid"));

        // logout marks the user logged out and closes the tracked screens.
        Activity screen = Robolectric.buildActivity(com.baidu.huipai.verification.VerificationFirstView.class).setup().get();
        assertEquals("success", callForPromise("UtilsBridge", "logout").getValue());
        assertEquals("{\"isLogout\": true}", callForPromise("UtilsBridge", "isLogout").getValue());
        assertTrue(screen.isFinishing());
    }
}
