package com.baidu.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.baidu.ugc.utils.CaptureFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The video SDK as MainApplication's start leaves it. */
@RunWith(RobolectricTestRunner.class)
public class UgcSdkStartTest {

    @Test
    public void sdkHasContextCacheDirAndStartDataAfterProgramStart() {
        UgcSdk sdk = UgcSdk.getInstance();

        // SdkInitializer keeps the first MainApplication of this test JVM, so compare by class.
        assertEquals(RuntimeEnvironment.getApplication().getClass(), sdk.getContext().getClass());
        assertEquals(sdk.getContext(), MyApplication.getContext());
        assertEquals(CaptureFileUtils.getBaiduUgcCacheDir().getAbsolutePath(), sdk.getCacheDir());
        assertTrue(new File(sdk.getCacheDir()).isDirectory());
        // No stored capture config yet: the start data holds the default shortest recording.
        assertNotNull(sdk.getStartData());
        assertEquals(3, sdk.getStartData().minDuration);
    }
}
