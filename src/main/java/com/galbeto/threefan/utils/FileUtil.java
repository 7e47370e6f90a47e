package com.galbeto.threefan.utils;

import android.content.Context;

public class FileUtil {

    /**
     * The app's private files directory, where captured photos are saved.
     */
    public static String getAbsolutePath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }
}
