package com.baidu.ugc.editvideo.record.entity;

/**
 * A video effect theme.
 */
public class EffectInfo {

    /**
     * The music that comes with a theme or template; musicFileName is relative to the template's
     * folder.
     */
    public static class EffectMusicData {
        public String id;
        public String name;
        public String musicFileName;
    }
}
