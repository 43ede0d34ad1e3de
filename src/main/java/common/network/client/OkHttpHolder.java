/*
 * Holds one shared OkHttpClient built in a static initializer. The client speaks HTTP/1.1 only and
 * keeps up to 20 idle connections for one minute. Its dispatcher runs on a fixed pool of four
 * named threads, and it resolves names through HttpDns. HttpDns.getInstance must already return a
 * value when this class is first loaded, or class initialization throws. addInterceptor swaps in a
 * rebuilt client, so builders taken earlier do not see later interceptors.
 */
package common.network.client;

import common.network.dns.HttpDns;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.internal.Util;

public class OkHttpHolder {
    private static OkHttpClient client;

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpDns dns = HttpDns.getInstance();
        if (dns == null) {
            throw new IllegalStateException("HTTPDNS没有初始化，乱了乱了！");
        } else {
            final int MAX_CONCURRENT_CALLS = 4;

            // The fixed pool caps the dispatcher's worker threads at four.
            ExecutorService dispatcherService = Executors.newFixedThreadPool(MAX_CONCURRENT_CALLS, new
                    ThreadFactory() {
                        private AtomicInteger counter = new AtomicInteger(0);

                        @Override
                        public Thread newThread(Runnable r) {
                            // Threads are named OkHttpDispatcher-0, OkHttpDispatcher-1 and so on.
                            return new Thread(r, String.format("OkHttpDispatcher-%s", counter.getAndIncrement()));
                        }
                    });

            Dispatcher dispatcher = new Dispatcher(dispatcherService);

            client = builder
                    //支持Http1.1协议
                    .protocols(Util.immutableList(Protocol.HTTP_1_1))
                    //连接池
                    .connectionPool(new ConnectionPool(20, 1, TimeUnit.MINUTES))
                    .dispatcher(dispatcher)
                    .dns(dns)
                    .build();
        }
    }

    public static void addInterceptor(Interceptor interceptor) {
        // The builder comes from the current client, so interceptors accumulate across calls.
        client = clientBuilder().addInterceptor(interceptor).build();
    }

    /**
     * 获取OkHttpClient的链式调用的构造器，可进行自定义设置。
     */
    public static OkHttpClient.Builder clientBuilder() {
        // OkHttp's newBuilder shares this client's connection pool and dispatcher with anything
        // built from it.
        return client.newBuilder();
    }
}
