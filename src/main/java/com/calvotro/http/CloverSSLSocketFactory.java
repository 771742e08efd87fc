/*
 * Creates TLS sockets for Apache HttpClient from a client key store and a trust store, with strict
 * host-name checks and a narrowed set of protocols and cipher suites. createSocket limits what a
 * new socket may negotiate. The layered createSocket and connectSocket pass the target host name
 * into the socket through reflection before the handshake. isSecure then accepts a connection only
 * if the negotiated session meets a matching bar.
 */
package com.calvotro.http;

import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpParams;

public class CloverSSLSocketFactory extends SSLSocketFactory {
    private static final String STRONG_CIPHER1 = "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384";
    private static final String STRONG_CIPHER2 = "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA";
    private static final String STRONG_PROTO1 = "TLSv1.2";
    private static final String STRONG_PROTO2 = "TLSv1";
    private static final String WEAK_PROTO_SSLV3 = "SSLv3";
    private static final String[] STRONG_CIPHERS1 = new String[]{STRONG_CIPHER1};
    private static final String[] STRONG_CIPHERS2 = new String[]{STRONG_CIPHER2};
    private static final String[] STRONG_PROTOS1 = new String[]{STRONG_PROTO1};
    private static final String[] STRONG_PROTOS2 = new String[]{STRONG_PROTO2};

    public CloverSSLSocketFactory(KeyStore keyStore, String password, KeyStore trustStore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super("TLS", keyStore, password, trustStore, null, null);
        // The strict verifier lets a wildcard certificate cover only one subdomain level.
        setHostnameVerifier(STRICT_HOSTNAME_VERIFIER);
    }

    // Restricts the socket to strong protocols and cipher suites
    @Override
    public Socket createSocket() throws IOException {
        SSLSocket socket = (SSLSocket) super.createSocket();
        List<String> available = Arrays.asList(socket.getSupportedProtocols());
        // A device whose manufacturer and model match these values and whose sockets lack SSLv3
        // gets every supported protocol; elsewhere TLSv1.2 alone if supported, otherwise TLSv1
        // alone.
        if ("Clover".equals(Build.MANUFACTURER) && "C100".equals(Build.MODEL) && !available.contains(WEAK_PROTO_SSLV3)) {
            socket.setEnabledProtocols(socket.getSupportedProtocols());
        } else if (available.contains(STRONG_PROTO1)) {
            socket.setEnabledProtocols(STRONG_PROTOS1);
        } else {
            socket.setEnabledProtocols(STRONG_PROTOS2);
        }

        available = Arrays.asList(socket.getSupportedCipherSuites());
        // The GCM suite is preferred; otherwise only the CBC suite is enabled.
        if (available.contains(STRONG_CIPHER1)) {
            socket.setEnabledCipherSuites(STRONG_CIPHERS1);
        } else {
            socket.setEnabledCipherSuites(STRONG_CIPHERS2);
        }

        return socket;
    }

    // Below API 24, injects the host name into the socket's address, then layers TLS over it
    @Override
    public Socket createSocket(Socket socket, String hostname, int port, boolean autoClose) throws IOException {
        // Failures inside injectHostname are only logged, so TLS is layered on regardless.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            injectHostname(socket, hostname);
        return super.createSocket(socket, hostname, port, autoClose);
    }

    // Enables SNI through reflection when the socket supports it
    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException {
        if(sock instanceof SSLSocket) {
            try {
                // setHostname is looked up on the runtime socket class, so any socket type that
                // has it gets SNI; a missing method or failed call is logged at debug level and
                // the connection continues without it.
                Method method = sock.getClass().getMethod("setHostname", String.class);
                method.invoke(sock, host);
                Log.d("clover", "SNI enabled");
            } catch(Exception e) {
                Log.d("clover", "SNI not usable...", e);
            }

        }
        return super.connectSocket(sock, host, port, localAddress, localPort, params);
    }

    private void injectHostname(Socket socket, String hostname) {
        try {
            Field field = InetAddress.class.getDeclaredField("hostName");
            field.setAccessible(true);
            // Overwrites the private hostName of the socket's remote address with the requested
            // host name.
            field.set(socket.getInetAddress(), hostname);
        } catch (Exception ignored) {
            Log.d("clover", "injectHostname had exception: " + ignored.toString());
        }
    }

    // Accepts only ECDHE-RSA AES-256 cipher suites over TLS
    @Override
    public boolean isSecure(Socket socket) {
        if (super.isSecure(socket)) {
            SSLSocket sslSocket = (SSLSocket) socket;
            // getSession starts the handshake if it has not happened yet, so this check can block
            // on the network.
            SSLSession session = sslSocket.getSession();
            // Both tests are substring matches: TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384 passes on
            // TLSv1.2, TLSv1.1 or TLSv1, while a 128-bit AES suite fails and is logged as an
            // error.
            if (session.getCipherSuite().contains("ECDHE_RSA_WITH_AES_256")
                    && session.getProtocol().contains("TLSv1")) {
                return true;
            } else {
                Log.e("clover", "Cipher or protocol not strong enough: " + session.getCipherSuite() + " " + session.getProtocol());
            }
        }
        return false;
    }

}
