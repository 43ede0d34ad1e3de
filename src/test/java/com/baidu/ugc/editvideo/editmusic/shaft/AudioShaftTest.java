package com.baidu.ugc.editvideo.editmusic.shaft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.ugc.R;
import com.baidu.ugc.editvideo.player.AudioPlayData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The music track under the timeline: a tap on the empty "+" stretch asks for music, the chosen
 * track becomes a segment, the segment under the playhead splits in two, and a selected segment
 * is deleted back into the empty stretch. The segments are the AudioPlayData list the editor plays.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioShaftTest {
    private AddMusicAudioContainer asked;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static long length(AudioPlayData data) {
        return data.end - data.start;
    }

    @Test
    public void addSplitAndDeleteAMusicSegment() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AudioShaft shaft = new AudioShaft(activity);
        activity.setContentView(shaft);
        shaft.setOnVideoShaftListener(new Listener() {
            @Override
            public void onAddAudioClick(AddMusicAudioContainer containerView) {
                asked = containerView;
            }
        });
        // As MusicAudioManager starts it: one silent stretch as long as the video.
        AudioPlayData silence = new AudioPlayData(null, 0, 10000, 0.0f);
        silence.realDuration = silence.end;
        List<AudioPlayData> start = new ArrayList<>();
        start.add(silence);
        shaft.generateAudio(start, false);
        idle();
        ViewGroup segments = shaft.findViewById(R.id.audio_ll);

        // Add: the "+" stretch asks for music, and the chosen 4 s track fills its start.
        segments.getChildAt(0).performClick();
        assertSame(segments.getChildAt(0), asked);
        AudioPlayData music = new AudioPlayData("/sdcard/song.mp3", 0, 4000, 0.5f);
        music.realDuration = 4000;
        shaft.onMusicSelect(music, asked);
        idle();
        List<AudioPlayData> list = shaft.getAudioPlayDataList();
        assertEquals(3, list.size());
        assertSame(music, list.get(1));
        assertNull(list.get(2).audioPath);
        assertEquals(6000, length(list.get(2)));

        // Split at the middle of the segment.
        MusicAudioContainer segment = (MusicAudioContainer) segments.getChildAt(1);
        shaft.upodateContainerState(segment.getLeft() + segment.getRealWidth() / 2f, 0);
        shaft.onSegmentationClick();
        idle();
        assertEquals(5, list.size());
        assertEquals("/sdcard/song.mp3", list.get(3).audioPath);
        assertEquals(4000, length(list.get(1)) + length(list.get(3)));
        assertTrue(length(list.get(1)) > 0 && length(list.get(3)) > 0);

        // The new half is selected after the split; deleting it gives its time back to the
        // stretch on its left.
        assertSame(segments.getChildAt(3), shaft.getSelectMusicAudioContainer());
        long freed = length(list.get(3)) + length(list.get(4));
        long before = length(list.get(2));
        shaft.deleteAudio(0);
        assertEquals(3, list.size());
        assertEquals(before + freed, length(list.get(2)));
    }

    private abstract static class Listener implements AudioShaft.OnAudioShaftListener {
        public void onAudioClick(View containerView, float x, boolean isNewAudio) {
        }

        public void onCancelAudioSelectedStatus() {
        }

        public void onAudioDragSliderClick(View v) {
        }

        public void onAudioMuteClick(boolean isMuted, boolean isUserAction) {
        }

        public void onSegmentationUsableChange(boolean usable) {
        }

        public void updatePromptText(int flag) {
        }

        public void dragOrMove() {
        }

        public void onActionUp() {
        }
    }
}
