package common.network.download;

import android.content.Context;

/**
 * Set-up of the download library: init keeps the application context the downloads work in.
 */
public class DownloadManager {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }
}
