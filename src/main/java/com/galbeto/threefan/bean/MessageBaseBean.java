package com.galbeto.threefan.bean;

/**
 * A websocket text frame; type is "ping", "send" or "report".
 */
public class MessageBaseBean {
    private String type;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
}
