package com.galbeto.threefan.bean;

import java.io.Serializable;

/**
 * Response envelope of every REST reply: CustomCallBack treats a non-empty message as an error. Serializable
 * because beans extending it travel in Intents and inside FilterBean.
 */
public class BaseBean implements Serializable {
    private String code;
    private String message;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}
