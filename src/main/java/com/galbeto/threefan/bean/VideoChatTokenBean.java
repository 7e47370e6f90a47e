/*
 * Wraps the v1/video/chat/token reply; the chat token string is nested at data.token and read with
 * getData().getToken().
 */
package com.galbeto.threefan.bean;

/**
 * Reply of v1/video/chat/token.
 */
public class VideoChatTokenBean extends BaseBean {
    private VideoChatTokenDataBean data;

    public VideoChatTokenDataBean getData() { return data; }
    public void setData(VideoChatTokenDataBean data) { this.data = data; }

    public static class VideoChatTokenDataBean {
        private String token;

        public String getToken() { return token; }
        public void setToken(String token) { this.token = token; }
    }
}
