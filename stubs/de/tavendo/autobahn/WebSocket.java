// Replaces Autobahn's WebSocket interface; written from the app's caller (SendWebSocketService), which
// implements ConnectionHandler. WebSocketConnection calls it on the main thread.
package de.tavendo.autobahn;

public interface WebSocket {
    interface ConnectionHandler {
        /** Close codes given to onClose. */
        int CLOSE_NORMAL = 1;
        int CLOSE_CANNOT_CONNECT = 2;
        int CLOSE_CONNECTION_LOST = 3;
        int CLOSE_PROTOCOL_ERROR = 4;

        void onOpen();

        void onClose(int code, String reason);

        void onTextMessage(String payload);

        void onRawTextMessage(byte[] payload);

        void onBinaryMessage(byte[] payload);
    }
}
