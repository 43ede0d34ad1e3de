package com.baidu.ugc.localfile.util;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Tells the media store about a file written into the public DCIM folder, so gallery apps list it.
 */
public class AlbumNotifyUtils {

    public static void notifyScanDcim(Context context, String filePath) {
        if (context == null || filePath == null) {
            return;
        }
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{filePath}, null, null);
    }
}
