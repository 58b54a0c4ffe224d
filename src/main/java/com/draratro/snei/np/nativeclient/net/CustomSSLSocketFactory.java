package com.draratro.snei.np.nativeclient.net;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * An HTTPS scheme socket factory whose sockets come from the given SSL context, both where the
 * connection manager opens a socket and where it layers TLS over a connected one.
 */
public class CustomSSLSocketFactory extends SSLSocketFactory {
    private SSLContext sslContext = null;

    public CustomSSLSocketFactory(SSLContext sslContext)
            throws KeyManagementException,
                   NoSuchAlgorithmException,
                   KeyStoreException,
                   UnrecoverableKeyException {
        super(sslContext);
        this.sslContext = sslContext;
    }

    @Override
    public Socket createSocket() throws IOException {
        return this.sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException, UnknownHostException {
        int sslPort = (port == -1) ? 443 : port;
        return this.sslContext.getSocketFactory().createSocket(
            socket, host, sslPort, autoClose);
    }
}
