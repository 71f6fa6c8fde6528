package network;

import fd.g_2;
import fd.i_2;

import java.net.UnknownServiceException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javax.net.ssl.SSLSocket;

/** Selects a connection spec for a TLS socket and applies it. */
public final class ConnectionSpecSelector {
    /**
     * Specs are tried in list order. nextModeIndex marks where the next call starts, so each retry
     * skips specs already chosen.
     */
    public final List<i_2> connectionSpecs;
    public int nextModeIndex;
    public boolean isFallbackPossible;
    public boolean isFallback;

    public ConnectionSpecSelector(List<i_2> connectionSpecs) {
        nextModeIndex = 0;
        this.connectionSpecs = connectionSpecs;
    }

    /**
     * Configures the supplied {@link SSLSocket} with the first compatible spec from the
     * remaining list and returns that spec.
     */
    public i_2 configureSecureSocket(SSLSocket sslSocket) throws UnknownServiceException {
        i_2 tlsConfiguration = null;
        // For example, with specs [A, B, C], choosing A sets nextModeIndex to 1, and the next call
        // starts at B.
        for (int i = nextModeIndex, size = connectionSpecs.size(); i < size; i++) {
            i_2 connectionSpec = connectionSpecs.get(i);
            if (connectionSpec.a(sslSocket)) {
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

        gd.a_2 internal = gd.a_2.a;
        boolean isFallback = this.isFallback;
        Objects.requireNonNull(internal);
        String[] cipherSuites;
        // When the spec has no cipher suite list, the socket's enabled suites are kept unchanged.
        if (tlsConfiguration.c != null) {
            cipherSuites = gd.c_2.s(g_2.b, sslSocket.getEnabledCipherSuites(), tlsConfiguration.c);
        } else {
            cipherSuites = sslSocket.getEnabledCipherSuites();
        }
        // Likewise, a spec with no protocol list keeps the socket's enabled protocols.
        String[] tlsVersions = tlsConfiguration.d != null
                ? gd.c_2.s(gd.c_2.o, sslSocket.getEnabledProtocols(), tlsConfiguration.d)
                : sslSocket.getEnabledProtocols();
        String[] supportedCipherSuites = sslSocket.getSupportedCipherSuites();
        Comparator comparator = g_2.b;
        byte[] emptyBytes = gd.c_2.a;
        // Locate the fallback signalling cipher suite among the supported ones.
        int length = supportedCipherSuites.length;
        // Ends as -1 when the socket does not support the fallback suite.
        int fallbackScsvIndex = 0;
        while (true) {
            if (fallbackScsvIndex >= length) {
                fallbackScsvIndex = -1;
                break;
            }
            if (comparator.compare(supportedCipherSuites[fallbackScsvIndex], "TLS_FALLBACK_SCSV") == 0) {
                break;
            }
            fallbackScsvIndex++;
        }
        // The fallback suite is appended last, and only on fallback attempts the socket supports.
        // For example, 3 suites become 4, with the fallback suite at index 3.
        if (isFallback && fallbackScsvIndex != -1) {
            String fallbackScsv = supportedCipherSuites[fallbackScsvIndex];
            int newLength = cipherSuites.length + 1;
            String[] withFallback = new String[newLength];
            System.arraycopy(cipherSuites, 0, withFallback, 0, cipherSuites.length);
            withFallback[newLength - 1] = fallbackScsv;
            cipherSuites = withFallback;
        }
        i_2.a_2 builder = new i_2.a_2(tlsConfiguration);
        builder.c(cipherSuites);
        builder.f(tlsVersions);
        // A null list in the rebuilt spec leaves that socket setting untouched.
        i_2 specToApply = new i_2(builder);
        String[] protocols = specToApply.d;
        if (protocols != null) {
            sslSocket.setEnabledProtocols(protocols);
        }
        String[] enabledCipherSuites = specToApply.c;
        if (enabledCipherSuites != null) {
            sslSocket.setEnabledCipherSuites(enabledCipherSuites);
        }

        // Returns the spec as chosen, not the rebuilt one.
        return tlsConfiguration;
    }

    /**
     * Returns true if a spec after the chosen one is compatible with {@code socket}.
     */
    private boolean isFallbackPossible(SSLSocket socket) {
        // Reads nextModeIndex without changing it.
        for (int i = nextModeIndex, size = connectionSpecs.size(); i < size; i++) {
            if (connectionSpecs.get(i).a(socket)) {
                return true;
            }
        }

        return false;
    }
}
