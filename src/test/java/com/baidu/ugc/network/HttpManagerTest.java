/*
 * Tests that K-song template requests sent through the HttpManager singleton go out over the
 * host's requester to a BackendServer on port 18080 and come back as parsed TemplateTailBean
 * values or as an error callback. Each test gets a freshly started server that is stopped
 * afterwards. The nested Request records whichever callback fires, and its send method drives the
 * main looper until one does. A third test seeds a cache file, so the cached body is delivered
 * first and the network response later rewrites that file.
 */
package com.baidu.ugc.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.huipai.gartelin.creator.request.CreatorApiRequester;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.bean.TemplateTailBean;
import com.baidu.ugc.network.request.KSongTemplateRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.backend.BackendServer;

/**
 * SDK requests through HttpManager reach the host's requester (installed by the program's start)
 * and the stand-in backend's creator API.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {
    /**
     * Started anew for each test and stopped after it, so no server state carries from one test to
     * the next; baseUrl feeds the expected file URL.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(18080);
    }

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, so each setUp starts against a stopped server.
        server.stop();
    }

    /** A K-song template request as VideoChorusShootRecordModule sends it, recording the result. */
    static class Request extends KSongTemplateRequest {
        /**
         * result and error are the two ways the wait in send ends; a test reads whichever one it
         * expects.
         */
        TemplateTailBean result;
        boolean error;

        Request(String id) {
            super(id);
        }

        @Override
        public void onSuccess(TemplateTailBean res) {
            result = res;
        }

        @Override
        public void onError() {
            error = true;
        }

        /**
         * Polls up to 500 times with a 20 ms sleep each, about 10 s in all. It returns this so a
         * test can chain .result or .error. If neither callback fires in time, both fields stay
         * unset and the caller's assertions fail.
         */
        Request send() throws InterruptedException {
            HttpManager.getInstance().executeRequest(this, this);
            for (int i = 0; i < 500 && result == null && !error; i++) {
                // Robolectric's main looper runs posted callbacks only when idled, so each pass
                // runs any result posted back while the sleep gives the network thread time.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            return this;
        }
    }

    @Test
    public void templateDetailComesBackParsedFromTheHostRequester() throws Exception {
        // Confirms the program's start installed the creator API requester, so the request below
        // travels that path.
        assertTrue(UgcSdk.getInstance().getIPoxy().getHttpRequester() instanceof CreatorApiRequester);

        // Id 1002 is one the server knows; the bean's file is expected as the server's base URL
        // plus lyrics/1002.data.
        TemplateTailBean res = new Request("1002").send().result;

        assertEquals("1002", res.getMusicId());
        assertEquals("夏日", res.getMusicName());
        assertEquals(server.baseUrl() + "lyrics/1002.data", res.getFile());
        assertEquals("1002", res.getVideoInfo().getVid());
    }

    @Test
    public void unknownTemplateGoesToOnError() throws Exception {
        // Id 42 is unknown to the server, so the wait ends on onError and result must stay null.
        Request request = new Request("42").send();

        assertTrue(request.error);
        assertNull(request.result);
    }

    @Test
    public void cachedResponseIsDeliveredWhileTheNetworkRefreshesTheCache() throws Exception {
        // The file lives in the app's cache dir under ksong1001_cache and holds a status 0 body
        // whose music_name differs from the server's.
        final File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ksong1001_cache");
        Files.write(cache.toPath(), "{\"status\":0,\"data\":{\"music_name\":\"缓存\"}}".getBytes(StandardCharsets.UTF_8));
        Request request = new Request("1001") {
            {
                // Instance initializer of the anonymous subclass: points the request at the seeded
                // file, and useCache returning true makes it read from there.
                mCacheFile = cache;
            }

            @Override
            public boolean useCache() {
                return true;
            }
        };

        // send returns on the first delivered result, so this name proves the cache answered
        // before the network did.
        assertEquals("缓存", request.send().result.getMusicName());
        String refreshed = "";
        // Polls up to 250 times at 20 ms, about 5 s, for the network body to overwrite the cache
        // file.
        for (int i = 0; i < 250 && !refreshed.contains("晨光"); i++) {
            Thread.sleep(20);
            refreshed = new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8);
        }
        assertTrue(refreshed, refreshed.contains("晨光"));
        // The background refresh must not be reported as a failure.
        assertFalse(request.error);
    }
}
