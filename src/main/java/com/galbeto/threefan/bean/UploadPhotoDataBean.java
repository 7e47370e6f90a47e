/*
 * Wraps the v1/upload/attachment reply. The uploaded file's attachId and url come nested in data,
 * so callers read them through getData() and then the nested getters.
 */
package com.galbeto.threefan.bean;

/**
 * Reply of v1/upload/attachment.
 */
public class UploadPhotoDataBean extends BaseBean {
    private UploadPhotoBean data;

    public UploadPhotoBean getData() { return data; }
    public void setData(UploadPhotoBean data) { this.data = data; }

    public static class UploadPhotoBean {
        private String attachId;
        private String url;

        public String getAttachId() { return attachId; }
        public void setAttachId(String attachId) { this.attachId = attachId; }
        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
    }
}
