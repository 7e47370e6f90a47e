/*
 * Extends BaseBean with a data field holding a list of AdPhotoItemBean entries.
 */
package com.galbeto.threefan.bean;

import java.util.List;

public class AdPhotoDataBean extends BaseBean {
    private List<AdPhotoItemBean> data;

    public List<AdPhotoItemBean> getData() {
        return data;
    }

    public void setData(List<AdPhotoItemBean> data) {
        this.data = data;
    }
}
