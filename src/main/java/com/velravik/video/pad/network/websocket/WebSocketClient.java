/*
 * Wraps a Java-WebSocket client behind a small listener. The constructor builds the inner socket
 * with the extra headers; connect, send and disconnect forward to that socket, and each socket
 * event is passed on to the Listener. Binary frames reach the listener as a fresh byte array.
 */
package com.velravik.video.pad.network.websocket;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WebSocket client whose listener hears connect, text and binary messages, disconnect and errors,
 * all on the socket's own thread. The protocol work is done by Java-WebSocket.
 */
public class WebSocketClient {

    private final org.java_websocket.client.WebSocketClient mSocket;

    public WebSocketClient(URI uri, final Listener listener, List<BasicNameValuePair> extraHeaders) {
        Map<String, String> headers = new HashMap<String, String>();
        // Null means no extra headers; if a name is given twice, its last value wins.
        if (extraHeaders != null) {
            for (BasicNameValuePair header : extraHeaders) {
                headers.put(header.getName(), header.getValue());
            }
        }
        mSocket = new org.java_websocket.client.WebSocketClient(uri, headers) {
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
                // Copies only the bytes from position to limit, so the listener gets an array of
                // its own.
                byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                listener.onMessage(data);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                // The remote flag is dropped, so the listener sees only the close code and the
                // reason.
                listener.onDisconnect(code, reason);
            }

            @Override
            public void onError(Exception ex) {
                listener.onError(ex);
            }
        };
    }

    public void connect() {
        // Returns at once; the listener's onConnect or onError tells how the connection went.
        mSocket.connect();
    }

    public void send(String text) {
        mSocket.send(text);
    }

    public void disconnect() {
        mSocket.close();
    }

    public interface Listener {
        void onConnect();

        void onMessage(String message);

        void onMessage(byte[] data);

        void onDisconnect(int code, String reason);

        void onError(Exception error);
    }
}
