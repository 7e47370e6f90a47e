/*
 * Permission categories, each with a public integer code that defaults to -1.
 */
package com.galbeto.threefan.base;

public enum PermissionEnum {

    /**
     * Each constant uses the no-argument constructor, so every code stays -1.
     */
    PHOTO, LOCATION, CAMERA, PHONE, VIDEO, NONE;

    public int code = -1;

    PermissionEnum() {
    }

    PermissionEnum(int code) {
        this.code = code;
    }

}
