package com.galbeto.threefan.bean;

/**
 * Reply of v1/notifications.
 */
public class NoticeDataBean extends BaseBean {
    private NoticeBean data;

    public NoticeBean getData() { return data; }
    public void setData(NoticeBean data) { this.data = data; }
}
