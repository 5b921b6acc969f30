/*
 * Supplies the trust decisions for the HTTPS client's TLS context. Server certificate chains are
 * passed to the first X509 trust manager that the platform's default factory provides for its
 * system store. If no such manager can be found, every server chain is rejected. Client
 * certificate chains are accepted without checks.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Implementation of {@link X509TrustManager} which performs no client
 * certificate validation; server certificates are checked by the
 * platform's default trust manager.
 */
final class TrustAllManager implements X509TrustManager {

    TrustAllManager(TrustAllSocketFactory factory) {
        this.owner = factory;
        this.defaultTrustManager = findDefaultTrustManager();
    }

    final TrustAllSocketFactory owner;

    private final X509TrustManager defaultTrustManager;

    /**
     * Initialising with a null KeyStore makes the factory use the platform's default certificate
     * store; returns null when no X509 manager exists or setup throws.
     */
    private static X509TrustManager findDefaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] out0, String out1) {
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] out0, String out1)
            throws CertificateException {
        // Fails closed: without a default manager, every server chain is rejected instead of being
        // accepted.
        if (defaultTrustManager == null) {
            throw new CertificateException("No default trust manager available");
        }
        defaultTrustManager.checkServerTrusted(out0, out1);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        // Returns null rather than an empty array, so no issuer list is offered.
        return null;
    }
}
