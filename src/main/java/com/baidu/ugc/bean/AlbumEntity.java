package com.baidu.ugc.bean;

/**
 * A timeline album of the memories config: photos dated from start to end ("yyyy-MM-dd") form the
 * album "title;subTitle". startTime and endTime hold the parsed bounds in ms.
 */
public class AlbumEntity {
    public String title;
    public String subTitle;
    public String start;
    public String end;
    public long startTime;
    public long endTime;
}
