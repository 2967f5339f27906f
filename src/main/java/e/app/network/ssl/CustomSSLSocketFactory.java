/*
 * Wraps the platform TLS socket factory so that TLSv1.2 is switched on wherever a socket supports
 * it. The constructor builds an SSLContext from the default trust store's X509 trust manager.
 * Every createSocket overload delegates to that context's factory, and each result passes through
 * enableTls12 before it is returned.
 */
package e.app.network.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * A TLS socket factory on the platform's default trust store that also enables TLSv1.2 on every
 * socket it creates.
 */
public class CustomSSLSocketFactory extends SSLSocketFactory {

    private static final String TLS_V12 = "TLSv1.2";

    private final X509TrustManager trustManager;
    private final SSLSocketFactory delegate;

    public CustomSSLSocketFactory() throws Exception {
        // A null KeyStore makes the factory use the system's trusted certificates.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        X509TrustManager x509 = null;
        // When several X509 trust managers are returned, the loop keeps the last one.
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                x509 = (X509TrustManager) manager;
            }
        }
        trustManager = x509;
        SSLContext context = SSLContext.getInstance("TLS");
        // The context verifies servers with the same trust manager that getTrustManager exposes,
        // so a caller given both sees one trust source.
        context.init(null, new TrustManager[]{trustManager}, null);
        delegate = context.getSocketFactory();
    }

    public X509TrustManager getTrustManager() {
        return trustManager;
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
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTls12(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls12(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls12(delegate.createSocket(address, port, localAddress, localPort));
    }

    private Socket enableTls12(Socket socket) {
        // Sockets that are not TLS sockets come back unchanged.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            // When a socket does not list TLSv1.2 as supported, its protocols are left as they
            // are.
            if (Arrays.asList(sslSocket.getSupportedProtocols()).contains(TLS_V12)) {
                // The LinkedHashSet keeps the enabled order and ignores a repeat: enabled [TLSv1,
                // TLSv1.1] becomes [TLSv1, TLSv1.1, TLSv1.2], and a list that already holds
                // TLSv1.2 stays the same.
                Set<String> protocols = new LinkedHashSet<>(Arrays.asList(sslSocket.getEnabledProtocols()));
                protocols.add(TLS_V12);
                sslSocket.setEnabledProtocols(protocols.toArray(new String[0]));
            }
        }
        return socket;
    }
}
