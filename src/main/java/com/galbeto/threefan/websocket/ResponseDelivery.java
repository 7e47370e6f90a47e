package com.galbeto.threefan.websocket;

/**
 * Receives what the dispatcher has handled. It has exactly the callbacks of SocketListener.
 */
public interface ResponseDelivery extends SocketListener {
}
