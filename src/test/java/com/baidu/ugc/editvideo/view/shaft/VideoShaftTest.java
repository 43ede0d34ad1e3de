/*
 * Builds a VideoShaft inside a Robolectric activity, gives it two image clips through
 * generateVideoFrameShaft, and checks the strip it lays out on the main looper. The test reads the
 * frame containers under video_frame and clicks the first one, which adds a TailorSlider to
 * video_edit_container. It then replays a drag on that slider's right edge with synthetic
 * MotionEvents. The anonymous listener is the only way back out of the strip: getVlogEditManager
 * hands the strip a manager, and changeStartEndTime stores the index and times in reported, which
 * the final asserts read.
 */
package com.baidu.ugc.editvideo.view.shaft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.ugc.R;
import com.baidu.ugc.editvideo.data.MultiMediaData;
import com.baidu.ugc.editvideo.record.source.multimedia.VlogEditManager;
import com.baidu.ugc.editvideo.view.TailorSlider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The editor's timeline strip, as EditorFragment builds it: one frame container per clip, and a
 * tap in clip mode lays a TailorSlider over the clip whose drag reports the new start and end.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoShaftTest {
    /**
     * Holds {index, start, end} as set by the listener's changeStartEndTime; it stays null unless
     * the strip calls that method.
     */
    private long[] reported;

    /**
     * Builds an image clip that is not trimmed: start is 0 and end equals originalDuration. So a
     * clip with end 4000 gives a container whose end time reads 4000.
     */
    private static MultiMediaData clip(String path, long end) {
        MultiMediaData data = new MultiMediaData();
        data.path = path;
        data.type = MultiMediaData.TYPE_IMAGE;
        data.start = 0;
        data.end = end;
        data.originalDuration = end;
        return data;
    }

    /**
     * Runs the main-looper tasks that fall due within the next 200 ms of Robolectric's paused
     * clock, so posted layout and click work is done before the test inspects children.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * Down time and event time are the same and there is no meta state. The event goes straight to
     * dispatchTouchEvent, and it is recycled only after that synchronous dispatch returns.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Collects only the direct children of group that are instances of type, in child order;
     * nested views are not searched.
     */
    private static <T> List<T> childrenOf(ViewGroup group, Class<T> type) {
        List<T> list = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                list.add(type.cast(group.getChildAt(i)));
            }
        }
        return list;
    }

    @Test
    public void oneFrameContainerPerClipAndDraggingTheTrimEndReportsTheNewEnd() {
        // setup drives the activity through create, start and resume, so the strip can be attached
        // and measured once it is set as content.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoShaft shaft = new VideoShaft(activity);
        activity.setContentView(shaft);
        // The strip reaches this manager only through the listener's getVlogEditManager; it is
        // built with a null argument.
        final VlogEditManager manager = new VlogEditManager(null);
        shaft.addOnVideoShaftListener(new Listener() {
            @Override
            public VlogEditManager getVlogEditManager() {
                return manager;
            }

            @Override
            public void changeStartEndTime(int index, long startTime, long endTime) {
                reported = new long[]{index, startTime, endTime};
            }
        });
        List<MultiMediaData> clips = new ArrayList<>();
        clips.add(clip("/sdcard/a.jpg", 4000));
        clips.add(clip("/sdcard/b.jpg", 3000));
        // The two clips last 4000 and 3000 ms. The idle that follows lets the strip add and lay
        // out their containers.
        shaft.generateVideoFrameShaft(clips);
        idle();

        // Only direct FrameContainer children of video_frame are counted, so other views in that
        // group do not change the expected count of 2.
        ViewGroup frames = shaft.findViewById(R.id.video_frame);
        List<FrameContainer> containers = childrenOf(frames, FrameContainer.class);
        assertEquals(2, containers.size());
        assertEquals(4000, containers.get(0).getEndTime());

        // A tap on the first clip in clip mode lays the trim slider over it.
        containers.get(0).performClick();
        idle();
        ViewGroup editContainer = shaft.findViewById(R.id.video_edit_container);
        List<TailorSlider> sliders = childrenOf(editContainer, TailorSlider.class);
        assertEquals(1, sliders.size());
        TailorSlider slider = sliders.get(0);

        // Drag the right thumb 48 px to the left and let go.
        float x = slider.getWidth() - 5;
        // x sits 5 px inside the slider's right edge, where the right thumb is taken to be, and y
        // is the vertical middle.
        float y = slider.getHeight() / 2f;
        touch(slider, MotionEvent.ACTION_DOWN, x, y);
        // The first move goes 20 px left of the down point and the second goes to 68 px left of
        // it, so the second step covers the remaining 48 px.
        touch(slider, MotionEvent.ACTION_MOVE, x - 20, y);
        touch(slider, MotionEvent.ACTION_MOVE, x - 68, y);
        // The asserts run right after the release with no idle in between, so the report has to
        // come from the synchronous touch dispatch.
        touch(slider, MotionEvent.ACTION_UP, x - 68, y);

        assertNotNull(reported);
        // Index 0 is the first clip, and its start stays 0 because only the right thumb moved. The
        // end only has to lie strictly between 0 and 4000, since the milliseconds per pixel depend
        // on the slider's width.
        assertEquals(0, reported[0]);
        assertEquals(0, reported[1]);
        assertTrue("end " + reported[2], reported[2] < 4000 && reported[2] > 0);
    }

    /** The strip's listener as EditorFragment implements it; only what the test reads is kept. */
    private abstract static class Listener implements VideoShaft.OnVideoShaftListener {
        /**
         * These no-op bodies cover the callbacks the test does not use. getVlogEditManager and
         * changeStartEndTime stay abstract, so the anonymous subclass must supply them.
         */
        public void addMultiMedia(int index) {
        }

        public void frameContainerSelect(int index, View maskLayerView) {
        }

        public void frameContainerSlider() {
        }

        public void frameContainerUnSelect() {
        }

        public void onVideoMuteClick() {
        }

        public void scrollProgress(float progress) {
        }
    }
}
