package com.baidu.ugc.editvideo.record.source.multimedia;

import com.baidu.ugc.editvideo.record.entity.TemplateInfo;
import com.baidu.ugc.utils.FileUtils;
import com.google.gson.Gson;

import java.io.File;

/**
 * Loads a template package: an unzipped template folder holding theme_config.json. The config is
 * read with Gson and its folder becomes the template's resourcePath.
 */
public class VlogPkgManager {

    private static final String TEMPLATE_FILE_NAME = "theme_config.json";

    private static volatile VlogPkgManager sInstance;

    public static VlogPkgManager getInstance() {
        if (sInstance == null) {
            synchronized (VlogPkgManager.class) {
                if (sInstance == null) {
                    sInstance = new VlogPkgManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Null when the path is no template folder (a zip is unzipped by the caller first) or its
     * config cannot be read.
     */
    public TemplateInfo loadTemplateInfo(String path) {
        if (path == null) {
            return null;
        }
        File configFile = new File(path, TEMPLATE_FILE_NAME);
        if (!configFile.isFile()) {
            return null;
        }
        String configText = FileUtils.readText(configFile);
        if (configText == null || configText.isEmpty()) {
            return null;
        }
        TemplateInfo info;
        try {
            info = new Gson().fromJson(configText, TemplateInfo.class);
        } catch (Exception e) {
            return null;
        }
        if (info != null) {
            info.resourcePath = new File(path).getAbsolutePath();
        }
        return info;
    }
}
