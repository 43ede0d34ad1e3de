/*
 * Tests the preview editor host on drafts, mostly through simulated taps and touches on its view
 * tree. saveDraft writes a draft through DraftBoxManager. openDraft makes the VlogDataBridge
 * openDraft call and builds the activity from the Intent that call starts. draftClips and
 * getMusicData read the stored draft back. Each test starts a BackendServer on port 18080,
 * launches the main app, clears the VLogManage and subtitle helper state and deletes every draft;
 * tearDown destroys the editor kept in the static controller. Tests cover splitting, rotating,
 * moving and zooming a clip, a configuration change, music volume, manual and AI subtitles, and a
 * clip file that is gone.
 */
package com.baidu.ugc.previeweditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.baidu.commonlib.DataManager;
import com.baidu.huipai.Drive;
import com.baidu.huipai.Start;
import com.baidu.ugc.R;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.database.VLogSQLiteDataManager;
import com.baidu.ugc.drafs.model.VLogDraftBean;
import com.baidu.ugc.editvideo.data.MultiMediaData;
import com.baidu.ugc.editvideo.editmusic.shaft.MusicAudioContainer;
import com.baidu.ugc.editvideo.editsubtitle.SubtitleHelper;
import com.baidu.ugc.editvideo.player.AudioPlayData;
import com.baidu.ugc.editvideo.record.source.multimedia.VlogEditManager;
import com.baidu.ugc.editvideo.subtitle.SubTitleUnit;
import com.baidu.ugc.editvideo.view.SelectTextView;
import com.baidu.ugc.editvideo.view.shaft.SubtitleDragSlider;
import com.baidu.ugc.previeweditor.manage.VLogManage;
import com.baidu.ugc.utils.DraftBoxManager;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import standin.backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

/** A draft opened through the RN bridge comes up in the editor host, and the editor saves it back. */
@RunWith(RobolectricTestRunner.class)
public class PreviewEditorActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(18080);
        Drive.launchMain();
        VLogManage.releaseVLogManage();
        // The subtitle helper outlives the editors, as the end of the last editor leaves it.
        SubtitleHelper.getInstance(RuntimeEnvironment.getApplication()).onDestroy();
        // Every stored draft is deleted, so draft ids and lists from other tests can't interfere.
        for (VLogDraftBean bean : VLogSQLiteDataManager.getInstance().queryAllOrederByTime()) {
            VLogSQLiteDataManager.getInstance().deleteDraftData(new String[]{bean.getID()});
        }
    }

    @After
    public void tearDown() {
        // A live editor would go on posting to the main thread into the next test.
        if (editor != null) {
            // pause, stop, destroy follow the activity lifecycle order.
            editor.pause().stop().destroy();
            editor = null;
        }
        server.stop();
    }

    /** A draft of one 5 s clip whose file exists (or not), as the editor saves it. */
    private static String saveDraft(boolean fileExists) throws Exception {
        return saveDraft(fileExists, edit -> {
        });
    }

    private static String saveDraft(boolean fileExists, Consumer<DraftBoxManager.DraftEditSaveBean> more)
            throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // Deleted first, so a file left by an earlier test can't make fileExists false a lie.
        clip.delete();
        if (fileExists) {
            new FileOutputStream(clip).close();
        }
        MultiMediaData data = new MultiMediaData();
        data.path = clip.getAbsolutePath();
        data.type = MultiMediaData.TYPE_VIDEO;
        // start stays 0, so the clip runs 5000 ms, which the editor shows as 00:05.
        data.end = 5000;
        data.originalDuration = 5000;
        List<MultiMediaData> clips = new ArrayList<>();
        clips.add(data);
        return saveDraft(clips, more);
    }

    /** A draft of clips as the editor saves it, after more has filled in the rest; its id. */
    static String saveDraft(List<MultiMediaData> clips, Consumer<DraftBoxManager.DraftEditSaveBean> more) {
        // With no current draft id and a released DraftBoxManager, saving creates a new draft
        // rather than updating one left by an earlier call.
        UgcSdk.getInstance().setDraftID(null);
        DraftBoxManager.release();
        DraftBoxManager.DraftEditSaveBean edit = new DraftBoxManager.DraftEditSaveBean();
        edit.mMultiMediaDatas = clips;
        for (MultiMediaData clip : clips) {
            // The edit's duration is the sum of end minus start; two clips of 0 to 5000 give
            // 10000.
            edit.mDuration += clip.end - clip.start;
        }
        // more runs after clips and duration are set and before the save, so it can add music or
        // subtitles, or override either.
        more.accept(edit);
        DraftBoxManager.getInstance().getDraftSaveBean().mDraftEditSaveBean = edit;
        DraftBoxManager.getInstance().getDraftSaveBean().mDraftExtraBean.isShowToast = false;
        // Saving sets the new draft's id on UgcSdk, which is read right after.
        DraftBoxManager.getInstance().generateAndSaveVLogDraftBean(false);
        String id = UgcSdk.getInstance().getDraftID();
        // Cleared again so the editor opened later isn't already tied to this draft.
        UgcSdk.getInstance().setDraftID(null);
        DraftBoxManager.release();
        return id;
    }

    /**
     * Static so tearDown can reach the controller the static helpers create.
     */
    private static ActivityController<PreviewEditorActivity> editor;

    /** openDraft as JS calls it, and the editor host started from the Intent it sends. */
    private static PreviewEditorActivity openDraft(String id) {
        Drive.callForPromise("VlogDataBridge", "openDraft", id, "h");
        Intent intent = Drive.nextStarted();
        editor = Robolectric.buildActivity(PreviewEditorActivity.class, intent).setup();
        PreviewEditorActivity activity = editor.get();
        // The null check covers the window before the clip view has been inflated.
        Drive.waitFor("the editor set up", () -> activity.findViewById(R.id.view_select_clip) != null
                && activity.findViewById(R.id.view_select_clip).isShown());
        return activity;
    }

    static List<MultiMediaData> draftClips(String id) {
        VLogDraftBean bean = VLogSQLiteDataManager.getInstance().query(Integer.parseInt(id));
        // The stored clip list is JSON; the anonymous TypeToken carries the generic list type for
        // parsing.
        return bean.parseClass(bean.getMultimediadata(), new TypeToken<ArrayList<MultiMediaData>>() {
        });
    }

    @Test
    public void draftOpensInTheEditorAndSavingUpdatesIt() throws Exception {
        String id = saveDraft(true);
        // Its last publish failed (state 2); an edit saved makes it a plain draft again (-1).
        VLogDraftBean stored = VLogSQLiteDataManager.getInstance().query(Integer.parseInt(id));
        // The changed bean is written back under the same id, so the draft reads as failed before
        // the editor opens it.
        stored.setPublishstate(2);
        VLogSQLiteDataManager.getInstance().addOrUpdateDraftData(Integer.parseInt(id), stored);
        PreviewEditorActivity activity = openDraft(id);

        VlogEditManager manager = activity.getVlogEditManager();
        assertEquals(1, manager.getInputMultiMediaData().size());
        assertEquals(draftClips(id).get(0).path, manager.getMultiMediaData(0).path);
        assertEquals(activity.getString(R.string.video_edit_duration, "00:05"),
                ((TextView) activity.findViewById(R.id.tv_total_duration)).getText().toString());

        // Split the clip at 2 s on the clip tab, then save the draft.
        manager.seek(2000);
        ((ViewGroup) activity.findViewById(R.id.options_container)).getChildAt(0).performClick();
        assertEquals(2, manager.getInputMultiMediaData().size());
        activity.findViewById(R.id.btn_save).performClick();

        // Saving is asynchronous, so the test waits for the stored draft to hold both halves.
        Drive.waitFor("the draft saved", () -> draftClips(id).size() == 2);
        List<MultiMediaData> saved = draftClips(id);
        assertEquals(2000, saved.get(0).end);
        assertEquals(2000, saved.get(1).start);
        // The editor keeps the opened draft as the current one after saving.
        assertEquals(id, UgcSdk.getInstance().getDraftID());
        assertEquals(-1, VLogSQLiteDataManager.getInstance().query(Integer.parseInt(id)).getPublishstate());
    }

    /** The visible view showing text, or its nearest parent that takes taps, tapped. */
    private static void tap(View root, String text) {
        // Matches only a shown TextView whose whole text equals text.
        View view = find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
        assertTrue("no view shows " + text, view != null);
        // A label often sits inside the view that takes the tap, so the walk climbs to the first
        // ancestor with a click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Runs work the click posted to the main thread before the caller checks anything.
        ShadowLooper.idleMainLooper();
    }

    /** The first shown view that passes test, depth first. */
    private static View find(View view, Predicate<View> test) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is pruned
        // whole.
        if (!view.isShown()) {
            return null;
        }
        // The view is tested before its children, so a matching parent wins over a matching child.
        if (test.test(view)) {
            return view;
        }
        // The instanceof check in the condition skips the loop for leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** One touch event on view, with a finger at each x, y pair. */
    private static void touch(View view, int action, float... xy) {
        // Values come in x, y pairs; integer division drops an odd trailing value.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids run 0, 1, … in argument order.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event time 0, no meta or button state, precision 1 on both axes, and device,
        // edge flags, source and flags all 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, properties.length, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editorOpensWithRealBitmaps() throws Exception {
        // Robolectric's native graphics look up their java.nio classes once, on first use; when
        // that is on one of Glide's decode threads the lookup fails and aborts the JVM.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        PreviewEditorActivity activity = openDraft(saveDraft(true));

        View volume = activity.findViewById(R.id.video_select_volume_process_view);
        // A width above zero shows the volume view's background really decoded to a bitmap.
        assertTrue(((BitmapDrawable) volume.getBackground()).getBitmap().getWidth() > 0);
        // Writes an image of the whole window to target/editor.png.
        Start.screenshot(activity.getWindow().getDecorView(), new File("target/editor.png"));
    }

    @Test
    public void aClipIsRotatedMovedAndZoomed() throws Exception {
        PreviewEditorActivity activity = openDraft(saveDraft(true));
        // Tapping the montage option opens the rotate dialog fragment tagged video_rotate.
        tap(activity.getWindow().getDecorView(), activity.getString(R.string.ugc_option_montage_text));
        View view = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("video_rotate"))
                .getView();

        // Turn once, drag 50 px right, then spread two fingers from 100 to 200 px apart.
        view.findViewById(R.id.btn_rotate).performClick();
        View preview = view.findViewById(R.id.preview_container);
        touch(preview, MotionEvent.ACTION_DOWN, 100, 100);
        // The finger moves from (100, 100) to (150, 180); the x shift of 50 is what the test
        // checks.
        touch(preview, MotionEvent.ACTION_MOVE, 150, 180);
        touch(preview, MotionEvent.ACTION_UP, 150, 180);
        touch(preview, MotionEvent.ACTION_DOWN, 100, 300);
        // The second finger's index 1 is shifted into the action's pointer-index bits. It lands at
        // (200, 300), 100 px from the first.
        touch(preview, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 300, 200, 300);
        // The second finger moves to (300, 300), 200 px from the first, so the spread doubles from
        // 100 to 200 and the expected scale is 2.
        touch(preview, MotionEvent.ACTION_MOVE, 100, 300, 300, 300);
        view.findViewById(R.id.btn_save).performClick();
        ShadowLooper.idleMainLooper();

        MultiMediaData clip = activity.getVlogEditManager().getMultiMediaData(0);
        // One tap on rotate gives 90 degrees.
        assertEquals(90, clip.angle, 0.01);
        assertEquals(50, clip.x, 0.01);
        assertEquals(2, clip.scaleX, 0.01);
    }

    @Test
    public void theRotateDialogLeftOpenIsClosedWhenTheEditorIsTurned() throws Exception {
        PreviewEditorActivity activity = openDraft(saveDraft(true));
        tap(activity.getWindow().getDecorView(), activity.getString(R.string.ugc_option_montage_text));

        // The system builds the editor anew, dialog and all, but the dialog's clip stays behind.
        RuntimeEnvironment.setQualifiers("+land");
        editor.configurationChange();
        ShadowLooper.idleMainLooper();

        // Neither the new activity nor the window holds a live rotate dialog.
        assertEquals(null, editor.get().getSupportFragmentManager().findFragmentByTag("video_rotate"));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aMusicSegmentGetsItsVolume() throws Exception {
        // As the editor lays music out: an empty stretch of no length, the song, the rest.
        AudioPlayData song = new AudioPlayData("/sdcard/song.mp3", 0, 3000, 0.5f);
        // realDuration is set to match each segment's 3000 and 2000 ms lengths.
        song.realDuration = 3000;
        AudioPlayData rest = new AudioPlayData(null, 0, 2000, 0f);
        rest.realDuration = 2000;
        // The saved order is the zero-length segment, the song, then the rest, and the test
        // expects only index 1 to change.
        String id = saveDraft(true, edit -> edit.mAudioPlayDatas = new ArrayList<>(
                Arrays.asList(new AudioPlayData(null, 0, 0, 0f), song, rest)));
        PreviewEditorActivity activity = openDraft(id);
        View root = activity.getWindow().getDecorView();

        tap(root, activity.getString(R.string.ugc_edit_music_text));
        // Tapping the music container selects the song segment so its volume option applies to it.
        find(root, v -> v instanceof MusicAudioContainer).performClick();
        tap(root, activity.getString(R.string.ugc_edit_text_option_music_volume));
        // Dragging the slider to 0.3 of its length sets the segment's volume to 0.3.
        Drive.drag(activity.findViewById(R.id.ugc_video_bg_volume), 0.3f);
        activity.findViewById(R.id.btn_save).performClick();

        Drive.waitFor("the draft saved", () -> {
            String music = VLogSQLiteDataManager.getInstance().query(Integer.parseInt(id)).getMusicData();
            // Saving is asynchronous; the stored music JSON containing 0.3 shows the new volume
            // was written.
            return music != null && music.contains("0.3");
        });
        VLogDraftBean bean = VLogSQLiteDataManager.getInstance().query(Integer.parseInt(id));
        // The draft's music data is a JSON object whose audioPlayDatas string holds the segment
        // list.
        List<AudioPlayData> saved = bean.parseClass(new JSONObject(bean.getMusicData()).getString("audioPlayDatas"),
                new TypeToken<ArrayList<AudioPlayData>>() {
                });
        // The song goes from 0.5 to 0.3 while both silent segments stay at 0.
        assertEquals(0f, saved.get(0).volume, 0.001);
        assertEquals(0.3f, saved.get(1).volume, 0.001);
        assertEquals(0f, saved.get(2).volume, 0.001);
    }

    /** The lines of the subtitle track; none while it is cleared for a new recognition. */
    private static List<String> lines(List<SubTitleUnit> units) {
        List<String> lines = new ArrayList<>();
        // A null list counts as empty.
        for (SubTitleUnit unit : units == null ? new ArrayList<SubTitleUnit>() : units) {
            lines.add(unit.line);
        }
        return lines;
    }

    /** Types a line into the subtitle box and taps its next arrow. */
    private static void enterSubtitle(PreviewEditorActivity activity, String line) {
        ((EditText) activity.findViewById(R.id.chinese_language_et)).setText(line);
        activity.findViewById(R.id.next_iv).performClick();
        // Advances the clock 200 ms so the delayed work after the arrow tap runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Opens the text tab, picks manual entry and types line there. */
    private static void addManualSubtitle(PreviewEditorActivity activity, String line) {
        View root = activity.getWindow().getDecorView();
        tap(root, activity.getString(R.string.ugc_edit_text_text));
        tap(root, activity.getString(R.string.ugc_edit_text_option_manual));
        enterSubtitle(activity, line);
    }

    @Test
    public void aSubtitleIsAddedEditedAndDeleted() throws Exception {
        PreviewEditorActivity activity = openDraft(saveDraft(true));
        View root = activity.getWindow().getDecorView();
        SelectTextView text = activity.findViewById(R.id.view_select_text);

        addManualSubtitle(activity, "早上好");
        assertEquals(Arrays.asList("早上好"), lines(text.getSubtitleList()));

        // The playhead moved into the subtitle brings up its edit and delete buttons.
        activity.getVlogEditManager().seek(500);
        ShadowLooper.idleMainLooper();
        tap(root, activity.getString(R.string.ugc_edit_text_option_edit));
        enterSubtitle(activity, "早安");
        assertEquals(Arrays.asList("早安"), lines(text.getSubtitleList()));

        tap(root, activity.getString(R.string.ugc_edit_text_option_delete));
        assertTrue(lines(text.getSubtitleList()).isEmpty());
    }

    @Test
    public void aSubtitleIsEditedWhereItStarts() throws Exception {
        PreviewEditorActivity activity = openDraft(saveDraft(true));
        View root = activity.getWindow().getDecorView();
        SelectTextView text = activity.findViewById(R.id.view_select_text);

        addManualSubtitle(activity, "早上好");
        // A manual subtitle starts at the playhead position at the time it is added.
        assertEquals(activity.getVlogEditManager().getCurrentPlayTime(), text.getSubtitleList().get(0).startTime);

        // Away from the app and back, the editor returns to the playhead, where the subtitle starts.
        editor.pause().stop();
        editor.restart().start().resume();
        ShadowLooper.idleMainLooper();
        tap(root, activity.getString(R.string.ugc_edit_text_option_edit));
        enterSubtitle(activity, "早安");
        assertEquals(Arrays.asList("早安"), lines(text.getSubtitleList()));
    }

    private static SubTitleUnit unit(String line, long start, long end) {
        SubTitleUnit unit = new SubTitleUnit();
        unit.line = line;
        unit.startTime = start;
        unit.endTime = end;
        return unit;
    }

    @Test
    public void aSecondEditStartsWithItsOwnSubtitles() throws Exception {
        // Saved first and with no subtitles; the draft opened next carries one AI and one edited
        // subtitle.
        String second = saveDraft(true);
        PreviewEditorActivity activity = openDraft(saveDraft(true, edit -> {
            edit.mAiSubtitleList = new ArrayList<>(Arrays.asList(unit("字幕1", 0, 2000)));
            edit.mEditeSubtitleList = new ArrayList<>(Arrays.asList(unit("你好", 2000, 4000)));
        }));
        tap(activity.getWindow().getDecorView(), activity.getString(R.string.ugc_edit_text_text));
        SelectTextView text = activity.findViewById(R.id.view_select_text);
        // The AI line and the edited line both appear on the track, in that order here.
        assertEquals(Arrays.asList("字幕1", "你好"), lines(text.getSubtitleList()));
        // The first editor is fully destroyed before the second opens, and openDraft then replaces
        // the static controller.
        activity.finish();
        editor.pause().stop().destroy();

        activity = openDraft(second);
        tap(activity.getWindow().getDecorView(), activity.getString(R.string.ugc_edit_text_text));
        text = activity.findViewById(R.id.view_select_text);
        // An empty track shows no subtitle from the first draft reached the second.
        assertTrue(lines(text.getSubtitleList()).isEmpty());
    }

    /** Runs the main looper's clock on until the subtitle track holds these lines. */
    private static void awaitLines(SelectTextView text, List<String> lines) {
        // Each poll moves the main looper's clock 100 ms forward before comparing the lines.
        Drive.waitFor("subtitles " + lines, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return lines.equals(lines(text.getSubtitleList()));
        });
    }

    @Test
    public void aiCaptionsAreKeptApartFromTheEditedOnes() throws Exception {
        // A signed-in user, and a clip whose 5 s audio track (80000 bytes at 128 kbps) the
        // caption service hears.
        DataManager.getInstance().setUserName("demo");
        DataManager.getInstance().setPassword("demo1234");
        String id = saveDraft(true);
        // 128 kbps is 16000 bytes/s, so 80000 bytes last 80000 / 16000 = 5 s; the track is mono
        // AAC at 8000 Hz.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(draftClips(id).get(0).path),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 8000, 1), new byte[80000]);
        PreviewEditorActivity activity = openDraft(id);
        View root = activity.getWindow().getDecorView();
        SelectTextView text = activity.findViewById(R.id.view_select_text);

        tap(root, activity.getString(R.string.ugc_edit_text_text));
        activity.findViewById(R.id.ai_text_tv).performClick();
        // The server's recognition answers with these three captions.
        awaitLines(text, Arrays.asList("字幕1", "字幕2", "字幕3"));

        // A tap on the left of 字幕2 in the subtitle track selects it and moves the playhead in.
        View second = find(root, v -> v instanceof SubtitleDragSlider
                && "字幕2".equals(((SubtitleDragSlider) v).getSubTitleUnit().line));
        // (1, 1) is in the slider's own coordinates, near its left edge.
        touch(second, MotionEvent.ACTION_DOWN, 1, 1);
        touch(second, MotionEvent.ACTION_UP, 1, 1);
        ShadowLooper.idleMainLooper();
        tap(root, activity.getString(R.string.ugc_edit_text_option_edit));
        enterSubtitle(activity, "你好");

        // Recognised again, the captions keep off the edited one.
        activity.findViewById(R.id.ai_text_tv).performClick();
        // Recognising again asks for confirmation; the OK button is looked up in that dialog's
        // window.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.edit_text_ai_ok));
        // The edited line stays in the second caption's place instead of being replaced by a
        // recognised caption.
        awaitLines(text, Arrays.asList("字幕1", "你好", "字幕3"));
    }

    @Test
    public void draftWhoseClipIsGoneIsNotOpened() throws Exception {
        // The draft points at a clip file that doesn't exist.
        String id = saveDraft(false);
        Drive.callForPromise("VlogDataBridge", "openDraft", id, "h");
        // Built directly rather than through openDraft, which waits for the clip view to be shown.
        editor = Robolectric.buildActivity(PreviewEditorActivity.class, Drive.nextStarted()).setup();
        PreviewEditorActivity activity = editor.get();
        ShadowLooper.idleMainLooper();

        // A dialog is up and no clip was loaded into the engine.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, activity.getVlogEditManager().getInputMultiMediaData().size());
    }
}
