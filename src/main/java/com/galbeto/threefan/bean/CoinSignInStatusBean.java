package com.galbeto.threefan.bean;

/**
 * One daily coin sign-in; created is in unix seconds.
 */
public class CoinSignInStatusBean extends BaseBean {
    private long created;

    public long getCreated() { return created; }
    public void setCreated(long created) { this.created = created; }
}
