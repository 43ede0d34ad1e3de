package com.baidu.ugc.ar.duar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.baidu.ar.FilterType;
import com.baidu.ugc.UgcSharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Beauty presets: built-ins, the saved list and the server list merged with the user's edits.
 */
@RunWith(RobolectricTestRunner.class)
public class FacialBeautyDataManagerTest {

    @Test
    public void builtInPresetsAreLoadedSavedAndReadBack() throws Exception {
        FacialBeautyDataManager manager = FacialBeautyDataManager.getInstance();
        List<DuBeautyGroupEntity> list = load(manager);
        assertEquals(4, list.size());
        assertEquals("默认", list.get(0).getName());
        assertEquals("精致脸", list.get(3).getName());
        assertSame(list.get(0), manager.getCurrentItem());
        waitForSaved("默认");
        // A save asked for while one is still running is dropped: let the first one end.
        Thread.sleep(100);

        // The user picks 自然脸 and changes its eye size; the list is saved again.
        DuBeautyGroupEntity natural = list.get(1);
        natural.setValue(FilterType.eye, 0.75f);
        manager.setCurrentItem(natural);
        manager.notifyDataChanged(natural);
        waitForSaved("0.75");

        // The next start reads the saved list and selects the preset by its saved name.
        FacialBeautyDataManager next = new FacialBeautyDataManager();
        List<DuBeautyGroupEntity> saved = load(next);
        assertEquals(4, saved.size());
        assertEquals("自然脸", next.getCurrentItem().getName());
        assertEquals(0.75f, value(next.getCurrentItem(), FilterType.eye), 0f);
        assertEquals(0.3f, defValue(next.getCurrentItem(), FilterType.eye), 0f);
    }

    @Test
    public void serverPresetsKeepTheEditsOfChangedGroupsOnly() throws Exception {
        UgcSharedPreferences.setFaceBeautyList("{\"data\":["
                + "{\"id\":2,\"name\":\"自然脸\",\"values\":{\"eyeSize\":0.9,\"thinFace\":0.5},"
                + "\"defValues\":{\"eyeSize\":0.3,\"thinFace\":0.5}},"
                + "{\"id\":3,\"name\":\"娃娃脸\",\"values\":{\"eyeSize\":0.6}}]}");
        JSONObject payload = new JSONObject("{\"sign\":\"s1\",\"beautyGroupList\":["
                + "{\"id\":2,\"name\":\"自然脸\",\"values\":{\"eyeSize\":0.4,\"thinFace\":0.2,\"smooth\":0.7}},"
                + "{\"id\":3,\"name\":\"娃娃脸\",\"values\":{\"eyeSize\":0.1}},"
                + "{\"id\":5,\"values\":{\"eyeSize\":0.1}}]}");
        FacialBeautyDataManager manager = new FacialBeautyDataManager();
        manager.onRequest(payload);
        List<DuBeautyGroupEntity> list = load(manager);

        // The nameless entry is dropped. The edited group keeps all its old values, takes the
        // new type from the server and keeps the server defaults; the unedited one takes the server's.
        assertEquals(2, list.size());
        DuBeautyGroupEntity natural = list.get(0);
        assertEquals(0.9f, value(natural, FilterType.eye), 0f);
        assertEquals(0.5f, value(natural, FilterType.thinFace), 0f);
        assertEquals(0.7f, value(natural, FilterType.SMOOTH), 0f);
        assertEquals(0.4f, defValue(natural, FilterType.eye), 0f);
        assertEquals(0.1f, value(list.get(1), FilterType.eye), 0f);

        // The same sign again is not loaded again: the list comes straight back.
        manager.onRequest(payload);
        final Object[] again = new Object[1];
        manager.getData(new Listener() {
            @Override
            public void onDataUpdate(FacialBeautyDataManager m, List<DuBeautyGroupEntity> l) {
                again[0] = l;
            }
        });
        assertSame(list, again[0]);
    }

    private static List<DuBeautyGroupEntity> load(FacialBeautyDataManager manager) throws Exception {
        final CountDownLatch latch = new CountDownLatch(1);
        final Object[] result = new Object[1];
        manager.getData(new Listener() {
            @Override
            public void onDataUpdate(FacialBeautyDataManager m, List<DuBeautyGroupEntity> list) {
                result[0] = list;
                latch.countDown();
            }
        });
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        @SuppressWarnings("unchecked")
        List<DuBeautyGroupEntity> list = (List<DuBeautyGroupEntity>) result[0];
        return list;
    }

    private static void waitForSaved(String text) throws InterruptedException {
        for (int i = 0; i < 500 && !UgcSharedPreferences.getFaceBeautyList().contains(text); i++) {
            Thread.sleep(10);
        }
        assertTrue(UgcSharedPreferences.getFaceBeautyList().contains(text));
    }

    private static DuBeautyEntity entry(DuBeautyGroupEntity group, FilterType type) {
        for (DuBeautyEntity entity : group.getBeautyValues()) {
            if (entity.getType() == type) {
                return entity;
            }
        }
        throw new AssertionError("no " + type + " in " + group.getName());
    }

    private static float value(DuBeautyGroupEntity group, FilterType type) {
        return entry(group, type).getValue();
    }

    private static float defValue(DuBeautyGroupEntity group, FilterType type) {
        return entry(group, type).getDefValue();
    }

    private abstract static class Listener implements FacialBeautyDataManager.OnDataChangedListener {
        @Override
        public void onCurrentDataChanged(FacialBeautyDataManager m, DuBeautyGroupEntity groupEntity) {
        }
    }
}
