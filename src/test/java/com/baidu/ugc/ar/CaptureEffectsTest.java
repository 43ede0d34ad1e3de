/*
 * Exercises three capture-screen effect panels while a BackendServer runs on port 18080, started
 * before each test and stopped after it. The sticker test writes a cached response file, asks
 * DuStickerDataManager for stickers and pumps the main looper until its callback fires. The filter
 * test parses an empty server reply through FilterRequest. The rotation test clicks the dialog's
 * buttons and checks what its listener receives.
 */
package com.baidu.ugc.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.ugc.ar.duar.DuFaceItem;
import com.baidu.ugc.ar.duar.DuStickerDataManager;
import com.baidu.ugc.ar.duar.FilterItem;
import com.baidu.ugc.ar.fu.FuFaceItem;
import com.baidu.ugc.filter.ARFilterItem;
import com.baidu.ugc.network.request.FilterRequest;
import com.baidu.ugc.ui.dialog.CameraRotationSwitchDialog;
import com.baidu.ugc.ui.manager.UgcFileManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.backend.BackendServer;

/**
 * The capture screen's effect panels: the sticker list, the filter list and the 9:16 / 16:9 switch.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureEffectsTest {
    /**
     * Started in setUp on port 18080, the port named in the cached sticker's file URL, and stopped
     * in tearDown so the next test can bind the same port again.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(18080);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void stickerListComesFromTheCacheFirst() throws Exception {
        // The file face1-0_cache in the private capture network dir is where this test expects
        // requestSticker to find its data; the sticker list sits several keys deep, under data,
        // then ugc_video.data[0].list.
        File cache = new File(UgcFileManager.getPrivateCaptureRootChildDir("network"), "face1-0_cache");
        Files.write(cache.toPath(), ("{\"status\":0,\"data\":{\"602\":{\"ugc_video\":{\"sign\":\"s1\",\"data\":"
                + "[{\"list\":[{\"id\":\"7\",\"name\":\"猫耳\",\"file\":\"http://127.0.0.1:18080/s/7.zip\",\"tip\":\"张嘴试试\"}]}]}}}}")
                .getBytes(StandardCharsets.UTF_8));
        final List<Object> results = new ArrayList<>();
        // Each callback adds one entry, either the list or the string error, so a non-empty
        // results means a callback has run; the final false argument is passed as given.
        DuStickerDataManager.instance(RuntimeEnvironment.getApplication()).requestSticker(
                new DuStickerDataManager.OnRequestCallback() {
                    @Override
                    public void onSuccess(Object list) {
                        results.add(list);
                    }

                    @Override
                    public void onError() {
                        results.add("error");
                    }
                }, false);
        // Polls up to 250 times with 20 ms sleeps, about 5 s, idling the main looper each round so
        // posted callbacks can run; if nothing arrives, results.get(0) below throws.
        for (int i = 0; i < 250 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        List<?> stickers = (List<?>) results.get(0);
        assertEquals(1, stickers.size());
        // The cast to FuFaceItem gives access to the id, tip and file fields, while the instanceof
        // check pins the concrete type to DuFaceItem.
        FuFaceItem item = (FuFaceItem) stickers.get(0);
        assertTrue(item instanceof DuFaceItem);
        assertEquals("7", item.id);
        assertEquals("张嘴试试", item.tip);
        assertEquals("http://127.0.0.1:18080/s/7.zip", item.file);
    }

    @Test
    public void emptyFilterListFallsBackToTheBundledAsset() {
        // An empty data object gives no server filters, yet the parsed list still has two entries:
        // a first item and an ARFilterItem with param 500002.
        List<FilterItem> list = new FilterRequest(1).parse("{\"status\":0,\"data\":{}}");

        assertNotNull(list);
        assertEquals(2, list.size());
        assertEquals("原图", list.get(0).name);
        assertTrue(list.get(1) instanceof ARFilterItem);
        assertEquals("500002", list.get(1).param);
    }

    @Test
    public void rotationSwitchAnswersHOrV() {
        CameraRotationSwitchDialog dialog = new CameraRotationSwitchDialog(RuntimeEnvironment.getApplication());
        final List<String> answers = new ArrayList<>();
        dialog.setmListener(new CameraRotationSwitchDialog.OnCameraRotationSwitchClickListener() {
            @Override
            public void onCameraRotationSwitch(String screen) {
                answers.add(screen);
            }
        });

        // Horizontal is clicked before vertical, and the "[h, v]" check below depends on that
        // order.
        dialog.findViewById(com.baidu.ugc.R.id.horizontal_btn).performClick();
        dialog.findViewById(com.baidu.ugc.R.id.vertical_btn).performClick();
        // Passing h turns the title view by 90 degrees, and the check below allows no tolerance.
        dialog.setViewRotation("h");

        assertEquals("[h, v]", answers.toString());
        assertEquals(90f, dialog.findViewById(com.baidu.ugc.R.id.camera_rotation_dialog_title).getRotation(), 0f);
    }
}
