// Replaces Autobahn's WebSocketOptions; written from the app's caller, which only passes the defaults.
package de.tavendo.autobahn;

public class WebSocketOptions {
}
