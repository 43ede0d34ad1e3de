package com.baidu.ugc.ui.activity.videoshoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gartelin.RedirectActivity;
import standin.backend.BackendServer;

/**
 * The capture screen as RN's jumpToShootActivity opens it (through RedirectActivity), and the
 * picker state it shows for its "from".
 */
@RunWith(RobolectricTestRunner.class)
public class VideoShootingActivityTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(18080);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private Intent redirect(String openPanel) {
        Intent rn = new Intent(RuntimeEnvironment.getApplication(), RedirectActivity.class);
        rn.putExtra("openPanel", openPanel);
        RedirectActivity redirect = Robolectric.buildActivity(RedirectActivity.class, rn).setup().get();
        assertTrue(redirect.isFinishing());
        return shadowOf(redirect).getNextStartedActivity();
    }

    @Test
    public void shootFromRnOpensTheCameraWithThePlainRecordModule() {
        Intent intent = redirect("shoot");
        assertEquals(VideoShootingActivity.class.getName(), intent.getComponent().getClassName());

        VideoShootingActivity activity = Robolectric.buildActivity(VideoShootingActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertFalse(activity.isFinishing());
        assertEquals("none", activity.getShootType());
        assertEquals("shoot", activity.getFromWhere());
        // The camera comes first: the picker is hidden, the header bar shown.
        assertEquals(View.INVISIBLE, activity.getVideoImageSelectView().getVisibility());
        assertEquals(View.VISIBLE, activity.getmHeadBarView().getVisibility());
    }

    @Test
    public void albumFromOpensThePickerOverTheCamera() {
        VideoShootingActivity activity = Robolectric.buildActivity(VideoShootingActivity.class, redirect("album")).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.getVideoImageSelectView().getVisibility());
        assertEquals(View.GONE, activity.getmHeadBarView().getVisibility());
    }
}
