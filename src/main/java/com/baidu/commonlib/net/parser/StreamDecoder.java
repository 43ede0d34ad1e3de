package com.baidu.commonlib.net.parser;

import com.baidu.commonlib.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads a reply into text. Mode ORI_STREAM reads an InputStream, ORI_ARRAY decodes a byte[];
 * anything else is passed through unchanged (null stays null).
 */
public class StreamDecoder {

    private final static String TAG = StreamDecoder.class.getSimpleName();
    public final static int ORI_STREAM = 0;
    public final static int ORI_ARRAY = 1;
    private int ori;
    private String charset;

    public StreamDecoder(String charset, int ori) {
        this.ori = ori % 2;
        this.charset = charset;
    }

    public Object convert(Object data) throws Exception {
        switch (ori) {
            case ORI_STREAM:
                if (!(data instanceof InputStream)) {
                    return data;
                }
                InputStream inputStream = (InputStream) data;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                while (true) {
                    int size = inputStream.read(buffer);
                    if (size < 0) {
                        break;
                    }
                    baos.write(buffer, 0, size);
                }
                String temp = new String(baos.toByteArray(), charset);
                Logger.debug(TAG, "receivedString:" + temp);
                return temp;
            case ORI_ARRAY:
                if (!(data instanceof byte[])) {
                    return data;
                }
                return new String((byte[]) data, charset);
            default:
                return data;
        }
    }
}
