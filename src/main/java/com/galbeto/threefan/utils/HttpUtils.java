/*
 * Supplies request headers for an OkHttp interceptor, a persisted random device id, a time-stamped
 * credential string, helpers that gather and sort request parameters, a VPN check and a blocking
 * bitmap download. makeHead gets the id through getDeviceUUID. That method writes the shared
 * static deviceUUID on every call and stores a new id in CacheUtils only when none is cached.
 * makeParamsStr yields name=value pairs sorted by name, which is the shape makeParamsRandom joins
 * into one encoded string.
 */
package com.galbeto.threefan.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.config.HttpConstant;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;

public class HttpUtils {
    /**
     * These parameter names are reused as header names in makeHead: devicetype carries
     * HEADER_PLATFORM_ANDROID and deviceid carries the Firebase token.
     */
    public static final String HTTP_PARAM_DEVICE_ID = "deviceid";
    public static final String HTTP_PARAM_APP_TYPE = "devicetype";
    public static final String HTTP_PARAM_APP_VERSION = "app_version";
    public static final String HTTP_PARAM_APP_BUNDLE_ID = "app_bundleid";

    /**
     * 公共请求头
     */
    public static final String HEADER_PLATFORM_ANDROID = "2";
    private static final String HEADER_USER_AGENT = "User-Agent";
    private static final String HEADER_R_VERSION = "clientversion"; //版本号
    public static final String HEADER_PLATFORM = "platform";
    public static final String HEADER_DEVICE_UUID = "uuid";
    private static final String HEADER_BUILD = "app-build";
    private static final String HEADER_USER = "user";
    private static final String HEADER_RANDOM_STR = "randomstr";
    private static final String HEADER_TOKEN="TOKEN";
    private static final String EQUAL_CHAR = "=";
    /**
     * Holds the last id returned by getDeviceUUID and is overwritten on each call, so the cache,
     * not this field, holds the lasting value.
     */
    private static String deviceUUID;

    /**
     * 获取请求的请求头
     */
    public static Request.Builder makeHead(Interceptor.Chain chain) {
        Request request = chain.request();
        // getDeviceUUID is called twice here and reads the cache each time; once an id has been
        // stored, both calls return that same id.
        String uuid = (TextUtils.isEmpty(getDeviceUUID())) ? "" : getDeviceUUID();
        String versionName = PackageUtils.getVersionName(ThreeFanApp.getInstance());
        // header() replaces any value the request already has under that name, so these three
        // values override headers set by the caller.
        Request.Builder requestBuilder = request.newBuilder()
                .header(HEADER_R_VERSION,versionName)
                .header(HTTP_PARAM_APP_TYPE, HEADER_PLATFORM_ANDROID)
                .header(HEADER_DEVICE_UUID, uuid);
        // When the token is null or empty, the deviceid header is left off rather than sent blank.
        String deviceToken= FirebaseInstanceId.getInstance().getToken();
        if(!TextUtils.isEmpty(deviceToken)){
            // addHeader appends, so a deviceid already on the request is kept and this adds a
            // second value.
            requestBuilder.addHeader(HTTP_PARAM_DEVICE_ID,deviceToken);
        }
        // The builder is returned unbuilt so the interceptor can add more before calling build().
        return requestBuilder;
    }

    // 请求头里的设备UUID，首次生成后缓存
    public static String getDeviceUUID() {
        // A random UUID is created and stored only when the cache has none; after that, each call
        // returns the cached value, so the id stays the same from call to call.
        if (TextUtils.isEmpty(CacheUtils.getInstance().getDeviceUUID())) {
            deviceUUID = UUID.randomUUID().toString();
            CacheUtils.getInstance().putDeviceUUID(deviceUUID);
        } else {
            deviceUUID = CacheUtils.getInstance().getDeviceUUID();
        }
        return deviceUUID;
    }

    /**
     * Builds "appId-time:md5(time + APP_SECRET)" from the HttpConstant values and the current time
     * as formatted by TimeUtils. The same timestamp appears in both halves, so the password
     * changes whenever the timestamp does.
     */
    public static String getUserInfo() {
        String appId = HttpConstant.APP_ID;
        String token = HttpConstant.APP_SECRET;
        String nowTime = TimeUtils.getTimeStamp(System.currentTimeMillis());
        Log.d("result_time", nowTime);
        String username = appId + "-" + nowTime;
        Log.d("result_username", username);
        String password = Md5Utils.md5(nowTime + token, "utf8");
        return username + ":" + password;
    }


    /**
     * 参数拼接
     */
    private static String makeParamsRandom(List<String> paramsList) {
        String tempStr = "";
        if (paramsList != null && !paramsList.isEmpty()) {
            Collections.sort(paramsList);
            for (String str : paramsList) {
                int i = str.indexOf(EQUAL_CHAR) + 1;
                String temp = str.substring(i);
                temp = Uri.encode(temp);
                String[] split = str.split(EQUAL_CHAR);
                str = split[0] + "=" + temp;

                tempStr += (str + "&");
            }
        }
        // Drops the '&' left after the last pair.
        return tempStr.endsWith("&") ? tempStr.substring(0, tempStr.length() - 1) : tempStr;
    }


    /**
     * 请求参数
     */
    private static List<String> makeParamsStr(Request request, boolean isTest) {
        List<String> list = new ArrayList<>();
        String method = request.method();
        if ("GET".equals(method)) {
            HttpUrl httpUrl = request.url();
            if (httpUrl != null && !TextUtils.isEmpty(httpUrl.query())) {
                // Arrays.asList gives a fixed-size list, which can still be sorted below but not
                // added to.
                list = Arrays.asList(httpUrl.query().split("&"));
            }
        } else if ("POST".equals(method)) {
            RequestBody body = request.body();
            if (body instanceof FormBody) {//表单类型参数
                FormBody formBody = (FormBody) body;
                if (formBody != null && formBody.size() > 0) {
                    int formSize = formBody.size();
                    for (int i = 0; i < formSize; i++) {
                        list.add(formBody.name(i) + "=" + formBody.value(i));
                    }
                }
            } else if (body instanceof MultipartBody) {
                // Multipart bodies are read only when isTest is set; otherwise the empty list is
                // returned here.
                if (!isTest) {// 仅测试才读取文件内容
                    return list;
                }
                MultipartBody multipartBody = (MultipartBody) body;
                if (multipartBody != null && multipartBody.size() > 0 &&
                        multipartBody.parts() != null && !multipartBody.parts().isEmpty()) {
                    int partSize = multipartBody.parts().size();
                    for (int j = 0; j < partSize; j++) {
                        MultipartBody.Part part = multipartBody.parts().get(j);
                        if (part != null && part.headers() != null) {
                            String str = part.headers().toString();
                            if (!TextUtils.isEmpty(str) && str.indexOf("name") > 0) {
                                String checkStr = "name=\"(.*?)\"";
                                Pattern prn = Pattern.compile(checkStr);
                                Matcher m = prn.matcher(str);
                                String name = "";
                                // Keeps the last name="..." match found in the part's header text.
                                while (m.find()) {
                                    name = m.group(1);
                                }
                                if (isTest) {
                                    Log.i("HePJ Test", "============name: " + name);
                                }

                                RequestBody requestBody = part.body();
                                if (requestBody != null) {
                                    // The part body is copied into an okio Buffer and its bytes
                                    // are only logged, so multipart parts never add entries to the
                                    // list.
                                    Buffer buffer = new Buffer();
                                    try {
                                        requestBody.writeTo(buffer);
                                        byte[] bytes = buffer.readByteArray();
                                        if (isTest) {
                                            Log.i("HePJ Test", "============str: " + bytes);
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Orders entries by the text before the first '='. Collections.sort is stable, so equal
        // names keep their query order: "b=1", "a=2", "a=1" becomes "a=2", "a=1", "b=1".
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String s, String t1) {
                return s.split(EQUAL_CHAR)[0].compareTo(t1.split(EQUAL_CHAR)[0]);
            }
        });
        return list;
    }


    /**
     * 判断vpn是否开启
     */
    public static boolean isVpnConnected() {
        try {
            Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();
            if (niList != null) {
                for (NetworkInterface intf : Collections.list(niList)) {
                    if (!intf.isUp() || intf.getInterfaceAddresses().size() == 0) {
                        continue;
                    }
                    if ("tun0".equals(intf.getName()) || "ppp0".equals(intf.getName())) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Downloads and decodes on the calling thread, so it blocks; on the Android main thread this
     * throws NetworkOnMainThreadException, which is caught and yields null. A non-HTTP URL fails
     * the HttpURLConnection cast, and that or any other exception also returns null.
     */
    public static Bitmap getBitmap(String url) {
        Bitmap bm = null;
        try {
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            // getContentLength opens the connection itself, so the later connect() call has no
            // further effect.
            int fileSize = ((HttpURLConnection) conn).getContentLength();
            conn.connect();
            InputStream is = conn.getInputStream();
            // 长度未知时使用默认缓冲区大小
            BufferedInputStream bis = fileSize > 0 ? new BufferedInputStream(is, fileSize) : new BufferedInputStream(is);
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }

}
