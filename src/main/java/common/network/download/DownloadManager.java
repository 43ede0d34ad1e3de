package common.network.download;

import android.content.Context;

import java.io.File;

/**
 * Set-up of the download library: init keeps the application context the downloads work in.
 */
public class DownloadManager {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Folder the library's tasks download into: "download" under the app's cache dir. Callers
     * move the finished file where they keep it.
     */
    public static File getDownloadDir() {
        File dir = new File(sContext.getCacheDir(), "download");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
