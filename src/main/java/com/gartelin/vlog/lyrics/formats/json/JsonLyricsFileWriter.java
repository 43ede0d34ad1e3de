/*
 * Declares support for the "data" extension, matched case-insensitively, but produces no output:
 * writer returns false and getLyricsContent returns null for any input.
 */
package com.gartelin.vlog.lyrics.formats.json;

import com.gartelin.vlog.lyrics.formats.LyricsFileWriter;
import com.gartelin.vlog.lyrics.model.LyricsInfo;

public class JsonLyricsFileWriter extends LyricsFileWriter {

    @Override
    public boolean isFileSupported(String fileExt) {
        return fileExt.equalsIgnoreCase("data");
    }

    @Override
    public boolean writer(LyricsInfo lyricsInfo, String lyricsFilePath) throws Exception {
        return false;
    }

    @Override
    public String getLyricsContent(LyricsInfo lyricsInfo) throws Exception {
        return null;
    }

    @Override
    public String getSupportFileExt() {
        return "data";
    }
}
