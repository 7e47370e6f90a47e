/*
 * Value holder whose equality depends on both value and parentId, with equals and hashCode kept
 * consistent so instances can serve as hash keys.
 */
package com.galbeto.threefan.utils;

public class ViewInjectInfo {
    public Object value;
    public String parentId;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ViewInjectInfo)) return false;
        ViewInjectInfo that = (ViewInjectInfo) o;
        // parentId must be non-null here and in hashCode.
        return parentId.equals(that.parentId) &&
                (value == null ? that.value == null : value.equals(that.value));
    }

    @Override
    public int hashCode() {
        int result = value == null ? 0 : value.hashCode();
        result = 31 * result + parentId.hashCode();
        return result;
    }
}
