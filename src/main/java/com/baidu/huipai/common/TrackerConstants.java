/*
 * Distinct integer action codes, 1000 through 1003, one each for music category, list, play and
 * play-data upload.
 */
package com.baidu.huipai.common;

public class TrackerConstants {
    public static final int ACTION_GET_MUSIC_CATEGORY = 1000;
    public static final int ACTION_GET_MUSIC_LIST = 1001;
    public static final int ACTION_GET_MUSIC_PLAY = 1002;
    public static final int ACTION_POST_MUSIC_PLAY_DATA = 1003;

}
