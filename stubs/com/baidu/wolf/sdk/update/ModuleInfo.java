// Stand-in for the Baidu wolf SDK's module descriptor (com.baidu.wolf.sdk.update.ModuleInfo), used by DexUpdater.
package com.baidu.wolf.sdk.update;

public class ModuleInfo {
    public final int id;
    public final String packageName;
    public final String className;
    public final String versionField;

    public ModuleInfo(int id, String packageName, String className, String versionField) {
        this.id = id;
        this.packageName = packageName;
        this.className = className;
        this.versionField = versionField;
    }
}
