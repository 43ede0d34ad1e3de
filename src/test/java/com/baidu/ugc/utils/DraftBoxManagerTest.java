/*
 * Saves drafts the way the editor hands them over: clear UgcSdk's draft ID, release
 * DraftBoxManager, fill its DraftSaveBean with edit and publish parts, then call
 * generateAndSaveVLogDraftBean. The new ID is read back from UgcSdk afterwards. Tests read rows
 * from VLogSQLiteDataManager and decode the JSON columns with Gson and JSONObject, checking that
 * media, music, subtitles and subtitle config come back as saved. Other tests cover the
 * newest-first order of queryAllOrederByTime, re-saving a reopened draft, the async save, deleting
 * with an absent ID, and a draft with no media.
 */
package com.baidu.ugc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.baidu.huipai.Drive;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.database.VLogSQLiteDataManager;
import com.baidu.ugc.drafs.model.VLogDraftBean;
import com.baidu.ugc.editvideo.data.MultiMediaData;
import com.baidu.ugc.editvideo.player.AudioPlayData;
import com.baidu.ugc.editvideo.subtitle.SubTitleConfig;
import com.baidu.ugc.editvideo.subtitle.SubTitleUnit;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Drafts saved from editor state through DraftBoxManager into VLogSQLiteDataManager. */
@RunWith(RobolectricTestRunner.class)
public class DraftBoxManagerTest {
    /**
     * Decodes the JSON text stored in the draft columns back into lists and config objects.
     */
    private final Gson gson = new Gson();

    @Before
    public void setUp() {
        // the store is a process-wide singleton: start each test with an empty draft box
        VLogSQLiteDataManager.getInstance().deleteDraftData(
                ids(VLogSQLiteDataManager.getInstance().queryAllOrederByTime()).toArray(new String[0]));
    }

    /** A new edit, as the editor hands it over: clips, music, subtitles and a title. */
    private static String saveNewDraft(String title, List<MultiMediaData> media) {
        // A null draft ID and a released manager make the next getInstance start a new draft, so
        // the save below adds a new row instead of overwriting the previous test draft.
        UgcSdk.getInstance().setDraftID(null);
        DraftBoxManager.release();
        // The fresh manager already supplies this bean, including the mDraftExtraBean used below;
        // only the edit and publish parts are attached here.
        DraftBoxManager.DraftSaveBean save = DraftBoxManager.getInstance().getDraftSaveBean();
        DraftBoxManager.DraftEditSaveBean edit = new DraftBoxManager.DraftEditSaveBean();
        edit.mMultiMediaDatas = media;
        // The read-back test expects end 9000 and volume 0.5 from this clip.
        AudioPlayData music = new AudioPlayData("/sdcard/music/a.mp3", 1000, 9000, 0.5f);
        music.audioName = "song";
        edit.mAudioPlayDatas = Collections.singletonList(music);
        SubTitleUnit unit = new SubTitleUnit();
        unit.line = "你好";
        unit.startTime = 200;
        unit.endTime = 1800;
        edit.mAiSubtitleList = Collections.singletonList(unit);
        edit.mSubTitleConfig = new SubTitleConfig();
        edit.mSubTitleConfig.mIsNeedEng = true;
        // Read back through getDuration.
        edit.mDuration = 8000;
        DraftBoxManager.DraftPublishBean publish = new DraftBoxManager.DraftPublishBean();
        publish.mTitle = title;
        save.mDraftEditSaveBean = edit;
        save.mDraftPublishBean = publish;
        // Turns the save toast off for these saves.
        save.mDraftExtraBean.isShowToast = false;
        // Saves on the calling thread; afterwards UgcSdk holds the ID of the row just written.
        DraftBoxManager.getInstance().generateAndSaveVLogDraftBean(false);
        return UgcSdk.getInstance().getDraftID();
    }

    /**
     * Each clip gets end 3000 and a filterId built from its path length, so different paths give
     * values that can be told apart.
     */
    private static List<MultiMediaData> clips(String... paths) {
        List<MultiMediaData> list = new ArrayList<>();
        for (String path : paths) {
            MultiMediaData data = new MultiMediaData();
            data.path = path;
            data.type = MultiMediaData.TYPE_VIDEO;
            data.end = 3000;
            // For example, "/sdcard/a.mp4" has 13 characters, giving filter_13.
            data.filterId = "filter_" + path.length();
            list.add(data);
        }
        return list;
    }

    @Test
    public void savedDraftReadsBackByIdWithMediaMusicAndSubtitles() throws Exception {
        String id = saveNewDraft("my trip", clips("/sdcard/a.mp4", "/sdcard/bb.mp4"));

        // Draft IDs are numeric strings; query takes the parsed int.
        VLogDraftBean bean = VLogSQLiteDataManager.getInstance().query(Integer.parseInt(id));
        assertEquals(id, bean.getID());
        assertEquals("my trip", bean.getTitle());
        assertEquals(8000, bean.getDuration());
        // The multimedia column holds the clip list as a JSON array of MultiMediaData.
        List<MultiMediaData> media = gson.fromJson(bean.getMultimediadata(), new TypeToken<List<MultiMediaData>>() { }.getType());
        assertEquals(Arrays.asList("/sdcard/a.mp4", "/sdcard/bb.mp4"), Arrays.asList(media.get(0).path, media.get(1).path));
        assertEquals("filter_13", media.get(0).filterId);
        assertEquals(3000, media.get(1).end);
        // The music column is a JSON object; the clip list is read from its audioPlayDatas field.
        List<AudioPlayData> music = gson.fromJson(new JSONObject(bean.getMusicData()).getString("audioPlayDatas"),
                new TypeToken<List<AudioPlayData>>() { }.getType());
        assertEquals("/sdcard/music/a.mp3", music.get(0).audioPath);
        assertEquals(9000, music.get(0).end);
        assertEquals(0.5f, music.get(0).volume, 0f);
        // Subtitle lines are read the same way, from the aiSubtitleList field of the subtitle
        // column.
        List<SubTitleUnit> subtitles = gson.fromJson(new JSONObject(bean.getSubtitledata()).getString("aiSubtitleList"),
                new TypeToken<List<SubTitleUnit>>() { }.getType());
        assertEquals("你好", subtitles.get(0).line);
        assertEquals(1800, subtitles.get(0).endTime);
        // The subtitle config column is one JSON object of SubTitleConfig.
        assertEquals(true, gson.fromJson(bean.getSubtitleConfig(), SubTitleConfig.class).mIsNeedEng);

        // the async form saves the current edit under the same draft ID, off the main thread
        DraftBoxManager.getInstance().getDraftSaveBean().mDraftPublishBean.mTitle = "my trip 2";
        // Polling until the new title appears shows the background save finished. A single row
        // then shows it reused the existing ID instead of adding a row.
        DraftBoxManager.getInstance().asynGenerateAndSaveVLogDraftBean();
        Drive.waitFor("async save", () -> "my trip 2".equals(VLogSQLiteDataManager.getInstance().query(Integer.parseInt(id)).getTitle()));
        assertEquals(1, VLogSQLiteDataManager.getInstance().queryAllOrederByTime().size());
    }

    @Test
    public void listIsLastSavedFirstAndDeleteByIdSkipsAbsentIds() throws Exception {
        String a = saveNewDraft("a", clips("/a.mp4"));
        // The short sleeps keep the save times apart, so the time order of a, b and c is strict.
        Thread.sleep(5);
        String b = saveNewDraft("b", clips("/b.mp4"));
        Thread.sleep(5);
        String c = saveNewDraft("c", clips("/c.mp4"));
        Thread.sleep(5);
        // draft a opened again and saved with a change: it becomes the latest
        UgcSdk.getInstance().setDraftID(a);
        DraftBoxManager.release();
        DraftBoxManager.getInstance().queryVLogDraftBean();
        // A new publish bean replaces the loaded one, changing only the title to a2.
        DraftBoxManager.DraftPublishBean publish = new DraftBoxManager.DraftPublishBean();
        publish.mTitle = "a2";
        DraftBoxManager.getInstance().getDraftSaveBean().mDraftPublishBean = publish;
        DraftBoxManager.getInstance().getDraftSaveBean().mDraftExtraBean.isShowToast = false;
        DraftBoxManager.getInstance().generateAndSaveVLogDraftBean(false);

        // Newest save first: a was re-saved last, then c, then b.
        assertEquals(Arrays.asList(a, c, b), ids(VLogSQLiteDataManager.getInstance().queryAllOrederByTime()));
        assertEquals("a2", VLogSQLiteDataManager.getInstance().query(Integer.parseInt(a)).getTitle());

        // 99999 was never saved; deleting it alongside c removes only c and leaves a and b.
        VLogSQLiteDataManager.getInstance().deleteDraftData(new String[]{c, "99999"});
        assertEquals(Arrays.asList(a, b), ids(VLogSQLiteDataManager.getInstance().queryAllOrederByTime()));
        // Querying a deleted ID gives null.
        assertNull(VLogSQLiteDataManager.getInstance().query(Integer.parseInt(c)));
    }

    @Test
    public void draftWithoutMediaIsSavedAndSavedAgainInItsOwnRow() {
        // A null clip list is saved as is; the second save uses the same manager and draft ID.
        String id = saveNewDraft("no clips", null);
        DraftBoxManager.getInstance().generateAndSaveVLogDraftBean(false);

        List<VLogDraftBean> all = VLogSQLiteDataManager.getInstance().queryAllOrederByTime();
        assertEquals(Collections.singletonList(id), ids(all));
        // The same ID appears once, so the second save rewrote the first row. The multimedia
        // column stays null when there were no clips.
        assertNull(all.get(0).getMultimediadata());
        assertEquals("no clips", all.get(0).getTitle());
    }

    /**
     * Keeps the list's order, so comparisons check order as well as membership.
     */
    private static List<String> ids(List<VLogDraftBean> beans) {
        List<String> ids = new ArrayList<>();
        for (VLogDraftBean bean : beans) {
            ids.add(bean.getID());
        }
        return ids;
    }
}
