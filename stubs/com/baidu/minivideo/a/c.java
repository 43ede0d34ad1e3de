// Stands in for the DuMix AR SDK's resource locator (com.baidu.minivideo.a.c, obfuscated): f() is the
// folder the AR engine keeps its own resources in (e.g. the "yuantu" filter). No AR engine ships with
// this build, so it is the app's duar folder, holding the engine's "yuantu" (original picture) filter
// as a plain empty placeholder folder.
package com.baidu.minivideo.a;

import com.baidu.ugc.ar.ArSettings;

import java.io.File;

public class c {

    public static File f() {
        new File(ArSettings.AR_FOLDER, "yuantu").mkdirs();
        return ArSettings.AR_FOLDER;
    }
}
