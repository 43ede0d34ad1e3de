/*
 * Drives LyricsDownloadManager.startDownload against a BackendServer on a free port, records the
 * callbacks in a Status object and polls until a path or an error arrives. One test downloads an
 * existing lyrics file and checks its progress, its final path in the lyrics cache and its text.
 * The other asks for a missing file and checks that an error is reported and no file is left
 * behind. Both tests end by checking that DownloadManager no longer reports the file name as
 * running.
 */
package com.baidu.ugc.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.baidu.ugc.download.exception.DownloadException;
import com.baidu.ugc.lyrics.LyricsDownloadManager;
import com.baidu.ugc.ui.manager.UgcFileManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.backend.BackendServer;

/** Downloads through the SDK's DownloadManager from the stand-in backend into the SDK cache. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Mounted storage keeps the SDK's cache folders under the app, not in the working directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the server pick a free port, so every URL is built from server.baseUrl()
        // rather than from a fixed number.
        server = BackendServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Records what LyricsDownloadManager reports. */
    static class Status implements LyricsDownloadManager.DownloadStatus {
        boolean started;
        /**
         * Starts at -1 so that a download which never reports progress can be told apart from one
         * that reports 0.
         */
        int percent = -1;
        String path;
        DownloadException error;

        public void onProgress(long current, long total, int percent) {
            this.percent = percent;
        }

        public void onStarted() {
            started = true;
        }

        public void onCompleted(String filePath) {
            path = filePath;
        }

        public void onFailed(DownloadException e) {
            error = e;
        }

        public void onDownloadCanceled() {
        }

        /**
         * Stops after at most 500 rounds of 20 ms, about 10 s, or as soon as onCompleted or
         * onFailed has set its field; it does not fail on timeout, so the assertions that follow
         * report the outcome.
         */
        void await() throws InterruptedException {
            for (int i = 0; i < 500 && path == null && error == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
    }

    @Test
    public void lyricsFileIsDownloadedToTheCacheWithProgress() throws Exception {
        Status status = new Status();
        LyricsDownloadManager.startDownload(RuntimeEnvironment.getApplication(),
                server.baseUrl() + "lyrics/1001.lrc", status);
        status.await();

        assertNull(status.error);
        assertTrue(status.started);
        // A final percent of 100 shows that progress was reported all the way to the end.
        assertEquals(100, status.percent);
        File file = new File(UgcFileManager.getLyricsCacheFile(), "1001.lrc");
        assertEquals(file.getAbsolutePath(), status.path);
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("晨光"));
        // isRunning is asked by file name, and once the download has finished it must be false.
        assertFalse(DownloadManager.getInstance().isRunning("1001.lrc"));
    }

    @Test
    public void missingFileFailsAndLeavesNoFile() throws Exception {
        Status status = new Status();
        LyricsDownloadManager.startDownload(RuntimeEnvironment.getApplication(),
                server.baseUrl() + "lyrics/9999.lrc", status);
        status.await();

        assertNotNull(status.error);
        assertNull(status.path);
        // A failed download must not leave a file under the name the cache would use.
        assertFalse(new File(UgcFileManager.getLyricsCacheFile(), "9999.lrc").exists());
        assertFalse(DownloadManager.getInstance().isRunning("9999.lrc"));
    }
}
