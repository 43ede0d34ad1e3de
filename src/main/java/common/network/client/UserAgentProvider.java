/*
 * Produces the HTTP User-Agent string. It checks a static cache first, then a file under files/ua,
 * and only then computes a fresh value. For one fixed package name it asks WebView for its default
 * agent. Otherwise it uses the http.agent system property or a built-in browser-style template. A
 * computed value gets " bdminivideo/" and NetworkHelper's fragment appended, and is then written
 * to the file by a background task. The file name includes the device id, the OS release and the
 * cuid, so a change in any of them leads to a recompute.
 */
package common.network.client;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.baidu.ugc.provided.DeviceInfoProvided;

import common.network.NetworkHelper;
import common.utils.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

public class UserAgentProvider {
    private static String userAgent = "";

    public static String getUserAgent() {

        if (TextUtils.isEmpty(userAgent)) {
            // The file stores the full string with the suffix already appended, so nothing is
            // added on this path.
            userAgent = readCachedUserAgent();
        }
        if (TextUtils.isEmpty(userAgent)) {
            Context context = AppContext.get();
            String defaultUserAgent = System.getProperty("http.agent");
            if ("com.baidu.minivideo".equals(NetworkHelper.getPackageName(context))) {
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        userAgent = new WebView(context).getSettings().getUserAgentString();
                    } else {
                        userAgent = WebSettings.getDefaultUserAgent(context);
                    }
                } catch (Exception ignore) {
                    // If WebView fails, this falls back to the http.agent system property.
                    userAgent = defaultUserAgent;
                }
            } else {
                if (!TextUtils.isEmpty(defaultUserAgent)) {
                    userAgent = defaultUserAgent;
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Mozilla/5.0 (Linux; Android ");
                    sb.append(Build.VERSION.RELEASE);
                    sb.append(";");
                    sb.append(Build.MODEL);
                    sb.append(" Build/");
                    sb.append(Build.ID);
                    sb.append("; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/55.0.2883.91 Mobile Safari/537.36");
                    userAgent = sb.toString();
                }
            }
            // For example, an agent A and fragment F give "A bdminivideo/F".
            userAgent = String.format("%s bdminivideo/%s", userAgent, NetworkHelper.getUserAgent());
            //save user-agent to file
            new SaveUserAgentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return userAgent;
    }

    private static String readCachedUserAgent() {
        try {
            File file = getUserAgentFile();
            if (!file.exists()) {
                return "";
            }
            RandomAccessFile rw = new RandomAccessFile(file, "r");
            try {
                // The whole file is mapped and decoded as UTF-8. An empty file yields "", which
                // sends the caller on to recompute.
                MappedByteBuffer buffer = rw.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, rw.length());
                CharSequence cs = Charset.forName("utf-8").decode(buffer);
                return cs.toString();
            } finally {
                rw.close();
            }
        } catch (Exception e) {
            // Any failure to read counts as no cache.
            return "";
        }
    }

    private static File getUserAgentFile() {
        File dir = new File(AppContext.get().getFilesDir(), "ua");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // '|' in the device id is replaced with '-' before it becomes part of the file name.
        String device = DeviceInfoProvided.deviceCuid().replace('|', '-');
        String os = Build.VERSION.RELEASE;
        String app = NetworkHelper.getCuid(AppContext.get());

        return new File(dir, String.format("%s-%s-%s", device, os, app));
    }

    private static class SaveUserAgentTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // false truncates, so the file holds only the latest string.
                FileOutputStream fos = new FileOutputStream(getUserAgentFile(), false);
                try {
                    // getBytes uses the platform default charset, which is UTF-8 on Android and
                    // matches the decoder in readCachedUserAgent.
                    fos.write(userAgent.getBytes());
                } finally {
                    fos.close();
                }
            } catch (Exception ignore) {

            }
            return null;
        }
    }
}
