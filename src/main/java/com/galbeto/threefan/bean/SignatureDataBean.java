/*
 * Wraps the v1/signature/key reply; the key string sits one level down, so callers read it with
 * getData().getKey().
 */
package com.galbeto.threefan.bean;

/**
 * Reply of v1/signature/key.
 */
public class SignatureDataBean extends BaseBean {
    private SignatureBean data;

    public SignatureBean getData() { return data; }
    public void setData(SignatureBean data) { this.data = data; }

    public static class SignatureBean {
        private String key;

        public String getKey() { return key; }
        public void setKey(String key) { this.key = key; }
    }
}
