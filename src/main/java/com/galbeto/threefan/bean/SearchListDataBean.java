/*
 * Wraps the v1/search reply so that its data field reads as a list of SearchListBean rows.
 */
package com.galbeto.threefan.bean;

import java.util.List;

/**
 * Reply of v1/search.
 */
public class SearchListDataBean extends BaseBean {
    private List<SearchListBean> data;

    public List<SearchListBean> getData() { return data; }
    public void setData(List<SearchListBean> data) { this.data = data; }
}
