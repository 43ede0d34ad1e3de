/*
 * Tests the local media picker's background work under Robolectric. FakeMediaProvider answers
 * MediaStore queries from two static row lists, which each test clears and fills before
 * registering the provider under the media authority. VideoImageLoadTask scans those rows, filters
 * and orders the entries, and groups them into folders. VideoLocalStorageTask copies an exported
 * file into DCIM/Camera and hands it to the media scanner, or shows a failure toast. The last test
 * opens the picker screen through RedirectActivity and checks which folder its popup ticks.
 * Results are awaited by sleeping 10 ms and idling the main looper, for up to 500 rounds.
 */
package com.baidu.ugc.localfile.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.ugc.R;
import com.baidu.ugc.localfile.VideoImagePicker;
import com.baidu.ugc.localfile.entity.LocalEntity;
import com.baidu.ugc.localfile.entity.LocalVideoInfo;
import com.baidu.ugc.localfile.entity.VideoImageFolder;
import com.baidu.ugc.localfile.listener.OnTaskResultListener;
import com.baidu.ugc.ui.activity.videoshoot.VideoShootingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import gartelin.RedirectActivity;

/**
 * The picker's media scan over MediaStore and saving an exported video to the gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {

    /** MediaStore rows the scan reads: {path, duration, added} videos and {path, mime, added} images. */
    public static class FakeMediaProvider extends ContentProvider {
        /**
         * Each entry is {path, duration ms, date_added}. The query expands it into a full row with
         * size 100 and a 720x1280 frame.
         */
        static final List<Object[]> VIDEOS = new ArrayList<>();
        /**
         * Each entry is {path, mime type, date_added}. Rows get size 100 and 1080x1440.
         */
        static final List<Object[]> IMAGES = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // A URI path containing video gets the video columns, and every other URI gets the
            // image columns. Projection, selection and sort order are ignored, so any ordering in
            // the results comes from the task itself.
            if (uri.getPath().contains("video")) {
                MatrixCursor c = new MatrixCursor(new String[]{"_data", "duration", "_size", "width", "height", "date_added"});
                for (Object[] v : VIDEOS) {
                    c.addRow(new Object[]{v[0], v[1], 100L, 720, 1280, v[2]});
                }
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{"_data", "_size", "width", "height", "date_added", "mime_type"});
            for (Object[] i : IMAGES) {
                c.addRow(new Object[]{i[0], 100L, 1080, 1440, i[2], i[1]});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // Marks external storage as mounted before each test, the state under which both the scan
        // and the gallery copy run.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Creates dir if needed and writes the file's name as its content, so every listed file exists
     * with a nonzero length.
     */
    private static String file(File dir, String name) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), name.getBytes());
        return f.getAbsolutePath();
    }

    /**
     * Waits for holder[0] for up to 500 rounds of a 10 ms sleep plus a main-looper idle, about 5
     * s. It does not fail on timeout.
     */
    private static void idleUntil(Object[] holder) throws Exception {
        for (int i = 0; i < 500 && holder[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void scanListsMp4MovAndPicturesNewestFirstByFolder() throws Exception {
        File root = Files.createTempDirectory("media").toFile();
        File camera = new File(root, "Camera");
        File download = new File(root, "Download");
        String normal = file(camera, "a.mp4");
        String shortClip = file(camera, "short.MOV");
        String longClip = file(download, "long.mp4");
        String photo = file(camera, "p1.jpg");
        FakeMediaProvider.VIDEOS.clear();
        FakeMediaProvider.IMAGES.clear();
        // The date_added values: normal 300, short 100, long 50, photo 200, gif 500, and 400 for
        // the avi, zero and gone rows.
        FakeMediaProvider.VIDEOS.add(new Object[]{normal, 10000, 300L});
        FakeMediaProvider.VIDEOS.add(new Object[]{shortClip, 1000, 100L});
        // 41 * 60 * 1000 is 2,460,000 ms, that is 41 minutes.
        FakeMediaProvider.VIDEOS.add(new Object[]{longClip, 41 * 60 * 1000, 50L});
        // The avi, the mp4 with zero duration, and gone.mp4, which is never written to disk, are
        // all absent from the expected result even though they are the newest videos.
        FakeMediaProvider.VIDEOS.add(new Object[]{file(camera, "clip.avi"), 10000, 400L});
        FakeMediaProvider.VIDEOS.add(new Object[]{file(camera, "zero.mp4"), 0, 400L});
        FakeMediaProvider.VIDEOS.add(new Object[]{new File(camera, "gone.mp4").getPath(), 10000, 400L});
        FakeMediaProvider.IMAGES.add(new Object[]{photo, "image/jpeg", 200L});
        // The GIF is the newest row at 500 but is absent from the result, so Download's single
        // entry is the long clip.
        FakeMediaProvider.IMAGES.add(new Object[]{file(download, "anim.gif"), "image/gif", 500L});
        Robolectric.buildContentProvider(FakeMediaProvider.class).create("media");

        final Object[] result = new Object[1];
        final VideoImageLoadTask task = new VideoImageLoadTask(RuntimeEnvironment.getApplication(), new OnTaskResultListener() {
            @Override
            public void onResult(boolean flag, String msg, Object object) {
                result[0] = flag;
            }
        });
        // Runs on the pool executor; onResult fills result only once idleUntil lets the main
        // looper run.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        idleUntil(result);

        assertEquals(Boolean.TRUE, result[0]);
        List<String> paths = new ArrayList<>();
        for (LocalEntity e : task.getDataList()) {
            paths.add(e.path);
        }
        // Newest first by date_added: normal at 300, photo at 200, short at 100, long at 50.
        assertArrayEquals(new String[]{normal, photo, shortClip, longClip}, paths.toArray());
        // durationType is 0 for the 10 s clip, 1 for the 1 s clip and 2 for the 41-minute clip;
        // the task sets the bounds between these classes.
        assertEquals(0, ((LocalVideoInfo) task.getDataList().get(0)).durationType);
        assertEquals(1, ((LocalVideoInfo) task.getDataList().get(2)).durationType);
        assertEquals(2, ((LocalVideoInfo) task.getDataList().get(3)).durationType);
        // The photo's row has no duration, yet it reads 5000 ms, so the task gives images that
        // value.
        assertEquals(5000L, task.getDataList().get(1).duration);

        List<VideoImageFolder> folders = task.getVideoImageFolders();
        // Expects three folders: the all-media folder first with all four entries, then Camera
        // with three, then Download with one. Camera's lastFile is its newest entry, normal.
        assertEquals(3, folders.size());
        assertEquals("我的相册", folders.get(0).name);
        assertEquals(4, folders.get(0).datas.size());
        assertEquals("Camera", folders.get(1).name);
        assertEquals(3, folders.get(1).datas.size());
        assertEquals(normal, folders.get(1).lastFile);
        assertEquals("Download", folders.get(2).name);
        assertEquals(1, folders.get(2).datas.size());
    }

    @Test
    public void exportedVideoIsCopiedIntoDcimCameraAndScanned() throws Exception {
        File export = new File(Files.createTempDirectory("export").toFile(), "vlog.mov");
        Files.write(export.toPath(), new byte[]{1, 2, 3, 4, 5});
        // The directory the copy is expected in. It may not exist until the task runs, hence the
        // null check on listFiles below.
        File cameraDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");

        new VideoLocalStorageTask().execute(export.getPath());
        final Object[] saved = new Object[1];
        // Stops once Camera holds a file and the scanner shadow has recorded a path, and takes the
        // first file listed.
        for (int i = 0; i < 500 && saved[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            File[] files = cameraDir.listFiles();
            if (files != null && files.length > 0 && ShadowMediaScannerConnection.getSavedPaths().size() > 0) {
                saved[0] = files[0];
            }
        }

        File copy = (File) saved[0];
        assertNotNull(copy);
        // The copy is named with digits only and keeps the source's .mov extension.
        assertTrue(copy.getName().matches("\\d+\\.mov"));
        assertArrayEquals(Files.readAllBytes(export.toPath()), Files.readAllBytes(copy.toPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(copy.getPath()));
    }

    @Test
    public void savingAMissingFileTellsTheUserItFailed() throws Exception {
        // The source file is never created, so the copy has nothing to read.
        new VideoLocalStorageTask().execute(new File(Files.createTempDirectory("export").toFile(), "none.mp4").getPath());
        final Object[] toast = new Object[1];
        for (int i = 0; i < 500 && toast[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            // Null until a toast is shown, so the loop ends at the first toast.
            toast[0] = ShadowToast.getTextOfLatestToast();
        }
        assertEquals("视频保存到相册失败", toast[0]);
        // No path reaches the media scanner when the copy fails.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
    }

    /** Taps the picker's all-media tab, which is also its folder switch. */
    private static void tapFolderSwitch(VideoShootingActivity picker) {
        // The tab must be visible, so the test cannot pass by clicking a hidden view.
        View folderSwitch = picker.findViewById(R.id.tv_dir1);
        assertTrue(folderSwitch.isShown());
        folderSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the folder switch on the all-media tab; returns the folder list it shows. */
    private static ListView openFolders(VideoShootingActivity picker) {
        tapFolderSwitch(picker);
        // Takes the most recent popup the application shadow recorded, that is, the one this tap
        // opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The folder ListView is the second child of the popup's content view; index 1 depends on
        // that layout.
        return (ListView) ((ViewGroup) popup.getContentView()).getChildAt(1);
    }

    @Test
    public void theAlbumPickersFolderListTicksTheChosenFolder() throws Exception {
        File root = Files.createTempDirectory("media").toFile();
        FakeMediaProvider.VIDEOS.clear();
        FakeMediaProvider.IMAGES.clear();
        // One image in Camera and one in Download, which with the all-media folder makes three
        // folders.
        FakeMediaProvider.IMAGES.add(new Object[]{file(new File(root, "Camera"), "a.jpg"), "image/jpeg", 200L});
        FakeMediaProvider.IMAGES.add(new Object[]{file(new File(root, "Download"), "b.jpg"), "image/jpeg", 100L});
        Robolectric.buildContentProvider(FakeMediaProvider.class).create("media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        // RN's "album" entry, as RecordBridge.jumpToShootActivity opens it
        Intent rn = new Intent(RuntimeEnvironment.getApplication(), RedirectActivity.class).putExtra("openPanel", "album");
        RedirectActivity redirect = Robolectric.buildActivity(RedirectActivity.class, rn).setup().get();
        // The picker is built from the intent RedirectActivity started, the same way the app would
        // open it.
        VideoShootingActivity picker = Robolectric.buildActivity(VideoShootingActivity.class,
                shadowOf(redirect).getNextStartedActivity()).setup().get();
        picker.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        // Waits until the picker singleton holds all three folders before tapping.
        for (int i = 0; i < 500 && VideoImagePicker.getInstance().getmVideoImageFolders().size() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        tapFolderSwitch(picker); // "album" opens on the images tab: the first tap goes to all media

        ListView list = openFolders(picker);
        // Three rows, with the all-media row first; Download is read at position 2.
        assertEquals(3, list.getChildCount());
        assertTrue("我的相册 ticked at first", list.getChildAt(0).findViewById(R.id.iv_folder_check).isShown());
        View download = list.getChildAt(2);
        assertTrue(download.isShown());
        assertEquals("Download", ((TextView) download.findViewById(R.id.tv_folder_name)).getText().toString());
        // Passing the row view, position and id reaches the list's item-click listener as a real
        // tap would.
        list.performItemClick(download, 2, list.getItemIdAtPosition(2));
        shadowOf(Looper.getMainLooper()).idle();

        // Reopening the popup rebuilds the rows, so the ticks now show the picker's current
        // choice.
        list = openFolders(picker);
        assertFalse("我的相册 no longer ticked", list.getChildAt(0).findViewById(R.id.iv_folder_check).isShown());
        assertTrue("Download ticked once chosen", list.getChildAt(2).findViewById(R.id.iv_folder_check).isShown());
    }
}
