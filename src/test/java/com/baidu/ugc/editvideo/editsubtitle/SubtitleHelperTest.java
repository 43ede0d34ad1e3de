/*
 * Checks how SubtitleHelper merges AI subtitles with edited ones and passes the result to
 * VlogEditManager.setSubtitle. setUp takes the shared helper, clears its data and installs a
 * VlogEditManager subclass that records each list it receives in shown, so the tests can compare
 * the merged list without a real engine. restoreSubtitle loads both lists, and setOneSubtitle
 * moves one unit from the AI list to the edited list.
 */
package com.baidu.ugc.editvideo.editsubtitle;

import static org.junit.Assert.assertEquals;

import com.baidu.ugc.editvideo.record.processor.IEffectProcessor;
import com.baidu.ugc.editvideo.record.source.multimedia.VlogEditManager;
import com.baidu.ugc.editvideo.subtitle.SubTitleUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Manual subtitles: SubtitleHelper keeps the AI list and the edited list, merges them and hands
 * the result to the engine facade.
 */
@RunWith(RobolectricTestRunner.class)
public class SubtitleHelperTest {
    private List<SubTitleUnit> shown;
    private SubtitleHelper helper;

    @Before
    public void setUp() {
        // getInstance hands back a shared helper, so clearSubtitleDatas runs first to drop lists
        // left over from another test.
        helper = SubtitleHelper.getInstance(RuntimeEnvironment.getApplication());
        helper.clearSubtitleDatas();
        helper.setVLogManager(new VlogEditManager(null) {
            @Override
            public void setSubtitle(List<SubTitleUnit> subtitles) {
                shown = subtitles;
                super.setSubtitle(subtitles);
            }
        });
        helper.setIEffectProcessor(new ArrayList<IEffectProcessor>());
    }

    private static SubTitleUnit unit(String line, long start, long end) {
        SubTitleUnit unit = new SubTitleUnit();
        unit.line = line;
        unit.startTime = start;
        unit.endTime = end;
        return unit;
    }

    @Test
    public void anEditedSubtitleJoinsTheAiOnesOnTheVideo() {
        SubTitleUnit first = unit("早上好", 0, 1000);
        SubTitleUnit second = unit("出发", 2000, 3000);
        helper.restoreSubtitle(new ArrayList<>(Arrays.asList(first, second)), new ArrayList<SubTitleUnit>());
        assertEquals(Arrays.asList(first, second), shown);

        second.line = "出发啦";
        helper.setOneSubtitle(second);

        // Kept AI units come before edited ones in the merged list, the same order the second test
        // shows.
        assertEquals(Arrays.asList(first, second), shown);
        assertEquals(Arrays.asList(first), helper.getAiSubtitleList());
        assertEquals(Arrays.asList(second), helper.getEditeSubtitleList());
    }

    @Test
    public void anAiSubtitleOverlappingAnEditedOneIsDropped() {
        // edited (500–1500) overlaps this unit (0–1000), and editedToo (2500–3500) overlaps
        // overlapsTheSecond (3000–4000), but apart (1500–2500) only touches their edges and is
        // kept.
        SubTitleUnit overlapped = unit("早上好", 0, 1000);
        SubTitleUnit apart = unit("出发", 1500, 2500);
        SubTitleUnit overlapsTheSecond = unit("到了", 3000, 4000);
        SubTitleUnit edited = unit("你好", 500, 1500);
        SubTitleUnit editedToo = unit("再见", 2500, 3500);

        helper.restoreSubtitle(new ArrayList<>(Arrays.asList(overlapped, apart, overlapsTheSecond)),
                new ArrayList<>(Arrays.asList(edited, editedToo)));

        // The surviving AI unit comes first, then the edited ones in the order they were given.
        assertEquals(Arrays.asList(apart, edited, editedToo), shown);
    }
}
