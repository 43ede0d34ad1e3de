package com.baidu.ugc.editvideo.record.entity;

/**
 * A video effect theme.
 */
public class EffectInfo {
    public String id;
    public String name;
    public String iconPath;
    /** "default" for the bundled theme. */
    public String themeType;
    /** The zip to download; empty for a local theme. */
    public String resourceUrl;
    /** The theme's folder; the download goes to finalFilePath + ".temp" and ".zip". */
    public String finalFilePath;
    /** Bundled with the app or found on disk, so never downloaded. */
    public boolean isLocal;
    public boolean isSelected;
    public int showSwitch;
    /** The theme's config, read from its folder once it is there. */
    public TemplateInfo templateInfo;
    public EffectMusicData music;

    /**
     * Whether the theme's config has been read from its folder (after the copy or download).
     */
    public boolean isResourceLoaded() {
        return templateInfo != null;
    }

    /**
     * The music that comes with a theme or template; musicFileName is relative to the template's
     * folder.
     */
    public static class EffectMusicData {
        public String id;
        public String name;
        public String musicFileName;
        public String singer;
        public String cover;
        /** Shown as is, e.g. "00:40". */
        public String duration;
        /** The bundled music's asset path. */
        public String localAssetsPath;
        /** The music file inside the unzipped template. */
        public String musicZipPath;
    }
}
