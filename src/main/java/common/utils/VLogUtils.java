/*
 * Static Android helpers: they locate and read bundled text files, compute MD5 hex strings, check
 * whether any network is connected, find the current process name, read the app version name, and
 * delete or copy files. getFileContent builds on getFileAsStream, and getCurrentProcessName falls
 * back to getCurrentProcessNameFromFile. Most failures are printed and turned into null, false or
 * an empty string instead of being thrown.
 */
package common.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.ugc.utils.IoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public final class VLogUtils {
    private VLogUtils() {
    }

    /**
     * Classpath prefix tried first for the name given to getFileAsStream.
     */
    private static final String CLOUDSDK_ASSETS_DIR = "/common/share/assets/";

    /**
     * Returns null when every lookup fails; the caller must close any stream it gets back.
     */
    public static InputStream getFileAsStream(Context ctx, String fileName) {
        InputStream ret = null;
        try {
            // lookup order: classpath resource, asset, raw resource, plain file
            ret = VLogUtils.class.getResourceAsStream(CLOUDSDK_ASSETS_DIR + fileName);
            if (ret == null) {
                try {
                    ret = ctx.getApplicationContext().getAssets().open(fileName);
                } catch (IOException e) {
                    // getIdentifier returns 0 when no raw resource has that name. openRawResource
                    // then throws NotFoundException, which sends the lookup on to a plain file
                    // path.
                    int resId = ctx.getApplicationContext().getResources().getIdentifier(fileName, "raw",
                            ctx.getPackageName());
                    try {
                        ret = ctx.getApplicationContext().getResources().openRawResource(resId);
                    } catch (Resources.NotFoundException ex) {
                        try {
                            ret = new FileInputStream(new File(fileName));
                        } catch (FileNotFoundException exc) {
                            exc.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * readLine drops line terminators and the lines are joined without a separator, so "a\nb"
     * comes back as "ab". The result is null if no source is found, and may be partial if a read
     * fails.
     */
    public static String getFileContent(Context ctx, String fileName) {
        InputStream _is = getFileAsStream(ctx, fileName);
        if (_is == null) {
            return null;
        }
        StringBuilder ret = new StringBuilder();
        try {
            BufferedReader br;
            try {
                br = new BufferedReader(new InputStreamReader(_is, "utf-8"));
                try {
                    String line;
                    while ((line = br.readLine()) != null) {
                        ret.append(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } finally {
            try {
                // The underlying stream is closed even if the reader could not be built.
                _is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret.toString();
    }

    /**
     * Converts the string to bytes with the platform default charset, so non-ASCII input can hash
     * differently across devices.
     */
    public static String md5(String string) {
        return md5(string.getBytes());
    }

    public static String md5(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bytes);
            byte[] hash = messageDigest.digest();
            for (byte aHash : hash) {
                // Masking with 0xFF stops sign extension, so byte -1 gives "ff"; a single digit
                // such as "5" is padded to "05".
                String toHex = Integer.toHexString(0xFF & aHash);
                if (toHex.length() == 1) {
                    sb.append("0");
                }
                sb.append(toHex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Returns an empty string if MD5 is unavailable.
        return sb.toString();
    }

    @SuppressLint("MissingPermission")
    public static boolean isNetworkAvailable(Context con) {
        if (con == null) {
            return false;
        }
        ConnectivityManager mgr = (ConnectivityManager) con.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mgr == null) {
            return false;
        }
        try {
            NetworkInfo[] info = mgr.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Finds the entry whose pid matches this process. The /proc file is used when the list is
     * empty or has no match.
     */
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> process = mActivityManager.getRunningAppProcesses();
        if (process == null || process.size() <= 0) {
            return getCurrentProcessNameFromFile(context);
        } else {
            for (ActivityManager.RunningAppProcessInfo info : process) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return getCurrentProcessNameFromFile(context);
    }

    public static String getCurrentProcessNameFromFile(Context context) {
        int pid = android.os.Process.myPid();
        String processName = null;
        BufferedReader reader = null;
        InputStreamReader inputStreamReader = null;
        FileInputStream inputStream = null;

        try {
            // cmdline holds NUL-separated arguments; trim removes characters at or below space,
            // which strips trailing NUL padding from the first line.
            File cmdline = new File("/proc/" + pid + "/cmdline");
            inputStream = new FileInputStream(cmdline);
            inputStreamReader = new InputStreamReader(inputStream);
            reader = new BufferedReader(inputStreamReader);
            processName = reader.readLine().trim();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null when the file cannot be opened or read.
        return processName;
    }

    public static String getVersionName(Context context) {
        try {
            String v = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A null versionName is formatted as the text "null".
            return String.format("%s", v);
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Deletes recursively and judges success by whether the path still exists afterward.
     */
    public static boolean delete(File file) {
        if (file == null) {
            return false;
        }
        deleteNotCheck(file);
        return !file.exists();
    }

    private static void deleteNotCheck(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }
        File[] lists = file.listFiles();
        // A directory with no entries, or one that cannot be listed, is deleted directly.
        if (lists == null || lists.length == 0) {
            file.delete();
            return;
        }
        for (File lf : lists) {
            deleteNotCheck(lf);
            // The parent delete is attempted after each child, and only succeeds once its last
            // child is gone.
            file.delete();
        }
    }

    /**
     * A missing source file is caught here and gives false.
     */
    public static boolean copyFile(String fromFile, String toFile) {
        try {
            return copyFile(new FileInputStream(fromFile), toFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Overwrites toFile, copying in 1444-byte chunks and printing the running byte count to
     * stdout. Returns true once end of input is reached.
     */
    public static boolean copyFile(InputStream fis, String toFile) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(toFile);
            byte bt[] = new byte[1444];
            int c, count = 0;
            while ((c = fis.read(bt)) != -1) {
                count += c;
                System.out.println(count);
                fos.write(bt, 0, c);
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closes the caller's input stream as well as the output, so the caller must not reuse
            // fis.
            IoUtils.close(fis);
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
