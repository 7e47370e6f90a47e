package com.galbeto.threefan.bean;

import com.galbeto.threefan.websocket.Response;

/**
 * A parsed websocket frame: the raw text and its bean (MessageBaseBean,
 * or MessageReceiveBean for "send" and "report").
 */
public class MessageResponseBean implements Response<MessageBaseBean> {
    private String responseText;
    private MessageBaseBean responseEntity;

    public MessageResponseBean(String responseText, MessageBaseBean responseEntity) {
        this.responseText = responseText;
        this.responseEntity = responseEntity;
    }

    @Override
    public MessageBaseBean getResponseEntity() { return responseEntity; }
    @Override
    public void setResponseEntity(MessageBaseBean responseEntity) { this.responseEntity = responseEntity; }
    @Override
    public String getResponseText() { return responseText; }
    @Override
    public void setResponseText(String responseText) { this.responseText = responseText; }
}
