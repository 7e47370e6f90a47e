package com.galbeto.threefan.utils;

import java.util.Date;

public class DateUtils {

    /**
     * Milliseconds since the epoch.
     */
    public static long getTimestampMillis(Date date) {
        return date.getTime();
    }
}
