package com.galbeto.threefan.bean;

/**
 * Reply of v1/oauth/token: access_token goes out as the TOKEN header, exchange_token renews it.
 */
public class TokenInfoBean extends BaseBean {
    private String access_token;
    private String exchange_token;

    public String getAccess_token() { return access_token; }
    public void setAccess_token(String access_token) { this.access_token = access_token; }
    public String getExchange_token() { return exchange_token; }
    public void setExchange_token(String exchange_token) { this.exchange_token = exchange_token; }
}
