/*
 * Drives the capture screen's filter, beauty and sticker panels by taps, and checks what ends up
 * in the RecordManager held in the activity's mRecordManager field. setUp clears earlier downloads
 * and cached lists, grants the permissions, and opens VideoShootingActivity with the intent that
 * RedirectActivity starts for "shoot". The screen then loads its lists from the running server.
 * Each step waits on a Drive.waitFor condition: the list size, a laid-out row, or the engine's
 * state. The last test builds a StickerGridAdapter directly, with no server involved.
 */
package com.baidu.ugc.ui.activity.videoshoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.huipai.Drive;
import com.baidu.minivideo.ar.effect.StickerEffect;
import com.baidu.ugc.R;
import com.baidu.ugc.ar.ArSettings;
import com.baidu.ugc.ar.duar.DuFaceItem;
import com.baidu.ugc.ar.fu.FuFaceItem;
import com.baidu.ugc.record.RecordManager;
import com.baidu.ugc.ui.adapter.StickerGridAdapter;
import com.baidu.ugc.ui.manager.UgcFileManager;
import com.baidu.ugc.utils.BdFileHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import gartelin.RedirectActivity;
import standin.backend.BackendServer;

/**
 * The capture screen's filter and sticker panels, by taps: the lists come from the stand-in's
 * vlog/cameradata, a chosen filter or sticker is downloaded, unpacked and handed to the record engine.
 */
@RunWith(RobolectricTestRunner.class)
public class ShootEffectsTest {
    private BackendServer server;
    private VideoShootingActivity activity;

    @Before
    public void setUp() throws Exception {
        // The port is fixed here because nothing in these tests passes baseUrl() to the screen.
        server = BackendServer.start(18080);
        // Downloaded resources and cached lists of earlier runs would spare the downloads.
        BdFileHelper.deleteFile(ArSettings.AR_FOLDER);
        BdFileHelper.deleteFile(UgcFileManager.getPrivateCaptureRootChildDir("network"));
        // Permissions are granted before any activity is built, so the screens see them from
        // creation on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Going through RedirectActivity gives the capture screen the same intent and extras that
        // its caller builds.
        Intent rn = new Intent(RuntimeEnvironment.getApplication(), RedirectActivity.class);
        rn.putExtra("openPanel", "shoot");
        Intent intent = shadowOf(Robolectric.buildActivity(RedirectActivity.class, rn).setup().get()).getNextStartedActivity();
        activity = Robolectric.buildActivity(VideoShootingActivity.class, intent).setup().get();
        // Shown as a device shows it, so that frames draw.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        // Runs the work the screen posted while starting up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private RecordManager engine() {
        // Read by reflection, so renaming the field breaks every engine assertion in this class.
        return ReflectionHelpers.getField(activity, "mRecordManager");
    }

    /** The row at position, once the list has laid it out. */
    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null until the row is laid out, so the wait
        // comes first and the second lookup is then non-null.
        Drive.waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void chosenFilterReachesTheRecordEngine() {
        // Opens the beauty panel first, then switches it to the filter tab.
        activity.findViewById(R.id.ugc_capture_beauty_container).performClick();
        activity.findViewById(R.id.filter_tv).performClick();
        RecyclerView list = activity.findViewById(R.id.ugc_capture_filter);
        // The list is expected to hold the 4 entries the server's list produces.
        Drive.waitFor("the filter list", () -> list.getAdapter().getItemCount() == 4);
        assertTrue(list.isShown());

        // Row 1's label must match the server's entry before that row is tapped.
        View row = row(list, 1);
        assertEquals("清新", ((TextView) row.findViewById(R.id.ugc_capture_filter_name)).getText().toString());
        row.findViewById(R.id.ugc_capture_filter_item_root).performClick();

        // The filter arrives only after its download and unpacking, so the check waits instead of
        // asserting at once.
        Drive.waitFor("the filter in the engine", () -> engine().getFilter() != null);
        // The folder path must end in the filter's id, 1, and contain the unpacked
        // filter_config.json.
        String path = engine().getFilter().b();
        assertTrue(path, path.endsWith("/filters/1"));
        assertTrue(new File(path, "filter_config.json").exists());
    }

    @Test
    public void beautyAndThinFaceSlidersSetTheEngineLevels() {
        activity.findViewById(R.id.ugc_capture_beauty_container).performClick();
        activity.findViewById(R.id.beautiful_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Dragging to 60% of the bar must give an engine level of 0.6, within 0.02.
        Drive.drag(activity.findViewById(R.id.ugc_beautiful_seekbar), 0.6f);
        assertEquals(0.6f, engine().getBeauty(), 0.02f);

        // Switching tabs shows the thin-face bar, which sets a separate engine level.
        activity.findViewById(R.id.face_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Drive.drag(activity.findViewById(R.id.ugc_thin_face_seekbar), 0.3f);
        assertEquals(0.3f, engine().getEyeAndFace(), 0.02f);
    }

    @Test
    public void chosenStickerIsDownloadedAndReachesTheArEngine() {
        activity.findViewById(R.id.ugc_capture_sticker_container).performClick();
        RecyclerView grid = activity.findViewById(R.id.ugc_capture_sticker_recyclerview);
        // As with filters, the grid must reach 4 items before any row is tapped.
        Drive.waitFor("the sticker grid", () -> grid.getAdapter().getItemCount() == 4);

        // Tapping a sticker that is not yet on disk starts its download; the engine check waits
        // for it to finish.
        row(grid, 1).performClick();

        Drive.waitFor("the sticker in the engine", () -> engine().getStickerEffect() != null);
        StickerEffect effect = engine().getStickerEffect();
        // The sticker's folder is named after its id, 7, and must hold the unpacked case.json.
        assertTrue(effect.getPath(), effect.getPath().endsWith("/stickers/7"));
        assertTrue(new File(effect.getPath(), "case.json").exists());
    }

    @Test
    public void stickerGridHoldsTheNoneEntryAndEverySticker() {
        List<FuFaceItem> stickers = new ArrayList<>();
        for (String id : new String[]{"7", "8"}) {
            // A DuFaceItem is stored as its supertype FuFaceItem, which is the type setData takes.
            FuFaceItem item = new DuFaceItem();
            item.id = id;
            // Each item's getFilePath() folder exists on disk before the adapter sees the item.
            new File(item.getFilePath()).mkdirs();
            stickers.add(item);
        }
        List<String> chosen = new ArrayList<>();
        StickerGridAdapter adapter = new StickerGridAdapter(activity);
        // A null item stands for the "none" entry and is recorded as "none".
        adapter.selectStickerListener((item, path) -> chosen.add(item == null ? "none" : item.id));
        adapter.setData(stickers);

        // 3 items means the two stickers plus one extra entry.
        assertEquals(3, adapter.getItemCount());
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // Each position gets a fresh holder, with a new FrameLayout as parent and view type 0.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
            adapter.onBindViewHolder(holder, position);
            holder.itemView.performClick();
        }
        // The "none" entry comes first, and the stickers follow in list order.
        assertEquals("[none, 7, 8]", chosen.toString());
    }
}
