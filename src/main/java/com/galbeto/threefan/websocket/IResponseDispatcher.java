/*
 * Contract for turning raw socket events into delivered results; each callback is given the
 * ResponseDelivery it should forward to.
 */
package com.galbeto.threefan.websocket;

/**
 * Description: 处理返回消息相应并调用消息外部透传的接口onMessageResponse&onSendMessageError
 */
public interface IResponseDispatcher {

    void onConnected(ResponseDelivery responseDelivery);

    void onConnectError(Throwable cause, ResponseDelivery responseDelivery);

    void onDisconnected(ResponseDelivery responseDelivery);

    void onMessageResponse(Response response, ResponseDelivery responseDelivery);

    void onSendMessageError(ErrorResponse errorResponse, ResponseDelivery responseDelivery);
}
