package com.baidu.ugc.editvideo.record.entity;

import com.baidu.minivideo.effect.core.a.h;
import com.google.gson.Gson;

/**
 * A video template's description, read with Gson from the template's config file.
 */
public class TemplateInfo {

    /** The template's track config, handed to the edit manager. */
    public h trackConfig;
    /** The template's filter; null when it has none. */
    public TemplateFiler filter;
    /** The template's music; null when it has none. */
    public EffectInfo.EffectMusicData music;
    /** The folder the template was unzipped to; set when the config is read, not part of it. */
    public String resourcePath;

    public static String toJSON(TemplateInfo info) {
        return new Gson().toJson(info);
    }

    /**
     * A filter named by a template.
     */
    public static class TemplateFiler {
        public String id;
        public String name;
        public String bgurl;
        public String param;
        public float level;
        /** FilterItem.getFiterItem caches the FilterItem built from this filter here. */
        public transient Object tag;
    }
}
