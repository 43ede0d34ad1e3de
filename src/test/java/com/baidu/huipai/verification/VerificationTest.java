/*
 * Walks the SMS verification screens that follow a login for "newdevice", an account the backend
 * answers with 195. setUp therefore builds VerificationFirstView from the Intent that login
 * started. sendCode fills in step 1, then builds VerificationSecondView from the Intent that step
 * 1 started for result, and keeps that Intent so step 2's result can be handed back to step 1.
 * Backend replies arrive asynchronously, so the checks wait through Drive.waitFor. The texted code
 * is read from BackendServer.lastSmsCode, and the resend countdown advances only when
 * Robolectric's main looper is idled.
 */
package com.baidu.huipai.verification;

import static com.baidu.huipai.Drive.callForPromise;
import static com.baidu.huipai.Drive.latestToast;
import static com.baidu.huipai.Drive.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.baidu.commonlib.common.widget.EditTextWithDelBt;
import com.baidu.commonlib.util.PrefsStore;
import com.baidu.huipai.Drive;
import com.baidu.huipai.R;
import com.facebook.react.bridge.RecordingPromise;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.backend.BackendServer;

/**
 * SMS verification: a login answered 195 opens VerificationFirstView; the user
 * types the phone, then the texted code, as the screens are reached in the program.
 */
@RunWith(RobolectricTestRunner.class)
public class VerificationTest {
    /**
     * The number the backend holds for this account; any other valid-looking number is refused by
     * the backend.
     */
    private static final String PHONE = "13800000003";
    private BackendServer server;
    private VerificationFirstView first;
    /**
     * Kept by sendCode so the test can return step 2's result to step 1 under the same request
     * Intent.
     */
    private Intent toSecond;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(18080);
        Drive.launchMain();
        callForPromise("RequestBridge", "doLoginAction", "newdevice", "device1234");
        first = Robolectric.buildActivity(VerificationFirstView.class, Drive.nextStarted()).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditTextWithDelBt) activity.findViewById(id)).editText.setText(text);
    }

    private static Button button(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** Step 1 with the right phone; returns step 2 started by the Intent step 1 built. */
    private VerificationSecondView sendCode() {
        type(first, R.id.cellEt, PHONE);
        button(first, R.id.bottom_confirm).performClick();
        // Step 1 starts step 2 only after the backend's asynchronous reply, so the test waits for
        // that Intent.
        ShadowActivity.IntentForResult next = waitForResult(first);
        assertEquals(VerificationSecondView.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(PHONE, next.intent.getStringExtra("cellNum"));
        toSecond = next.intent;
        return Robolectric.buildActivity(VerificationSecondView.class, next.intent).setup().get();
    }

    private static ShadowActivity.IntentForResult waitForResult(Activity activity) {
        // A one-element array lets the lambda store the Intent it finds, since a lambda can only
        // capture effectively final locals.
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        waitFor("a started screen", () -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return next[0];
    }

    @Test
    public void phoneThenTextedCodeVerifiesTheDevice() {
        VerificationSecondView second = sendCode();
        // The code the backend recorded as sent to PHONE; null would mean no SMS was sent.
        String code = server.lastSmsCode(PHONE);
        assertNotNull(code);
        type(second, R.id.identify_code, code);
        button(second, R.id.bottom_confirm).performClick();
        // Success finishes step 2, stores the logged-in flag and emits startPage for Home.
        waitFor("step 2 to close", second::isFinishing);
        assertEquals("false", PrefsStore.getValue(second, "islogout"));
        assertEquals("startPage", Drive.react().getEmittedEvents().get(0).name);
        assertTrue(String.valueOf(Drive.react().getEmittedEvents().get(0).data).contains("\"page\":\"Home\""));

        // Its "ok" status closes step 1 as well; the device now signs in without the SMS check.
        shadowOf(first).receiveResult(toSecond, shadowOf(second).getResultCode(),
                shadowOf(second).getResultIntent());
        assertTrue(first.isFinishing());
        // The same credentials now resolve, because the device has been verified.
        RecordingPromise again = callForPromise("RequestBridge", "doLoginAction", "newdevice", "device1234");
        assertFalse(again.isRejected());
    }

    @Test
    public void wrongPhoneNumbersAreRefused() {
        // Ten digits is refused on the device, synchronously, so the toast can be checked without
        // waiting.
        type(first, R.id.cellEt, "1380000000");
        button(first, R.id.bottom_confirm).performClick();
        assertEquals(first.getString(R.string.put_in_legal_cell_num_error), latestToast());

        // A well-formed number that is not the account's is refused only after the backend
        // replies, and no screen is started and no code is sent.
        type(first, R.id.cellEt, "13900000000");
        button(first, R.id.bottom_confirm).performClick();
        waitFor("the refusal", () -> first.getString(R.string.verification_cell_num_error).equals(latestToast()));
        assertNull(shadowOf(first).getNextStartedActivity());
        assertNull(server.lastSmsCode("13900000000"));
    }

    @Test
    public void wrongCodesThenThreeWrongCodes() {
        VerificationSecondView second = sendCode();
        String right = server.lastSmsCode(PHONE);
        // Picks a six-digit code that is sure to differ from the real one.
        String wrong = right.equals("000000") ? "111111" : "000000";
        // Five digits is rejected locally with the code-error toast, before any request.
        type(second, R.id.identify_code, "12345");
        button(second, R.id.bottom_confirm).performClick();
        assertEquals(second.getString(R.string.verification_code_error), latestToast());

        for (int i = 1; i <= 3; i++) {
            type(second, R.id.identify_code, wrong);
            button(second, R.id.bottom_confirm).performClick();
            // Each wrong code shows a dialog while the request runs; it being hidden marks the
            // reply. The third reply gives a different toast.
            waitFor("reply " + i, () -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(second.getString(i < 3 ? R.string.verification_code_error : R.string.three_verification_code_error),
                    latestToast());
        }
        // Three wrong codes do not close step 2.
        assertFalse(second.isFinishing());
        assertTrue(String.valueOf(Drive.react().getEmittedEvents().get(0).data).contains("\"page\":\"Home\""));
    }

    @Test
    public void resendIsLockedFor60Seconds() {
        VerificationSecondView second = sendCode();
        Button resend = button(second, R.id.resend);
        String firstCode = server.lastSmsCode(PHONE);
        // Resend starts disabled. It is still off at 59 seconds of looper time and on at 61
        // seconds, so the lock lasts about 60 seconds.
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(resend.isEnabled());

        resend.performClick();
        // Idling runs the work that the click posted, so the countdown restarts at 60s.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(resend.isEnabled());
        assertEquals(second.getString(R.string.resend) + "(60s)", resend.getText().toString());
        // The resend must produce a code that differs from the first one.
        waitFor("a new code", () -> !firstCode.equals(server.lastSmsCode(PHONE)));
        assertNotEquals(firstCode, server.lastSmsCode(PHONE));
    }
}
