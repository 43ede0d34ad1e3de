package common.network.dns;

import android.content.Context;

import common.utils.AppContext;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

/**
 * The Dns of the shared OkHttp client (OkHttpHolder): asks the HTTPDNS resolver first and, when it
 * fails or has no address, the fallback. getInstance is null until init runs.
 */
public class HttpDns implements Dns {
    private static HttpDns sInstance;

    private final Dns httpDns;
    private final Dns fallbackDns;

    private HttpDns(Dns httpDns, Dns fallbackDns) {
        this.httpDns = httpDns;
        this.fallbackDns = fallbackDns;
    }

    /**
     * context also becomes the network library's AppContext.
     */
    public static void init(Context context, Dns httpDns, Dns fallbackDns) {
        AppContext.set(context);
        sInstance = new HttpDns(httpDns, fallbackDns);
    }

    public static HttpDns getInstance() {
        return sInstance;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        try {
            List<InetAddress> addresses = httpDns.lookup(hostname);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses;
            }
        } catch (UnknownHostException e) {
            // the fallback answers below
        }
        return fallbackDns.lookup(hostname);
    }
}
