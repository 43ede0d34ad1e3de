package com.baidu.ugc.editvideo.record.entity;

/**
 * A video template's description.
 */
public class TemplateInfo {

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
