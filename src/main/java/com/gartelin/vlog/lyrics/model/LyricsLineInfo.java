/*
 * Plain mutable holder for one lyrics line. Every field starts at zero or null and changes only
 * through its setter. No setter checks its value, and the getters return exactly what was last
 * set.
 */
package com.gartelin.vlog.lyrics.model;

/**
 * One lyrics line: its time span in milliseconds, its words with their durations, and the display
 * flags of the ".data" format (line type, icon, count-down).
 */
public class LyricsLineInfo {

    private int mStartTime;
    private int mEndTime;
    /**
     * The line type, icon and count-down flags are kept as the ints given; this class attaches no
     * meaning to their values.
     */
    private int mLineType;
    private int mShowIcon;
    private int mShowCutDown;
    private String mLineLyrics;
    /**
     * The setter stores the array itself, not a copy, so a caller's later changes to it show
     * through the getter.
     */
    private String[] mLyricsWords;
    /**
     * Per-word durations that pair with the words above; this class never compares the two arrays'
     * lengths.
     */
    private int[] mWordsDisInterval;

    public int getStartTime() {
        return mStartTime;
    }

    public void setStartTime(int startTime) {
        mStartTime = startTime;
    }

    public int getEndTime() {
        return mEndTime;
    }

    public void setEndTime(int endTime) {
        mEndTime = endTime;
    }

    public int getLineType() {
        return mLineType;
    }

    public void setLineType(int lineType) {
        mLineType = lineType;
    }

    public int getShowIcon() {
        return mShowIcon;
    }

    public void setShowIcon(int showIcon) {
        mShowIcon = showIcon;
    }

    public int getShowCutDown() {
        return mShowCutDown;
    }

    public void setShowCutDown(int showCutDown) {
        mShowCutDown = showCutDown;
    }

    public String getLineLyrics() {
        return mLineLyrics;
    }

    public void setLineLyrics(String lineLyrics) {
        mLineLyrics = lineLyrics;
    }

    public String[] getLyricsWords() {
        return mLyricsWords;
    }

    public void setLyricsWords(String[] lyricsWords) {
        mLyricsWords = lyricsWords;
    }

    public int[] getWordsDisInterval() {
        return mWordsDisInterval;
    }

    public void setWordsDisInterval(int[] wordsDisInterval) {
        mWordsDisInterval = wordsDisInterval;
    }
}
