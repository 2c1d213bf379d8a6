/*
 * Supplies HTTPS socket factories for the Apache HTTP client. createDefaultFactory, which
 * BaseHttpApi calls, returns the library's default factory set to the browser-compatible hostname
 * verifier, not an instance of this class. Instances of the class build sockets from the
 * platform's default SSLContext. Before layering TLS over an existing socket, they rewrite the
 * host name stored in that socket's InetAddress.
 */
package net.quanotec.app.yodoosaas.api;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class HostnameSslSocketFactory extends SSLSocketFactory {
    /**
     * Set in the constructor; both createSocket overrides take their sockets from its factory.
     */
    private SSLContext sslContext;

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Runs before wrapping so the socket's address carries the requested host name.
        forceHostName(socket, host);
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    /**
     * Forces the socket hostname through reflection.
     */
    private void forceHostName(Socket socket, String host) {
        try {
            // Writes the private hostName field of InetAddress by reflection; any failure, such as
            // a null address on an unconnected socket, is printed and the socket is still wrapped.
            Field field = InetAddress.class.getDeclaredField("hostName");
            field.setAccessible(true);
            field.set(socket.getInetAddress(), host);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建 HTTPS 请求使用的 SSLSocketFactory
     */
    public static SSLSocketFactory createDefaultFactory() throws IOException, KeyManagementException,
            KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        SSLSocketFactory factory = SSLSocketFactory.getSocketFactory();
        factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        return factory;
    }

    protected HostnameSslSocketFactory() {
        // The cast picks the parent constructor that takes a javax.net.ssl factory; the
        // createSocket overrides use sslContext instead.
        super((javax.net.ssl.SSLSocketFactory) null);
        try {
            sslContext = SSLContext.getDefault();
        } catch (NoSuchAlgorithmException e) {
            // A missing default SSLContext is rethrown as unchecked, so construction fails
            // outright.
            throw new IllegalStateException(e);
        }
    }
}
