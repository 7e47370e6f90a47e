/*
 * Extends BaseBean with a data field holding a list of MessageListBean entries.
 */
package com.galbeto.threefan.bean;

import java.util.List;

public class MessageListDataBean extends BaseBean {
    private List<MessageListBean> data;

    public List<MessageListBean> getData() {
        return data;
    }

    public void setData(List<MessageListBean> data) {
        this.data = data;
    }
}
