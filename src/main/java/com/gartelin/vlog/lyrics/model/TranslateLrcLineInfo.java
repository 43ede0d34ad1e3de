/*
 * Holds one translated lyric line; the setter strips every carriage return and newline, and a null
 * argument throws.
 */
package com.gartelin.vlog.lyrics.model;

public class TranslateLrcLineInfo {

    private String mLineLyrics;

    public String getLineLyrics() {
        return mLineLyrics;
    }

    public void setLineLyrics(String mLineLyrics) {
        this.mLineLyrics = mLineLyrics.replaceAll("\r|\n", "");
    }
}
