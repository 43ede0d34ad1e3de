/*
 * Fetches a template zip, checks it against an expected MD5 and extracts it into the template
 * cache folder, then reports the extracted template folder through a DownloadStatus callback.
 * startDownload checks the bean and the network first. It then either reuses a cached zip whose
 * hash matches or deletes that zip and hands a request to DownloadManager. Both the cache hit and
 * the download's onCompleted run getFileMD5String, dealZipFile and onSucess. The cache folder and
 * the zip name cut from the URL are the state these steps share.
 */
package com.baidu.ugc.template;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.baidu.ugc.R;
import com.baidu.ugc.bean.TemplateBean;
import com.baidu.ugc.download.DownloadManager;
import com.baidu.ugc.download.DownloadRequest;
import com.baidu.ugc.download.base.DownloadCallback;
import com.baidu.ugc.download.exception.DownloadException;
import com.baidu.ugc.provided.MToast;
import com.baidu.ugc.ui.manager.UgcFileManager;
import com.baidu.ugc.utils.BdFileHelper;
import com.baidu.ugc.utils.NetUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 模板下载处理类
 */
public class TemplateDownloadManager {

    /**
     * The early exits show a toast and return without calling statusCallback, so a caller waiting
     * for a callback gets none when the bean has no file URL or the device is offline.
     */
    public static void startDownload(@NonNull final Context context, TemplateBean bean, final DownloadStatus statusCallback) {
        if(null == bean || TextUtils.isEmpty(bean.file)){
            MToast.showToastMessage(R.string.ugc_capture_download_fail);
            return;
        }
        if(!NetUtils.isNetworkConnected(context)){
            MToast.showToastMessage(R.string.ugc_capture_network_error);
            return;
        }
        final File folder = UgcFileManager.getTemplateCacheFile();
        final String fileName = getZipFileName(bean.file);
        File file = new File(folder, fileName);
        // A cached zip is reused only when bean.md5 is non-null and equals the computed hash; a
        // null md5 always deletes the cached file and downloads it again. A cache hit never calls
        // onStarted or onProgress and goes straight to onSucess.
        if(file.exists()){
            if(null != bean.md5 && TextUtils.equals(bean.md5, getFileMD5String(file))){
                String unzip = dealZipFile(folder, fileName);
                onSucess(statusCallback, unzip);
                return;
            }
            BdFileHelper.deleteFile(file);
        }
        final String expectedMd5 = bean.md5;
        DownloadRequest request = new DownloadRequest.Builder()
                .setUri(bean.file)
                .setFolder(folder)
                .setName(fileName)
                .build();
        DownloadManager.getInstance().download(request, fileName, new DownloadCallback() {
            @Override
            public void onStarted() {
                super.onStarted();
                if(null != statusCallback){
                    statusCallback.onStarted();
                }
            }

            @Override
            public void onProgress(long finished, long total, int progress) {
                super.onProgress(finished, total, progress);
                if(null != statusCallback){
                    statusCallback.onProgress(finished, total, progress);
                }
            }

            @Override
            public void onCompleted(String path) {
                super.onCompleted(path);
                // The file is rebuilt from folder and fileName rather than taken from the
                // callback's path. Unlike the cache check, a null or empty expected MD5 skips
                // verification, so the download is accepted unchecked. A mismatch deletes the zip
                // and reports onFailed.
                File downloaded = new File(folder, fileName);
                if(!TextUtils.isEmpty(expectedMd5) && !TextUtils.equals(expectedMd5, getFileMD5String(downloaded))){
                    BdFileHelper.deleteFile(downloaded);
                    if(null != statusCallback){
                        statusCallback.onFailed(new DownloadException("md5 check failed!"));
                    }
                    return;
                }
                String unzip = dealZipFile(folder, fileName);
                onSucess(statusCallback, unzip);
            }

            @Override
            public void onDownloadCanceled(){
                super.onDownloadCanceled();
                if(null != statusCallback){
                    statusCallback.onDownloadCanceled();
                }
            }

            @Override
            public void onFailed(DownloadException e) {
                super.onFailed(e);
                if(null != statusCallback){
                    statusCallback.onFailed(e);
                }
            }
        });
    }

    /**
     * Keeps the text after the last slash, so a URL ending in /tpl/a.zip yields a.zip. With no
     * slash, or a slash only at index 0, the whole string is kept; an empty URL gives an empty
     * name.
     */
    @NonNull
    private static String getZipFileName(String url){
        if(TextUtils.isEmpty(url)){
            return "";
        }
        String fileName = url;
        int index = url.lastIndexOf("/");
        if(index > 0){
            fileName = fileName.substring(index+1);
        }
        return fileName;
    }

    public static String getFileMD5String(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream is = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = is.read(buffer, 0, 1024)) > 0) {
                digest.update(buffer, 0, read);
            }
            is.close();
            // Signum 1 keeps the 16-byte digest non-negative, and %032x left-pads with zeros, so a
            // digest with leading zero bytes still gives 32 lowercase hex characters.
            BigInteger bi = new BigInteger(1, digest.digest());
            return String.format("%032x", bi);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A missing algorithm or a read error returns null, and TextUtils.equals never matches
        // null against a non-null expected hash.
        return null;
    }

    /**
     * Returns the path of the first folder extracted from the zip (the template folder), or null
     * when there was none or unzipping failed.
     */
    private static String dealZipFile(File folder, String fileName) {
        File zipFile = new File(folder, fileName);
        // The archive is extracted next to itself in the cache folder. The result is the first
        // directory entry in the archive's order, so an archive with no directory entries yields
        // null.
        List<File> files = unzipFile(zipFile, folder.getPath());
        if(null == files || files.size() == 0 || files.get(0) == null){
            return null;
        }
        return files.get(0).getPath();
    }

    /**
     * Returns null on a null zip, an empty folder path or any IOException. Otherwise it returns
     * the directories created, in entry order; extracted files are not listed.
     */
    public static List<File> unzipFile(File zipFile, String folderPath) {
        if(zipFile == null || TextUtils.isEmpty(folderPath)){
            return null;
        }
        ArrayList<File> files = new ArrayList<>();
        ZipFile zfile=null;
        InputStream istram = null;
        FileOutputStream fout=null;
        BufferedOutputStream Bout = null;
        try {
            zfile = new ZipFile(zipFile);
            Enumeration zList=zfile.entries();
            ZipEntry ze =null;
            byte[] buf = new byte[1024];
            // The trailing separator makes the prefix test reject a sibling folder whose name only
            // starts with the target folder's name.
            String folderCanonical = new File(folderPath).getCanonicalPath() + File.separator;
            while(zList.hasMoreElements()){
                ze = (ZipEntry) zList.nextElement();
                String zipName = ze.getName();
                // True for any name that contains a slash, meaning the entry sits in a
                // subdirectory. It decides whether parent directories are created before the file
                // is written.
                boolean isFile = zipName.lastIndexOf("/")!=-1;
                String entryPath = folderPath + File.separator + zipName;
                // skip entries that would resolve outside the target folder
                if(!new File(entryPath).getCanonicalPath().startsWith(folderCanonical)){
                    continue;
                }
                if(ze.isDirectory()){
                    File mFile = new File(entryPath);
                    files.add(mFile);
                    mFile.mkdirs();
                }else{
                    File f=new File(entryPath);
                    if(! f.exists() && isFile){
                        // Cuts the full path at its last '/' to get the parent directory, e.g.
                        // folder/tpl/a.png gives folder/tpl.
                        String path = entryPath.substring(0,entryPath.lastIndexOf("/"));
                        File mkFile = new File(path);
                        mkFile.mkdirs();
                    }
                    f.createNewFile();
                    istram = zfile.getInputStream(ze);
                    fout = new FileOutputStream(f);
                    Bout = new BufferedOutputStream(fout, 1024);
                    int readLen = 0;
                    while ((readLen=istram.read(buf)) > -1) {
                        Bout.write(buf, 0, readLen);
                    }
                    Bout.flush();
                    Bout.close();
                    fout.close();
                    istram.close();
                }
            }
            zfile.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }finally{
            try{
                if(Bout != null){
                    Bout.close();
                }
                if(fout!=null){
                    fout.close();
                }
                if(istram!=null){
                    istram.close();
                }
                if(zfile != null){
                    zfile.close();
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
        return files;
    }

    /**
     * A null callback drops the result. An empty or null path, which dealZipFile returns when no
     * directory was extracted, becomes onFailed rather than onCompleted.
     */
    private static void onSucess(DownloadStatus statusCallback, final String path) {
        if (null == statusCallback) {
            return;
        }
        if(!TextUtils.isEmpty(path)){
            statusCallback.onCompleted(path);
        }else{
            statusCallback.onFailed(new DownloadException("get unzip file failed!"));
        }
    }

    /**
     * Mirrors the DownloadManager callback, except that onCompleted carries the extracted folder
     * path instead of the zip path. An MD5 or unzip failure turns completion into onFailed.
     */
    public interface DownloadStatus {
        void onStarted();

        void onProgress(long finished, long total, int progress);

        void onCompleted(String path);

        void onFailed(DownloadException e);

        void onDownloadCanceled();
    }
}
