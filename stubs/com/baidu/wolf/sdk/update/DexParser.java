// Stand-in for the Baidu wolf SDK's module jar reader (com.baidu.wolf.sdk.update.DexParser), used by DexUpdater.
// Module jars are not read here, so every jar counts as version 0 (none installed).
package com.baidu.wolf.sdk.update;

import java.io.File;

public class DexParser {
    private static final DexParser instance = new DexParser();

    public static DexParser getInstance() {
        return instance;
    }

    public int getVersion(File jar) {
        return 0;
    }
}
