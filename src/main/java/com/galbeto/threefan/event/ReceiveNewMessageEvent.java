package com.galbeto.threefan.event;

import com.galbeto.threefan.bean.MessageListBean;

/**
 * A chat message was sent or received; the bean is the updated conversation row.
 */
public class ReceiveNewMessageEvent {
    public final MessageListBean messageListBean;

    public ReceiveNewMessageEvent(MessageListBean messageListBean) {
        this.messageListBean = messageListBean;
    }
}
