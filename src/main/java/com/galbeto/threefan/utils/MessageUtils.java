package com.galbeto.threefan.utils;

import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.bean.DataItemBean;
import com.galbeto.threefan.bean.MessageHistoryBean;
import com.galbeto.threefan.bean.MessageListBean;
import com.galbeto.threefan.bean.MessageReceiveBean;
import com.galbeto.threefan.bean.MessageSenderBean;

/**
 * Turns a received "send" frame into the beans of the chat history and of the conversation list.
 */
public class MessageUtils {

    /**
     * The frame's local id is kept, so an echo can be matched to the pending message. currentUserId
     * is left for the caller to set.
     */
    public static MessageHistoryBean getMessageHistoryFromReceive(MessageReceiveBean receiveBean) {
        MessageSenderBean sender = new MessageSenderBean();
        sender.setUserId(receiveBean.getFrom());
        sender.setName(receiveBean.getFromUsername());
        sender.setAvatar(receiveBean.getAvatar());
        sender.setGender(receiveBean.getGender());
        MessageHistoryBean historyBean = new MessageHistoryBean(receiveBean.getRoomId(), receiveBean.getCreated(),
                receiveBean.getHistoryId(), receiveBean.getMessage(), receiveBean.getMessageType(),
                receiveBean.getAttachUrl(), null, null, receiveBean.getDuration(), receiveBean.getMessageId(), sender);
        historyBean.setLocal_id(receiveBean.getLocalId());
        return historyBean;
    }

    /**
     * The conversation row is keyed by the other user: the recipient for an echo of my own
     * message, otherwise the sender, whose name, avatar and gender the row then shows.
     */
    public static MessageListBean getMessageListFromReceive(MessageReceiveBean receiveBean) {
        boolean isMine = receiveBean.getFrom().equals(ThreeFanApp.getUserInfo().getData().getUserId());
        MessageListBean listBean = new MessageListBean();
        listBean.setUserId(isMine ? receiveBean.getTo() : receiveBean.getFrom());
        listBean.setChatId(receiveBean.getRoomId());
        listBean.setLastMsg(receiveBean.getMessage());
        listBean.setCreated(receiveBean.getCreated());
        DataItemBean gender = new DataItemBean();
        if (!isMine) {
            listBean.setUsername(receiveBean.getFromUsername());
            listBean.setAvatar(receiveBean.getAvatar());
            gender.setValue(receiveBean.getGender());
        }
        listBean.setGender(gender);
        return listBean;
    }
}
