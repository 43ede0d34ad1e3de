/*
 * Wraps an OkHttp Cookie so Java serialization can store it. Both cookie fields are transient, and
 * the custom writeObject and readObject define the stored form. Writing emits name, value, expiry,
 * domain, path and four flags in a fixed order, and reading must consume them in that same order.
 * Reading rebuilds a cookie into clientCookies, and getCookies prefers it because the
 * constructor-supplied field is left null after deserialization.
 */
package com.baidu.huipai.gartelin.cookie;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import okhttp3.Cookie;

public class SerializableOkHttpCookies implements Serializable {
    private final transient Cookie cookies;
    private transient Cookie clientCookies;

    public SerializableOkHttpCookies(Cookie cookies) {
        this.cookies = cookies;
    }

    public Cookie getCookies() {
        Cookie bestCookies = cookies;
        if (clientCookies != null) {
            return clientCookies;
        }
        return bestCookies;
    }

    /**
     * Requires a non-null wrapped cookie. The expiry is written even for non-persistent cookies.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(cookies.name());
        out.writeObject(cookies.value());
        out.writeLong(cookies.expiresAt());
        out.writeObject(cookies.domain());
        out.writeObject(cookies.path());
        out.writeBoolean(cookies.secure());
        out.writeBoolean(cookies.httpOnly());
        out.writeBoolean(cookies.hostOnly());
        out.writeBoolean(cookies.persistent());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        long expiresAt = in.readLong();
        String domain = (String) in.readObject();
        String path = (String) in.readObject();
        boolean secure = in.readBoolean();
        boolean httpOnly = in.readBoolean();
        boolean hostOnly = in.readBoolean();
        // The persistent flag decides whether expiresAt is restored.
        boolean persistent = in.readBoolean();
        Cookie.Builder builder = new Cookie.Builder()
                .name(name)
                .value(value);
        // A non-persistent cookie therefore gets the builder's default expiry instead of the
        // stored value.
        builder = (persistent) ? builder.expiresAt(expiresAt) : builder;
        // hostOnlyDomain restores the host-only flag, whereas domain() would let the cookie match
        // subdomains as well.
        builder = (hostOnly) ? builder.hostOnlyDomain(domain) : builder.domain(domain);
        builder = builder.path(path);
        builder = (secure) ? builder.secure() : builder;
        builder = (httpOnly) ? builder.httpOnly() : builder;
        clientCookies = builder.build();
    }
}
