package com.baidu.ugc.bean;

import java.util.ArrayList;

/**
 * What the album loader needs of the memories config (see AlbumMemoryEntity.parseToConfigEntity).
 * Video limits and cut times are in seconds.
 */
public class AlbumConfigEntity {
    public int aiSwitch;
    /**
     * One JSON object per AI album type ("type", dates, title, "index"...), as text.
     */
    public ArrayList<String> aiEntityList = new ArrayList<>();
    public ArrayList<String> mTitleSuffix = new ArrayList<>();
    public String mainStart;
    public String mainEnd;
    public String mainTitle;
    public ArrayList<AlbumEntity> subAlbumList = new ArrayList<>();
    public int minPhotoNum;
    public int maxPhontoNum;
    public int selectPhotoNum;
    public String minTimePhotoLimit;
    public String maxTimePhotoLimit;
    public int videoMixSwitch;
    public double videoStartTime;
    public double videoEndTime;
}
