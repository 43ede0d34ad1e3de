/*
 * Tests the silent sign-in that MainActivity.onCreate starts from the account and password stored
 * in PrefsStore. A good pair sets a session and the user data, and a refused password or a failed
 * request sets "islogout" to "true". An empty password sends nothing. setUp clears the session and
 * sets "islogout" to "false", so every test starts signed out but not marked as logged out. Tests
 * that need replies start BackendServer on port 18080 and tearDown stops it; the other tests leave
 * the port unanswered on purpose.
 */
package com.baidu.huipai;

import static com.baidu.huipai.Drive.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.baidu.commonlib.DataManager;
import com.baidu.commonlib.util.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.backend.BackendServer;

/** Sign-in: MainActivity.onCreate signs in again with the stored account, and its rules. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() {
        DataManager.getInstance().sessionID = null;
        PrefsStore.putValue(app, "islogout", "false");
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private void storeAccount(String account, String password) {
        PrefsStore.putValue(app, "account_key", account);
        PrefsStore.putValue(app, "password_key", password);
    }

    @Test
    public void storedAccountSignsInSilentlyAndStaysLoggedIn() throws Exception {
        // The sign-in request goes to port 18080, and demo/demo1234 is a pair this server accepts.
        server = BackendServer.start(18080);
        storeAccount("demo", "demo1234");
        Drive.launchMain();
        waitFor("the login reply", () -> DataManager.getInstance().sessionID != null);
        assertEquals("demo", DataManager.getInstance().getUserName());
        assertEquals(10001L, DataManager.getInstance().getUCID());
        assertEquals("false", PrefsStore.getValue(app, "islogout"));
    }

    @Test
    public void rejectedPasswordMarksLoggedOut() throws Exception {
        server = BackendServer.start(18080);
        storeAccount("demo", "wrong");
        Drive.launchMain();
        // A refused password gives a reply, not a transport failure, and it still ends with the
        // logged-out mark and no session.
        waitFor("islogout true", () -> "true".equals(PrefsStore.getValue(app, "islogout")));
        assertNull(DataManager.getInstance().sessionID);
    }

    @Test
    public void transportFailureMarksLoggedOut() {
        // No server listens: the request fails in transport.
        storeAccount("demo", "demo1234");
        Drive.launchMain();
        waitFor("islogout true", () -> "true".equals(PrefsStore.getValue(app, "islogout")));
        // A transport failure also shows the system-error toast, which latestToast waits 250 ms
        // for.
        assertEquals("系统错误", Drive.latestToast());
    }

    @Test
    public void emptyPasswordSkipsTheRequest() throws Exception {
        // No server either: a request would fail and set "true", as in the test above.
        storeAccount("demo", "");
        Drive.launchMain();
        // Nothing can be waited for here, so waitFor keeps idling the main looper until 1500 ms
        // have passed, giving a request time to fail if one had been sent.
        long end = System.currentTimeMillis() + 1500;
        waitFor("time to pass", () -> System.currentTimeMillis() > end);
        assertEquals("false", PrefsStore.getValue(app, "islogout"));
        assertNull(DataManager.getInstance().sessionID);
    }
}
