/*
 * Reads a JSON lyrics document from a stream into a LyricsInfo whose lines sit in a TreeMap keyed
 * by display order. readInputStream loads the whole stream, takes the "content" array and hands
 * each object to parserLineLyricsInfo, which builds the line's start and end times and its
 * per-word text and durations. Lines flagged for cut-down may get an empty spacer line stored
 * before them, so map keys follow their own counter rather than the array index. Any exception is
 * printed and swallowed, leaving the map unset, and a non-null stream is closed in every case.
 */
package com.gartelin.vlog.lyrics.formats.json;

import android.text.TextUtils;

import com.gartelin.vlog.lyrics.formats.LyricsFileReader;
import com.gartelin.vlog.lyrics.model.LyricsInfo;
import com.gartelin.vlog.lyrics.model.LyricsLineInfo;
import com.gartelin.vlog.lyrics.utils.StringCompressUtils;

import java.io.InputStream;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonLyricsFileReader extends LyricsFileReader {

    @Override
    public LyricsInfo readInputStream(InputStream inputStream) throws Exception {
        // The extension is set before parsing, so an empty or failed read still returns a
        // LyricsInfo tagged with it.
        LyricsInfo lyricsInfo = new LyricsInfo();
        lyricsInfo.setLyricsFileExt(getSupportFileExt());
        try {
            // An input whose available() reports zero is skipped, leaving no line map on the
            // result.
            if (inputStream != null && inputStream.available() > 0) {
                // The bytes are decoded with the platform default charset.
                String data = new String(StringCompressUtils.toByteArray(inputStream));
                JSONObject lrcObject = new JSONObject(data);
                JSONArray jsonArray = lrcObject.optJSONArray("content");
                TreeMap<Integer, LyricsLineInfo> treeMap = new TreeMap<Integer, LyricsLineInfo>();
                // lrcIndex counts entries put in the map, spacers included, so it can run ahead of
                // index.
                int lrcIndex = 0;
                for (int index=0; index<jsonArray.length(); index++) {
                    JSONObject objectLine = jsonArray.optJSONObject(index);
                    if (objectLine != null) {
                        LyricsLineInfo lineInfo = parserLineLyricsInfo(objectLine);
                        if (lineInfo != null) {
                            // Inserts a blank spacer line before odd-indexed entries from index 3
                            // on. The spacer starts and ends 500 after the line before it ends,
                            // e.g. 12000 gives a zero-length spacer at 12500.
                            if (lineInfo.getShowCutDown() == 1) {
                                //奇数切割
                                if (index % 2 == 1 && index - 1 > 0) {
                                    // lrcIndex-1 is the key of the most recently stored line,
                                    // whose end time the spacer follows.
                                    LyricsLineInfo  lrcLineInfo = treeMap.get(lrcIndex-1);
                                    LyricsLineInfo lineInfos = new LyricsLineInfo();
                                    lineInfos.setStartTime(lrcLineInfo.getEndTime() + 500);
                                    lineInfos.setEndTime(lrcLineInfo.getEndTime() + 500);
                                    lineInfos.setLineLyrics("");
                                    treeMap.put(lrcIndex, lineInfos);
                                    lrcIndex++;
                                }
                            }
                            // If entries 0 to 3 are all flagged, entry 3 lands at key 4 after a
                            // spacer at key 3, while entry 1 gets no spacer because index - 1 is
                            // 0.
                            treeMap.put(lrcIndex, lineInfo);
                            lrcIndex++;
                        }
                    }
                }
                lyricsInfo.setLyricsLineInfoTreeMap(treeMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return lyricsInfo;
    }

    /**
     * The end time is starttime plus duration, e.g. "1000" and "2500" give a line from 1000 to
     * 3500; both are read as strings and parsed, so a missing or non-numeric value throws
     * NumberFormatException, which readInputStream catches.
     */
    private LyricsLineInfo parserLineLyricsInfo(JSONObject objectLine) {
        LyricsLineInfo lineInfo = new LyricsLineInfo();
        String startTime = objectLine.optString("starttime");
        String duration = objectLine.optString("duration");
        // optInt yields 0 for an absent flag, so showcutdown must be exactly 1 to trigger a
        // spacer.
        int lineType = objectLine.optInt("linetype");
        int showIcon = objectLine.optInt("showicon");
        int showCutDown = objectLine.optInt("showcutdown");
        int mStartTime = Integer.parseInt(startTime);
        int mEndTime = mStartTime + Integer.parseInt(duration);
        lineInfo.setStartTime(mStartTime);
        lineInfo.setEndTime(mEndTime);
        lineInfo.setLineType(lineType);
        lineInfo.setShowIcon(showIcon);
        lineInfo.setShowCutDown(showCutDown);
        JSONArray wordsArray = objectLine.optJSONArray("words");
        if (wordsArray != null) {
            // Both arrays are sized to the words array; a slot whose entry is not an object keeps
            // its default value.
            String [] mLyricsWords = new String[wordsArray.length()];
            int [] mWordsDisInterval = new int[wordsArray.length()];
            for (int i=0; i<wordsArray.length(); i++) {
                JSONObject object = wordsArray.optJSONObject(i);
                if (object != null) {
                    String lyricsDuration = object.optString("duration");
                    mLyricsWords[i] = object.optString("word");
                    mWordsDisInterval[i] = Integer.parseInt(lyricsDuration);
                }
            }
            lineInfo.setLyricsWords(mLyricsWords);
            lineInfo.setWordsDisInterval(mWordsDisInterval);
            // The line text is the words joined with no separator; an empty result leaves the
            // line's text unset.
            StringBuffer buffer = new StringBuffer();
            if (mLyricsWords.length > 0) {
                for (int i=0; i<mLyricsWords.length; i++) {
                    buffer.append(mLyricsWords[i]);
                }
            }
            String lineLyrics = buffer.toString();
            if (!TextUtils.isEmpty(lineLyrics)) {
                lineInfo.setLineLyrics(lineLyrics);
            }
        }
        return lineInfo;
    }

    @Override
    public boolean isFileSupported(String fileExt) {
        // Matches case-insensitively, so "DATA" is accepted; fileExt must not be null.
        return fileExt.equalsIgnoreCase("data");
    }

    @Override
    public String getSupportFileExt() {
        return "data";
    }
}
