/*
 * Extends BaseBean with a data field holding a list of MessageHistoryBean messages.
 */
package com.galbeto.threefan.bean;

import java.util.List;

public class MessageHistoryDataBean extends BaseBean {
    private List<MessageHistoryBean> data;

    public List<MessageHistoryBean> getData() {
        return data;
    }

    public void setData(List<MessageHistoryBean> data) {
        this.data = data;
    }
}
