/*
 * Drives PreviewSortView and VideoSortView without touch events. Each view is shown with clips,
 * and the main looper is idled so the RecyclerView lays out its holders. drag reaches the view's
 * private ItemTouchHelper by reflection and calls onMove and clearView directly. The order each
 * panel reports comes back through its sort listener into sorted and target; the preview test
 * reads it right after the drop, while the editor test clicks save first.
 */
package com.baidu.ugc.editvideo.module.videoclip.sort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.ugc.R;
import com.baidu.ugc.editvideo.data.MultiMediaData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The clip sort grids: a drag moves a clip and the panel hands back the new order through its
 * sort listener. The drag is replayed on the panel's own ItemTouchHelper callback, the way the
 * helper calls it while an item is dragged over another.
 */
@RunWith(RobolectricTestRunner.class)
public class SortViewsTest {
    private Activity activity;
    private List<MultiMediaData> sorted;
    /**
     * Stays -1 unless the preview listener's sort method is called.
     */
    private int target = -1;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static List<MultiMediaData> clips(String... paths) {
        List<MultiMediaData> list = new ArrayList<>();
        for (String path : paths) {
            MultiMediaData data = new MultiMediaData();
            data.path = path;
            // Each clip gets a path and an end of 3000; the assertions tell clips apart by path
            // alone.
            data.end = 3000;
            list.add(data);
        }
        return list;
    }

    private static void idle() {
        // Runs 200 ms of main-looper time so that posted layout and adapter work finishes and view
        // holders exist before drag looks them up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static ItemTouchHelper.Callback callbackOf(Object sortView) throws Exception {
        // Reads the sort view's private mItemTouchHelper, then that helper's own mCallback field;
        // if either field is renamed, getDeclaredField throws NoSuchFieldException.
        Field helperField = sortView.getClass().getDeclaredField("mItemTouchHelper");
        helperField.setAccessible(true);
        Field callbackField = ItemTouchHelper.class.getDeclaredField("mCallback");
        callbackField.setAccessible(true);
        return (ItemTouchHelper.Callback) callbackField.get(helperField.get(sortView));
    }

    /** Drags the item at from onto the item at to and drops it; returns onMove's answer. */
    private static boolean drag(Object sortView, RecyclerView list, int from, int to) throws Exception {
        ItemTouchHelper.Callback callback = callbackOf(sortView);
        // findViewHolderForAdapterPosition gives null for positions not laid out yet, which is why
        // every caller idles first.
        RecyclerView.ViewHolder moving = list.findViewHolderForAdapterPosition(from);
        boolean moved = callback.onMove(list, moving, list.findViewHolderForAdapterPosition(to));
        // clearView plays the drop that ends the drag, and the preview test expects the sort
        // report once this has run.
        callback.clearView(list, moving);
        return moved;
    }

    private static List<String> paths(List<MultiMediaData> list) {
        List<String> paths = new ArrayList<>();
        for (MultiMediaData data : list) {
            paths.add(data.path);
        }
        return paths;
    }

    private PreviewSortView previewSortView() {
        PreviewSortView view = new PreviewSortView(activity);
        activity.setContentView(view);
        view.setOnSortListener(new PreviewSortView.OnSortListener() {
            public void addMaterial(String zipPath, int slide) {
            }

            public void delete(int position) {
            }

            public void sort(List<MultiMediaData> datas, int targetPos) {
                sorted = datas;
                target = targetPos;
            }

            public void toEditor() {
            }
        });
        view.show(clips("a", "b", "c"));
        idle();
        return view;
    }

    @Test
    public void previewSortMovesTheDraggedClipAndReportsTheOrderAndTarget() throws Exception {
        PreviewSortView view = previewSortView();
        RecyclerView list = view.findViewById(R.id.rv_list);
        // Three clips and the trailing "+" tile.
        assertEquals(4, list.getAdapter().getItemCount());

        // Moving a from 0 onto 2 shifts b and c left, so [a, b, c] becomes [b, c, a] and the
        // reported target is 2.
        drag(view, list, 0, 2);

        assertNotNull(sorted);
        assertEquals(java.util.Arrays.asList("b", "c", "a"), paths(sorted));
        assertEquals(2, target);
    }

    @Test
    public void theAddTileIsNoDropTargetAndTheLastClipCannotBeDeleted() throws Exception {
        PreviewSortView view = previewSortView();
        RecyclerView list = view.findViewById(R.id.rv_list);
        // Position 3 is the trailing "+" tile, so onMove refuses it and returns false.
        assertFalse(drag(view, list, 0, 3));

        // The same view is shown again with one clip, so the adapter holds that clip plus the "+"
        // tile; that is why the count is still 2 after the refused delete.
        view.show(clips("only"));
        idle();
        ImageView delete = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_sort_delete);
        delete.performClick();
        // Deleting the only clip shows the one-clip prompt toast instead of removing it.
        assertEquals(activity.getString(R.string.video_delete_error_one_prompt), ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void editorSortSavesTheReorderedClips() throws Exception {
        VideoSortView view = new VideoSortView(activity);
        activity.setContentView(view);
        view.setOnSortListener(new VideoSortView.OnSortListener() {
            public void sort(List<MultiMediaData> datas) {
                sorted = datas;
            }

            public void close() {
            }
        });
        view.show(clips("a", "b", "c"));
        idle();
        RecyclerView list = view.findViewById(R.id.rv_list);

        // Dragging c from 2 onto 0 turns [a, b, c] into [c, a, b].
        drag(view, list, 2, 0);
        // Save is clicked after the drag, and the listener's list is read only after that.
        view.findViewById(R.id.btn_save).performClick();

        assertEquals(java.util.Arrays.asList("c", "a", "b"), paths(sorted));
    }
}
