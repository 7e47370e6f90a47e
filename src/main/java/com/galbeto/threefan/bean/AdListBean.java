/*
 * Extends BaseBean with a data field holding a list of AdDataBean items.
 */
package com.galbeto.threefan.bean;

import java.util.List;

public class AdListBean extends BaseBean {
    private List<AdDataBean> data;

    public List<AdDataBean> getData() {
        return data;
    }

    public void setData(List<AdDataBean> data) {
        this.data = data;
    }

}
