/*
 * Calls VlogDataBridge through Drive's React context to cover drafts saved by the UGC SDK, the
 * works list read from the DCIM/Camera folder, and video upload to a BackendServer on port 18080.
 * setUp deletes every draft in VLogSQLiteDataManager so that counts start from zero. saveDraft
 * writes drafts the way the editor does, through DraftBoxManager. Lists come back as JSON strings
 * that are parsed with org.json. Upload progress arrives separately as onVideoUpload events, while
 * the promise settles once with the final status.
 */
package com.baidu.huipai.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;

import com.baidu.commonlib.DataManager;
import com.baidu.huipai.Drive;
import com.baidu.huipai.file.Md5Utils2;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.database.VLogSQLiteDataManager;
import com.baidu.ugc.drafs.model.VLogDraftBean;
import com.baidu.ugc.previeweditor.bean.PreviewEditorData;
import com.baidu.ugc.utils.DraftBoxManager;
import com.facebook.react.bridge.RecordingPromise;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import standin.backend.BackendServer;

/** The VlogDataBridge module as JS calls it (drafts, the editor, works, upload). */
@RunWith(RobolectricTestRunner.class)
public class VlogDataBridgeModuleTest {
    private BackendServer server;

    @Before
    public void setUp() {
        Drive.launchMain();
        // Drafts are removed one ID at a time, after the full list has been read.
        for (VLogDraftBean bean : VLogSQLiteDataManager.getInstance().queryAllOrederByTime()) {
            VLogSQLiteDataManager.getInstance().deleteDraftData(new String[]{bean.getID()});
        }
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** A draft as the editor saves it. */
    public static String saveDraft(String title) {
        // Clearing the current draft ID and releasing DraftBoxManager makes this save create a new
        // draft instead of overwriting the last one. The new ID is then read back from UgcSdk.
        UgcSdk.getInstance().setDraftID(null);
        DraftBoxManager.release();
        DraftBoxManager.DraftPublishBean publish = new DraftBoxManager.DraftPublishBean();
        publish.mTitle = title;
        DraftBoxManager.getInstance().getDraftSaveBean().mDraftPublishBean = publish;
        // Keeps the save from showing its toast, which would otherwise become the latest toast in
        // later assertions.
        DraftBoxManager.getInstance().getDraftSaveBean().mDraftExtraBean.isShowToast = false;
        DraftBoxManager.getInstance().generateAndSaveVLogDraftBean(false);
        return UgcSdk.getInstance().getDraftID();
    }

    @Test
    public void draftsAreListedDeletedAndOpenedInTheEditor() throws Exception {
        String first = saveDraft("first");
        // A few milliseconds apart gives the drafts distinct save times, so the time-ordered list
        // puts second first.
        Thread.sleep(5);
        String second = saveDraft("second");

        JSONArray list = new JSONArray((String) Drive.callForPromise("VlogDataBridge", "getDraftList").getValue());
        assertEquals(2, list.length());
        assertEquals(second, list.getJSONObject(0).getString("mID"));
        assertEquals("first", list.getJSONObject(1).getString("mTitle"));

        // Deleting by ID leaves only first, which the next list confirms.
        RecordingPromise deleted = Drive.callForPromise("VlogDataBridge", "deleteDraft", second);
        assertFalse(deleted.isRejected());
        list = new JSONArray((String) Drive.callForPromise("VlogDataBridge", "getDraftList").getValue());
        assertEquals(1, list.length());
        assertEquals(first, list.getJSONObject(0).getString("mID"));

        // openDraft takes the draft ID and an orientation, resolves, and starts the editor with a
        // JSON-encoded PreviewEditorData extra.
        RecordingPromise opened = Drive.callForPromise("VlogDataBridge", "openDraft", first, "v");
        assertFalse(opened.isRejected());
        Intent editor = Drive.nextStarted();
        assertEquals(UgcSdk.EDITOR_ACTIVITY, editor.getComponent().getClassName());
        PreviewEditorData data = PreviewEditorData.parseJSON(editor.getStringExtra(UgcSdk.EXTRA_EDITOR_DATA));
        assertEquals(first, data.dataid);
        assertEquals("draft", data.fromWhere);
        assertEquals("works_vlog_drafts", data.preTab);
        assertEquals("v", data.orientation);
        assertEquals(PreviewEditorData.EDITOR_TYPE, data.type);
    }

    @Test
    public void worksListHoldsTheCameraFolderMp4s() throws Exception {
        // The storage permission is granted before the files are written and the list is read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        File video = new File(camera, "a.mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        // The .jpg is there to show that only .mp4 files are listed, each with its absolute path
        // and MD5.
        Files.write(new File(camera, "b.jpg").toPath(), new byte[]{4});

        JSONArray works = new JSONArray((String) Drive.callForPromise("VlogDataBridge", "getWorksList").getValue());
        assertEquals(1, works.length());
        assertEquals(video.getAbsolutePath(), works.getJSONObject(0).getString("path"));
        assertEquals(Md5Utils2.md5OfFile(video), works.getJSONObject(0).getString("md5"));
    }

    @Test
    public void worksListIsRejectedWhenThereIsNoCameraFolder() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Precondition: this test's environment has no Camera folder at all.
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").exists());

        // Called directly with a RecordingPromise so the wait can be bounded to 5 seconds and the
        // test can check that the promise settles at all.
        RecordingPromise promise = new RecordingPromise();
        Drive.react().callMethod("VlogDataBridge", "getWorksList", promise);
        assertTrue("getWorksList settles", promise.await(5000));
        assertTrue(promise.isRejected());
    }

    @Test
    public void uploadSendsTheFileAtThePathAndReportsProgress() throws Exception {
        server = BackendServer.start(18080);
        DataManager.getInstance().setUserName("demo");
        DataManager.getInstance().setPassword("demo1234");
        // 1 MiB plus 1000 bytes makes one full part and a small second part, hence the progress
        // values 50 and 100.
        byte[] bytes = new byte[1048576 + 1000];
        new Random(3).nextBytes(bytes);
        File video = File.createTempFile("works", ".mp4");
        Files.write(video.toPath(), bytes);

        RecordingPromise promise = new RecordingPromise();
        // Arguments are the file path, the orientation and the promise; the promise value is a
        // JSON string with a status field.
        Drive.react().callMethod("VlogDataBridge", "uploadVideo", video.getPath(), "v", promise);
        assertTrue(promise.await(30000));

        JSONObject result = new JSONObject((String) promise.getValue());
        assertEquals("onSuccess", result.getString("status"));
        assertEquals(Md5Utils2.md5OfFile(video), Md5Utils2.md5OfFile(server.uploadedFile(Md5Utils2.md5OfFile(video))));
        // Progress values are strings in the event payload, and only progress events are emitted
        // here.
        assertEquals("[onVideoUpload {\"progress\":\"50\",\"status\":\"onProgress\"}, "
                + "onVideoUpload {\"progress\":\"100\",\"status\":\"onProgress\"}]", Drive.react().getEmittedEvents().toString());
        video.delete();
    }
}
