/*
 * Integer codes for socket actions; plain ints rather than an enum, so any int is accepted where
 * they are used.
 */
package com.galbeto.threefan.websocket;

public class MessageType {
    /**
     * 连接
     */
    public static final int CONNECT = 0;

    /**
     * 断开连接
     */
    public static final int DISCONNECT = 1;

    /**
     * 退出
     */
    public static final int QUIT = 2;

    /**
     * 发送消息
     */
    public static final int SEND_MESSAGE = 3;

    /**
     * 接收消息
     */
    public static final int RECEIVE_MESSAGE = 4;
}
