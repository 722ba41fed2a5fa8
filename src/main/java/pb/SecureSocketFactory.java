/*
 * Builds an SSLSocketFactory from the platform's default trust store and wraps it. Every socket it
 * creates, connected or not, first has its enabled protocols narrowed to TLS 1.3 and 1.2 where the
 * device supports them. Instances come only from create(), which picks the trust manager,
 * initialises a TLS context with it and keeps both. Cipher suites pass through unchanged from the
 * wrapped factory.
 */
package pb;

import android.content.Context;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Socket factory for the app's own HTTP clients: TLS with the platform's trusted certificates, and
 * only TLS 1.2 and 1.3 enabled on every socket it makes (older devices still enable TLS 1.0/1.1 by
 * default).
 */
public final class SecureSocketFactory extends SSLSocketFactory {
    /**
     * These are the protocol names secure() looks for in each socket's supported list, in this
     * order.
     */
    private static final String[] SECURE_PROTOCOLS = {"TLSv1.3", "TLSv1.2"};

    private final SSLSocketFactory delegate;
    private final X509TrustManager trustManager;

    private SecureSocketFactory(SSLSocketFactory delegate, X509TrustManager trustManager) {
        this.delegate = delegate;
        this.trustManager = trustManager;
    }

    /**
     * @throws IllegalStateException if the platform has no TLS or no default trust manager
     */
    public static SecureSocketFactory create(Context context) {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trusted certificates.
            tmf.init((KeyStore) null);
            X509TrustManager trustManager = null;
            // The first X509TrustManager among those returned is kept, and the rest are ignored.
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                    break;
                }
            }
            if (trustManager == null) {
                throw new IllegalStateException("No X509TrustManager: " + Arrays.toString(tmf.getTrustManagers()));
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // There are no key managers, so no client certificate is offered. A null SecureRandom
            // lets the provider choose its default.
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            return new SecureSocketFactory(sslContext.getSocketFactory(), trustManager);
        } catch (GeneralSecurityException e) {
            // A missing algorithm or a failed init surfaces as an unchecked exception, so callers
            // need no checked handling.
            throw new IllegalStateException("TLS is not available", e);
        }
    }

    /** The trust manager the sockets check server certificates with. */
    public X509TrustManager getTrustManager() {
        // This is the same instance the SSL context was initialised with, so code that needs it
        // alongside the factory checks certificates the same way.
        return trustManager;
    }

    private Socket secure(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            // Example: a socket supporting TLSv1, TLSv1.1 and TLSv1.2 ends up with only TLSv1.2
            // enabled.
            List<String> supported = Arrays.asList(sslSocket.getSupportedProtocols());
            List<String> enabled = new ArrayList<>();
            for (String protocol : SECURE_PROTOCOLS) {
                if (supported.contains(protocol)) {
                    enabled.add(protocol);
                }
            }
            // If the socket supports neither version, its default protocols are left as they are
            // rather than enabling nothing.
            if (!enabled.isEmpty()) {
                sslSocket.setEnabledProtocols(enabled.toArray(new String[0]));
            }
        }
        // Sockets that are not SSLSockets are returned unchanged.
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        // Even the unconnected socket is narrowed here, before any handshake can start.
        return secure(delegate.createSocket());
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return secure(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return secure(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return secure(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return secure(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return secure(delegate.createSocket(address, port, localAddress, localPort));
    }
}
