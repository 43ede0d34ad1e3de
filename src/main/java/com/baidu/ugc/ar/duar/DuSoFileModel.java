package com.baidu.ugc.ar.duar;

import com.baidu.ugc.ui.manager.UgcFileManager;
import com.baidu.ugc.utils.FileUtils;

import java.io.File;

/**
 * The AR engine's native libraries (.so), which are downloaded at run time into the capture
 * folder.
 */
public class DuSoFileModel {

    public static final String DIR_SO = "duar_so";

    /**
     * Deletes the downloaded libraries, so they are fetched again (after a library load error).
     */
    public static void clearAll() {
        File dir = UgcFileManager.getPrivateCaptureRootChildDir(DIR_SO);
        if (dir != null) {
            FileUtils.deleteAllFilesRecursion(dir);
        }
    }
}
