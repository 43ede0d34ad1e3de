// Stands in for the DuMix AR SDK's resource locator (com.baidu.minivideo.a.c, obfuscated): f() is the
// folder the AR engine keeps its own resources in (e.g. the "yuantu" filter). No AR engine ships with
// this build, so it is the app's duar folder.
package com.baidu.minivideo.a;

import com.baidu.ugc.ar.ArSettings;

import java.io.File;

public class c {

    public static File f() {
        return ArSettings.AR_FOLDER;
    }
}
