/*
 * Builds EffectInfo entries for animated effects and downloads remote ones. getDefEffectInfo
 * builds the built-in default: it maps the theme to a zip name, reuses the unpacked folder under
 * TemplateInfoManager's effect directory or else copies the zip out of assets and unzips it, and
 * then loads that folder's template config. downloadEffect fetches resourceUrl to
 * "<finalFilePath>.temp", renames it to ".zip", unpacks and parses it on a ThreadPool worker, and
 * reports through OnEffectDownloadCallback. loadLocalEffectConfig turns a JSON array into local
 * EffectInfo entries, keeping those whose file exists.
 */
package com.baidu.ugc.ui.manager;

import android.text.TextUtils;

import com.baidu.ugc.download.DownloadManager;
import com.baidu.ugc.download.base.DownloadCallback;
import com.baidu.ugc.download.exception.DownloadException;
import com.baidu.ugc.download.utils.FileUtils;
import com.baidu.ugc.editvideo.record.entity.EffectInfo;
import com.baidu.ugc.editvideo.record.entity.TemplateInfo;
import com.baidu.ugc.utils.SafeHandler;

import common.utils.ThreadPool;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动图信息管理
 * 维护本地动图的配置信息列表和从云端获取的信息列表
 */
public class EffectInfoManager {

    /**
     * Listener for downloadEffect; the final onCompleted or onFailed after a finished transfer is
     * posted through SafeHandler, while onFailed for an empty path, a download error or an
     * unpacking exception is called on the thread where it arose.
     */
    public static interface OnEffectDownloadCallback{
        void onStarted(EffectInfo effectInfo);
        void onProgress(EffectInfo effectInfo,long soFarBytes, long totalBytes, int progressInt);
        void onCompleted(EffectInfo effectInfo);
        void onFailed(EffectInfo effectInfo);
    }

    /**
     * Each call builds a new local EffectInfo for the "default" theme with id "1", and may touch
     * the disk because the template folder is checked and possibly re-extracted.
     */
    public static EffectInfo getDefEffectInfo(){
        return getEffectInfoByType("default", "默认","1", "ic_theme_moren.png");
    }


    private static EffectInfo getEffectInfoByType(final String themeType, final String name,
                                                  final String id, final String iconName) {
        EffectInfo effectInfo = new EffectInfo();

        effectInfo.isLocal = true;
        effectInfo.themeType = themeType;
        effectInfo.iconPath = getLocalIconPath(themeType, iconName);
        effectInfo.id = id;
        effectInfo.music = buildDefMusicData();
        effectInfo.name = name;
        // A missing folder means the bundled zip is copied from assets and unzipped; on failure
        // copyAndUnzipTemplate returns null, which then leaves finalFilePath null.
        if (!isLocalEffectExist(themeType)) {
            effectInfo.finalFilePath = TemplateInfoManager.getInstance().copyAndUnzipTemplate(getTemplateInfoZipPath(themeType));
        } else {
            effectInfo.finalFilePath = getLocalEffectPath(themeType);
        }
        effectInfo.templateInfo = TemplateInfoManager.getInstance().getTemplateInfo(effectInfo.finalFilePath);
        // getTemplateInfo returns null when the folder has no theme_config.json, so a folder that
        // exists but holds no readable config gets one fresh extraction; if that also fails,
        // templateInfo stays null.
        if (effectInfo.templateInfo == null) {
            effectInfo.finalFilePath = TemplateInfoManager.getInstance().copyAndUnzipTemplate(getTemplateInfoZipPath(themeType));
            effectInfo.templateInfo = TemplateInfoManager.getInstance().getTemplateInfo(effectInfo.finalFilePath);
        }

        return effectInfo;
    }

    /**
     * A new object per call, so changes to one effect's music never reach another effect.
     */
    private static EffectInfo.EffectMusicData buildDefMusicData() {
        EffectInfo.EffectMusicData defaultMusicData = new EffectInfo.EffectMusicData();
        defaultMusicData.name = "有何不可";
        defaultMusicData.cover = "https://images.example/pic/item/default_music_cover.jpg";
        defaultMusicData.singer = "许嵩";
        defaultMusicData.duration = "00:40";
        defaultMusicData.localAssetsPath = "music/default_music.m4a";

        return defaultMusicData;
    }

    /**
     * 定义主题对用的zip名称
     */
    private static String getTemplateInfoZipPath(String theme) {
        // Any theme, known or not, resolves to this same zip name.
        String zipName = "a_effect_config_default.zip";
         switch (theme){
             case "default":

                 zipName = "a_effect_config_default.zip";
                 break;
         }
        return zipName;
    }

    /**
     * 获取本地图标路径
     */
    private static String getLocalIconPath(String theme,final  String iconName) {
        // The icon sits in the unpacked folder named after the zip; for example
        // "a_effect_config_default.zip" with "ic_theme_moren.png" gives
        // <effectDir>/a_effect_config_default/ic_theme_moren.png.
        return TemplateInfoManager.getInstance().getEffectDirPath() + File.separator
                + getTemplateInfoZipPath(theme).substring(0, getTemplateInfoZipPath(theme).lastIndexOf(".zip"))
                + File.separator
                + iconName;
    }


    private static boolean isLocalEffectExist(String theme) {
        // Only checks that the folder exists, not that it is complete; getEffectInfoByType covers
        // an incomplete folder by re-extracting when no config loads.
        return FileUtils.isExists(TemplateInfoManager.getInstance().getEffectDirPath()+ File.separator
                + getTemplateInfoZipPath(theme).substring(0, getTemplateInfoZipPath(theme).lastIndexOf(".zip")));
    }



    /**
     * Same folder that isLocalEffectExist tests and that unzipping an assets copy in the effect
     * directory produces.
     */
    private static String getLocalEffectPath(String theme) {
        return TemplateInfoManager.getInstance().getEffectDirPath()
                + File.separator
                + getTemplateInfoZipPath(theme).substring(0, getTemplateInfoZipPath(theme).lastIndexOf(".zip"));
    }

    /**
     * finalFilePath acts as a prefix: for /x/effect the download goes to /x/effect.temp, is
     * renamed to /x/effect.zip, is unpacked into /x/effect, and the config is then read from
     * /x/effect/theme_config.json.
     */
    public static void downloadEffect(final EffectInfo effectInfo, final OnEffectDownloadCallback callback) {
        final String loadingFilePrefix = effectInfo.finalFilePath;
        // Without a prefix no download starts and onFailed is called straight away on the caller's
        // thread.
        if (TextUtils.isEmpty(loadingFilePrefix)) {
            if (callback != null) {
                callback.onFailed(effectInfo);
            }
            return;
        }
        final File loadingFile = new File(loadingFilePrefix + ".temp");
        final File finalFile = new File(loadingFilePrefix + ".zip");

        DownloadManager.getInstance().download(effectInfo.resourceUrl, loadingFile.getParent(), loadingFile.getName(), new DownloadCallback() {
            @Override
            public void onStarted() {
                super.onStarted();
                // onStarted is forwarded only while DownloadManager still reports this url as
                // running.
                if (DownloadManager.getInstance().isRunning(effectInfo.resourceUrl)) {
                    if (callback != null) {
                        callback.onStarted(effectInfo);
                    }
                }
            }

            @Override
            public void onProgress(long soFarBytes, long totalBytes, int progressInt) {
                super.onProgress(soFarBytes, totalBytes, progressInt);
                if (callback != null) {
                    callback.onProgress(effectInfo, soFarBytes, totalBytes, progressInt);
                }
            }

            @Override
            public void onCompleted(String path) {
                super.onCompleted(path);

                // Unzipping and config parsing run on a ThreadPool worker rather than in the
                // download callback.
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // unzipFile derives the folder name by stripping ".zip", so the file
                            // needs that extension before unpacking.
                            loadingFile.renameTo(finalFile);
                            String unzipPath = TemplateInfoManager.getInstance().copyAndUnzipTemplate(finalFile.getAbsolutePath(), loadingFilePrefix);
                            boolean isSuc = false;
                            if (!TextUtils.isEmpty(unzipPath)) {
                                TemplateInfo templateInfo = TemplateInfoManager.getInstance().getTemplateInfo(unzipPath);
                                if (templateInfo != null) {
                                    effectInfo.templateInfo = templateInfo;
                                    effectInfo.music = templateInfo.music;
                                    if (effectInfo.music != null) {
                                        // The music file is resolved inside the template's
                                        // resource folder.
                                        effectInfo.music.musicZipPath = templateInfo.resourcePath + File.separator + templateInfo.music.musicFileName;
                                    }
                                    isSuc = true;
                                } else {
                                    // A package without a readable config has its unpacked folder
                                    // removed, so nothing half-usable stays at the prefix path.
                                    com.baidu.ugc.utils.FileUtils.deleteDir(new File(loadingFilePrefix));
                                }
                            }

                            if (callback != null) {
                                final boolean finalSuc = isSuc;
                                // isSuc stays false both when unzipping returned no path and when
                                // no config loaded, and either case reaches the caller as
                                // onFailed.
                                SafeHandler.getInst().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (finalSuc) {
                                            callback.onCompleted(effectInfo);
                                        } else {
                                            callback.onFailed(effectInfo);
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Any exception while renaming, unpacking or parsing becomes onFailed
                            // on the worker thread, without going through SafeHandler.
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onFailed(effectInfo);
                            }
                        }

                    }
                });
            }

            @Override
            public void onFailed(DownloadException e) {
                super.onFailed(e);
                //如果下载失败，则把文件删除
                FileUtils.deleteFile(loadingFilePrefix + ".temp");
                if (callback != null) {
                    callback.onFailed(effectInfo);
                }
            }
        });
    }


    /*
     * 解析本地动图配置,只保留文件存在的项
     * */
    public static List<EffectInfo> loadLocalEffectConfig() {
        // The result is an empty list, never null, when there is nothing to parse.
        List<EffectInfo> themeUgcBeanInfos = new ArrayList<EffectInfo>();
        String effecrDirPath = TemplateInfoManager.getInstance().getEffectDirPath();
        String jsonString = com.baidu.ugc.utils.FileUtils.readText((InputStream) null);
        if (TextUtils.isEmpty(jsonString)) {
            return themeUgcBeanInfos;
        } else {
            // A JSONException ends parsing, but entries already added stay in the returned list.
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                JSONObject jsobject = null;
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsobject = jsonArray.getJSONObject(i);
                        EffectInfo effectInfo = new EffectInfo();
                        effectInfo.isLocal = true;
                        effectInfo.showSwitch = 1;

                        // The icon and file values are taken relative to the effect directory.
                        effectInfo.iconPath = effecrDirPath + File.separator + jsobject.optString("icon");
                        effectInfo.id = jsobject.optString("id");
                        effectInfo.name = jsobject.optString("name");

                        effectInfo.finalFilePath = effecrDirPath + File.separator + jsobject.optString("file");

                        // Entries whose file is missing on disk are left out.
                        if(com.baidu.ugc.utils.FileUtils.isExists(effectInfo.finalFilePath)){
                            themeUgcBeanInfos.add(effectInfo);
                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return themeUgcBeanInfos;
        }
    }

}
