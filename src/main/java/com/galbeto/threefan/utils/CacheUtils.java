/*
 * A lazily created, process-wide singleton that saves and reads the device UUID through ACache. It
 * uses a cache named "DeviceUUID" plus the app name, under the key "acache_device_uuid". init must
 * run before either accessor, because mContext is set only there. It takes the application
 * instance rather than the context passed in.
 */
package com.galbeto.threefan.utils;

import android.content.Context;
import android.util.Log;

import com.galbeto.threefan.R;
import com.galbeto.threefan.ThreeFanApp;

public class CacheUtils {
    /**
     * volatile, with the double null check in getInstance, lets threads see a fully built instance
     * while only the first creation takes the lock.
     */
    private static volatile CacheUtils mInstance = null;
    private Context mContext;

    private static String TAG = "CacheUtils";

    private CacheUtils() {

    }

    public static CacheUtils getInstance() {
        if (mInstance == null) {
            synchronized (CacheUtils.class) {
                if (mInstance == null) {
                    mInstance = new CacheUtils();
                }
            }
        }
        return mInstance;
    }

    public void init(Context context) {
        try {
            mContext = ThreeFanApp.getInstance();
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG,"Serials error,CacheUtils init failed!");
        }
    }

    public String getDeviceUUID() {
        return ACache.get(mContext, "DeviceUUID"+ViewUtils.getString(R.string.app_name)).getAsString("acache_device_uuid");
    }

    public void putDeviceUUID(String deviceUUID) {
        ACache.get(mContext, "DeviceUUID"+ViewUtils.getString(R.string.app_name)).put("acache_device_uuid", deviceUUID);
    }


}
