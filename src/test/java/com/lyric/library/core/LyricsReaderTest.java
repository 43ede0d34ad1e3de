/*
 * The first test serves a lyrics file from a local BackendServer, downloads it through
 * LyricsDownloadManager and waits for a completion or failure callback. It then passes the file's
 * bytes to LyricsReader.loadLrc and checks one timed line. The second test builds lyrics JSON with
 * the line helper and checks the reader's TreeMap of lines, including the blank lines the reader
 * inserts between count-down lines. Lines are keyed by index from 0.
 */
package com.lyric.library.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.baidu.ugc.download.exception.DownloadException;
import com.baidu.ugc.lyrics.LyricsDownloadManager;
import com.gartelin.vlog.lyrics.model.LyricsLineInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;

import standin.backend.BackendServer;

/** Lyrics as the chorus module gets them: downloaded, then read by LyricsReader. */
@RunWith(RobolectricTestRunner.class)
public class LyricsReaderTest {

    @Test
    public void downloadedLyricsAreReadIntoTimedLines() throws Exception {
        // Mounted storage keeps the SDK's cache folders under the app, not in the working directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the server take any free port; baseUrl carries the port it got.
        BackendServer server = BackendServer.start(0);
        // One-element arrays let the anonymous callback store results that the test thread reads
        // after the loop.
        final String[] path = new String[1];
        final DownloadException[] error = new DownloadException[1];
        try {
            LyricsDownloadManager.startDownload(RuntimeEnvironment.getApplication(),
                    server.baseUrl() + "lyrics/1002.data", new LyricsDownloadManager.DownloadStatus() {
                        public void onProgress(long current, long total, int percent) {
                        }

                        public void onStarted() {
                        }

                        public void onCompleted(String filePath) {
                            path[0] = filePath;
                        }

                        public void onFailed(DownloadException e) {
                            error[0] = e;
                        }

                        public void onDownloadCanceled() {
                        }
                    });
            // Polls for up to 500 rounds of 20 ms, idling the main looper so callbacks posted to
            // it run, and stops as soon as either callback has reported. If neither reports,
            // path[0] stays null and opening the file below fails.
            for (int i = 0; i < 500 && path[0] == null && error[0] == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } finally {
            // The server is stopped before reading, since the downloaded file is already on disk.
            server.stop();
        }
        assertNull(error[0]);

        LyricsReader reader = new LyricsReader();
        try (InputStream in = new FileInputStream(path[0])) {
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            // The whole file goes in as one byte array, with the file name that
            // LyricsDownloadManager derives from the downloaded path.
            reader.loadLrc(buffer, null, LyricsDownloadManager.getFileName(path[0]));
        }

        // One line a character, the 15 s track shared out between them
        LyricsLineInfo line = reader.getLrcLineInfos().get(1);
        // Starting at 7500 and ending at 15000, the second line covers the second half of the 15 s
        // track.
        assertEquals("日", line.getLineLyrics());
        assertEquals(7500, line.getStartTime());
        assertEquals(15000, line.getEndTime());
        assertEquals(1, line.getLyricsWords().length);
    }

    /**
     * Builds one content entry: start and duration as quoted numbers, an unquoted showcutdown
     * flag, and a single word lasting the whole line.
     */
    private static String line(int start, int duration, int showCutDown, String word) {
        return "{\"starttime\":\"" + start + "\",\"duration\":\"" + duration + "\",\"showcutdown\":"
                + showCutDown + ",\"words\":[{\"word\":\"" + word + "\",\"duration\":\"" + duration + "\"}]}";
    }

    @Test
    public void countDownLinesGetABlankLineBeforeEachOddLineFromTheThird() throws Exception {
        // Six count-down lines of 1000 ms each, 2000 ms apart: a at 0, b at 2000, c at 4000, d at
        // 6000, e at 8000 and f at 10000.
        String json = "{\"content\":[" + line(0, 1000, 1, "a") + "," + line(2000, 1000, 1, "b") + ","
                + line(4000, 1000, 1, "c") + "," + line(6000, 1000, 1, "d") + ","
                + line(8000, 1000, 1, "e") + "," + line(10000, 1000, 1, "f") + "]}";
        LyricsReader reader = new LyricsReader();
        reader.loadLrc(json.getBytes(StandardCharsets.UTF_8), null, "song.data");

        TreeMap<Integer, LyricsLineInfo> lines = reader.getLrcLineInfos();
        StringBuilder text = new StringBuilder();
        for (LyricsLineInfo l : lines.values()) {
            text.append(l.getLineLyrics() == null ? "?" : l.getLineLyrics()).append('|');
        }
        // A null text would print as "?", and none does, so the inserted lines have empty text.
        // Blank lines come before d and f, turning six lines into eight.
        assertEquals("a|b|c||d|e||f|", text.toString());
        // Each blank line sits 500 ms after the line just before it ends.
        assertEquals(5500, lines.get(3).getStartTime());
        assertEquals(9500, lines.get(6).getStartTime());
        // The start and end are equal, so the inserted line has zero length.
        assertEquals(9500, lines.get(6).getEndTime());
    }
}
