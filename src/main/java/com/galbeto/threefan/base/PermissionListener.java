/*
 * Callbacks through which BaseActivity reports the outcome of a runtime-permission request.
 */
package com.galbeto.threefan.base;

import java.util.List;

public interface PermissionListener {

    void onGranted();

    /**
     * Called instead of any check when the device runs below API 23.
     */
    void onLessTarget();

    void onDenied(List<String> deniedPermissions);

    /**
     * Called right after onDenied on partial denial, with the granted names, possibly empty.
     */
    void onGranted(List<String> permissions);
}
