/*
 * Tests the template package download against a local server, as the editor drives it. Each test
 * builds a TemplateBean whose file URL points at the server's zip and whose md5 is the one
 * expected. It starts a TemplateLoadingManager on a Robolectric activity, then pumps the main
 * looper until the Result listener holds a path or an error. The tests cover three cases: a good
 * download that is unzipped, an md5 mismatch that deletes the zip, and a zip already in the cache
 * folder that is reused while an entry pointing outside the folder is skipped.
 */
package com.baidu.ugc.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;

import com.baidu.ugc.bean.TemplateBean;
import com.baidu.ugc.download.exception.DownloadException;
import com.baidu.ugc.ui.manager.UgcFileManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.backend.BackendServer;

/** Template packages fetched as the editor fetches them: a TemplateLoadingManager on the activity. */
@RunWith(RobolectricTestRunner.class)
public class TemplateDownloadManagerTest {
    private BackendServer server;
    private Activity activity;
    private File folder;

    @Before
    public void setUp() throws Exception {
        // Mounted storage keeps the SDK's cache folders under the app, not in the working directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The tests never use a fixed address: the download URL comes from baseUrl(), so any port
        // that start(0) gives works.
        server = BackendServer.start(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every check on zips and unpacked folders is made relative to this folder.
        folder = UgcFileManager.getTemplateCacheFile();
    }

    @After
    public void tearDown() {
        // Stopping the server after each test frees it before the next setUp starts a new one.
        server.stop();
    }

    /** Records what the editor's listener gets. */
    static class Result implements TemplateLoadingManager.DownloadStatus {
        /**
         * Stays null until onCompleted; download() stops polling as soon as this or error is set.
         */
        String path;
        DownloadException error;

        public void onCompleted(String file) {
            path = file;
        }

        public void onFailed(DownloadException e) {
            error = e;
        }
    }

    /**
     * Returns after a callback arrives or after the polling gives up, so a test may see both
     * fields null if nothing was reported.
     */
    private Result download(String name, String md5) throws InterruptedException {
        TemplateBean bean = new TemplateBean();
        // For name "tpl" the URL is baseUrl() + "template/tpl.zip".
        bean.file = server.baseUrl() + "template/" + name + ".zip";
        bean.md5 = md5;
        Result result = new Result();
        new TemplateLoadingManager(activity, result).startDownload(bean);
        // At most 500 rounds of 20 ms, about 10 seconds. Idling the main looper delivers posted
        // callbacks, and the sleep gives the download thread time to work.
        for (int i = 0; i < 500 && result.path == null && result.error == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result;
    }

    /** The md5 is picked with a leading zero, as the server's lists have (e.g. "094d9a6a..."). */
    @Test
    public void matchingMd5DownloadsUnzipsAndReportsTheTemplateFolder() throws Exception {
        String name = "tpl";
        // Tries "tpl", then "tpl0", "tpl1" and so on until the server's md5 for the name starts
        // with "0". The loop only ends if such a name exists.
        for (int i = 0; !BackendServer.templateMd5(name).startsWith("0"); i++) {
            name = "tpl" + i;
        }
        Result result = download(name, BackendServer.templateMd5(name));

        assertNull(result.error);
        // The reported path is the unpacked folder named after the zip, not the zip itself.
        assertEquals(new File(folder, name).getPath(), result.path);
        assertTrue(new File(result.path, "theme_config.json").isFile());
        // A dialog was shown during the download, and it must be closed by the time completion is
        // reported.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && !dialog.isShowing());
    }

    @Test
    public void wrongMd5IsRefusedAndTheZipDeleted() throws Exception {
        // This md5 does not match the zip the server sends for "bad".
        Result result = download("bad", "0123456789abcdef0123456789abcdef");

        assertEquals("md5 check failed!", result.error.getMessage());
        assertNull(result.path);
        // After the refusal, neither the downloaded zip nor an unpacked folder may remain.
        assertFalse(new File(folder, "bad.zip").exists());
        assertFalse(new File(folder, "bad").exists());
    }

    /** A cached zip with the right md5 is unzipped without a download; "../x" stays out. */
    @Test
    public void cachedZipIsReusedAndAnEntryLeavingTheFolderIsSkipped() throws Exception {
        // The zip is written into the cache folder before download(), so the manager finds it
        // already there.
        File zip = new File(folder, "slip.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // There are three entries: one path that climbs out of the folder, a directory entry,
            // and a config file inside that directory.
            for (String entry : new String[]{"../x", "slip/", "slip/theme_config.json"}) {
                out.putNextEntry(new ZipEntry(entry));
                // Directory entries get no bytes; file entries get "{}".
                out.write(entry.endsWith("/") ? new byte[0] : "{}".getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        // The md5 is computed from the zip just written, so the cached copy passes the check.
        Result result = download("slip", TemplateDownloadManager.getFileMD5String(zip));

        assertNull(result.error);
        assertEquals(new File(folder, "slip").getPath(), result.path);
        // "../x" would resolve beside the cache folder, so its absence shows the entry was
        // skipped.
        assertFalse(new File(folder.getParentFile(), "x").exists());
        // The config file's content must come through the unzip unchanged.
        assertEquals("{}", new String(Files.readAllBytes(new File(result.path, "theme_config.json").toPath())));
    }
}
