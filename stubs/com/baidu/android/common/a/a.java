// Stand-in for the Baidu CUID generator (obfuscated com.baidu.android.common.a.a; a(Context) gives
// the device's CUID). The SDK is not available: this makes a random id of the same shape, 32 hex
// digits, which the caller stores and reuses.
package com.baidu.android.common.a;

import android.content.Context;

import java.util.Locale;
import java.util.UUID;

public class a {

    public static String a(Context context) {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
    }
}
