// Replaces Autobahn's WebSocketConnection; written from the app's caller (SendWebSocketService), handing on to
// Java-WebSocket's client. The headers go into the upgrade request; the handler is called on the main thread.
// Each connect makes a new client, so connect can be called again from onClose.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebSocketConnection {
    private WebSocketClient client;

    public void connect(String wsUri, String[] wsSubprotocols, final WebSocket.ConnectionHandler handler,
                        WebSocketOptions options, List<BasicNameValuePair> headers) throws WebSocketException {
        if (isConnected()) {
            throw new WebSocketException("already connected");
        }
        URI uri = URI.create(wsUri);
        Map<String, String> httpHeaders = new HashMap<>();
        for (BasicNameValuePair p : headers) {
            httpHeaders.put(p.getName(), p.getValue());
        }
        final Handler main = new Handler(Looper.getMainLooper());
        // Binary frames are dropped, as onMessage(ByteBuffer) is not overridden; Autobahn passes
        // them to onBinaryMessage.
        client = new WebSocketClient(uri, httpHeaders) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onOpen();
                    }
                });
            }

            @Override
            public void onMessage(final String message) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onTextMessage(message);
                    }
                });
            }

            @Override
            public void onClose(int code, final String reason, boolean remote) {
                // Only a normal close gives 1, any other gives 3; Autobahn reports 2 when
                // connecting fails and other codes for protocol or server errors.
                final int c = code == CloseFrame.NORMAL ? 1 : 3;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onClose(c, reason);
                    }
                });
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        client.connect();
    }

    public boolean isConnected() {
        return client != null && client.isOpen();
    }

    public void sendTextMessage(String payload) {
        client.send(payload);
    }

    public void disconnect() {
        client.close();
    }
}
