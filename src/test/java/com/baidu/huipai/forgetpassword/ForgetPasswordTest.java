/*
 * Walks the four-screen password reset against BackendServer on port 18080. setUp launches
 * MainActivity, signs in through the RN bridge with the oldpass account, builds
 * ForgetPassFirstView from the activity that sign-in starts, and waits until a captcha is shown.
 * Each step is filled through its EditTextWithDelBt fields and confirmed with button1. The next
 * step is built from the Intent the previous one started, so extras such as username_key and
 * token_key pass between screens as on a device. The server's lastCaptcha, lastSmsCode and
 * passwordOf give the test the values a user would read and the result it checks.
 */
package com.baidu.huipai.forgetpassword;

import static com.baidu.huipai.Drive.callForPromise;
import static com.baidu.huipai.Drive.latestToast;
import static com.baidu.huipai.Drive.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.baidu.commonlib.common.widget.EditTextWithDelBt;
import com.baidu.huipai.Drive;
import com.baidu.huipai.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendServer;

/**
 * Password reset: a login answered 134 opens ForgetPassFirstView;
 * the user goes through the four steps with the captcha and the texted code.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {
    private BackendServer server;
    private ForgetPassFirstView first;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(18080);
        Drive.launchMain();
        // The promise only has to settle; the reply for this account starts the first reset
        // screen, which nextStarted picks up.
        callForPromise("RequestBridge", "doLoginAction", "oldpass", "oldpass1234");
        first = Robolectric.buildActivity(ForgetPassFirstView.class, Drive.nextStarted()).setup().get();
        // null as the earlier drawable means any bitmap counts, and lastCaptcha then matches the
        // image being shown.
        waitForCaptcha(first, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits until the image view shows a captcha other than the one it showed before. */
    private static void waitForCaptcha(ForgetPassFirstView view, Drawable before) {
        ImageView image = view.findViewById(R.id.security_img);
        // The drawable must be a new object and a BitmapDrawable, so a captcha replaced by a fresh
        // download is told apart from the old one.
        waitFor("a captcha image", () -> image.getDrawable() != before && image.getDrawable() instanceof BitmapDrawable);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditTextWithDelBt) activity.findViewById(id)).editText.setText(text);
    }

    private static void next(Activity activity) {
        // Every step is confirmed with the view of this id.
        activity.findViewById(R.id.button1).performClick();
    }

    /** Waits for the next step that the given step starts for a result, and creates it from that Intent. */
    private static <T extends Activity> T nextStep(Activity from, Class<T> step) {
        Intent[] started = new Intent[1];
        waitFor(step.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Fails early when the step started some other screen, for example UnBindPhoneView in
        // place of ForgetPassSecondView.
        assertEquals(step.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(step, started[0]).setup().get();
    }

    @Test
    public void fourStepsChangeThePassword() {
        type(first, R.id.userName, "oldpass");
        type(first, R.id.security_code, server.lastCaptcha());
        next(first);
        ForgetPassSecondView second = nextStep(first, ForgetPassSecondView.class);
        // The account typed in step one reaches step two as username_key.
        assertEquals("oldpass", second.getIntent().getStringExtra("username_key"));

        type(second, R.id.userPhone, "13800000004");
        next(second);
        ForgetPassThirdView third = nextStep(second, ForgetPassThirdView.class);
        type(third, R.id.userSMS, server.lastSmsCode("13800000004"));
        next(third);
        ForgetPassFourthView fourth = nextStep(third, ForgetPassFourthView.class);
        // The SMS step hands a token on to the last step; only its presence is checked, not its
        // value.
        assertNotNull(fourth.getIntent().getStringExtra("token_key"));

        // Mismatched entries are refused without a request.
        type(fourth, R.id.new_password, "fresh5678");
        type(fourth, R.id.new_password_2, "fresh5679");
        next(fourth);
        // The mismatch toast is shown and the server still holds the old password, so no change
        // request went out.
        assertEquals(fourth.getString(R.string.forget_password_pass_unsame_toast), latestToast());
        assertEquals("oldpass1234", server.passwordOf("oldpass"));

        type(fourth, R.id.new_password_2, "fresh5678");
        next(fourth);
        waitFor("the change", fourth::isFinishing);
        assertEquals("fresh5678", server.passwordOf("oldpass"));
        assertEquals(fourth.getString(R.string.forget_password_change_psw_succeed), latestToast());
        // RESULT_OK is what the last step hands back to the step that started it for a result.
        assertEquals(Activity.RESULT_OK, shadowOf(fourth).getResultCode());
        // An emitted event whose data names the Login page sends the RN app back to sign-in.
        assertTrue(String.valueOf(Drive.react().getEmittedEvents().get(0).data).contains("\"page\":\"Login\""));
        // The new password now signs in: the promise settles without rejection.
        assertFalse(callForPromise("RequestBridge", "doLoginAction", "oldpass", "fresh5678").isRejected());
    }

    @Test
    public void accountWithoutPhoneOpensUnBindPhoneView() {
        type(first, R.id.userName, "nophone");
        type(first, R.id.security_code, server.lastCaptcha());
        next(first);
        // An account with no bound phone is sent to UnBindPhoneView; nextStep's class check is the
        // assertion.
        nextStep(first, UnBindPhoneView.class);
    }

    @Test
    public void threeWrongSmsCodesReturnToSignIn() {
        type(first, R.id.userName, "oldpass");
        type(first, R.id.security_code, server.lastCaptcha());
        next(first);
        ForgetPassSecondView second = nextStep(first, ForgetPassSecondView.class);
        type(second, R.id.userPhone, "13800000004");
        next(second);
        ForgetPassThirdView third = nextStep(second, ForgetPassThirdView.class);
        // Picks whichever of two six-digit codes differs from the real one, so the entry is wrong
        // whatever code the server sent.
        String wrong = server.lastSmsCode("13800000004").equals("000000") ? "111111" : "000000";
        type(third, R.id.userSMS, wrong);
        // The first two wrong entries each show the SMS-error toast and keep the step open;
        // ShadowToast.reset clears the previous toast so the wait sees the new one.
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            next(third);
            waitFor("a refusal", () -> "短信验证码错误".equals(latestToast()));
        }
        // The third wrong entry finishes the step and sends the RN app to the Login page.
        next(third);
        waitFor("sign-in", third::isFinishing);
        assertTrue(String.valueOf(Drive.react().getEmittedEvents().get(0).data).contains("\"page\":\"Login\""));
    }
}
