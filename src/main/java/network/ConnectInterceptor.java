package network;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.StreamAllocation;
import okhttp3.internal.http.HttpCodec;
import okhttp3.internal.http.RealInterceptorChain;

import java.io.IOException;
import java.util.Objects;

/** Opens a connection to the target server and proceeds to the next interceptor. */
public final class ConnectInterceptor implements Interceptor {
    public final OkHttpClient client;

    public ConnectInterceptor(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        RealInterceptorChain realChain = (RealInterceptorChain) chain;
        Request request = realChain.request();
        StreamAllocation transmitter = realChain.streamAllocation();

        // Requests other than GET get extensive health checks.
        boolean doExtensiveHealthChecks = !request.method().equals("GET");
        // Fails fast when the chain has no transmitter.
        Objects.requireNonNull(transmitter);
        // The exchange is published under the connection pool's lock, and a connect failure is
        // thrown as a RouteException instead of as a plain IOException.
        HttpCodec exchange = transmitter.newStream(client, chain, doExtensiveHealthChecks);
        // Proceeds with the same request, now paired with the new exchange.
        return realChain.proceed(request, transmitter, exchange, transmitter.connection());
    }
}
