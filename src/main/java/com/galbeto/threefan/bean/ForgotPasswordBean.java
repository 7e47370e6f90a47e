package com.galbeto.threefan.bean;

/**
 * Payload of v1/forget/password: the signature sent back with the reset code.
 */
public class ForgotPasswordBean extends BaseBean {
    private String signature;

    public String getSignature() { return signature; }
    public void setSignature(String signature) { this.signature = signature; }
}
