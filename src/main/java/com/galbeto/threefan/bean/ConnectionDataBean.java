/*
 * Extends BaseBean with a data field holding a list of ConnectionBean entries.
 */
package com.galbeto.threefan.bean;

import java.util.List;

public class ConnectionDataBean extends BaseBean {
    private List<ConnectionBean> data;

    public List<ConnectionBean> getData() {
        return data;
    }

    public void setData(List<ConnectionBean> data) {
        this.data = data;
    }
}
