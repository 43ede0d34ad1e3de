// Stand-in for the Baidu wolf SDK's file helpers (com.baidu.wolf.sdk.update.FileUtils2), used by DexUpdater.
package com.baidu.wolf.sdk.update;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileUtils2 {

    /**
     * The module jar "name_version.jar" in dir, or null when there is none.
     */
    public static File findModuleFile(File dir, String name) {
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File file : files) {
            if (file.getName().startsWith(name + "_") && file.getName().endsWith(".jar")) {
                return file;
            }
        }
        return null;
    }

    /**
     * Lower-case hex MD5 of the file, or "" when it cannot be read.
     */
    public static String md5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
