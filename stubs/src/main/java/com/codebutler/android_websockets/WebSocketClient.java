// Stand-in for android-websockets' com.codebutler.android_websockets.WebSocketClient (not served): the same calls, carried by Java-WebSocket.
package com.codebutler.android_websockets;

import android.content.Context;

import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Map;

public class WebSocketClient {
    public interface Listener {
        void onConnect();

        void onMessage(String message);

        void onMessage(byte[] data);

        void onDisconnect(int code, String reason);

        void onError(Exception error);
    }

    private final org.java_websocket.client.WebSocketClient socket;

    public WebSocketClient(URI uri, Listener listener, Map<String, String> extraHeaders) {
        socket = new org.java_websocket.client.WebSocketClient(uri, extraHeaders) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                listener.onConnect();
            }

            @Override
            public void onMessage(String message) {
                listener.onMessage(message);
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                listener.onMessage(data);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                listener.onDisconnect(code, reason);
            }

            @Override
            public void onError(Exception ex) {
                listener.onError(ex);
            }
        };
    }

    /** Connects on a background thread; the listener hears the outcome. */
    public void connect(Context context) {
        // The context is not used here; Java-WebSocket opens the connection on its own thread.
        socket.connect();
    }

    public void disconnect() {
        socket.close();
    }

    public void send(String message) {
        socket.send(message);
    }
}
