/*
 * Receives connection changes, parsed responses and errors; mirrors IResponseDispatcher without
 * the delivery argument.
 */
package com.galbeto.threefan.websocket;

public interface SocketListener {

    void onConnected();

    void onConnectError(Throwable cause);

    void onDisconnected();

    void onMessageResponse(Response msg);

    void onSendMessageError(ErrorResponse error);
}
