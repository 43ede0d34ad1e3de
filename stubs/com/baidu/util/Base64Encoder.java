// Stand-in for the Baidu utility Base64 coder (com.baidu.util.Base64Encoder), over java.util.Base64.
package com.baidu.util;

import java.util.Base64;

public class Base64Encoder {

    public static byte[] encode(byte[] data) {
        return Base64.getEncoder().encode(data);
    }

    /**
     * Returns null when data is not Base64.
     */
    public static byte[] decode(byte[] data) {
        try {
            return Base64.getDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
