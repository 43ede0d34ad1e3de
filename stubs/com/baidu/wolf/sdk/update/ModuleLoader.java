// Stand-in for the Baidu wolf SDK's module loader (com.baidu.wolf.sdk.update.ModuleLoader), used by DexUpdater.
// Downloaded module jars are not loaded: a module is found only if its class is part of the app.
package com.baidu.wolf.sdk.update;

import android.util.Log;

public class ModuleLoader {

    public ModuleLoader(DexStore dexStore) {
    }

    /**
     * A new instance of the named class, or null when the app does not have it.
     */
    public Object loadModule(ModuleInfo info, String className) {
        try {
            return Class.forName(className).newInstance();
        } catch (Exception e) {
            Log.w("ModuleLoader", "module " + info.id + " not available: " + className);
            return null;
        }
    }
}
