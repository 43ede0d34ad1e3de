package com.gartelin.vlog.lyrics.model;

import java.util.TreeMap;

/**
 * A parsed lyrics file: its format extension and its lines, keyed by line number from 0.
 */
public class LyricsInfo {

    private String mLyricsFileExt;
    private TreeMap<Integer, LyricsLineInfo> mLyricsLineInfoTreeMap;

    public String getLyricsFileExt() {
        return mLyricsFileExt;
    }

    public void setLyricsFileExt(String lyricsFileExt) {
        mLyricsFileExt = lyricsFileExt;
    }

    public TreeMap<Integer, LyricsLineInfo> getLyricsLineInfoTreeMap() {
        return mLyricsLineInfoTreeMap;
    }

    public void setLyricsLineInfoTreeMap(TreeMap<Integer, LyricsLineInfo> lyricsLineInfoTreeMap) {
        mLyricsLineInfoTreeMap = lyricsLineInfoTreeMap;
    }
}
