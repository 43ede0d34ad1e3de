package com.baidu.huipai;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.RecordingPromise;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the tests of the account flows share: waiting for replies, the RN context, toasts, started screens. */
public final class Drive {
    private Drive() {
    }

    /** Network replies arrive on other threads and are posted to the main looper: poll, running it. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** ToastUtils shows its toast 200 ms after the call. */
    public static String latestToast() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        return ShadowToast.getTextOfLatestToast();
    }

    /** The launcher activity, created and resumed: it makes the RN instance current with it. */
    public static MainActivity launchMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static ReactApplicationContext react() {
        return ((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
    }

    /** Calls a promise-taking @ReactMethod as JS would and waits until the promise settles. */
    public static RecordingPromise callForPromise(String module, String method, Object... args) {
        RecordingPromise promise = new RecordingPromise();
        Object[] all = java.util.Arrays.copyOf(args, args.length + 1);
        all[args.length] = promise;
        react().callMethod(module, method, all);
        waitFor(module + "." + method, promise::isSettled);
        return promise;
    }

    /** A finger put down on the slider's left end, dragged to fraction of its track and lifted. */
    public static void drag(SeekBar slider, float fraction) {
        assertTrue("shown", slider.isShown());
        assertTrue("has a height", slider.getHeight() > 0);
        float y = slider.getHeight() / 2f;
        float to = slider.getPaddingLeft() + fraction * (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight());
        int[][] steps = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}};
        for (int[] step : steps) {
            MotionEvent event = MotionEvent.obtain(0, 0, step[0], step[1] * to, y, 0);
            slider.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity started by any of the app's contexts, waited for. */
    public static Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitFor("a started activity", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }
}
