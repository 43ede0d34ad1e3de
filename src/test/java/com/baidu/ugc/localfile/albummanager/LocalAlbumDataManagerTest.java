/*
 * Drives the album-MV memories tab end to end under Robolectric. setUp starts the BackendServer,
 * grants camera and storage permissions, and registers an in-memory SQLite MediaStore under the
 * media authority. It then inserts fourteen JPEGs, seven dated 2019-04-10 and seven dated
 * 2019-07-20, and keeps the April paths. Each test opens VideoShootingActivity through Drive and
 * RedirectActivity the way the RN bridge does, waits for the album RecyclerView, and compares card
 * texts or the editor intent that a tap starts. tearDown clears the two album singletons so the
 * next test loads its albums from scratch.
 */
package com.baidu.ugc.localfile.albummanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.huipai.Drive;
import com.baidu.ugc.R;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.aiphoto.AlbumDataManager;
import com.baidu.ugc.bean.AlbumConfigEntity;
import com.baidu.ugc.bean.AlbumMemoryEntity;
import com.baidu.ugc.localfile.VideoImagePicker;
import com.baidu.ugc.localfile.entity.LocalEntity;
import com.baidu.ugc.previeweditor.bean.PreviewEditorData;
import com.baidu.ugc.ui.activity.videoshoot.VideoShootingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import gartelin.RedirectActivity;
import standin.backend.BackendServer;

/**
 * The memories (回忆) tab and album MV, as RN's jumpToShootActivity("album_mv") opens them on an
 * armeabi-v7a phone, with the album config the app fetched at its start.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalAlbumDataManagerTest {

    /** The device's MediaStore: one table each for images and videos, queried with the caller's SQL. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static, so the second test can run SQL on it directly. onCreate replaces it each time
         * the provider is created.
         */
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so each provider creation starts with empty
            // tables.
            db = SQLiteDatabase.create(null);
            for (String table : new String[]{"images", "video"}) {
                // Both tables share one schema, so image and video queries can ask for the same
                // column names.
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, width INTEGER,"
                        + " height INTEGER, latitude REAL, longitude REAL, datetaken INTEGER, date_added INTEGER,"
                        + " duration INTEGER, mime_type TEXT, bucket_display_name TEXT)");
            }
            return true;
        }

        /**
         * Any URI whose path contains video maps to the video table; every other URI, image URIs
         * included, goes to images.
         */
        private static String table(Uri uri) {
            return uri.getPath().contains("video") ? "video" : "images";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection, arguments and order pass straight to SQLite without grouping.
            // The column names the loader asks for must therefore exist in the schema above.
            return db.query(table(uri), projection, selection, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Appends the new row id to the given URI, the shape MediaStore inserts return.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Delete and update change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private BackendServer server;
    /**
     * Holds the April paths in insertion order. Names are the digits of each timestamp, so this is
     * also their sorted order, which the editor test relies on.
     */
    private final List<String> april = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(18080);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        File camera = new File(Files.createTempDirectory("DCIM").toFile(), "Camera");
        camera.mkdirs();
        // i runs from 0 to 6, giving 10:00 to 10:06 in April and 18:00 to 18:06 in July: seven
        // photos per day, one per minute.
        for (int i = 0; i < 7; i++) {
            april.add(photo(camera, "2019-04-10 10:0" + i));
            photo(camera, "2019-07-20 18:0" + i);
        }
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // The next test's app starts with new start data: the album loaders start over, as in a new process.
        ReflectionHelpers.setStaticField(AlbumDataManager.class, "mInstance", null);
        // Both singletons are cleared through their static mInstance field, because the classes
        // offer no reset.
        ReflectionHelpers.setStaticField(LocalAlbumDataManager.class, "mInstance", null);
    }

    /** A JPEG taken at the given time, in the Camera bucket. */
    private static String photo(File dir, String taken) throws Exception {
        // Every non-digit is removed from the time, so 2019-04-10 10:00 becomes 201904101000.jpg;
        // the second test's LIKE pattern relies on this naming.
        File file = new File(dir, taken.replaceAll("\\D", "") + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 40x30 JPEG is written so the file exists and decodes. The MediaStore row
            // still records 1440x1080, a 4:3 landscape size.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_size", file.length());
        values.put("width", 1440);
        values.put("height", 1080);
        // datetaken is in epoch milliseconds, parsed in the default time zone.
        values.put("datetaken", new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(taken).getTime());
        values.put("bucket_display_name", "Camera");
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getPath();
    }

    /** The capture screen as RN's jumpToShootActivity("album_mv") opens it, through RedirectActivity. */
    private VideoShootingActivity openAlbumMv() {
        // Starts the main app and calls RecordBridge with album_mv. It then builds each activity
        // from the intent Drive reports as next started: first RedirectActivity, then the capture
        // screen it launches.
        Drive.launchMain();
        Drive.react().callMethod("RecordBridge", "jumpToShootActivity", "album_mv");
        Robolectric.buildActivity(RedirectActivity.class, Drive.nextStarted()).setup();
        return Robolectric.buildActivity(VideoShootingActivity.class, Drive.nextStarted()).setup().get();
    }

    /** The album cards the memories tab shows, by their title and subtitle texts. */
    private static List<View> cards(RecyclerView list) {
        // Every attached child of the list counts as a card, in layout order; cards the
        // RecyclerView has not attached are not seen.
        List<View> cards = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            cards.add(list.getChildAt(i));
        }
        return cards;
    }

    /**
     * Joins title and subtitle with a semicolon, so an empty subtitle leaves a trailing semicolon,
     * as the 2019.4.10 card shows.
     */
    private static String text(View card) {
        return ((TextView) card.findViewById(R.id.album_title)).getText() + ";"
                + ((TextView) card.findViewById(R.id.album_sub_title)).getText();
    }

    private static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (View card : cards(list)) {
            texts.add(text(card));
        }
        return texts;
    }

    @Test
    public void memoriesTabListsTheDateAndSmartAlbumsOfTheDevicesPhotos() {
        RecyclerView list = openAlbumMv().findViewById(R.id.album_menu_recyclerView);
        // The albums load asynchronously after setup, so the test waits until five cards are
        // attached.
        Drive.waitFor("the albums", () -> list.getChildCount() == 5);
        // The newest day leads as the main album; the smart albums (the stand-in engine gives
        // each configured type the photos of its dates) go in by their index before the older day.
        assertEquals("[最近的回忆;2019年, 盛如夏花;2019年, 四季如春;2019年, 宝宝的成长日记;2019年, 2019.4.10;]", texts(list).toString());
    }

    @Test
    public void memoriesTabLeavesOutLandscapePhotosNearerSquareThanFourToThree() throws Exception {
        // Seven 5:4 landscape shots of a newer day: the loader takes landscape photos of 4:3 or wider
        // only, so July stays the newest day and leads as the main album.
        File camera = new File(april.get(0)).getParentFile();
        // Seven photos, the same count per day that setUp inserts.
        for (int i = 0; i < 7; i++) {
            photo(camera, "2019-11-05 09:0" + i);
        }
        // Changes those rows to 1280x1024 through SQL. The pattern %201911% matches only the
        // November file names.
        MediaStoreProvider.db.execSQL("UPDATE images SET width = ?, height = ? WHERE _data LIKE ?",
                new Object[]{1280, 1024, "%201911%"});
        RecyclerView list = openAlbumMv().findViewById(R.id.album_menu_recyclerView);
        Drive.waitFor("the albums", () -> list.getChildCount() == 5);
        // The cards are the same five as in the first test, so the November day produced no album.
        assertEquals("[最近的回忆;2019年, 盛如夏花;2019年, 四季如春;2019年, 宝宝的成长日记;2019年, 2019.4.10;]", texts(list).toString());
    }

    @Test
    public void tappingAnAlbumOpensTheEditorWithItsPhotosAndTheDefaultTemplate() {
        VideoShootingActivity activity = openAlbumMv();
        RecyclerView list = activity.findViewById(R.id.album_menu_recyclerView);
        // Waits for the card's text rather than a count, since only that card has to be present
        // before the click.
        Drive.waitFor("the albums", () -> texts(list).contains("四季如春;2019年"));
        for (View card : cards(list)) {
            if (text(card).equals("四季如春;2019年")) {
                card.performClick();
            }
        }
        // The click starts the editor, and Drive hands over the intent it launched with.
        Intent editor = Drive.nextStarted();
        assertEquals(UgcSdk.EDITOR_ACTIVITY, editor.getComponent().getClassName());
        assertEquals("album_mv", editor.getStringExtra(UgcSdk.EXTRA_PAGE_TAB));
        PreviewEditorData data = PreviewEditorData.parseJSON(editor.getStringExtra(UgcSdk.EXTRA_EDITOR_DATA));
        // The template zip and MD5 come from the album config; the last test reads the same MD5
        // from the stored start data.
        assertEquals("https://pic.rmb.bdstatic.com/baidu-rmb-video-cover-1/2019-8/1566381790274/hk_time_album.zip", data.zipPath);
        assertEquals("34aa500e0cde8ee050306fd2a752411e", data.zipMD5);
        List<String> photos = new ArrayList<>();
        // The picker singleton holds the album's photos; the click fills it before the editor
        // starts.
        for (LocalEntity media : VideoImagePicker.getInstance().getSelectedMedias()) {
            photos.add(media.path);
        }
        // The spring album: the photos of its dates (March to May), none from July.
        photos.sort(null);
        // Sorting by path removes any dependence on selection order, and april is already sorted
        // the same way.
        assertEquals(april, photos);
        // The capture screen finishes itself after handing off to the editor.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fetchedConfigReplacesTheBuiltInOne() {
        // The app's start fetched vlog/aialbumconf; the memories tab parses what was stored.
        LocalAlbumDataManager.getInstance(RuntimeEnvironment.getApplication());

        // The entity is read back from the start data once the manager has been created.
        AlbumMemoryEntity entity = UgcSdk.getInstance().getStartData().albumMemoryEntity;
        assertEquals("34aa500e0cde8ee050306fd2a752411e", entity.defaultTemplateBean.md5);
        assertEquals("儿童节的回忆", entity.mainTitle);
        assertEquals(3, entity.aiEntityList.size());
        // parseToConfigEntity fills a fresh AlbumConfigEntity. videoEndTime is compared as a
        // floating value with zero tolerance.
        AlbumConfigEntity config = new AlbumConfigEntity();
        entity.parseToConfigEntity(config);
        assertEquals("2020-05-01", config.mainStart);
        assertEquals(7, config.minPhotoNum);
        assertEquals(10, config.videoEndTime, 0);
    }
}
