/*
 * Creates the TLS sockets for the HTTPS scheme built in PayHttpUtil. Sockets come from its own TLS
 * context, which uses TrustAllManager. A socket layered over an existing connection is checked
 * against the host name with the verifier the caller set. The truststore passed in goes only to
 * the base class constructor.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * An {@link SSLSocketFactory} backed by its own TLS context that uses
 * {@link TrustAllManager}.
 */
public final class TrustAllSocketFactory extends SSLSocketFactory {

    /**
     * Initialised once in the constructor and shared by both createSocket overrides.
     */
    SSLContext sslContext;

    public TrustAllSocketFactory(KeyStore truststore)
            throws KeyManagementException, KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableKeyException {
        // The base class needs a truststore; PayHttpUtil passes an empty one, and actual trust
        // decisions come from sslContext below.
        super(truststore);
        sslContext = SSLContext.getInstance("TLS");
        TrustAllManager tm = new TrustAllManager(this);
        // Null key managers mean no client certificate is offered; a null SecureRandom selects the
        // default source.
        sslContext.init(null, new TrustManager[] {tm}, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port,
            boolean autoClose) throws IOException {
        // As in the base class, TLS over an existing socket checks the host name too
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket,
                host, port, autoClose);
        // Throws an IOException if the certificate does not match the host, so the socket is never
        // returned in that case.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        // Returns an unconnected TLS socket from the same context; the caller connects it.
        return sslContext.getSocketFactory().createSocket();
    }
}
