/*
 * Feeds capture-config JSON strings to UgcStartDataManager.refreshUpdateData, then rebuilds the
 * start data with structureStartData and reads its fields back as a JSONObject. A stored config
 * stays in place between calls, so each test first stores the config it reads. An unparseable
 * string leaves the earlier config in place, while an empty object brings back the default button
 * order.
 */
package com.baidu.ugc;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start data built from the stored capture config, with defaults for what it leaves out. */
@RunWith(RobolectricTestRunner.class)
public class UgcStartDataManagerTest {

    /**
     * The same fixed arguments are passed every time, so any difference between results comes only
     * from the stored config.
     */
    private static JSONObject startData() throws Exception {
        return new JSONObject(UgcStartDataManager.structureStartData(false, "", "", "", 0, "0"));
    }

    @Test
    public void storedConfigIsMergedWithDefaults() throws Exception {
        // camera_page_btn comes back as camerabtns, and duration_max comes back as duration.max,
        // still the string "60".
        UgcStartDataManager.refreshUpdateData(
                "{\"camera_page_btn\":[\"music\",\"filter\"],\"duration_max\":\"60\"}");

        JSONObject data = startData();
        assertEquals("[\"music\",\"filter\"]", data.getJSONArray("camerabtns").toString());
        assertEquals("60", data.getJSONObject("duration").getString("max"));
        // Left out by the config: defaults.
        assertEquals("3", data.getJSONObject("duration").getString("min"));
        assertEquals("[\"3\",\"5\"]", data.getJSONArray("delaytime").toString());
        assertEquals("https://video.example/feedvideoui/view/videomusic", data.getString("music_pageurl"));
    }

    @Test
    public void configThatIsNoJsonKeepsTheStoredOne() throws Exception {
        UgcStartDataManager.refreshUpdateData("{\"camera_page_btn\":[\"timer\"]}");
        // This text cannot be parsed, so the assertion below still sees the timer-only button list
        // stored by the call above.
        UgcStartDataManager.refreshUpdateData("not json");

        assertEquals("[\"timer\"]", startData().getJSONArray("camerabtns").toString());
        // Without buttons in the config the default order is used.
        UgcStartDataManager.refreshUpdateData("{}");
        assertEquals("[\"timer\",\"music\",\"face\",\"filter\"]", startData().getJSONArray("camerabtns").toString());
    }
}
