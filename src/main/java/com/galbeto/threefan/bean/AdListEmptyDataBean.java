/*
 * Extends BaseBean with a data field that holds one AdListEmptyBean.
 */
package com.galbeto.threefan.bean;

public class AdListEmptyDataBean extends BaseBean {
   private AdListEmptyBean data;

    public AdListEmptyBean getData() {
        return data;
    }

    public void setData(AdListEmptyBean data) {
        this.data = data;
    }
}
