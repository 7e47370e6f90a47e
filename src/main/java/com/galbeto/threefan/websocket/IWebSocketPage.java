/*
 * Socket callbacks plus sending text, reconnecting and a service-bound hook.
 */
package com.galbeto.threefan.websocket;

public interface IWebSocketPage extends SocketListener {

    void sendText(String text);

    void reconnect();

    void onServiceBindSuccess();
}
