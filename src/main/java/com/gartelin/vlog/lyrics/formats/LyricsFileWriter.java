package com.gartelin.vlog.lyrics.formats;

import com.gartelin.vlog.lyrics.model.LyricsInfo;

/**
 * Writes one lyrics file format, chosen by the file extension.
 */
public abstract class LyricsFileWriter {

    public abstract boolean isFileSupported(String fileExt);

    public abstract boolean writer(LyricsInfo lyricsInfo, String lyricsFilePath) throws Exception;

    public abstract String getLyricsContent(LyricsInfo lyricsInfo) throws Exception;

    public abstract String getSupportFileExt();
}
