/*
 * Opens VideoShootingActivity through its real entry points and drives it by taps. Simulated time
 * moves only through the main looper's idleFor, so record lengths, count-downs and self-stops all
 * follow simulated milliseconds. A recorded clip is found by comparing the "duar" capture folder
 * before and after, and ShadowMediaMetadataRetriever is primed with the clip's path so later
 * readers see a 720x1280 video of the right length. setUp mounts storage and reports plenty of
 * free disk; one test shrinks the disk afterwards to reach the full-disk dialog.
 */
package com.baidu.ugc.ui.activity.videoshoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.gartelin.vlog.PluginInvoker;
import com.baidu.huipai.Drive;
import com.baidu.ugc.R;
import com.baidu.ugc.localfile.VideoImagePicker;
import com.baidu.ugc.localfile.entity.LocalVideoInfo;
import com.baidu.ugc.previeweditor.PreviewEditorActivity;
import com.baidu.ugc.ui.manager.UgcFileManager;
import com.baidu.ugc.ui.module.RecordActionButton;
import com.baidu.ugc.ui.widget.VertRecordProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import common.utils.FileUtils2;
import common.video.VideoFileUtils;
import gartelin.RedirectActivity;
import standin.backend.BackendServer;

/**
 * The capture screen as its callers open it, driven by taps on its own views: RN's
 * jumpToShootActivity (through RedirectActivity) for the plain shoot, the host's
 * startShootActivity for follow-shoot and chorus.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoShootingActivityTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(18080);
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        freeDisk(1 << 20); // 4 GB
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** The device's free space, in blocks of 4 kB. */
    private static void freeDisk(int blocks) {
        // The total is 1 << 21 blocks, which at 4 kB each is 8 GB; the free and available counts
        // are both set to the blocks argument.
        ShadowStatFs.registerStats("/", 1 << 21, blocks, blocks);
    }

    private static void idle(long ms) {
        // Advances the looper clock by ms and runs everything that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A tap as a user makes it: only on a view that shows and takes taps. */
    private static void tap(View view) {
        // A test fails here, rather than clicking a view the user could not reach.
        assertTrue("shown", view.isShown());
        assertTrue("takes taps", view.isClickable());
        view.performClick();
        // Runs the work the click posted.
        idle(0);
    }

    private Intent redirect(String openPanel) {
        Intent rn = new Intent(RuntimeEnvironment.getApplication(), RedirectActivity.class);
        rn.putExtra("openPanel", openPanel);
        RedirectActivity redirect = Robolectric.buildActivity(RedirectActivity.class, rn).setup().get();
        // The redirect must finish itself once it has forwarded the intent.
        assertTrue(redirect.isFinishing());
        return shadowOf(redirect).getNextStartedActivity();
    }

    /** The plain shoot as the RN screen opens it. */
    private static VideoShootingActivity shootFromRn() {
        Drive.launchMain();
        Drive.react().callMethod("RecordBridge", "jumpToShootActivity", "shoot");
        // Builds the RedirectActivity from the intent the bridge started, which then starts the
        // capture screen.
        Robolectric.buildActivity(RedirectActivity.class, Drive.nextStarted()).setup();
        return open(Drive.nextStarted());
    }

    private static VideoShootingActivity open(Intent intent) {
        // Fails at once if the entry point opened some other screen.
        assertEquals(VideoShootingActivity.class.getName(), intent.getComponent().getClassName());
        VideoShootingActivity activity = Robolectric.buildActivity(VideoShootingActivity.class, intent).setup().get();
        // The window manager shows the window, as a device's does (Robolectric leaves it GONE): a
        // Chronometer ticks only in a shown window.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        idle(0);
        return activity;
    }

    private static Set<File> clips() {
        // listFiles returns null while the folder does not exist, and that case is turned into an
        // empty set.
        File[] files = UgcFileManager.getPrivateCaptureRootChildDir("duar").listFiles();
        return new HashSet<>(Arrays.asList(files == null ? new File[0] : files));
    }

    /**
     * Taps record, records for ms, taps again to stop; returns the clip the recorder wrote, which
     * the device's media reader then knows as a 720x1280 video of that length.
     */
    private static File recordClip(VideoShootingActivity activity, long ms) {
        Set<File> before = clips();
        View record = activity.findViewById(R.id.ugc_capture_record_start_layout);
        tap(record);
        idle(ms);
        tap(record);
        idle(100);
        Set<File> written = clips();
        written.removeAll(before);
        // Exactly one new file per recording; a leftover file or a missing clip fails here.
        assertEquals(1, written.size());
        File clip = written.iterator().next();
        // Metadata is keyed by absolute path, so the duration of ms, for example "4000", is what
        // any reader of this clip gets.
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        return clip;
    }

    @Test
    public void twoClipsRecordedTheLastDeletedAndDoneOpensTheEditorWithTheFirst() {
        VideoShootingActivity activity = shootFromRn();
        // The plain shoot reports the type "none".
        assertEquals("none", activity.getShootType());

        File first = recordClip(activity, 4000);
        File second = recordClip(activity, 3500);
        assertTrue(first.length() > 0);
        assertTrue(second.length() > 0);

        View delete = activity.findViewById(R.id.ugc_capture_record_delete_btn);
        // Two taps on delete remove only the last clip, as the editor then receives just the
        // first.
        tap(delete);
        tap(delete);
        tap(activity.findViewById(R.id.ugc_capture_record_save_btn));

        // Saving closes the capture screen and starts the editor. The picker holds the one
        // remaining clip, with the 4000 ms duration from its metadata.
        assertTrue(activity.isFinishing());
        Intent editor = Drive.nextStarted();
        assertEquals(PreviewEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(1, VideoImagePicker.getInstance().getSelectedMedias().size());
        LocalVideoInfo clip = (LocalVideoInfo) VideoImagePicker.getInstance().getSelectedMedias().get(0);
        assertEquals(first.getAbsolutePath(), clip.path);
        assertEquals(4000, clip.duration);

        // The editor is built from the started intent, and the test waits until its edit manager
        // has loaded exactly one clip.
        ActivityController<PreviewEditorActivity> controller = Robolectric.buildActivity(PreviewEditorActivity.class, editor).setup();
        PreviewEditorActivity editing = controller.get();
        Drive.waitFor("the editor's clips", () -> editing.getVlogEditManager() != null
                && editing.getVlogEditManager().getInputMultiMediaData().size() == 1);
        assertEquals(first.getAbsolutePath(), editing.getVlogEditManager().getMultiMediaData(0).path);
        // A live editor would go on posting to the main thread into the next test.
        controller.pause().stop().destroy();
    }

    @Test
    public void aFullDiskShowsItsDialogInsteadOfRecording() {
        VideoShootingActivity activity = shootFromRn();
        freeDisk(10 * 256); // 10 MB, under the 50 MB that recording needs

        RecordActionButton record = activity.findViewById(R.id.ugc_capture_record_start_layout);
        // The tap must show the dialog instead of starting a recording.
        tap(record);

        assertTrue(activity.findViewById(R.id.ugc_vedio_dialog_layout).isShown());
        assertEquals(activity.getString(R.string.not_can_capture_hint),
                ((TextView) activity.findViewById(R.id.ugc_capture_common_dialog_message)).getText().toString());
        tap(activity.findViewById(R.id.ugc_capture_common_dialog_cancelbtn));
        assertFalse(activity.findViewById(R.id.ugc_vedio_dialog_layout).isShown());
        // After cancel the button is still in its pause state, so no recording began.
        assertEquals(RecordActionButton.BUTTON_STATE_PAUSE, record.getState());
    }

    /** Follow-shoot or chorus as the host opens them through the plugin interface. */
    private static VideoShootingActivity shootFromHost(String from, String jsonParam) {
        // The JSON is built by concatenation, with jsonParam inserted raw as an object. For
        // example, "chorus" with {"model_id":"3001"} gives
        // {"from":"chorus","jsonParam":{"model_id":"3001"}}.
        new PluginInvoker().invoke(RuntimeEnvironment.getApplication(), "UGC", "startShootActivity",
                "{\"from\":\"" + from + "\",\"jsonParam\":" + jsonParam + "}", null, null);
        return open(Drive.nextStarted());
    }

    /**
     * The template video at url, where the downloader stores it; the device reads it as 720x1280
     * of the song's length.
     */
    private static File templateVideo(String url, long ms) {
        // The file name comes from the md5 of the URL, and the metadata is registered before the
        // file exists, so it applies as soon as the download writes there.
        File video = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(),
                "video/" + VideoFileUtils.getVideoFileName(FileUtils2.md5(url)));
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        return video;
    }

    @Test
    public void followShootStopsByItselfAtTheTemplateVideosLength() {
        String url = server.baseUrl() + "video/3001.mp4";
        // 25000 ms here shows up as a progress bar maximum of 25.
        File video = templateVideo(url, 25000);
        VideoShootingActivity activity = shootFromHost("followshoot", "{\"video_url\":\"" + url + "\",\"toast_middle\":\"阿木\"}");
        VertRecordProgressBar bar = activity.findViewById(R.id.ugc_capture_record_progress_bar);
        // The maximum becomes 25 only once the template video has been read.
        Drive.waitFor("the template video", () -> bar.getMaxDuration() == 25);
        assertTrue(video.isFile());
        assertTrue(bar.isShown());
        // The host opens it with sound on; one tap on the mute button turns the sound off.
        TextView muteText = activity.findViewById(R.id.ugc_capture_mute_txt);
        // The screen opens showing open_tape, and after one tap it shows close_tape.
        assertEquals(activity.getString(R.string.open_tape), muteText.getText().toString());
        tap(activity.findViewById(R.id.ugc_capture_mute));
        assertEquals(activity.getString(R.string.close_tape), muteText.getText().toString());

        Set<File> before = clips();
        RecordActionButton record = activity.findViewById(R.id.ugc_capture_record_start_layout);
        tap(record);
        // 30 simulated seconds is more than the 25-second template, so recording must stop by
        // itself, leaving the pause state, full progress and one clip.
        idle(30000);

        assertEquals(RecordActionButton.BUTTON_STATE_PAUSE, record.getState());
        assertEquals(25, bar.getProgress(), 0.1);
        Set<File> written = clips();
        written.removeAll(before);
        assertEquals(1, written.size());
    }

    /** The lyric view as the user sees it. */
    private static Bitmap draw(View view) {
        // createBitmap throws when width or height is 0, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chorusLoadsItsLyricsAndTheLyricViewMovesOnWhileRecording() {
        templateVideo(server.baseUrl() + "video/3001.mp4", 25000);
        VideoShootingActivity activity = shootFromHost("chorus", "{\"model_id\":\"3001\"}");
        VertRecordProgressBar bar = activity.findViewById(R.id.ugc_capture_record_progress_bar);
        File lyrics = new File(UgcFileManager.getLyricsCacheFile(), "3001.data");
        // Waits for both the 25-second video and the lyrics file, 3001.data, in the lyrics cache.
        Drive.waitFor("the song's video and lyrics", () -> bar.getMaxDuration() == 25 && lyrics.isFile());
        assertFalse(activity.findViewById(R.id.record_start_hint_text).isShown()
                || activity.findViewById(R.id.record_album_hint_text).isShown());
        View lyricView = ((ViewGroup) activity.findViewById(R.id.vlog_lyrics_layout)).getChildAt(0);
        // The view is drawn before recording starts, as a baseline to compare against.
        Bitmap blank = draw(lyricView);

        RecordActionButton record = activity.findViewById(R.id.ugc_capture_record_start_layout);
        tap(record);
        idle(3500); // the count-down, then recording
        assertEquals(RecordActionButton.BUTTON_STATE_RECORD, record.getState());
        // The lyrics count as shown once the view's pixels differ from the baseline.
        Drive.waitFor("the lyrics shown", () -> !draw(lyricView).sameAs(blank));
        Bitmap firstLine = draw(lyricView);
        // 13 more seconds, with recording still under 25 s, must change the drawn line.
        idle(13000);
        assertEquals(RecordActionButton.BUTTON_STATE_RECORD, record.getState());
        assertFalse(draw(lyricView).sameAs(firstLine));
    }

    @Test
    public void chorusStopsByItselfAtTheSongsEndAndShowsItsFinishLayer() {
        templateVideo(server.baseUrl() + "video/3001.mp4", 25000);
        VideoShootingActivity activity = shootFromHost("chorus", "{\"model_id\":\"3001\"}");
        VertRecordProgressBar bar = activity.findViewById(R.id.ugc_capture_record_progress_bar);
        Drive.waitFor("the song", () -> bar.getMaxDuration() == 25);

        tap(activity.findViewById(R.id.ugc_capture_record_start_layout));
        idle(26500); // the count-down, then all but the song's last half second
        // From here a frame is drawn only as the clock moves: the finish layer's endless spin
        // would otherwise keep Robolectric drawing at one instant.
        ShadowChoreographer.setPaused(true);
        View finish = activity.findViewById(R.id.record_finish_layout);
        // Waits at most 20 × 100 ms = 2 s for the finish layer, stopping as soon as it shows.
        for (int i = 0; i < 20 && !finish.isShown(); i++) {
            idle(100);
        }
        idle(100);
        assertEquals(25, bar.getProgress(), 0.1);
        assertTrue(finish.isShown());
        // A non-zero width shows the chorus finish view has been laid out, not just made visible.
        assertTrue(activity.findViewById(R.id.record_finish_chorus_view).getWidth() > 0);
    }

    @Test
    public void albumFromOpensThePickerOverTheCamera() {
        // The "album" redirect opens the capture screen with the picker visible and the head bar
        // hidden.
        VideoShootingActivity activity = Robolectric.buildActivity(VideoShootingActivity.class, redirect("album")).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.getVideoImageSelectView().getVisibility());
        assertEquals(View.GONE, activity.getmHeadBarView().getVisibility());
    }
}
