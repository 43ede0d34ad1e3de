// Stands in for the DuMix AR SDK's version holder (com.baidu.minivideo.a.b, obfuscated in the SDK;
// b_2 in this tree): c() is the SDK version the sticker and filter requests send as sdk_version.
// No AR engine ships with this build, so it reports version 0.
package com.baidu.minivideo.a;

public class b_2 {

    /** The AR SDK version. */
    public static int c() {
        return 0;
    }
}
