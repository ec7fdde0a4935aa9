// Replaces Autobahn's WebSocket interface; written from the app's caller (SendWebSocketService), which
// implements ConnectionHandler. WebSocketConnection calls it on the main thread.
package de.tavendo.autobahn;

public interface WebSocket {
    interface ConnectionHandler {
        void onOpen();

        void onClose(int code, String reason);

        void onTextMessage(String payload);

        void onRawTextMessage(byte[] payload);

        void onBinaryMessage(byte[] payload);
    }
}
