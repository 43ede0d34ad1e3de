/*
 * Opens PublishActivity the way the editor does and checks publishing, the draft button, the title
 * rules and the playback time labels. setUp starts BackendServer and hands the
 * RemoteMuxerVideoService binder to bindService. It also grants storage writing and mounts
 * external storage, so composing can write to the DCIM folder, then clears the post manager.
 * openFromEditor writes a 4096-byte clip to DCIM/Camera, wraps it in a ResultData, creates the
 * current draft and calls UgcSdk.enterToPublishActivity. It then builds the activity from the
 * Intent that call started. Each title goes in through publish, which waits past the double-click
 * guard before tapping.
 */
package com.baidu.huipai.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.commonlib.DataManager;
import com.baidu.huipai.Drive;
import com.baidu.huipai.R;
import com.baidu.huipai.file.Md5Utils2;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.database.VLogSQLiteDataManager;
import com.baidu.ugc.editvideo.data.MultiMediaData;
import com.baidu.ugc.editvideo.subtitle.SubTitleConfig;
import com.baidu.ugc.post.newpost.PostVLogManager;
import com.baidu.ugc.post.remoteproccess.RemoteMuxerVideoService;
import com.baidu.ugc.utils.DraftBoxManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.RecordingPromise;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.TimeZone;

import standin.backend.BackendServer;

/**
 * The publish screen as the editor opens it through UgcSdk.enterToPublishActivity:
 * a title of 6-18 units without emoji is composed through the post chain, and the RN app is sent
 * to "SelectUsers" with the composed video.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishActivityTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(18080);
        // Android binds the muxer service as the manifest declares it; here the binder is handed over
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, RemoteMuxerVideoService.class);
        // create runs onCreate, so onBind below returns the service's binder.
        RemoteMuxerVideoService service = Robolectric.buildService(RemoteMuxerVideoService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RemoteMuxerVideoService.class), service.onBind(bind));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the composed video is kept in the DCIM folder
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clears any post an earlier test left in the manager, so each test's publish starts from
        // no post.
        PostVLogManager.getInstance().reset();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** What the editor does on "next": keeps the edit as the current draft and opens the screen. */
    private PublishActivity openFromEditor() throws Exception {
        // 0 ms: the tests that call this do not read the time labels, so the clip needs no length.
        return openFromEditor(0);
    }

    private PublishActivity openFromEditor(long clipMs) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a clip the user picked from the gallery
        File video = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/clip.mp4");
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            // 4096 zero bytes give the clip a size and content; the tests check that this file
            // survives the post's cleanup.
            out.write(new byte[4096]);
        }
        MultiMediaData clip = new MultiMediaData();
        clip.path = video.getAbsolutePath();
        clip.type = 1;
        // end is the clip length in ms that the total-duration label shows, for example 4000 reads
        // "00:04".
        clip.end = clipMs;
        UgcSdk.ResultData result = new UgcSdk.ResultData();
        result.photoDataList = Collections.singletonList(clip);
        result.videoPath = clip.path;
        result.mSubTitleConfig = new SubTitleConfig();
        result.orientation = "v";
        DraftBoxManager.getInstance().generateVLogDraftBean();
        UgcSdk.getInstance().enterToPublishActivity(app, result, "edit", false, "vlog_edit", "editor", 4000, "");
        // The screen is started from the application, so its Intent comes from the app's queue,
        // with extras such as "path".
        Intent intent = Drive.nextStarted();
        assertEquals(PublishActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PublishActivity.class, intent).setup().get();
    }

    private static void publish(PublishActivity screen, String title) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.video_title_edittext)).setText(title);
        // taps less than a second apart are dropped as double clicks
        Thread.sleep(1100);
        screen.findViewById(R.id.save_and_publish).performClick();
    }

    @Test
    public void goodTitleIsComposedAndHandedToSelectUsersWhoseUploadSendsIt() throws Exception {
        Drive.launchMain();
        ReactApplicationContext react = Drive.react();
        PublishActivity screen = openFromEditor();
        File clip = new File(screen.getIntent().getStringExtra("path"));

        publish(screen, "我的第一条视频");

        // The last emitted event is read only after the screen has finished, when it has handed
        // over to the RN app.
        Drive.waitFor("the screen to close", screen::isFinishing);
        // Takes the last event, since earlier events may have been emitted on the same context.
        ReactApplicationContext.EmittedEvent event = react.getEmittedEvents().get(react.getEmittedEvents().size() - 1);
        assertEquals("startPage", event.name);
        JSONObject page = new JSONObject(String.valueOf(event.data));
        assertEquals("SelectUsers", page.getString("page"));
        assertEquals("我的第一条视频", page.getJSONObject("params").getString("videoName"));
        // compose only: the RN app sends it on, nothing is published from here
        assertFalse(server.publishedTitles().contains("我的第一条视频"));
        // the picked clip and the gallery copy outlive the post's cleanup
        File composed = new File(page.getJSONObject("params").getString("creationPath"));
        assertTrue(clip.isFile());
        assertTrue(composed.isFile());

        DataManager.getInstance().setUserName("demo");
        DataManager.getInstance().setPassword("demo1234");
        // uploadVideo works with the user set in DataManager just above; demo/demo1234 is the pair
        // this server accepts, as in AutoLoginTest.
        RecordingPromise upload = Drive.callForPromise("VlogDataBridge", "uploadVideo", composed.getPath(), "v");
        assertEquals("onSuccess", new JSONObject((String) upload.getValue()).getString("status"));
        // The server keeps uploads by the file's MD5; equal MD5s show that the composed bytes
        // arrived unchanged.
        assertEquals(Md5Utils2.md5OfFile(composed), Md5Utils2.md5OfFile(server.uploadedFile(Md5Utils2.md5OfFile(composed))));
    }

    @Test
    public void draftButtonSavesTheTitle() throws Exception {
        PublishActivity screen = openFromEditor();
        ((EditText) screen.findViewById(R.id.video_title_edittext)).setText("草稿里的标题");
        screen.findViewById(R.id.video_save_draft_layout).performClick();

        // The draft may be written after the click returns, so the test polls the stored drafts
        // for the typed title.
        Drive.waitFor("the saved draft", () -> VLogSQLiteDataManager.getInstance().queryAllOrederByTime().stream()
                .anyMatch(draft -> "草稿里的标题".equals(draft.getTitle())));
        assertEquals("已成功保存至个人中心-草稿箱", Drive.latestToast());
    }

    @Test
    public void badTitlesAreRefused() throws Exception {
        PublishActivity screen = openFromEditor();
        String noTitle = screen.getString(R.string.vlog_publish_no_title);

        // 2 characters, below the minimum of 6.
        publish(screen, "太短");
        assertEquals(noTitle, Drive.latestToast());
        // 19 characters, one over 18; both length failures show the no-title text.
        publish(screen, "一二三四五六七八九十一二三四五六七八九");
        assertEquals(noTitle, Drive.latestToast());
        // 7 characters plus one emoji written as a surrogate pair: the length is within range, and
        // the emoji is what gets refused.
        publish(screen, "今天天气真好呀\uD83D\uDE00");
        assertEquals(screen.getString(R.string.vlog_publish_no_emoji), Drive.latestToast());
        // None of the refused titles closes the screen.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void playbackControllerShowsTheClipLengthInAHalfHourZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A zone with a half-hour offset shows whether the labels come from the milliseconds
        // alone: 4000 ms must read 00:04 in any zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            PublishActivity screen = openFromEditor(4000);
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals("00:04", ((TextView) screen.findViewById(R.id.tv_total_duration)).getText().toString());
            assertEquals("00:00", ((TextView) screen.findViewById(R.id.tv_current_time)).getText().toString());
        } finally {
            // Restores the zone so later tests in the same JVM run with the default again.
            TimeZone.setDefault(zone);
        }
    }
}
