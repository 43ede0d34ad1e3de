/*
 * Builds ten 5 s photos and three videos, binds each position through MediaRecyclerAdapter and
 * clicks its check view. The click reaches the listener, which passes the entity and its
 * isSelected flag to the shared VideoImagePicker. The tests then read the picker's count and total
 * duration, each entity's isSelected and indexNum, and the latest toast. Because
 * VideoImagePicker.getInstance is shared, setUp clears its selection and resets MAX_MATERIAL_TIME
 * before each test.
 */
package com.baidu.ugc.ui.mediapicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.ugc.R;
import com.baidu.ugc.localfile.VideoImagePicker;
import com.baidu.ugc.localfile.entity.LocalAlbumInfo;
import com.baidu.ugc.localfile.entity.LocalEntity;
import com.baidu.ugc.localfile.entity.LocalVideoInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * The picker grid's selection rules: at most 9 items, no clip under 2 s or over 40 min, and the
 * total within the material limit.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPickerRulesTest {
    /**
     * Positions 0 to 9 are photos, 10 is the 1.5 s clip, 11 the 41 min clip and 12 the 201 s clip.
     */
    private final ArrayList<LocalEntity> entities = new ArrayList<>();
    private MediaRecyclerAdapter adapter;
    private final VideoImagePicker picker = VideoImagePicker.getInstance();

    @Before
    public void setUp() {
        picker.clearSelectedMedia();
        // 240 000 ms is the four-minute total that totalDurationStaysWithinTheMaterialLimit runs
        // against.
        VideoImagePicker.MAX_MATERIAL_TIME = 240 * 1000;
        for (int i = 0; i < 10; i++) {
            LocalAlbumInfo photo = new LocalAlbumInfo();
            photo.path = "/sdcard/DCIM/p" + i + ".jpg";
            photo.duration = 5000L;
            entities.add(photo);
        }
        entities.add(video("/sdcard/DCIM/short.mp4", 1500, 1));
        entities.add(video("/sdcard/DCIM/long.mp4", 41 * 60 * 1000, 2));
        entities.add(video("/sdcard/DCIM/three.mp4", 201 * 1000, 0));
        adapter = new MediaRecyclerAdapter(RuntimeEnvironment.getApplication(), entities);
        // as VideoImageSelectView.onMediaItemSelected keeps the picker's selection
        adapter.setOnMediaItemSelectedListener(new MediaRecyclerAdapter.OnMediaItemSelectedListener() {
            @Override
            public void onMediaItemSelected(int position, LocalEntity media, ImageView icon) {
                picker.selectedMediaItem(position, media, media.isSelected);
            }
        });
    }

    /**
     * Duration is in milliseconds; durationType is stored as given.
     */
    private static LocalVideoInfo video(String path, long duration, int durationType) {
        LocalVideoInfo v = new LocalVideoInfo();
        v.path = path;
        v.duration = duration;
        v.durationType = durationType;
        return v;
    }

    /**
     * Each tap binds a new holder to the position, so the click acts on that position's entity.
     * Idling the main looper afterwards lets posted work, such as the toast, run before the
     * asserts read it.
     */
    private void tapCheck(int position) {
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()),
                MediaRecyclerAdapter.ITEM_TYPE_NORMAL);
        adapter.onBindViewHolder(holder, position);
        holder.itemView.findViewById(R.id.selected_check).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void selectionStopsAtNineAndNumbersInOrder() {
        // The first nine taps are accepted and the tenth is refused with a toast.
        for (int i = 0; i < 10; i++) {
            tapCheck(i);
        }
        assertEquals(9, picker.getSelectMediasCount());
        assertFalse(entities.get(9).isSelected);
        assertEquals("最多只能选择9个素材哦~", ShadowToast.getTextOfLatestToast());

        // Deselecting item 0 leaves eight items. The remaining items are renumbered in order from
        // 1 up: item 1 gets 1 and item 8 gets 8.
        tapCheck(0);
        assertEquals(8, picker.getSelectMediasCount());
        assertEquals(1, entities.get(1).indexNum);
        assertEquals(8, entities.get(8).indexNum);
    }

    @Test
    public void tooShortAndTooLongClipsAreRefused() {
        // Position 10 lasts 1500 ms, under 2 s, and position 11 lasts 2 460 000 ms, over 40 min.
        // Both are refused, so nothing is added.
        tapCheck(10);
        assertEquals("2s以下的视频，不能上传哦~", ShadowToast.getTextOfLatestToast());
        tapCheck(11);
        assertEquals("40分钟以上的视频，不能上传哦~", ShadowToast.getTextOfLatestToast());
        assertEquals(0, picker.getSelectMediasCount());
    }

    @Test
    public void totalDurationStaysWithinTheMaterialLimit() {
        // Eight photos of 5000 ms give 40 000 ms.
        for (int i = 0; i < 8; i++) {
            tapCheck(i);
        }
        assertEquals(40 * 1000, picker.computeMaterialDuration());
        // 40 000 + 201 000 = 241 000 ms, over the 240 000 ms limit, so the clip is refused.
        tapCheck(12);
        assertFalse(entities.get(12).isSelected);
        assertEquals("素材总时长不能超过4分钟哦~", ShadowToast.getTextOfLatestToast());

        // Dropping one photo leaves 35 000 ms. 35 000 + 201 000 = 236 000 ms, within the limit, so
        // the clip is now accepted.
        tapCheck(0);
        tapCheck(12);
        assertTrue(entities.get(12).isSelected);
        assertEquals(236 * 1000, picker.computeMaterialDuration());
    }
}
