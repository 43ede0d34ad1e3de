// Stand-in for the Baidu wolf SDK's store of loaded module jars (com.baidu.wolf.sdk.update.DexStore), used by DexUpdater.
// It keeps nothing: no module jar is loaded here.
package com.baidu.wolf.sdk.update;

import android.content.Context;

public class DexStore {

    public DexStore(Context context) {
    }

    public void invalidate(int moduleId) {
    }
}
