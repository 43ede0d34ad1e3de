package com.baidu.ugc.post;

/**
 * Carries the values reported for one posted video as public mutable fields.
 */
public class VLogPostLoggerBean {
    public long duration; //单个视频的时长
    public long fileSize; // 文件大小
    /**
     * Text fields start as empty strings, not null.
     */
    public String totalDuration = "";//时间线
    public String useMusic = "";//配乐id
    public String useTopic = "";//录制页话题id
    public String useFilter = "";//滤镜名称
    public String useSubtitle = "";//字幕id
    public String isRotated = "";//视频是否旋转
    public String isMoved = "";//视频是否移动位置
    public String fromSource = "";//视频来源
    public String muteStatus = "";//视频是否有原声
    public long startTime = 0;
    /**
     * Starts at -1, unlike the other numeric fields, which start at 0.
     */
    public int picVideo = -1; //图片成视频
    public String isHandle = "";
    public String isAudioTrack = "";//有无原声

    public String type = "";
    public String modelId = "";
    public String pageFrom = "";
    public String themeId = "";
    public String source = "";

    //图集相关
    public String albumType = "";
    public String vid = "";
}
