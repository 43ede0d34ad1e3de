// Stand-in for the Baidu Cloud HTTPDNS SDK (com.baidu.bdhttpdns.BDHttpDns), whose calls in this
// app keep the SDK's obfuscated names: a(Context) gives the service, a(String) sets the account
// id, b(String) the secret, a(boolean) a switch. It resolves nothing itself: syncResolve always
// answers with no addresses, so callers fall back to the system resolver.
package com.baidu.bdhttpdns;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public class BDHttpDns {
    private static BDHttpDns sInstance;

    private String accountId;
    private String secret;
    private boolean enabled;

    public static synchronized BDHttpDns a(Context context) {
        if (sInstance == null) {
            sInstance = new BDHttpDns();
        }
        return sInstance;
    }

    public void a(String accountId) {
        this.accountId = accountId;
    }

    public void b(String secret) {
        this.secret = secret;
    }

    public void a(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The IP addresses HTTPDNS has for hostname: none here.
     */
    public List<String> syncResolve(String hostname) {
        return Collections.emptyList();
    }
}
