/*
 * Relative JSON API paths for the music category, list, play and play-data upload requests, with
 * no host and no leading slash.
 */
package com.baidu.huipai.common;

public class GetMusicConstant {
    public static final String URL_GET_MUSIC_CATEGORY = "json/feed/v1/MusicAPI/haoKanMusicCategories";
    public static final String URL_GET_MUSIC_LIST = "json/feed/v1/MusicAPI/queryHaoKanMusic";
    public static final String URL_GET_MUSIC_PLAY = "json/feed/v1/MusicAPI/haoKanMusicPlay";
    public static final String URL_GET_MUSIC_UPLOAD_PLAY_DATA = "json/feed/v1/MusicAPI/uploadHaoKanMusicPlay";
}
