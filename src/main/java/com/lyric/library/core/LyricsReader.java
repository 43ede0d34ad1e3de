package com.lyric.library.core;

import com.gartelin.vlog.lyrics.formats.LyricsFileReader;
import com.gartelin.vlog.lyrics.formats.json.JsonLyricsFileReader;
import com.gartelin.vlog.lyrics.model.LyricsInfo;
import com.gartelin.vlog.lyrics.model.LyricsLineInfo;
import com.gartelin.vlog.lyrics.utils.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.TreeMap;

/**
 * Loads a lyrics file with the reader of its format (chosen by the file extension) and finds the
 * line shown at a play time.
 */
public class LyricsReader {

    private static final LyricsFileReader[] READERS = {new JsonLyricsFileReader()};

    private LyricsInfo mLyricsInfo;
    private TreeMap<Integer, LyricsLineInfo> mLrcLineInfos = new TreeMap<>();

    /**
     * Reads the lyrics from data when given, else from file. fileName (or the file's name) gives
     * the format; an unsupported format throws.
     */
    public void loadLrc(byte[] data, File file, String fileName) throws Exception {
        if (fileName == null && file != null) {
            fileName = file.getName();
        }
        String ext = FileUtils.getFileExt(fileName);
        LyricsFileReader reader = null;
        for (LyricsFileReader r : READERS) {
            if (r.isFileSupported(ext)) {
                reader = r;
            }
        }
        if (reader == null) {
            throw new Exception("unsupported lyrics format: " + fileName);
        }
        InputStream in = data != null ? new ByteArrayInputStream(data) : new FileInputStream(file);
        mLyricsInfo = reader.readInputStream(in);
        TreeMap<Integer, LyricsLineInfo> lines = mLyricsInfo.getLyricsLineInfoTreeMap();
        mLrcLineInfos = lines != null ? lines : new TreeMap<Integer, LyricsLineInfo>();
    }

    public LyricsInfo getLyricsInfo() {
        return mLyricsInfo;
    }

    public TreeMap<Integer, LyricsLineInfo> getLrcLineInfos() {
        return mLrcLineInfos;
    }

    /**
     * The number of the last line that has started by playTime, 0 before the first line.
     */
    public int getLineNumber(long playTime) {
        int lineNumber = 0;
        for (java.util.Map.Entry<Integer, LyricsLineInfo> e : mLrcLineInfos.entrySet()) {
            if (e.getValue().getStartTime() <= playTime) {
                lineNumber = e.getKey();
            } else {
                break;
            }
        }
        return lineNumber;
    }
}
