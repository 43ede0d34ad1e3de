package common.network.client;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Default headers of every request through OkHttpHolder's client: the app's User-Agent.
 */
public class DefaultInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("User-Agent", UserAgentProvider.getUserAgent())
                .build();
        return chain.proceed(request);
    }
}
