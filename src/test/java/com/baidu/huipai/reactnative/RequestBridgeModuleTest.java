/*
 * Exercises RequestBridge's doLoginAction and post through Drive.callForPromise against a
 * BackendServer on port 18080, whose accounts produce the different retCode outcomes. Each test
 * starts with no session in DataManager and a launched main activity, so screens opened on errors
 * can be read with Drive.nextStarted. A successful login stores the session in DataManager, and
 * the password and the logout flag in PrefsStore. post sends that session and, when the backend no
 * longer knows it, logs in again with the stored password before retrying once more. Login
 * failures reject with code "failed"; post failures reject with "E_API_ERROR" and an ApiException.
 */
package com.baidu.huipai.reactnative;

import static com.baidu.huipai.Drive.callForPromise;
import static com.baidu.huipai.Drive.latestToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.baidu.commonlib.DataManager;
import com.baidu.commonlib.common.ApiException;
import com.baidu.commonlib.util.PrefsStore;
import com.baidu.huipai.Drive;
import com.baidu.huipai.forgetpassword.ForgetPassFirstView;
import com.baidu.huipai.verification.VerificationFirstView;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.RecordingPromise;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.backend.BackendServer;

/** Sign-in: RequestBridge.doLoginAction and RequestBridge.post as JS calls them. */
@RunWith(RobolectricTestRunner.class)
public class RequestBridgeModuleTest {
    /**
     * An endpoint the backend answers with a non-empty data array once the session is valid.
     */
    private static final String CATEGORIES = "json/feed/v1/MusicAPI/haoKanMusicCategories";
    private final Context app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Cleared so that a session left by an earlier test cannot make a login or post pass.
        DataManager.getInstance().sessionID = null;
        server = BackendServer.start(18080);
        Drive.launchMain();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private RecordingPromise login(String user, String password) {
        return callForPromise("RequestBridge", "doLoginAction", user, password);
    }

    private RecordingPromise post(String path) {
        // The request map carries the path, an empty body and a methodTag.
        return callForPromise("RequestBridge", "post",
                JavaOnlyMap.of("path", path, "body", JavaOnlyMap.of(), "methodTag", 7));
    }

    @Test
    public void doLoginActionResolvesWithSession() {
        RecordingPromise promise = login("demo", "demo1234");
        assertFalse(promise.isRejected());
        ReadableMap map = (ReadableMap) promise.getValue();
        assertEquals(0, map.getInt("retCode"));
        // The sessionId handed to JS must be the same value the module keeps in DataManager for
        // later posts.
        assertEquals(DataManager.getInstance().sessionID, map.getString("sessionId"));
        // ucId comes back as a double, since numbers in the JS map are read that way; the zero
        // delta makes the comparison exact.
        assertEquals(10001.0, map.getDouble("ucId"), 0);
        assertFalse(map.getBoolean("isUserLoginFailed"));
        assertEquals("demo1234", PrefsStore.getValue(app, "password_key"));
        // PrefsStore holds strings, so the logout flag is the text "false".
        assertEquals("false", PrefsStore.getValue(app, "islogout"));
    }

    @Test
    public void errorRetcodesToastAndReject() {
        // A wrong password rejects with the serialized response as the message, checked here for
        // its retCode and its failure flag.
        RecordingPromise wrong = login("demo", "nope");
        assertEquals("用户名或密码错误", latestToast());
        assertEquals("failed", wrong.getCode());
        assertTrue(wrong.getMessage(), wrong.getMessage().contains("\"retCode\":132"));
        assertTrue(wrong.getMessage().contains("\"isUserLoginFailed\":true"));

        // A different account yields a different toast, so the text depends on the backend's
        // answer.
        login("locked", "locked1234");
        assertEquals("账号锁定，请稍后再试", latestToast());
    }

    @Test
    public void retcode195OpensSmsVerification() {
        // A 195 answer rejects the promise but starts VerificationFirstView. getBooleanExtra
        // defaults to true here, so false proves the extra was set.
        RecordingPromise promise = login("newdevice", "device1234");
        assertTrue(promise.isRejected());
        Intent intent = Drive.nextStarted();
        assertEquals(VerificationFirstView.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.getBooleanExtra("isLogout", true));
        // The session of the unfinished login is kept for the SMS calls.
        assertEquals("newdevice", DataManager.getInstance().getUserName());
        assertTrue(DataManager.getInstance().sessionID != null);
    }

    @Test
    public void retcode134OpensPasswordReset() {
        // A 134 answer shows the change-password toast and opens ForgetPassFirstView.
        login("oldpass", "oldpass1234");
        assertEquals("为了您的账户安全，请修改密码后登录", latestToast());
        assertEquals(ForgetPassFirstView.class.getName(), Drive.nextStarted().getComponent().getClassName());
    }

    @Test
    public void loginTransportFailureRejectsWithStatusCode() {
        // Stopping the server first makes the request fail before any reply, so the rejection
        // carries only a statusCode.
        server.stop();
        RecordingPromise promise = login("demo", "demo1234");
        assertEquals("failed", promise.getCode());
        assertEquals("{\"statusCode\":-3.0}", promise.getMessage());
    }

    @Test
    public void postSendsTheSessionInTheEnvelopeAndResolvesWithTheBody() {
        login("demo", "demo1234");
        RecordingPromise promise = post(CATEGORIES);
        assertFalse(promise.isRejected());
        // The value is compared as text and only for a data array, so the test does not depend on
        // the exact body.
        assertTrue(String.valueOf(promise.getValue()), String.valueOf(promise.getValue()).contains("\"data\":[{"));
    }

    @Test
    public void postLogsInAgainOnExpiredSessionThenRetries() {
        login("demo", "demo1234");
        // The server forgets its sessions: the header now carries an unknown session (8206).
        server.stop();
        // A fresh server on the same port has no sessions, so the session DataManager still holds
        // is unknown to it. post must then log in again on its own and retry.
        server = restart();
        RecordingPromise promise = post(CATEGORIES);
        assertFalse(String.valueOf(promise.getMessage()), promise.isRejected());
        assertTrue(String.valueOf(promise.getValue()).contains("\"data\":[{"));
    }

    @Test
    public void postRejectsOtherHeaderFailures() {
        login("demo", "demo1234");
        // An unknown API path fails with a header code of 404, which is not the expired-session
        // case, so no re-login is tried and the code reaches the ApiException.
        RecordingPromise promise = post("json/feed/v1/NoSuchAPI/nothing");
        assertEquals("E_API_ERROR", promise.getCode());
        assertEquals(404, ((ApiException) promise.getThrowable()).getCode());
    }

    @Test
    public void postRejectsWhenTheReLoginIsRefused() {
        login("demo", "demo1234");
        server.stop();
        server = restart();
        // Replacing the stored password makes the automatic re-login fail, so post rejects instead
        // of retrying.
        PrefsStore.putValue(app, "password_key", "changed-elsewhere");
        RecordingPromise promise = post(CATEGORIES);
        assertEquals("E_API_ERROR", promise.getCode());
    }

    /**
     * Wraps the checked IOException so the test methods can restart the server without declaring
     * throws.
     */
    private static BackendServer restart() {
        try {
            return BackendServer.start(18080);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
