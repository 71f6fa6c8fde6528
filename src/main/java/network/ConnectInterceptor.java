package network;

import fd.s_2;
import fd.u_2;
import fd.x_2;
import fd.z;

import java.io.IOException;
import java.util.Objects;

/** Opens a connection to the target server and proceeds to the next interceptor. */
public final class ConnectInterceptor implements s_2 {
    public final u_2 client;

    public ConnectInterceptor(u_2 client) {
        this.client = client;
    }

    @Override
    public z a(s_2.a_2 chain) throws IOException {
        jd.f_2 realChain = (jd.f_2) chain;
        x_2 request = realChain.f;
        f_2 transmitter = realChain.b;

        // Requests other than GET get extensive health checks.
        boolean doExtensiveHealthChecks = !request.b.equals("GET");
        // Fails fast when the chain has no transmitter.
        Objects.requireNonNull(transmitter);
        jd.c_2 exchange;
        try {
            exchange = transmitter.e(realChain.i, realChain.j, realChain.k, client.N, client.I, doExtensiveHealthChecks)
                    .i(client, chain, transmitter);
            // The exchange is published under the transmitter's d lock so that code holding the
            // same lock sees it.
            synchronized (transmitter.d) {
                transmitter.n = exchange;
            }
        } catch (IOException ex) {
            // A connect failure is rethrown wrapped in d_2 instead of as a plain IOException.
            throw new d_2(ex);
        }
        // Proceeds with the same request, now paired with the new exchange.
        return realChain.b(request, transmitter, exchange, transmitter.b());
    }
}
