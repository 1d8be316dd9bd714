/*
 * Wraps an SSLSocketFactory, delegating every call and setting the send buffer size on each socket
 * it creates. A null factory falls back to the platform default. The same size constant limits the
 * write chunks in MSMInterceptor, so each chunk fits the buffer requested here.
 */
package de.garvovel.msm2.work.rest;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import javax.net.ssl.SSLSocketFactory;

public class MSMSocketFactory extends SSLSocketFactory {

    private final SSLSocketFactory socketFactory;
    /**
     * Exactly 65536; Math.pow returns a double, which the cast turns back into an int.
     */
    public static final int SEND_WINDOW_SIZE_BYTES = (int) Math.pow(2, 16); // 65536

    public MSMSocketFactory(SSLSocketFactory factory) {
        if (factory == null) {
            socketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
        } else {
            socketFactory = factory;
        }
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return socketFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return socketFactory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an existing socket; the size is set on the returned TLS socket.
        return setSocketOptions(socketFactory.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return setSocketOptions(socketFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return setSocketOptions(socketFactory.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return setSocketOptions(socketFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return setSocketOptions(socketFactory.createSocket(address, port, localAddress, localPort));
    }

    private Socket setSocketOptions(Socket socket) throws SocketException {
        // The size is a hint to the operating system, which may round or limit it.
        socket.setSendBufferSize(SEND_WINDOW_SIZE_BYTES);
        return socket;
    }
}
