package com.galbeto.threefan.bean;

import java.io.Serializable;

/**
 * One ad photo: a server attachment (id, url) or a photo picked on the device (local, localUrl).
 */
public class AdPhotoItemBean implements Serializable {
    private String id;
    private String url;
    private String localUrl;
    private boolean local;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getLocalUrl() { return localUrl; }
    public void setLocalUrl(String localUrl) { this.localUrl = localUrl; }
    public boolean isLocal() { return local; }
    public void setLocal(boolean local) { this.local = local; }
}
