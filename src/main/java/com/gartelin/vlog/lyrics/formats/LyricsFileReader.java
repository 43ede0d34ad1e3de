package com.gartelin.vlog.lyrics.formats;

import com.gartelin.vlog.lyrics.model.LyricsInfo;

import java.io.InputStream;

/**
 * Reads one lyrics file format, chosen by the file extension.
 */
public abstract class LyricsFileReader {

    public abstract LyricsInfo readInputStream(InputStream inputStream) throws Exception;

    public abstract boolean isFileSupported(String fileExt);

    public abstract String getSupportFileExt();
}
