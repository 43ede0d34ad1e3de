/*
 * Loads the native library "streamp2p" from an app-private directory if a downloaded copy exists
 * there, otherwise from the app's bundled libraries, and fetches replacement copies on a
 * background thread. loadSo must run first because it sets rootPath, which every path helper and
 * updateSo build on. updateSo asks the configuration server named by StreamP2p for a build,
 * downloads the archive next to the target, compares its digest with the server's checksum and
 * unpacks it to the fixed path. updateSo itself never loads the file.
 */
package com.norleria.stream.sdk;

import android.content.Context;

import java.io.File;

import org.json.JSONObject;

public class SoFile {
    private static String rootPath = null;
    public static void loadSo(Context context) {
        // rootPath is <app "libs" dir>/p2p; getDir creates the app-private directory if needed.
        rootPath = new File(context.getDir("libs", Context.MODE_PRIVATE).getAbsolutePath() + "/p2p/").getAbsolutePath();
        File file = new File(getSoFilePath());
        // With no downloaded copy, the whole p2p tree is cleared before the bundled load, so
        // leftover archives or partial files do not remain.
        if(!file.exists()) {
            deleteBefore(context);
            System.loadLibrary("streamp2p");
        }else {
            System.load(file.getAbsolutePath());
        }
    }
    private static void deleteBefore(Context context) {
        File file = new File(SoFile.rootPath);
        if(file.exists()) {
            SoFile.clearDir(file);
        }
    }
    private static String getSoFilePath() {
        return getSoPath() + "/libstreamp2p.so";
    }
    private static String getSoPath() {
        return rootPath + "/1152444";
    }
    public static void updateSo(final Context context, final String version) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The request carries the current version and package name; a null response or
                    // an err_code other than 0 ends the update with nothing changed.
                    String url = String.format("http://%s:20006/v1.0/upgrade?version=%s&os_type=1&pkg_name=%s&so_name=libstreamp2p.so", StreamP2p.get().getConfAddr(), version, context.getPackageName());
                    JSONObject jsonObj = NetUtil.get(url);
                    if(jsonObj != null && jsonObj.getInt("err_code") == 0) {
                        JSONObject dataObj =  jsonObj.getJSONObject("data");
                        if(dataObj == null) {
                            return;
                        }
                        File filePath = new File(SoFile.getSoPath());
                        if(!filePath.exists()) {
                            filePath.mkdirs();
                        }
                        File soFilePath = new File(SoFile.getSoFilePath());
                        // The old copy is deleted before downloading, so if the download or
                        // checksum check fails, the next loadSo falls back to the bundled library
                        // and wipes the directory.
                        if(soFilePath.exists()) {
                            soFilePath.delete();
                        }
                        String downUrl = dataObj.getString("download_url");
                        if(downUrl == null || downUrl.equals("")) {
                            return;
                        }
                        int index = downUrl.lastIndexOf("/");
                        if(index == -1) {
                            return;
                        }
                        // substring keeps the leading slash, so ".../a/lib.zip" gives tmpPath
                        // getSoPath() + "/lib.zip".
                        String fileName = downUrl.substring(index);
                        String tmpPath = SoFile.getSoPath() + fileName;
                        if(NetUtil.download(downUrl, tmpPath)) {
                            // The digest uses "SHA1", and unzip runs only on an exact,
                            // case-sensitive string match with the server's checksum.
                            String md5 = DigestUtil.getFileMD5(new File(tmpPath), "SHA1");
                            if(md5.equals(dataObj.getString("checksum"))) {
                                NetUtil.unzip(tmpPath, SoFile.getSoFilePath());
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure, including a missing JSON key, is printed and the thread ends
                    // without retrying.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Deletes depth-first: children are cleared before their directory. For a plain file,
     * listFiles returns null, so only that file is deleted.
     */
    public static void clearDir(File file) {
        if(file == null) {
            return;
        }
        File[] files = file.listFiles();
        if(file.isDirectory() && files != null) {
            for(File path : files) {
                clearDir(path);
                path.delete();
            }
        }
        file.delete();
    }
}
