/*
 * Extends BaseBean with a data field holding one ForgotPasswordBean.
 */
package com.galbeto.threefan.bean;

public class ForgotPasswordDataBean extends BaseBean {
    private ForgotPasswordBean data;

    public ForgotPasswordBean getData() {
        return data;
    }

    public void setData(ForgotPasswordBean data) {
        this.data = data;
    }
}
