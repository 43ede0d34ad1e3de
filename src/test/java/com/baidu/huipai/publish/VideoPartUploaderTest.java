/*
 * Drives VideoPartUploader end to end against a BackendServer on port 18080, with DataManager
 * holding the demo credentials before each upload starts. The uploader reports through a Recorder
 * callback, and the Recorder's latch lets the JUnit thread wait for the asynchronous upload to
 * reach success or error. The backend's joined copy is looked up by the source file's MD5 and
 * compared byte for byte with the random source file. When a part fails, no joined copy may exist.
 */
package com.baidu.huipai.publish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.commonlib.DataManager;
import com.baidu.huipai.bean.UploadVideoResponse;
import com.baidu.huipai.file.Md5Utils2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.backend.BackendServer;

/** A video sent in 1 MiB parts through the SDK's HTTP requester to the backend. */
@RunWith(RobolectricTestRunner.class)
public class VideoPartUploaderTest {
    private BackendServer server;
    private File video;

    /** What the uploader reported. */
    private static class Recorder implements VideoPartUploader.UploadCallback {
        /**
         * A CopyOnWriteArrayList, because the callbacks may append on another thread while the
         * test thread reads the list after await returns.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * Whichever of onSuccess or onError fires first releases the count of 1, so await returns
         * on either outcome.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Volatile so that a response written on the callback thread is visible to the test thread
         * after the latch opens.
         */
        volatile UploadVideoResponse response;

        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onProgress(int progress) {
            events.add(String.valueOf(progress));
        }

        @Override
        public void onSuccess(UploadVideoResponse response) {
            this.response = response;
            events.add("success");
            done.countDown();
        }

        @Override
        public void onError(Throwable throwable) {
            events.add("error");
            done.countDown();
        }
    }

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(18080);
        DataManager.getInstance().setUserName("demo");
        DataManager.getInstance().setPassword("demo1234");
        // 2.5 MiB is two full 1 MiB parts plus a half part, which makes three parts and the
        // progress steps 33, 66 and 100 expected below.
        byte[] bytes = new byte[2 * 1048576 + 524288];
        // The fixed seed gives the same content on every run, so a failure can be reproduced.
        new Random(6).nextBytes(bytes);
        video = File.createTempFile("upload", ".mp4");
        Files.write(video.toPath(), bytes);
    }

    @After
    public void tearDown() {
        server.stop();
        video.delete();
    }

    @Test
    public void videoIsSentInPartsAndJoinedOnTheBackend() throws Exception {
        Recorder recorder = new Recorder();
        new VideoPartUploader().uploadVideo("trip.mp4", video.getPath(), recorder);

        // Fails the test if neither terminal callback arrives within 30 seconds.
        assertTrue(recorder.done.await(30, TimeUnit.SECONDS));
        assertEquals(List.of("start", "33", "66", "100", "success"), recorder.events);
        String md5 = Md5Utils2.md5OfFile(video);
        assertEquals(true, recorder.response.getBody().getData().get("complete").getAsBoolean());
        // The backend stores joined files under the MD5 of their content, so null here would mean
        // nothing was assembled.
        File joined = server.uploadedFile(md5);
        assertNotNull(joined);
        assertEquals(md5, Md5Utils2.md5OfFile(joined));
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(joined.toPath()));
    }

    @Test
    public void partThatFailsEndsTheUploadWithAnError() throws Exception {
        // Stopping the server inside the first progress callback makes the request for the second
        // part fail after the first part has been counted.
        Recorder recorder = new Recorder() {
            @Override
            public void onProgress(int progress) {
                super.onProgress(progress);
                // the backend goes away after the first part
                server.stop();
            }
        };
        new VideoPartUploader().uploadVideo("trip.mp4", video.getPath(), recorder);

        assertTrue(recorder.done.await(30, TimeUnit.SECONDS));
        // Only the first three events are fixed here; the next assertion rules out a success
        // anywhere in the list.
        assertEquals(List.of("start", "33", "error"), recorder.events.subList(0, 3));
        assertTrue(!recorder.events.contains("success"));
        // Checks that no partial or joined file was kept for this content.
        assertNull(server.uploadedFile(Md5Utils2.md5OfFile(video)));
    }
}
