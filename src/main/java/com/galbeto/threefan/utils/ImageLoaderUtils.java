/*
 * Tells image loaders whether a context can still take a request. It returns false for a finishing
 * or destroyed Activity, including one wrapped once in a ContextWrapper, and true for every other
 * context.
 */
package com.galbeto.threefan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ImageLoaderUtils {

    /**
     * 判断传入的上下文环境是否有效
     * @return true:有效
     */
    public static boolean assertValidRequest(Context context){
        if (context instanceof Activity) {
            return !isDestroy((Activity)context);
        }else if(context instanceof ContextWrapper){
            ContextWrapper contextWrapper = (ContextWrapper) context;
            if(contextWrapper.getBaseContext() instanceof Activity){
                return !isDestroy((Activity)contextWrapper.getBaseContext());
            }
        }
        return true;
    }

    /**
     * A null Activity counts as destroyed.
     */
    private static boolean isDestroy(Activity activity){
        if(activity == null){
            return true;
        }
        return activity.isFinishing() || activity.isDestroyed();
    }
}
