/*
 * Singleton that unpacks effect template zips into the template cache folder and loads a
 * TemplateInfo from the unpacked folder. copyAndUnzipTemplate takes either an assets name, which
 * is first copied from the aeffect assets folder into effectDir, or an absolute zip path; it
 * unzips beside the zip or into a given folder, deletes the zip and returns a folder path named
 * after it. getTemplateInfo requires theme_config.json in that folder before handing it to
 * VlogPkgManager, and getTemplateInfoByZip chains both steps. packageShaderConfigMap resolves pass
 * files and texture names against a resource folder.
 */
package com.baidu.ugc.ui.manager;

import android.text.TextUtils;

import com.baidu.minivideo.effect.core.a.f;
import com.baidu.minivideo.effect.core.a.h;
import com.baidu.minivideo.effect.core.a.l;
import com.baidu.ugc.MyApplication;
import com.baidu.ugc.editvideo.record.entity.TemplateInfo;
import com.baidu.ugc.editvideo.record.source.multimedia.VlogPkgManager;
import com.baidu.ugc.utils.BdFileHelper;
import com.baidu.ugc.utils.FileUtils;
import com.baidu.ugc.utils.StringUtils;
import com.google.gson.Gson;

import common.utils.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 模板信息管理
 * 解压模板到文件存储
 * 获取模板信息实体
 */
public class TemplateInfoManager {

    private static final String ASSETS_EFFECT_PATH = "aeffect";
    private static final String TEMPLATE_FILE_NAME = "theme_config.json";

    /**
     * Set once in the constructor from UgcFileManager.getTemplateCacheFile, which also creates the
     * folder; assets copies and readConfig's resourcePath are placed under it.
     */
    private File effectDir;

    private static TemplateInfoManager mManager;

    public static TemplateInfoManager getInstance() {
        if (mManager == null) {
            synchronized (TemplateInfoManager.class) {
                if (mManager == null) {
                    mManager = new TemplateInfoManager();
                }
            }
        }
        return mManager;
    }

    private TemplateInfoManager() {
        effectDir = UgcFileManager.getTemplateCacheFile();
    }

    public String getEffectDirPath(){
        return effectDir.getAbsolutePath();
    }


    /**
     * 通过解压路径获取模板信息实体
     */
    public TemplateInfo getTemplateInfo(String unzipPath) {
        // Null means the path was rejected or holds no theme_config.json, which callers such as
        // getEffectInfoByType treat as an unusable template.
        if (StringUtils.isNull(unzipPath)) {
            return null;
        }
        String configPath = unzipPath + File.separator + TEMPLATE_FILE_NAME;
        if (!FileUtils.isExists(configPath)) {
            return null;
        }
        return VlogPkgManager.getInstance().loadTemplateInfo(unzipPath);

    }

    /**
     * 解压文件到默认路径
     * @return  unzipPath
     */
    public String copyAndUnzipTemplate(String name) {
        // An empty unzip folder means the contents go into the zip's own parent folder.
        return  copyAndUnzipTemplate(name, "");
    }

    /**
     * @param assetsName 可以为assets目录下的zip文件名称，也可以是zip的绝对路径
     * @param unzipParentPath 解压目录，为空时解压到zip所在目录
     * @return 解压后的目录路径
     */
    public String copyAndUnzipTemplate(String assetsName, String unzipParentPath) {
        if (StringUtils.isNull(assetsName)) {
            return null;
        }
        String sdPath;
        // Any "/" marks the argument as a path; only a bare name is looked up in assets.
        if (!assetsName.contains("/")) {//判断为文件名
            sdPath = copyAssets2SD(assetsName);
            if (sdPath == null) {
                return null;
            }
        } else {//绝对路径
            sdPath = assetsName;
        }

        return unzipFile(sdPath,unzipParentPath);
    }

    /**
     * 获取模板信息实体
     */
    public TemplateInfo getTemplateInfoByZip(String templateZipPath) {
        return getTemplateInfoByZip(templateZipPath,"");
    }

    public TemplateInfo getTemplateInfoByZip(String templateZipPath, String unzipParentPath) {
        if (templateZipPath == null) {
            return null;
        }
        // When VlogPkgManager can load the zip path itself, its result is returned without
        // unpacking, though loadTemplateInfo runs a second time to fetch it.
        if (VlogPkgManager.getInstance().loadTemplateInfo(templateZipPath) != null) {
            return VlogPkgManager.getInstance().loadTemplateInfo(templateZipPath);
        }

        String unzipPath = copyAndUnzipTemplate(templateZipPath,unzipParentPath);

        if (TextUtils.isEmpty(unzipPath)) {
            return null;
        }

        TemplateInfo templateInfo = getTemplateInfo(unzipPath);
        if (templateInfo == null) {
            return null;
        }
        return templateInfo;
    }


    private String copyAssets2SD(String assetName) {
        InputStream inputStream = FileUtils2.openAssetStream(MyApplication.getContext(),
                ASSETS_EFFECT_PATH + File.separator + assetName);
        // The copy is named in lower case, for example "Theme.zip" becomes <effectDir>/theme.zip,
        // so the unpacked folder uses the lower-case name too.
        String outFileName = effectDir.getPath() + File.separator + assetName.toLowerCase();
        try {
            boolean res = FileUtils.copyFile(inputStream, outFileName, null);
            if (res) {
                return outFileName;
            }
        } catch (IOException e) {
            // An IOException removes the partial copy, and null is returned.
            FileUtils.deleteFile(outFileName);
        }
        return null;
    }

    private String unzipFile(String zipPath, String mUnZipPath) {

        String unzipFolderPath = "";
        try {
            File zipFile = new File(zipPath); // 压缩包文件
            // The folder name is the file name before its last ".zip", e.g. /d/theme.zip gives
            // /d/theme; a name without ".zip" makes lastIndexOf return -1, substring throws, and
            // the catch below returns null.
            String dir = zipFile.getName().substring(0, zipFile.getName().lastIndexOf(".zip")); // 解压后的目录名
            // The returned path always follows the zip's location even when mUnZipPath points
            // elsewhere; downloadEffect passes a folder equal to this path, so the two match
            // there.
            unzipFolderPath = zipFile.getParent() + File.separator + dir;
            //如果指定路径，则解压到指定路径
            String unzipPath = TextUtils.isEmpty(mUnZipPath) ? zipFile.getParent() : mUnZipPath;

            BdFileHelper.unzipFile(zipFile, unzipPath);

            // The zip is deleted whether unpacking succeeds or fails.
            FileUtils.deleteFile(zipPath);
            return unzipFolderPath;
        } catch (Exception e) {
            FileUtils.deleteFile(zipPath);
            // On failure, the folder the zip would have produced is also removed, when its path is
            // known.
            if (!TextUtils.isEmpty(unzipFolderPath)) {
                FileUtils.deleteDir(new File(unzipFolderPath));
            }
        }
        return null;
    }

    /**
     * Parses the config with Gson and sets resourcePath to the folder of the same name under
     * effectDir, e.g. <any>/x/theme_config.json gives <effectDir>/x, wherever the file itself
     * lies.
     */
    private TemplateInfo readConfig(String filePath) {
        if (filePath == null || "".equals(filePath)) {
            return null;
        }
        File configFile = new File(filePath);
        String configText = FileUtils.readText(configFile);
        if (configText == null || "".equals(configText)) {
            return null;
        }
        Gson gson = new Gson();
        TemplateInfo info = gson.fromJson(configText, TemplateInfo.class);
        if (info != null) {
            String dirName = configFile.getParentFile().getName();
            info.resourcePath = effectDir.getPath() + File.separator + dirName;
        }
        return info;
    }

    /**
     * 将从json中解析出来h，l对象，组装成完整的数据格式
     */
    public static void packageShaderConfigMap(h passConfig, String resourcePath) {
        Map pass = new HashMap<>();

        // Returns with passConfig untouched on empty input; when passConfig.k is null, an empty
        // map is still stored at the end.
        if (TextUtils.isEmpty(resourcePath) || passConfig == null) {
            return;
        }

        Gson gson = new Gson();
        if (passConfig.k != null) {
            for (Map.Entry curPass : passConfig.k.entrySet()) {
                // Each value in passConfig.k is read as a file path relative to resourcePath and
                // parsed as JSON into an l.
                String passPath = resourcePath + File.separator + (String) curPass.getValue();
                l passContent = gson.fromJson(FileUtils.readText(new File(passPath)), l.class);
                // The pass file's folder is kept on the parsed object, so bare texture names can
                // be resolved against it below.
                passContent.a = new File(passPath).getParent();

                pass.put(curPass.getKey(), passContent);

                if (passContent.f_3 != null) {
                    for (f curTexture : passContent.f_3) {

                        if (!TextUtils.isEmpty(curTexture.g)) {
                            // With resourcePath /r and pass file p/pass.json, "tex/a.png" becomes
                            // /r/tex/a.png, while "a.png" becomes /r/p/a.png.
                            if (curTexture.g.contains(File.separator)) {//是否已是完整的路径
                                curTexture.g = resourcePath + File.separator + curTexture.g;
                            } else {
                                curTexture.g = passContent.a + File.separator + curTexture.g;
                            }
                        }
                    }
                }
            }
        }

        passConfig.l = pass;
    }

}
