package com.galbeto.threefan.bean;

/**
 * Reply of v1/upload/picture (verification photo): only the envelope is read.
 */
public class ProfileUploadPhotoData extends BaseBean {
}
