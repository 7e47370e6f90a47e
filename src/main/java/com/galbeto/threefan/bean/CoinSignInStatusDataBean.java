/*
 * Extends BaseBean with a data field holding a list of CoinSignInStatusBean entries.
 */
package com.galbeto.threefan.bean;

import java.util.List;

public class CoinSignInStatusDataBean extends BaseBean {
    private List<CoinSignInStatusBean> data;

    public List<CoinSignInStatusBean> getData() {
        return data;
    }

    public void setData(List<CoinSignInStatusBean> data) {
        this.data = data;
    }
}
