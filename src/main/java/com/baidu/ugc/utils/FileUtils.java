package com.baidu.ugc.utils;

import android.os.Environment;

import com.baidu.ugc.record.OnVideoMergeProgressListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static boolean isSDMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Deletes the files directly inside dir; sub folders and dir itself stay.
     */
    public static void deleteAllFiles(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * Deletes everything inside dir, sub folders included; dir itself stays.
     */
    public static void deleteAllFilesRecursion(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteAllFilesRecursion(file);
            }
            file.delete();
        }
    }

    /**
     * The whole file as bytes; null when it cannot be read.
     */
    public static byte[] loadDataFromFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The whole file as UTF-8 text, or null when it is missing or cannot be read.
     */
    public static String readText(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        try {
            return readText(new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The rest of the stream as UTF-8 text; the stream is closed. null when it cannot be read.
     */
    public static String readText(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            IoUtils.close(in);
        }
    }

    /**
     * Writes text (UTF-8) to the file at path, replacing it and creating its folder; false when
     * it cannot be written.
     */
    public static boolean saveText(String path, String text) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Length of the file in bytes; 0 when it is missing.
     */
    public static long getFileLength(String path) {
        return path == null ? 0 : new File(path).length();
    }

    /**
     * True when external storage is mounted and writable.
     */
    public static boolean checkSDCard() {
        return isSDMounted();
    }

    /**
     * True when the storage (external, or the app's data folder) has more than size bytes free.
     */
    public static boolean haveSpace(long size, boolean external) {
        File dir = external ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
        return dir != null && dir.getUsableSpace() > size;
    }

    public static InputStream openFileInputStream(String path) throws IOException {
        return new FileInputStream(path);
    }

    /**
     * Opens the file for writing; missing parent folders are created.
     */
    public static FileOutputStream openFileOutputStream(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        return new FileOutputStream(file);
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    public static boolean isExists(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    /**
     * Deletes each file of the list; missing files are skipped.
     */
    public static void deletePaths(java.util.List<String> paths) {
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            deleteFile(path);
        }
    }

    /**
     * Deletes each file or folder of the list, a folder with everything inside it.
     */
    public static void deleteFiles(java.util.List<File> files) {
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteAllFilesRecursion(file);
            }
            file.delete();
        }
    }

    /**
     * Puts an empty .nomedia file into dir, so the media scanner leaves its files out.
     */
    public static void createNoMediaFile(String dir) {
        File file = new File(dir, ".nomedia");
        if (file.exists()) {
            return;
        }
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean copyFile(String srcPath, String dstPath) throws IOException {
        return copyFile(srcPath, dstPath, null);
    }

    /**
     * Copies srcPath to dstPath; the listener (may be null) gets the percentage copied and the end.
     * Returns false when the source is missing.
     */
    public static boolean copyFile(String srcPath, String dstPath, OnVideoMergeProgressListener listener)
            throws IOException {
        File src = new File(srcPath);
        if (!src.exists()) {
            return false;
        }
        long total = src.length();
        long copied = 0;
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dstPath)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
                copied += count;
                if (listener != null && total > 0) {
                    listener.onUpdateProgress((int) (copied * 100 / total));
                }
            }
        }
        if (listener != null) {
            listener.onUpdateProgressFinished();
        }
        return true;
    }

    /**
     * Copies the stream to dstPath and closes it; the listener (may be null) is told the end.
     * Returns false for a null stream.
     */
    public static boolean copyFile(InputStream in, String dstPath, OnVideoMergeProgressListener listener)
            throws IOException {
        if (in == null) {
            return false;
        }
        File dst = new File(dstPath);
        if (dst.getParentFile() != null) {
            dst.getParentFile().mkdirs();
        }
        try (InputStream src = in; OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = src.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        }
        if (listener != null) {
            listener.onUpdateProgressFinished();
        }
        return true;
    }

    /**
     * Deletes a folder with everything in it.
     */
    public static void deleteDir(File dir) {
        deleteAllFilesRecursion(dir);
        dir.delete();
    }
}
