package com.galbeto.threefan.bean;

/**
 * The developer payload of a Play purchase, parsed with fastjson: the username of the buyer.
 */
public class PayExtraData {
    public String username;
}
