/*
 * Builds lists of face-sticker items by scanning sticker folders on disk, one list per beauty
 * brand, cached in the singleton after the first scan. A breadth-first walk visits each folder. A
 * brand-specific parser turns each folder into at most one item built from its files (package,
 * zip, preview png, txt config) and queues its subfolders. readConfig fills the tip and sub-type
 * fields from key:value lines.
 */
package com.baidu.ugc.ar;

import android.text.TextUtils;

import com.baidu.minivideo.a.a_2;
import com.baidu.ugc.ar.duar.DuFaceItem;
import com.baidu.ugc.ar.duar.DuFileFaceItem;
import com.baidu.ugc.ar.fu.FuFaceItem;
import com.baidu.ugc.utils.BdLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DuFileStickerManager {
    private static final String TAG = "FileStickerManager";

    /**
     * Created lazily by getIntance, with a synchronized recheck in syncInstanc.
     */
    private static DuFileStickerManager sInstance;
    /**
     * Null until first requested. An empty result is cached too, so an empty folder is not
     * rescanned.
     */
    private List<FuFaceItem> mFuFaceStickers;
    private List<FuFaceItem> mDuFaceStickers;

    public static DuFileStickerManager getIntance () {
        if(sInstance == null){
            syncInstanc();
        }
        return sInstance;
    }

    private static synchronized void syncInstanc(){
        if(sInstance == null){
            sInstance = new DuFileStickerManager();
        }
    }

    /**
     * Brand 0 (AR_BRAND_FU) reads StickerFU. Any other value, including -1, reads StickerAR and
     * shares the mDuFaceStickers cache.
     */
    public List<FuFaceItem> getLocalFileFaceStickers(int brand){
        List<FuFaceItem> stickers;
        if(brand == ArSettings.AR_BRAND_FU){
            if(mFuFaceStickers == null){
                File sticker_folder = new File(ArSettings.FU_FILE_STICKER_FOLDER);
                mFuFaceStickers = queueParseStickerFromFile(sticker_folder, brand);
            }
            stickers = mFuFaceStickers;
        }else{
            if(mDuFaceStickers == null){
                File sticker_folder = new File(ArSettings.AR_FILE_STICKER_FOLDER);
                mDuFaceStickers = queueParseStickerFromFile(sticker_folder, brand);
            }
            stickers = mDuFaceStickers;
        }
        return stickers;
    }

    /**
     * Parses only the direct children and passes a null queue, so nested folders are skipped.
     * Returns an empty list when the folder is missing or empty.
     */
    private List<FuFaceItem> parseStickerFromFolder(File sticker_folder, int brand){
        List<FuFaceItem> mFaceStickers = new ArrayList<FuFaceItem>();
        if (sticker_folder != null && sticker_folder.exists()) {
            File[] subFiles = sticker_folder.listFiles();
            if (subFiles != null && subFiles.length > 0) {
                mFaceStickers = new ArrayList<FuFaceItem>();
                FuFaceItem mTempRes;
                for (File subFile : subFiles) {
                    mTempRes = null;
                    if(brand == ArSettings.AR_BRAND_FU){
                        //fu 的贴纸是包含 .bundle 文件的文件夹
                        mTempRes = parseFuStickerFormFile(subFile, null);
                    }else{
                        //duar 方案中是解压后的文件夹
                        mTempRes = parseDuStickerFormFile(subFile, null);
                    }
                    if (mTempRes != null) {
                        mFaceStickers.add(mTempRes);
                    }
                }
            }
        }
        return mFaceStickers;
    }

    /**
     * The root folder itself is parsed first, so a root holding a sticker package yields an item
     * too. Each dequeued folder appends its subfolders to the tail, giving level-by-level order;
     * for root/A/B, A's item comes before B's. Plain files return null from listFiles and produce
     * no item.
     */
    public List<FuFaceItem> queueParseStickerFromFile(File sticker_folder, int brand){
        List<FuFaceItem> mFaceStickers = new ArrayList<FuFaceItem>();
        FuFaceItem mTempRes;
        File cur_file;
        LinkedList<File> queue_files = new LinkedList<File>();
        queue_files.add(sticker_folder);
        while (!queue_files.isEmpty()){
            cur_file = queue_files.removeFirst();
            mTempRes = null;
            if(brand == ArSettings.AR_BRAND_FU){
                //fu 的贴纸是包含 .bundle 文件的文件夹
                mTempRes = parseFuStickerFormFile(cur_file, queue_files);
            }else{
                //duar 方案中是解压后的文件夹
                mTempRes = parseDuStickerFormFile(cur_file, queue_files);
            }
            if (mTempRes != null) {
                mFaceStickers.add(mTempRes);
            }
        }
        return mFaceStickers;
    }


    /**
     * Every subfolder is queued before the package check, so nested stickers are still found even
     * when this folder itself is dropped.
     */
    private static FuFaceItem parseFuStickerFormFile(File curFile, List<File> queue_files){
        FuFaceItem res = null;
        if(curFile != null){
            File[] subFiles = curFile.listFiles();
            if (subFiles != null && subFiles.length > 0) {
                res = new FuFaceItem();
                res.name = curFile.getName();
                String curName;
                for (File curSubFile : subFiles) {
                    if(curSubFile != null){
                        curName = curSubFile.getName();
                        // Checked first, so a directory named x.bundle is queued and never taken
                        // as the package.
                        if(curSubFile.isDirectory()){
                            if (queue_files != null) {
                                queue_files.add(curSubFile);
                            }
                        }else if(curName.endsWith(".bundle")){
                            // With several .bundle files, the last one in listing order wins.
                            res.file = curSubFile.getAbsolutePath();
                            res.setFilePath(res.file);
                        }else if(curName.endsWith(".png")){
                            res.bgurl = "file:" + curSubFile.getAbsolutePath();
                        }else if(curName.endsWith(".txt")){
                            readConfig(curSubFile, res);
                        }
                    }
                }
                // A folder without a .bundle file yields no item, even if it had a preview or
                // config.
                if (TextUtils.isEmpty(res.file)) {
                    res = null;
                }
            }
        }

        return res;
    }

    /**
     * Builds a DuFileFaceItem. A subfolder accepted by a_2.b becomes the item's file path and sets
     * the item's name to this folder's name; other subfolders are queued. A .zip sets file. The
     * item is kept if it has a zip or an accepted subfolder.
     */
    private static FuFaceItem parseDuStickerFormFile(File curFile, List<File> queue_files){
        FuFaceItem res = null;
        if(curFile != null){
            File[] subFiles = curFile.listFiles();
            if (subFiles != null && subFiles.length > 0) {
                res = new DuFileFaceItem();
                String folder_name = curFile.getName();
                String curName;
                for (File curSubFile : subFiles) {
                    if(curSubFile != null){
                        curName = curSubFile.getName();
                        if(curSubFile.isDirectory() ){
                            if(a_2.b(curSubFile.getAbsolutePath())) {//解压缩后的文件夹
                                res.setFilePath(curSubFile.getAbsolutePath());
                                res.name = folder_name;
                            } else if (queue_files != null) {
                                queue_files.add(curSubFile);
                            }
                        }else if(curName.endsWith(".zip")){//压缩包
                            res.file = curSubFile.getAbsolutePath();
                        }else if(curName.endsWith(".png")){//预览图
                            res.bgurl = "file:" + curSubFile.getAbsolutePath();
                        }else if(curName.endsWith(".txt")){//配置文件
                            readConfig(curSubFile, res);
                        }
                    }
                }
                // For example, a folder holding only a .zip is kept with file set but with no name
                // assigned here, since name is set only in the a_2.b branch.
                if (TextUtils.isEmpty(res.file) && TextUtils.isEmpty(res.getFilePath())) {
                    res = null;
                }
            }
        }
        return res;
    }


    /**
     * Each line is logged, then split on ':'. Only the first two parts count, so "tip:a:b" stores
     * "a". sub_type is parsed as an integer only for DuFaceItem instances, so "sub_type:3" gives
     * mArType 3, and a non-number is printed and ignored. tab and unknown keys are skipped.
     */
    private static void readConfig(File resource_file, FuFaceItem res){
        if(resource_file.exists()){
            // try-with-resources closes the reader even when a read fails.
            try (BufferedReader br = new BufferedReader(new FileReader(resource_file))) {
                String curLine;
                while((curLine = br.readLine()) != null){
                    BdLog.e(TAG, curLine);
                    String[] info = curLine.split(":");
                    if(info.length > 1 && !TextUtils.isEmpty(info[0]) && !TextUtils.isEmpty(info[1])){
                        switch (info[0]){
                            case "sub_type":
                                if(res instanceof DuFaceItem){
                                    try{
                                        ((DuFaceItem)res).mArType = Integer.parseInt(info[1]);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            case "tip":
                                res.tip = info[1];
                                break;
                            case "tab":
                                break;
                            default:break;
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
