/*
 * Adapts a JSSE SSLContext to the Apache HttpClient scheme socket factory, so HTTPS connections
 * use the trust managers the context was built with. create() builds a TLS context and wraps it.
 * Both createSocket overrides then take their sockets from that one context. The layered path
 * checks the host name with the inherited verifier before it hands the socket back.
 */
package com.draratro.snei.np.nativeclient.net;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * An HTTPS scheme socket factory whose sockets come from the given SSL context, both where the
 * connection manager opens a socket and where it layers TLS over a connected one.
 */
public class CustomSSLSocketFactory extends SSLSocketFactory {
    /**
     * Kept here as well as in the superclass, so that both overrides draw their sockets from this
     * one context.
     */
    private SSLContext sslContext = null;

    public CustomSSLSocketFactory(SSLContext sslContext)
            throws KeyManagementException,
                   NoSuchAlgorithmException,
                   KeyStoreException,
                   UnrecoverableKeyException {
        super(sslContext);
        this.sslContext = sslContext;
    }

    /**
     * A factory on a new TLS context with the given trust managers, or the platform's default
     * trust when they are null. The socket factory's key store errors come as KeyManagementException.
     */
    public static CustomSSLSocketFactory create(TrustManager[] trustManagers)
            throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null SecureRandom lets
        // JSSE choose its default source.
        sslContext.init(null, trustManagers, null);
        try {
            return new CustomSSLSocketFactory(sslContext);
        } catch (KeyStoreException e) {
            throw new KeyManagementException(e);
        } catch (UnrecoverableKeyException e) {
            throw new KeyManagementException(e);
        }
    }

    @Override
    public Socket createSocket() throws IOException {
        return this.sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException, UnknownHostException {
        // A port of -1 means no port was given, so (host, -1) is passed on as (host, 443).
        int sslPort = (port == -1) ? 443 : port;
        SSLSocket sslSocket = (SSLSocket) this.sslContext.getSocketFactory().createSocket(
            socket, host, sslPort, autoClose);
        // A host mismatch is thrown by the verifier before the socket is returned.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }
}
