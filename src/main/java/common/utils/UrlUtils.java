package common.utils;

import android.text.TextUtils;

public class UrlUtils {

    /**
     * The last path segment of url, without query or fragment: "http://h/v/a.mp4?x=1" gives
     * "a.mp4". Empty when the url has none.
     */
    public static String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String path = url.split("[?#]")[0];
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
