/*
 * Holds process-wide static state: the cached logged-in user, a stack of open activities, a
 * main-thread Handler and a notice bean. onCreate stores the instance and application context,
 * configures Fresco's image pipeline and then initializes the filter and cache utilities. The user
 * is loaded lazily from UserDetailDao on first request and written back through saveUserInfo.
 * getResources pins the configuration to defaults. Static getters such as getInstance, getContext
 * and getHandler return null until onCreate has run.
 */
package com.galbeto.threefan;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.galbeto.threefan.bean.NoticeBean;
import com.galbeto.threefan.bean.UserDetailBean;
import com.galbeto.threefan.config.MyBitmapMemoryCacheParamsSupplier;
import com.galbeto.threefan.config.MyMemoryTrimmableRegistry;
import com.galbeto.threefan.database.UserDetailDao;
import com.galbeto.threefan.utils.CacheUtils;
import com.galbeto.threefan.utils.FilterUtils;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.util.ByteConstants;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ThreeFanApp extends MultiDexApplication {

    private static String TAG = ThreeFanApp.class.getSimpleName();

    public static UserDetailBean userInfo;

    public static boolean IS_DEBUG = true;
    public static boolean IS_SUPPORT_CHANGE_ENV = false;

    /**
     * Activities pushed by addActivity; removeActivities finishes them all and currentActivity
     * reads the top.
     */
    public static Stack<Activity> activityStack = new Stack<>();
    public static ArrayList myNotificationList = new ArrayList();
    public static final int INITIAL_CAPACITY = 16;

    public final static String DB_NAME = "msgeonames.db";
    public final static String ACACHE_KEY_DB_INSTALLED = "db_installed";
    private static Context mContext;
    private static String deviceUUID;

    private static Handler mHandler;

    private static ThreeFanApp sInstance;
    private static UserDetailDao userInfoDao;
    private static NoticeBean noticeBean;
    /**
     * Default-configuration context, created once on first getResources call on API 17 and above
     * and then reused.
     */
    private Context defaultConfigContext;


    /**
     * Never returns null: loads the stored user through the DAO, else falls back to an empty
     * UserDetailBean. That fallback is cached too, so later calls skip the database until
     * saveUserInfo replaces it.
     */
    public static UserDetailBean getUserInfo() {
        if (userInfo == null) {
            if (userInfoDao == null) {
                if (ThreeFanApp.getInstance() != null) {
                    userInfoDao = new UserDetailDao(ThreeFanApp.getInstance());
                }
            }
            if (userInfoDao != null) {
                userInfo = userInfoDao.queryUser();
            }
            if (userInfo == null) {
                userInfo = new UserDetailBean();
            }
        }
        return userInfo;
    }

    public static void saveUserInfo(UserDetailBean user) {
        userInfo = user;
        saveUserInfo();
    }

    /**
     * Persists whatever the static userInfo currently holds, creating the DAO on first use.
     */
    public static void saveUserInfo() {
        if (userInfoDao == null) {
            userInfoDao = new UserDetailDao(ThreeFanApp.getInstance());
        }
        userInfoDao.addUser(userInfo);
    }

    /**
     * 初始化handler
     */
    private void initHandler() {
        mHandler = new Handler();
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // load.
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first so getInstance and getContext work for the initialization steps that follow.
        sInstance = this;
        mContext = getApplicationContext();
        // 若设备存在该系统类，则预先初始化其单例
        try {
            // If the class exists, its getInstance(Context) is invoked reflectively with this
            // application; absence or any other failure is silently ignored.
            Class clipboardManagerClass = Class.forName("android.sec.clipboard.ClipboardUIManager");
            Method method = clipboardManagerClass.getDeclaredMethod("getInstance", Context.class);
            method.invoke(null, this);
        } catch (Exception e) {
        }
        // Disk cache under the app cache directory, in a folder named by app_name, capped at 100
        // MB, 50 MB on low disk and 35 MB on very low disk. The main and small-image caches both
        // use this one config.
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(this)
                .setBaseDirectoryPath(getCacheDir())
                .setBaseDirectoryName(getString(R.string.app_name))
                .setMaxCacheSize(100 * ByteConstants.MB)
                .setMaxCacheSizeOnLowDiskSpace(50 * ByteConstants.MB)
                .setMaxCacheSizeOnVeryLowDiskSpace(35 * ByteConstants.MB)
                .build();

        // The ActivityManager feeds the bitmap memory-cache supplier. Bitmaps use RGB_565, two
        // bytes per pixel without alpha instead of four, and downsampling is on.
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // Set up Image Pipeline Config
        ImagePipelineConfig config = ImagePipelineConfig
                .newBuilder(this)
                .setBitmapMemoryCacheParamsSupplier(
                        new MyBitmapMemoryCacheParamsSupplier(activityManager))
                .setMemoryTrimmableRegistry(new MyMemoryTrimmableRegistry())
                .setMainDiskCacheConfig(diskCacheConfig)
                .setSmallImageDiskCacheConfig(diskCacheConfig)
                .setDiskCacheEnabled(true)
                .setDownsampleEnabled(true)
                .setBitmapsConfig(Bitmap.Config.RGB_565)
                .build();

        // Turns off persistent HTTP connections for HttpURLConnection in this process.
        System.setProperty("http.keepAlive", "false");

        // Initialization errors are swallowed, so startup continues even if Fresco fails to
        // initialize.
        try {
            Fresco.initialize(this, config);
        } catch (Exception e) {
        }
        Log.d(TAG, "onCreate: APP ");

        // Created on the main thread here, so runnables posted through getHandler run on the UI
        // thread.
        initHandler();
        // 过滤
        FilterUtils.getInstance().init(this);

        CacheUtils.getInstance().init(this);
    }

    public static String getDeviceUUID() {
        return deviceUUID;
    }

    /**
     * 获取默认数据库根目录
     */
    private String getDefaultDBInstallDir() {
        return getApplicationContext().getFilesDir().getAbsolutePath();
    }

    public static Handler getHandler() {
        return mHandler;
    }

    /**
     * 单例
     */
    public static ThreeFanApp getInstance() {
        return sInstance;
    }

    /**
     * 获取ApplicationContext
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * 添加Activity
     *
     * @param activity
     */
    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 销毁所有activity，退出app
     */
    public static void appExit() {
        appExit(true);
    }

    /**
     * 销毁所有activity，退出app
     */
    public static void appExit(boolean isSystemExit) {
        // Finishes every tracked activity first; with true, System.exit(0) then ends the process.
        removeActivities();
        if (isSystemExit) System.exit(0);
    }

    /**
     * 销毁所有activity
     */
    public static void removeActivities() {
        try {
            // Any exception during finishing is ignored; the stack is cleared only when the loop
            // completes.
            for (Activity activity : activityStack) {
                activity.finish();
            }
            activityStack.clear();
        } catch (Exception e) {
        }
    }

    /**
     * app应用程序前后台的判断
     */
    public static boolean isAppOnForeground() {
        // True only when a running process named exactly like the package has
        // IMPORTANCE_FOREGROUND. A null process list or any exception, such as mContext not yet
        // set, yields false.
        boolean isOnForeground = false;
        try {
            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            String packageName = mContext.getPackageName();

            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName)
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isOnForeground = true;
                    break;
                }
            }
        } catch (Exception e) {

        }

        return isOnForeground;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.w(TAG, "Low memory!");
        // Frees image pipeline caches when the system reports low memory.
        clearMemoryCaches();
    }

    private static void clearMemoryCaches() {
        ImagePipelineFactory imagePipelineFactory = ImagePipelineFactory
                .getInstance();
        // Returns without action when the pipeline is unavailable.
        if (imagePipelineFactory == null
                || imagePipelineFactory.getImagePipeline() == null) {
            return;
        }
        imagePipelineFactory.getImagePipeline().clearCaches();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only logs the trim level; no cache is trimmed here.
        Log.w(TAG, "Low memory! " + level);

    }

    public Activity currentActivity() {
        // The last element is the most recently added activity; an empty stack gives null.
        if (activityStack.size() > 0) {
            return activityStack.lastElement();
        } else {
            return null;
        }
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Defaults such as font scale are forced. On API 17+ the resources come from a context
        // made once with the default Configuration. Below that, res itself is reset to defaults.
        Configuration config = new Configuration();
        config.setToDefaults();
        // setToDefaults sets font scale to 1.0. A user font scale of 1.3 is therefore ignored and
        // text sizes resolve as at 1.0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (defaultConfigContext == null) {
                defaultConfigContext = createConfigurationContext(config);
            }
            res = defaultConfigContext.getResources();
        } else {
            // 在这里设置你的要强制设定的Configuration
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }

    public static NoticeBean getNumberPointBean() {
        // When unset, a fresh empty bean is returned but not stored, so changes to it are lost
        // unless passed to setNumberDataBean.
        return noticeBean == null ? new NoticeBean() : noticeBean;
    }

    public static void setNumberDataBean(NoticeBean numberDataBean) {
        noticeBean = numberDataBean;
    }


    public void setEnv(String env) {

    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        // After the superclass callback, the process is ended outright.
        try {
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
