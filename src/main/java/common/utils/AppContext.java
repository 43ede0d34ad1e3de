/*
 * Keeps one process-wide Context, stored by set and returned by get; it is null until set runs.
 */
package common.utils;

import android.content.Context;


public class AppContext {
    private static Context sContext;

    public static void set(Context context) {
        sContext = context;
    }

    public static Context get() {
        return sContext;
    }

}
