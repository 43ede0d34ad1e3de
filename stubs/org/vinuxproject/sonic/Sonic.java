// Stand-in for the Sonic audio speed library (org.vinuxproject.sonic.Sonic). It keeps the same
// stream calls but passes the 16-bit PCM through unchanged: the speed is stored, not applied.
package org.vinuxproject.sonic;

import java.io.ByteArrayOutputStream;

public class Sonic {
    private final ByteArrayOutputStream mStream = new ByteArrayOutputStream();
    private float mSpeed = 1.0f;

    public Sonic(int sampleRate, int numChannels) {
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
    }

    public boolean writeBytesToStream(byte[] inBuffer, int lenBytes) {
        mStream.write(inBuffer, 0, lenBytes);
        return true;
    }

    public int availableBytes() {
        return mStream.size();
    }

    public int readBytesFromStream(byte[] outBuffer, int maxBytes) {
        byte[] bytes = mStream.toByteArray();
        int length = Math.min(maxBytes, bytes.length);
        System.arraycopy(bytes, 0, outBuffer, 0, length);
        mStream.reset();
        mStream.write(bytes, length, bytes.length - length);
        return length;
    }
}
