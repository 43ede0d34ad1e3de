/*
 * Holds string keys for lyrics metadata such as title, artist and offset; the fields are public
 * and not final.
 */
package com.gartelin.vlog.lyrics.model;

public class LyricsTag {

    public static String TAG_TITLE = "lyrics.tag.title";
    public static String TAG_ARTIST = "lyrics.tag.artist";
    public static String TAG_BY = "lyrics.tag.by";
    public static String TAG_OFFSET = "lyrics.tag.offset";
    public static String TAG_TOTAL = "lyrics.tag.total";
}
