/*
 * Exercises the preview editor's filter tab through view clicks against a BackendServer on port
 * 18080. setUp deletes downloaded AR resources and cached network lists so the filter list and its
 * files are fetched again, launches the main app, releases VLogManage and deletes every draft.
 * tearDown shuts down any open editor before stopping the server. openOnFilterTab opens a saved
 * two-clip draft through the VlogDataBridge openDraft call and waits for the four-row filter list.
 * tapFilter picks a row and waits for its unpacked lut.png. Tests read the engine's private
 * mFilter and mClipFilters fields and the saved draft.
 */
package com.baidu.ugc.previeweditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.huipai.Drive;
import com.baidu.ugc.R;
import com.baidu.ugc.ar.ArSettings;
import com.baidu.ugc.database.VLogSQLiteDataManager;
import com.baidu.ugc.drafs.model.VLogDraftBean;
import com.baidu.ugc.editvideo.data.MultiMediaData;
import com.baidu.ugc.editvideo.record.source.multimedia.VlogEditManager;
import com.baidu.ugc.previeweditor.manage.VLogManage;
import com.baidu.ugc.ui.adapter.FilterAdapter;
import com.baidu.ugc.ui.manager.UgcFileManager;
import com.baidu.ugc.utils.BdFileHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.backend.BackendServer;

/** The editor's filter tab, by taps: a filter for all clips or for one reaches the edit engine and stays in the draft. */
@RunWith(RobolectricTestRunner.class)
public class EditorFilterTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(18080);
        // Downloaded resources and cached lists of earlier runs would spare the downloads.
        BdFileHelper.deleteFile(ArSettings.AR_FOLDER);
        BdFileHelper.deleteFile(UgcFileManager.getPrivateCaptureRootChildDir("network"));
        Drive.launchMain();
        // Drops the VLogManage singleton so filter data held by an earlier test is loaded anew.
        VLogManage.releaseVLogManage();
        // Every stored draft is deleted, so one test's drafts can't show up in the next.
        for (VLogDraftBean bean : VLogSQLiteDataManager.getInstance().queryAllOrederByTime()) {
            VLogSQLiteDataManager.getInstance().deleteDraftData(new String[]{bean.getID()});
        }
    }

    @After
    public void tearDown() {
        // A live editor would go on posting to the main thread into the next test.
        if (editor != null) {
            // pause, stop, destroy follow the activity lifecycle order the controller expects.
            editor.pause().stop().destroy();
            editor = null;
        }
        server.stop();
    }

    /** A draft of two 5 s clips, as the editor saves it; its id. */
    private static String saveDraft() throws Exception {
        List<MultiMediaData> clips = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Empty files that exist on disk; the clips' files only need to exist for the draft to
            // open.
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip" + i + ".mp4");
            new FileOutputStream(file).close();
            MultiMediaData data = new MultiMediaData();
            data.path = file.getAbsolutePath();
            data.type = MultiMediaData.TYPE_VIDEO;
            // With start left at 0, each clip spans 5000 ms, so on the timeline the second clip
            // covers 5000 to 10000 ms.
            data.end = 5000;
            data.originalDuration = 5000;
            clips.add(data);
        }
        // Delegates to the other test's saver with nothing added to the edit.
        return PreviewEditorActivityTest.saveDraft(clips, edit -> {
        });
    }

    /**
     * Static so tearDown can reach the controller the static helper created; set to null once it
     * is destroyed.
     */
    private static ActivityController<PreviewEditorActivity> editor;

    /** The draft opened as JS opens it, on the filter tab with the list loaded. */
    private static PreviewEditorActivity openOnFilterTab(String id) {
        Drive.callForPromise("VlogDataBridge", "openDraft", id, "h");
        // nextStarted yields the Intent the openDraft call started, and the editor is built from
        // it as the system would.
        editor = Robolectric.buildActivity(PreviewEditorActivity.class, Drive.nextStarted()).setup();
        PreviewEditorActivity activity = editor.get();
        Drive.waitFor("the editor set up", () -> activity.findViewById(R.id.view_select_clip).isShown());
        ((ViewGroup) activity.findViewById(R.id.tab_bottom_layout)).findViewWithTag(2).performClick();
        RecyclerView list = activity.findViewById(R.id.preview_filter_listview);
        // Four rows and a shown list mean the list loaded from the server and the tab is visible.
        Drive.waitFor("the filter list", () -> list.getAdapter().getItemCount() == 4 && list.isShown());
        return activity;
    }

    /** Taps the filter at position and waits until its resource is unpacked and the row selected. */
    private static void tapFilter(PreviewEditorActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.preview_filter_listview);
        // The row's view holder exists only once the list has laid that position out.
        Drive.waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ugc_capture_filter_item_root).performClick();
        // Position 1 unpacks into folder 1 and any other position into folder 2, so this helper
        // serves positions 1 and 2.
        Drive.waitFor("filter " + position + " chosen", () -> ((FilterAdapter) list.getAdapter()).getSelectedIndex() == position
                && new File(ArSettings.getArFilterFolder(), (position == 1 ? "1" : "2") + "/lut.png").exists());
    }

    @Test
    public void filterForAllClipsAndForOneClipReachesTheEditEngine() throws Exception {
        PreviewEditorActivity activity = openOnFilterTab(saveDraft());
        VlogEditManager engine = activity.getVlogEditManager();
        TextView all = activity.findViewById(R.id.filter_all);
        TextView part = activity.findViewById(R.id.filter_part);
        assertEquals("全部片段", all.getText().toString());

        // All-clips mode is chosen before the tap, so the filter goes to every clip.
        all.performClick();
        tapFilter(activity, 1);
        String lut1 = new File(ArSettings.getArFilterFolder(), "1/lut.png").getAbsolutePath();
        // The engine keeps the chosen filter as the absolute path of its lut.png.
        Drive.waitFor("the filter for all clips", () -> lut1.equals(ReflectionHelpers.getField(engine, "mFilter")));
        assertEquals("500002", engine.getMultiMediaData(0).filterId);
        assertEquals("500002", engine.getMultiMediaData(1).filterId);

        // Per-clip mode, with the playhead at 6000 ms, which is inside the second clip (5000 to
        // 10000 ms), so the next filter targets clip 1 only.
        part.performClick();
        engine.seek(6000);
        tapFilter(activity, 2);
        Map<MultiMediaData, String> clipFilters = ReflectionHelpers.getField(engine, "mClipFilters");
        Drive.waitFor("the filter for the second clip", () -> clipFilters.containsKey(engine.getMultiMediaData(1)));
        assertEquals(new File(ArSettings.getArFilterFolder(), "2/lut.png").getAbsolutePath(), clipFilters.get(engine.getMultiMediaData(1)));
        // The first clip gets no entry of its own and keeps the filter id it got in all-clips
        // mode.
        assertNull(clipFilters.get(engine.getMultiMediaData(0)));
        assertEquals("500002", engine.getMultiMediaData(0).filterId);
        assertEquals("500003", engine.getMultiMediaData(1).filterId);
    }

    @Test
    public void savedAndReopenedDraftKeepsItsFilter() throws Exception {
        String id = saveDraft();
        PreviewEditorActivity activity = openOnFilterTab(id);
        activity.findViewById(R.id.filter_all).performClick();
        tapFilter(activity, 1);
        activity.findViewById(R.id.btn_save).performClick();
        // Saving is asynchronous, so the wait is on the stored second clip's filter id; the edit
        // config then names the filter.
        Drive.waitFor("the draft saved", () -> "500002".equals(PreviewEditorActivityTest.draftClips(id).get(1).filterId));
        assertTrue(VLogSQLiteDataManager.getInstance().query(Integer.parseInt(id)).getEditConfig().contains("清新"));

        // Released so the reopened editor rebuilds its state from the saved draft.
        VLogManage.releaseVLogManage();
        PreviewEditorActivity reopened = openOnFilterTab(id);
        RecyclerView list = reopened.findViewById(R.id.preview_filter_listview);
        assertEquals("清新", VLogManage.getInstance().getFilterItem("500002").name);
        // Row 1 reselected and the all-clips button selected show both the filter and its mode
        // came back from the draft.
        Drive.waitFor("清新 selected", () -> ((FilterAdapter) list.getAdapter()).getSelectedIndex() == 1);
        assertTrue(reopened.findViewById(R.id.filter_all).isSelected());
    }
}
