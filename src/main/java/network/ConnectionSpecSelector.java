package network;

import okhttp3.ConnectionSpec;
import okhttp3.internal.Internal;

import java.net.UnknownServiceException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.net.ssl.SSLSocket;

/** Selects a connection spec for a TLS socket and applies it. */
public final class ConnectionSpecSelector {
    /**
     * Specs are tried in list order. nextModeIndex marks where the next call starts, so each retry
     * skips specs already chosen.
     */
    public final List<ConnectionSpec> connectionSpecs;
    public int nextModeIndex;
    public boolean isFallbackPossible;
    public boolean isFallback;

    public ConnectionSpecSelector(List<ConnectionSpec> connectionSpecs) {
        nextModeIndex = 0;
        this.connectionSpecs = connectionSpecs;
    }

    /**
     * Configures the supplied {@link SSLSocket} with the first compatible spec from the
     * remaining list and returns that spec.
     */
    public ConnectionSpec configureSecureSocket(SSLSocket sslSocket) throws UnknownServiceException {
        ConnectionSpec tlsConfiguration = null;
        // For example, with specs [A, B, C], choosing A sets nextModeIndex to 1, and the next call
        // starts at B.
        for (int i = nextModeIndex, size = connectionSpecs.size(); i < size; i++) {
            ConnectionSpec connectionSpec = connectionSpecs.get(i);
            if (connectionSpec.isCompatible(sslSocket)) {
                tlsConfiguration = connectionSpec;
                nextModeIndex = i + 1;
                break;
            }
        }

        // No compatible spec remains, so the message reports the fallback flag, the specs and the
        // socket's protocols.
        if (tlsConfiguration == null) {
            throw new UnknownServiceException(
                    "Unable to find acceptable protocols. isFallback=" + isFallback
                            + ", modes=" + connectionSpecs
                            + ", supported protocols=" + Arrays.toString(sslSocket.getEnabledProtocols()));
        }

        // Computed after advancing, so only specs after the chosen one count.
        isFallbackPossible = isFallbackPossible(sslSocket);

        Internal internal = Internal.instance;
        boolean isFallback = this.isFallback;
        Objects.requireNonNull(internal);
        // Narrows the socket's cipher suites and protocols to those of the spec, keeping the
        // socket's own where the spec names none, and appends the fallback signalling suite on a
        // fallback attempt when the socket supports it.
        internal.apply(tlsConfiguration, sslSocket, isFallback);

        // Returns the spec as chosen, not the rebuilt one.
        return tlsConfiguration;
    }

    /**
     * Returns true if a spec after the chosen one is compatible with {@code socket}.
     */
    private boolean isFallbackPossible(SSLSocket socket) {
        // Reads nextModeIndex without changing it.
        for (int i = nextModeIndex, size = connectionSpecs.size(); i < size; i++) {
            if (connectionSpecs.get(i).isCompatible(socket)) {
                return true;
            }
        }

        return false;
    }
}
