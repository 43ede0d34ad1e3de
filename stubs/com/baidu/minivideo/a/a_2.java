// Stands in for the DuMix AR SDK's case helper (com.baidu.minivideo.a.a, obfuscated; a_2 in this
// tree): b(path) tells whether path is an unpacked AR case folder. Without the AR engine's case
// format here, a folder holding any file counts as a case.
package com.baidu.minivideo.a;

import java.io.File;

public class a_2 {

    public static boolean b(String path) {
        String[] names = new File(path).list();
        return names != null && names.length > 0;
    }
}
