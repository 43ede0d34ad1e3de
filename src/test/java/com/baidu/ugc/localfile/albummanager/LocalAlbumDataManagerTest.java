package com.baidu.ugc.localfile.albummanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.bean.AlbumConfigEntity;
import com.baidu.ugc.bean.AlbumMemoryEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The memories tab config: LocalAlbumDataManager parses it into the start data.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalAlbumDataManagerTest {

    @Test
    public void builtInConfigGivesTheDefaultTemplateAndAiTypes() {
        LocalAlbumDataManager.getInstance(RuntimeEnvironment.getApplication());

        AlbumMemoryEntity entity = UgcSdk.getInstance().getStartData().albumMemoryEntity;
        assertNotNull(entity.defaultTemplateBean);
        assertEquals("5", entity.defaultTemplateBean.id);
        assertEquals("http://pic.cdn.example/video-cover-1/2019-7/1562768313342/hk_time_album.zip", entity.defaultTemplateBean.file);
        assertEquals("457ba15e73f759b7104eea7d95661bf6", entity.defaultTemplateBean.md5);
        assertEquals("儿童节回忆", entity.mainTitle);
        assertEquals(1, entity.aiSwitch);
        assertEquals(2, entity.aiEntityList.size());
        assertEquals("7", entity.maxVideoNum);

        AlbumConfigEntity config = new AlbumConfigEntity();
        entity.parseToConfigEntity(config);
        assertEquals("2019-06-01", config.mainStart);
        assertEquals(2.5, config.videoEndTime, 0);
        assertEquals(15, config.maxPhontoNum);
        assertEquals(2, config.mTitleSuffix.size());
    }
}
