/*
 * Calls the RecordBridge native module by name through Drive's ReactApplicationContext, as JS
 * would, after Drive.launchMain has started the main activity for each test. Results are read
 * through Robolectric shadows: the latest toast, the intents the main activity started, and the
 * events the context records as emitted to JS. RecordingCallback objects hold the arguments each
 * JS callback received. The result flow rebuilds the next screen from the Intent the module
 * started and hands that screen's result back to the main activity by hand.
 */
package com.baidu.huipai.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.baidu.huipai.Drive;
import com.baidu.huipai.MainActivity;
import com.baidu.huipai.verification.VerificationFirstView;
import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.RecordingCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import gartelin.RedirectActivity;

/** RecordBridge as JS calls it from the RN screen. */
@RunWith(RobolectricTestRunner.class)
public class RecordBridgeModuleTest {
    private MainActivity main;
    private ReactApplicationContext react;

    @Before
    public void setUp() {
        main = Drive.launchMain();
        react = Drive.react();
    }

    @Test
    public void showToastsAndEventsReachJs() {
        // Arguments are the text and the Toast duration constant, both checked on the latest shown
        // toast.
        react.callMethod("RecordBridge", "show", "saved", Toast.LENGTH_LONG);
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        // freshRn takes no arguments and emits freshPage with an empty payload; startPage forwards
        // its JSON string unchanged, and the list keeps emission order.
        react.callMethod("RecordBridge", "freshRn");
        react.callMethod("RecordBridge", "startPage", "{\"page\":\"Home\"}");
        assertEquals("[freshPage {}, startPage {\"page\":\"Home\"}]", react.getEmittedEvents().toString());
    }

    @Test
    public void dataToJsPassesTheScreensData() {
        RecordingCallback ok = new RecordingCallback();
        RecordingCallback error = new RecordingCallback();
        // The first call comes before any screen carries a "data" extra, so it gets the fixed
        // no-data text. The second call comes after a MainActivity is set up with "clip-7" and
        // returns that value.
        react.callMethod("RecordBridge", "dataToJS", ok, error);
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("data", "clip-7")).setup();
        react.callMethod("RecordBridge", "dataToJS", ok, error);
        assertEquals("没有数据", ok.getInvocations().get(0)[0]);
        assertEquals("clip-7", ok.getInvocations().get(1)[0]);
        // Neither case reaches the error callback.
        assertTrue(error.getInvocations().isEmpty());
    }

    @Test
    public void startActivityFromJsAndStartActivityPassParams() {
        // startActivityFromJS puts the JSON string, unparsed, in the String extra "params".
        react.callMethod("RecordBridge", "startActivityFromJS", VerificationFirstView.class.getName(), "{\"a\":1}");
        Intent fromJs = shadowOf(main).getNextStartedActivity();
        assertEquals(VerificationFirstView.class.getName(), fromJs.getComponent().getClassName());
        assertEquals("{\"a\":1}", fromJs.getStringExtra("params"));

        // startActivity instead converts the ReadableMap into a HashMap stored as a Serializable
        // extra under the same key.
        react.callMethod("RecordBridge", "startActivity", VerificationFirstView.class.getName(), JavaOnlyMap.of("a", "b"));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(VerificationFirstView.class.getName(), started.getComponent().getClassName());
        assertEquals("b", ((HashMap<?, ?>) started.getSerializableExtra("params")).get("a"));

        // An unknown class name is thrown synchronously out of callMethod rather than reported
        // through a callback.
        assertThrows(JSApplicationIllegalArgumentException.class,
                () -> react.callMethod("RecordBridge", "startActivityFromJS", "no.such.Screen", "{}"));
    }

    @Test
    public void startActivityForResultGetsWhatTheNextScreenSetsOnFinish() {
        RecordingCallback callback = new RecordingCallback();
        // MainActivity is the target so the started screen is an RN screen whose JS can call
        // setResultAndFinish.
        react.callMethod("RecordBridge", "startActivityForResult", MainActivity.class.getName(), JavaOnlyMap.of(), callback);
        Intent request = shadowOf(main).getNextStartedActivity();

        // The next RN screen becomes current, and its JS ends it with a result.
        Activity next = Robolectric.buildActivity(MainActivity.class, request).setup().get();
        // setResultAndFinish acts on the newly current activity, next, not on main.
        react.callMethod("RecordBridge", "setResultAndFinish", "picked-3");
        assertTrue(next.isFinishing());
        // Robolectric does not route results between activities on its own, so next's code and
        // intent are passed to main here; main then resolves the stored callback with "picked-3".
        shadowOf(main).receiveResult(request, shadowOf(next).getResultCode(), shadowOf(next).getResultIntent());
        assertEquals("picked-3", callback.getInvocations().get(0)[0]);
    }

    @Test
    public void jumpToShootActivityStartsTheRedirect() {
        // The argument travels as the "openPanel" extra of an Intent aimed at RedirectActivity.
        react.callMethod("RecordBridge", "jumpToShootActivity", "album");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RedirectActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("album", intent.getStringExtra("openPanel"));
    }
}
