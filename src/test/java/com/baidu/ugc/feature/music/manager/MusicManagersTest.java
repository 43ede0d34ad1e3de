/*
 * Exercises the music category, search, link, download and play post-back managers against a
 * BackendServer on port 18080, which setUp starts and tearDown stops for each test. Replies arrive
 * asynchronously, so each test starts a request and polls with await until a holder is filled, and
 * only then asserts. Downloads go through MusicDownloadManager.startDownload with a Status
 * recorder. The link lookup supplies the sk that names the local file, and registerAudio makes
 * that path readable as audio to Robolectric's MediaExtractor.
 */
package com.baidu.ugc.feature.music.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;

import com.baidu.commonlib.DataManager;
import com.baidu.commonlib.util.PrefsStore;
import com.baidu.ugc.bean.MusicBaseBean;
import com.baidu.ugc.bean.MusicCatBean;
import com.baidu.ugc.bean.MusicData;
import com.baidu.ugc.download.exception.DownloadException;
import com.baidu.ugc.ui.manager.UgcFileManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

/**
 * The music managers post through VlogHttpRequest to the host's requester, which maps them onto the
 * stand-in backend's MusicAPI; files come through the SDK's DownloadManager.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicManagersTest {
    /**
     * One server per test, stopped in tearDown even when a test fails, so the next setUp can start
     * it again on the same port.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(18080);
        // A signed-in user: the first feed call logs in again with the saved account.
        DataManager.getInstance().setUserName("demo");
        // Both credential keys are written to the application's store before any manager runs, so
        // whichever request triggers the re-login finds them.
        PrefsStore.putValue(RuntimeEnvironment.getApplication(), "account_key", "demo");
        PrefsStore.putValue(RuntimeEnvironment.getApplication(), "password_key", "demo1234");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Checks done first, so a condition that is already true returns at once. Otherwise it idles
     * the main looper and sleeps 20 ms, for up to 500 rounds, about 10 s. It gives up without
     * failing, and the asserts that follow report what is missing.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Records what MusicDownloadManager reports. */
    static class Status implements MusicDownloadManager.DownloadStatus {
        /**
         * path is set on completion and error on failure; while both are null there is no outcome
         * yet.
         */
        String path;
        DownloadException error;

        public void onCompleted(String result) {
            path = result;
        }

        /**
         * Progress callbacks are ignored; the tests read the final percentage from
         * MusicData.mProgress instead.
         */
        public void onProgress(long writeed, long size, int percentage) {
        }

        public void onFailed(DownloadException ex) {
            error = ex;
        }

        /**
         * Waits for either outcome and returns this so the call can be chained. Like the static
         * await, it does not fail on timeout.
         */
        Status await() throws Exception {
            MusicManagersTest.await(() -> path != null || error != null);
            return this;
        }
    }

    /**
     * Only the id is set; the download fills url, size and mProgress, which the asserts below read
     * back.
     */
    private static MusicData music(String id) {
        MusicData music = new MusicData();
        music.id = id;
        return music;
    }

    /**
     * A fresh view on the application context, passed as the view argument startDownload takes.
     */
    private static View view() {
        return new View(RuntimeEnvironment.getApplication());
    }

    /** Lets MediaExtractor read the file at path as one AAC track, as a real audio file would. */
    private static void registerAudio(String path) {
        // Registers one mono 8000 Hz AAC track with 16 bytes of sample data for that path. The
        // extractor then reports a track there whatever bytes the file actually holds.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 8000, 1), new byte[16]);
    }

    @Test
    public void categoriesArriveAsMusicCatBeans() throws Exception {
        // Slots are ok, result status and list, all set in one callback, so waiting on got[1] also
        // covers the other two.
        final Object[] got = new Object[3];
        new MusicCatManager((ok, result, list) -> {
            got[0] = ok;
            got[1] = result;
            got[2] = list;
        }).request();
        await(() -> got[1] != null);

        assertEquals(true, got[0]);
        assertEquals(MusicCatManager.STATUS_SUCCESS, got[1]);
        @SuppressWarnings("unchecked")
        List<MusicCatBean> list = (List<MusicCatBean>) got[2];
        // Three categories are expected. The first has catId 1, and its cover is an absolute URL
        // on the running server.
        assertEquals(3, list.size());
        assertEquals("1", list.get(0).catId);
        assertEquals("热门", list.get(0).name);
        assertEquals(server.baseUrl() + "music/cover/1001.png", list.get(0).cover);
    }

    @Test
    public void categoryListComesPagedAndEndsWhenTheServerHasNoMore() throws Exception {
        final List<ArrayList<MusicBaseBean>> pages = new ArrayList<>();
        // Each callback adds one page. Waiting for exactly one page and then finding both flags
        // false shows no follow-up page request is pending.
        MusicSearchManager manager = new MusicSearchManager((ok, result, catId, name, list) -> pages.add(list));
        manager.request("1", "");
        await(() -> pages.size() == 1);

        assertEquals(3, pages.get(0).size());
        MusicData first = (MusicData) pages.get(0).get(0);
        assertEquals("1001", first.id);
        assertEquals("晨光", first.title);
        // The duration arrives as an mm:ss string, here twelve seconds.
        assertEquals("00:12", first.duration);
        // The catalogue's 3 tracks fit one page: hasMore is false, so paging stops.
        assertFalse(manager.isCanLoadMore());
        assertFalse(manager.isLoading());
    }

    @Test
    public void linkedMusicIsDownloadedUnderItsSkAndChecked() throws Exception {
        final JSONObject[] link = new JSONObject[1];
        // The link JSON for 1002 carries the sk that names the local music file. That path must be
        // registered as audio before the download so the file reads as audio.
        new MusicLinkManager((ok, tid, data) -> link[0] = data).request("1002");
        await(() -> link[0] != null);
        String sk = link[0].optString("sk");
        registerAudio(UgcFileManager.getMusicFilePath(sk));

        MusicData music = music("1002");
        Status status = new Status();
        MusicDownloadManager.startDownload(music, view(), status);
        status.await();

        assertNull(status.error);
        assertEquals(UgcFileManager.getMusicFilePath(sk), status.path);
        // startDownload looks the link up itself and stores the server's file URL in music.url.
        // Progress ends at 100, and size matches the bytes on disk.
        assertEquals(server.baseUrl() + "music/1002.wav", music.url);
        assertEquals(100, music.mProgress);
        assertEquals(music.size, new File(status.path).length());
    }

    @Test
    public void aFileAlreadyStoredUnderTheSkIsUsedWithoutDownloading() throws Exception {
        MusicData music = music("1003");
        registerAudioAfterLink(music);
        File cached = new File(music.localPath);
        // The six bytes written here sit at the sk path before startDownload runs. The result must
        // be that same path, with its content unchanged.
        Files.write(cached.toPath(), "cached".getBytes(StandardCharsets.UTF_8));

        Status status = new Status();
        MusicDownloadManager.startDownload(music, view(), status);
        status.await();

        assertEquals(cached.getAbsolutePath(), status.path);
        assertEquals("cached", new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8));
    }

    /** Looks the link up as startDownload does, so the test knows the file's sk and path. */
    private void registerAudioAfterLink(MusicData music) throws Exception {
        final JSONObject[] link = new JSONObject[1];
        new MusicLinkManager((ok, tid, data) -> link[0] = data).request(music.id);
        await(() -> link[0] != null);
        // The path comes from the same getMusicFilePath call the download test uses to check where
        // a fetched file lands.
        music.localPath = UgcFileManager.getMusicFilePath(link[0].optString("sk"));
        registerAudio(music.localPath);
    }

    @Test
    public void aDownloadThatIsNoReadableAudioFails() throws Exception {
        // 2001 is not registered as audio, so the outcome is an error with no path and progress
        // below 100.
        MusicData music = music("2001");
        Status status = new Status();
        MusicDownloadManager.startDownload(music, view(), status);
        status.await();

        assertNotNull(status.error);
        assertNull(status.path);
        assertTrue(music.mProgress < 100);
    }

    @Test
    public void unknownMusicLinkReportsFailure() throws Exception {
        Status status = new Status();
        // Only a failure is expected here; no path or progress is checked.
        MusicDownloadManager.startDownload(music("9999"), view(), status);
        status.await();

        assertNotNull(status.error);
    }

    @Test
    public void playPostBackCountsAPlayOnTheServer() throws Exception {
        // The post-back ignores its reply, so it needs the session the list requests logged in with.
        categoriesArriveAsMusicCatBeans();
        // The category test above has already signed in and left its session in place. The
        // post-back is then observed only through the server's play counter.
        MusicPostBackManager.doMusicPostBack("1001");
        await(() -> server.playCount("1001") == 1);

        // await gives up silently, so this repeat of the count is what fails the test if no play
        // was recorded.
        assertEquals(1, server.playCount("1001"));
    }
}
