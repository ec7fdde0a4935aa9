// Replaces Autobahn's WebSocketException; written from the app's caller: WebSocketConnection.connect throws it
// when already connected.
package de.tavendo.autobahn;

public class WebSocketException extends Exception {
    public WebSocketException(String message) {
        super(message);
    }
}
