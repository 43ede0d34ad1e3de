/*
 * Drives PostVLogManager.postVLog end to end and watches the default EventBus. This object
 * subscribes to VLogEvents, keeping publish-end events in done, and to PairBuilder events, keeping
 * index-3 payloads in failed. setUp hands Robolectric the binder of a created
 * RemoteMuxerVideoService, registers the subscriber and resets the manager singleton; tearDown
 * unregisters and stops any started server. Helpers write zero-filled files and build a stored
 * draft plus the publish data. Tests cover a full post, a failed post with no server followed by a
 * retry, and a title the chain refuses.
 */
package com.baidu.ugc.post.newpost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.baidu.huipai.Drive;
import com.baidu.huipai.gartelin.framework.PairBuilder;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.database.VLogSQLiteDataManager;
import com.baidu.ugc.drafs.model.VLogDraftBean;
import com.baidu.ugc.editvideo.data.MultiMediaData;
import com.baidu.ugc.editvideo.data.VideoMuxerData;
import com.baidu.ugc.event.VLogEvents;
import com.baidu.ugc.post.data.VLogPostManagerData;
import com.baidu.ugc.post.remoteproccess.RemoteMuxerVideoService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.backend.BackendServer;

/**
 * The post chain as the publish screen starts it: PostVLogManager.postVLog runs the
 * muxer in RemoteMuxerVideoService, uploads cover and video with credentials from the stand-in
 * backend, publishes, and posts VLogEvents 1000; failures report and save the draft for a retry.
 */
@RunWith(RobolectricTestRunner.class)
public class PostVLogManagerTest {
    /**
     * Null until a test starts one; the failure test starts it only for the retry, hence the null
     * check in tearDown.
     */
    private BackendServer server;
    /**
     * Publish-end events only; a size of exactly 1 is how a test checks the end is reported once.
     */
    private final List<VLogEvents> done = new ArrayList<>();
    /**
     * JSON payloads of index-3 PairBuilder events; their type field names the kind of failure.
     */
    private final List<JSONObject> failed = new ArrayList<>();

    @Subscribe
    public void onVLogEvent(VLogEvents event) {
        if (event.type == VLogEvents.VLOG_PUBLISH_END) {
            done.add(event);
        }
    }

    @Subscribe
    public void onUploadEvent(PairBuilder builder) {
        // Only index 3 is kept, and its value is cast to JSONObject.
        if (builder.index == 3) {
            failed.add((JSONObject) builder.value);
        }
    }

    @Before
    public void setUp() {
        // Android binds the muxer service as the manifest declares it; here the binder is handed over
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, RemoteMuxerVideoService.class);
        // create() runs the service's onCreate before onBind is asked for its binder.
        RemoteMuxerVideoService service = Robolectric.buildService(RemoteMuxerVideoService.class, bind).create().get();
        // From here on, a bindService for this component gets that binder back.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RemoteMuxerVideoService.class), service.onBind(bind));
        // Registered before any post starts, so no event from the chain is missed.
        EventBus.getDefault().register(this);
        // The manager is a singleton, so state left by the previous test is cleared first.
        PostVLogManager.getInstance().reset();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Writes size zero bytes under name in the cache dir, replacing any earlier file of that name,
     * and returns the absolute path.
     */
    private static String file(String name, int size) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file.getAbsolutePath();
    }

    /** The draft and the publish data the publish screen builds for a post. */
    private VLogDraftBean draft(String title) {
        VLogDraftBean bean = new VLogDraftBean();
        bean.setTitle(title);
        // An id of -1 adds a new draft; querying the returned id gives back the stored bean with
        // its ID set, which the tests parse later.
        long id = VLogSQLiteDataManager.getInstance().addOrUpdateDraftData(-1, bean);
        return VLogSQLiteDataManager.getInstance().query((int) id);
    }

    private VLogPostManagerData data(String title) throws IOException {
        // The same 4096-byte file serves as the clip, the muxer input and the publish data's video
        // path.
        String video = file("edited.mp4", 4096);
        MultiMediaData clip = new MultiMediaData();
        clip.path = video;
        VideoMuxerData muxerData = new VideoMuxerData();
        muxerData.setVideoPath(video);
        muxerData.setPhotoDataList(Collections.singletonList(clip));
        muxerData.setCachePath(RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath());
        VLogPostManagerData data = new VLogPostManagerData();
        data.setTitle(title);
        data.setVideoPath(video);
        data.setVideoCover(file("cover.jpg", 512));
        data.setOrientation("v");
        data.setVideoMuxerData(muxerData);
        // With this set, a successful post deletes the draft; the failure test turns it off so the
        // saved state can be read back.
        data.setDeleteDraft(true);
        return data;
    }

    @Test
    public void postMuxesUploadsPublishesAndReportsDoneOnce() throws Exception {
        server = BackendServer.start(18080);
        VLogDraftBean draft = draft("我的第一条视频");
        VLogPostManagerData data = data("我的第一条视频");

        PostVLogManager.getInstance().postVLog(data, draft, false);

        // waitFor blocks until the end event arrives. The 2 s idle then runs any delayed
        // main-thread work, so a second end event would show up before the size check.
        Drive.waitFor("the post to finish", () -> !done.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, done.size());
        VLogPostManagerData posted = (VLogPostManagerData) done.get(0).obj;
        // 720 is the output width left on the muxer data after muxing.
        assertEquals(720, posted.getVideoMuxerData().getOutWidth());
        assertTrue(posted.getVideoInfo().mediaId.startsWith("mda-"));
        assertTrue(posted.getVideoCoverUrl().contains("/bos/vlog-image/"));
        // The server records each published title; exactly one publish reached it.
        assertEquals(Collections.singletonList("我的第一条视频"), server.publishedTitles());
        // the draft goes once the post is done, as the sync-to-draft box was not ticked
        assertNull(VLogSQLiteDataManager.getInstance().query(Integer.parseInt(draft.getID())));
        assertTrue(failed.isEmpty());
    }

    @Test
    public void failedUploadIsSavedAndRetryResumesIt() throws Exception {
        VLogDraftBean draft = draft("没有网络时的发布");
        VLogPostManagerData data = data("没有网络时的发布");
        // Kept so the draft survives the failure and its saved publish state can be checked.
        data.setDeleteDraft(false);

        // no backend: the cover's upload credentials can't be had
        PostVLogManager.getInstance().postVLog(data, draft, false);

        Drive.waitFor("the post to fail", () -> !failed.isEmpty());
        assertEquals("type_fail_upload", failed.get(0).optString("type"));
        VLogDraftBean saved = VLogSQLiteDataManager.getInstance().query(Integer.parseInt(draft.getID()));
        // The draft now carries state 22 and non-null publish data; the retry below is given only
        // the draft id.
        assertEquals(22, saved.getPublishstate());
        assertNotNull(saved.getPublishdata());

        // Started only now, so the retry can reach the server.
        server = BackendServer.start(18080);
        PostVLogManager.getInstance().retryPostVLog(draft.getID());

        Drive.waitFor("the retried post to finish", () -> !done.isEmpty());
        assertEquals(Collections.singletonList("没有网络时的发布"), server.publishedTitles());
    }

    @Test
    public void titleRule() throws Exception {
        // half-width characters count half
        assertEquals(3.0f, PostVLogManager.getSBCLength("ab中文"), 0f);
        // 19 units is over the 6-18 the publish screen allows: the chain refuses it too
        String tooLong = "一二三四五六七八九十一二三四五六七八九";
        // Nineteen full-width characters make 19 units, one past the upper bound.
        PostVLogManager.getInstance().postVLog(data(tooLong), draft(tooLong), false);
        Drive.waitFor("the refusal", () -> !failed.isEmpty());
        // A refused post must not also report publish end.
        assertTrue(done.isEmpty());
    }
}
