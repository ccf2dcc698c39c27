/*
 * Opens plain java.net TCP sockets to a host or address and port.
 */
package com.lanvino.common.mdm.nomdm;

import com.lanvino.common.mdm.SocketFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public class DefaultSocketFactory implements SocketFactory {
    @Override
    public Socket newSocket(InetAddress address, int port) throws IOException {
        // The constructor connects at once, blocking until connected, and throws IOException on
        // failure.
        return new Socket(address, port);
    }

    @Override
    public Socket newSocket(String host, int port) throws IOException {
        // The host name is resolved first; an unknown host raises UnknownHostException, which is
        // an IOException.
        return new Socket(host, port);
    }

    /**
     * Returns this same factory whatever the flag.
     */
    @Override
    public SocketFactory withSsl(boolean b) {
        return this;
    }

}
