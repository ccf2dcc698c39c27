/*
 * Gives connected sockets by address or host name, and through withSsl a factory for TLS or plain
 * connections, so callers choose the transport without knowing the implementation.
 */
package com.lanvino.common.mdm;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Makes connected sockets (plain ones without MDM, see DefaultSocketFactory).
 */
public interface SocketFactory {
    Socket newSocket(InetAddress address, int port) throws IOException;

    Socket newSocket(String host, int port) throws IOException;

    /** The factory to use with or without TLS. */
    SocketFactory withSsl(boolean ssl);
}
