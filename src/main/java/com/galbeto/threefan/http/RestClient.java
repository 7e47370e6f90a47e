/*
 * Builds this app's REST calls: a lazily created, shared ApiService backed by Retrofit and OkHttp,
 * plus static helpers that turn beans and user input into query maps or multipart parts and pass
 * them on together with the stored access token. Each helper returns a Call that has not yet run;
 * the caller enqueues or executes it, and Retrofit callbacks are posted to the main thread by the
 * builder's executor. Requests are signed with an MD5 over a timestamp, the app id, a fixed
 * literal and the app secret, both in the basic-auth Authenticator and in auth/refreshAuth.
 * refreshToken lets only one renewal run at a time through a flag, then saves the new token and
 * posts an event, or posts a logout event on any failure. The public static builders httpClient
 * and builder are read and changed by createHttpService, so changes to them only take effect if
 * made before the first getClient call.
 */
package com.galbeto.threefan.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.galbeto.threefan.R;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.bean.AdListBean;
import com.galbeto.threefan.bean.AdListEmptyDataBean;
import com.galbeto.threefan.bean.AdPhotoItemBean;
import com.galbeto.threefan.bean.BaseBean;
import com.galbeto.threefan.bean.CoinSignInStatusDataBean;
import com.galbeto.threefan.bean.ConnectionDataBean;
import com.galbeto.threefan.bean.FilterBean;
import com.galbeto.threefan.bean.ForgotPasswordDataBean;
import com.galbeto.threefan.bean.MessageHistoryDataBean;
import com.galbeto.threefan.bean.MessageListDataBean;
import com.galbeto.threefan.bean.NoticeDataBean;
import com.galbeto.threefan.bean.ProfileLocationBean;
import com.galbeto.threefan.bean.ProfileUploadPhotoData;
import com.galbeto.threefan.bean.RegisterInfoBean;
import com.galbeto.threefan.bean.SearchListDataBean;
import com.galbeto.threefan.bean.SignatureDataBean;
import com.galbeto.threefan.bean.TokenInfoBean;
import com.galbeto.threefan.bean.UploadPhotoDataBean;
import com.galbeto.threefan.bean.UserDetailBean;
import com.galbeto.threefan.bean.UserProfileInfoDataBean;
import com.galbeto.threefan.bean.VideoChatTokenBean;
import com.galbeto.threefan.config.HttpConstant;
import com.galbeto.threefan.event.LogOutEvent;
import com.galbeto.threefan.event.RefreshTokenEvent;
import com.galbeto.threefan.utils.EventUtils;
import com.galbeto.threefan.utils.FilterUtils;
import com.galbeto.threefan.utils.Md5Utils;
import com.galbeto.threefan.utils.TimeUtils;
import com.galbeto.threefan.utils.ViewUtils;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Route;

import retrofit2.Call;
import retrofit2.Retrofit;

public class RestClient {
    public static final String URL_VERSION = "v1";
    /**
     * These three timeouts are counts of seconds, because they are applied below with
     * TimeUnit.SECONDS on the shared OkHttp builder.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 15;
    private static final int DEFAULT_READ_TIMEOUT = 30;
    private static final int DEFAULT_WRITE_TIMEOUT = 15;


    /**
     * Volatile so that the double-checked locking in getClient never hands another thread a
     * reference before the service behind it has been fully built.
     */
    private static volatile ApiService apiService;

    /**
     * Shared OkHttp builder that every client built by createHttpService starts from. OkHttp calls
     * the Authenticator when a response carries a 401 challenge, and it retries the request with
     * whatever request the Authenticator returns.
     */
    public static OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
            .authenticator(new Authenticator() {
                @Override
                public Request authenticate(Route route, Response response) throws IOException {
                    // The credential is built again on each challenge. The user part is the fixed
                    // literal, and the password part is a signature of the current timestamp, so a
                    // retry always carries a fresh time and signature.
                    String credential = Credentials.basic("4234", getRequestSignature(TimeUtils.getTimeStamp(System.currentTimeMillis())));
                    // Copies the failed request and adds only the Authorization header, so the
                    // method, URL and body are sent again unchanged.
                    return response.request().newBuilder().header("Authorization", credential).build();
                }
            })
            .connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.SECONDS);

    /**
     * Shared Retrofit builder used by getClient. It holds the base URL, the main-thread callback
     * executor and the converter that turns response bodies into the bean types declared on
     * ApiService.
     */
    public static Retrofit.Builder builder = new Retrofit.Builder()
            .baseUrl(HttpConstant.BASE_URL)
            // Callbacks run on the main thread, as Retrofit does by itself only on a Dalvik VM.
            .callbackExecutor(new Executor() {
                // The Handler is bound to the main Looper, so every Retrofit callback posted
                // through execute runs on the UI thread and may touch views directly.
                private final Handler handler = new Handler(Looper.getMainLooper());

                @Override
                public void execute(Runnable command) {
                    handler.post(command);
                }
            })
            .addConverterFactory(CustomConverterFactory.create());


    /**
     * Double-checked locking: the first caller builds the service while holding the class lock,
     * and later callers skip the lock once apiService is non-null. Every helper below goes through
     * this method, so the first request of any kind triggers the build.
     */
    public static ApiService getClient() {
        if (apiService == null) {
            synchronized (RestClient.class) {
                if (apiService == null) {
                    apiService = createHttpService(ApiService.class, builder);
                }
            }
        }
        return apiService;
    }

    /**
     * Adds a body-level logging interceptor to the shared httpClient builder, then builds an
     * OkHttpClient and a Retrofit instance from the given Retrofit builder. Interceptors added to
     * the shared builder stay on it, so any client built from it later carries them too.
     */
    public static <S> S createHttpService(final Class<S> serviceClass, Retrofit.Builder builder) {

        LoggingInterceptor logging = new LoggingInterceptor();
        logging.setLevel(LoggingInterceptor.Level.BODY);
        httpClient.addInterceptor(logging);
        // Retrofit.Builder.client changes the builder that was passed in, so the same builder
        // object afterwards refers to this OkHttpClient.
        Retrofit retrofit = builder.client(httpClient.build()).build();
        return retrofit.create(serviceClass);
    }

    /**
     * Returns a copy of the given client whose TLS socket factory validates certificates with the
     * platform's default trust manager. When no X509TrustManager is found, or when any step
     * throws, the client passed in is returned unchanged.
     */
    public static OkHttpClient getDefaultTrustSSLClient(okhttp3.OkHttpClient client) {
        try {
            // Use the platform's default trust manager to validate certificate chains
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory use the system's default trust store.
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager trustManager = null;
            // Takes the first X509TrustManager the factory offers; OkHttp needs that type together
            // with the socket factory built from it.
            for (TrustManager tm : trustManagerFactory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                    break;
                }
            }
            if (trustManager == null) {
                return client;
            }
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            // Create an ssl socket factory with the default trust manager
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            // newBuilder leaves the original client untouched; only the copy returned from here
            // gets the new socket factory.
            okhttp3.OkHttpClient.Builder builder = client.newBuilder();
            builder.sslSocketFactory(sslSocketFactory, trustManager);
            client = builder.build();
        } catch (Exception e) {
        }
        return client;
    }


    /**
     * The signature is the MD5 of timestamp + APP_ID + the literal + APP_SECRET + timestamp, so
     * the same timestamp appears at both ends of the input. The server can only check it against
     * the same timestamp value, which auth sends alongside it.
     */
    public static String getRequestSignature(String timeStamp) {
        Log.d("result_time", timeStamp);
        return Md5Utils.md5(timeStamp + HttpConstant.APP_ID + "4234" + HttpConstant.APP_SECRET + timeStamp, "utf8");
    }

    /**
     * Returns an empty string when the stored user has no token bean. ThreeFanApp.getUserInfo()
     * must return non-null here; refreshToken checks for that case, this method does not.
     */
    public static String getToken() {
        TokenInfoBean tokenInfoBean = ThreeFanApp.getUserInfo().getToken();
        return tokenInfoBean == null ? "" : tokenInfoBean.getAccess_token();
    }

    /**
     * 认证
     */
    public static Call<TokenInfoBean> auth() {
        // Signed with the same scheme as getRequestSignature. The literal "4234" is passed alongside the
        // signature and must match the value hashed into it.
        Map<String, Object> map = new HashMap<>();
        // A single timestamp is used both inside the signature and as the time argument, so the
        // two always agree.
        String time = TimeUtils.getTimeStamp(System.currentTimeMillis());
        String signature = Md5Utils.md5(time + HttpConstant.APP_ID + "4234" + HttpConstant.APP_SECRET + time, "utf8");
        // The map is left empty, so this is a plain authentication with no grant fields.
        // refreshAuth uses the same endpoint but adds grant_type and exchange_token.
        return getClient().auth(HttpConstant.APP_ID, signature, time, "4234", map);
    }

    /**
     * Same signed endpoint as auth, but the body asks for an exchange_token grant. It needs a
     * stored user with a non-null token, which refreshToken checks before calling.
     */
    public static Call<TokenInfoBean> refreshAuth() {
        Map<String, Object> map = new HashMap<>();
        map.put("grant_type", "exchange_token");
        map.put("exchange_token", ThreeFanApp.getUserInfo().getToken().getExchange_token());
        String time = TimeUtils.getTimeStamp(System.currentTimeMillis());
        String signature = Md5Utils.md5(time + HttpConstant.APP_ID + "4234" + HttpConstant.APP_SECRET + time, "utf8");
        return getClient().auth(HttpConstant.APP_ID, signature, time, "4234", map);
    }

    /**
     * 注册检测账号
     */
    public static Call<BaseBean> checkAccount(String email, String name, String password) {
        // Sends the three registration fields under the server's field names, so the account can
        // be checked before the full register call.
        Map<String, Object> map = new HashMap<>();
        map.put("email", email);
        map.put("username", name);
        map.put("password", password);
        return getClient().checkAccount(getToken(), map);
    }

    /**
     * 注册上传图片
     */
    public static Call<UploadPhotoDataBean> uploadAttachment(String photoPath) {
        // The whole file is read into memory by File2Bytes and sent as an application/octet-stream
        // part named file, unlike uploadAvatar, which hands OkHttp the File itself.
        File file = new File(photoPath);
        byte[] b = File2Bytes(file);
        RequestBody requestFile = RequestBody.create(MediaType.parse("application/octet-stream"), b);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);

        return getClient().uploadAttachment(getToken(), body);
    }

    /**
     * 注册
     */
    public static Call<UserDetailBean> register(RegisterInfoBean registerInfoBean) {
        // Every ad image becomes its own part, and all of them share the form name file, so the
        // server gets them as repeated fields in list order.
        List<MultipartBody.Part> adfiles = new ArrayList<>();
        if (registerInfoBean.getAds() != null && registerInfoBean.getAds().size() > 0) {
            for (int i = 0; i < registerInfoBean.getAds().size(); i++) {
                // Prefers the compressed copy and falls back to the real path when the compressed
                // path is null or empty.
                String path = !TextUtils.isEmpty(registerInfoBean.getAds().get(i).getCompressPath()) ? registerInfoBean.getAds().get(i).getCompressPath() : registerInfoBean.getAds().get(i).getRealPath();
                File file = new File(path);
                RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file);
                MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
                adfiles.add(body);
            }
        }
        // Each text field is its own form part. Appending "" turns numbers into strings; a null
        // String getter turns into the text null the same way.
        Map<String, RequestBody> map = new HashMap<>();
        map.put("gender", RequestBody.create(MediaType.parse("multipart/form-data"), registerInfoBean.getGender() + ""));
        // partnerAge is sent only when gender is above 4; for 4 or less the field is left out.
        if (registerInfoBean.getGender() > 4) {
            map.put("partnerAge", RequestBody.create(MediaType.parse("multipart/form-data"), registerInfoBean.getPartnerAge() + ""));
        }
        map.put("age", RequestBody.create(MediaType.parse("multipart/form-data"), registerInfoBean.getAge() + ""));
        map.put("lookingFor", RequestBody.create(MediaType.parse("multipart/form-data"), registerInfoBean.getSeeking() + ""));
        map.put("username", RequestBody.create(MediaType.parse("multipart/form-data"), registerInfoBean.getName() + ""));
        map.put("email", RequestBody.create(MediaType.parse("multipart/form-data"), registerInfoBean.getEmail() + ""));
        map.put("password", RequestBody.create(MediaType.parse("multipart/form-data"), registerInfoBean.getPassword() + ""));
        if (registerInfoBean.getLocationBean() != null) {
            if (registerInfoBean.getLocationBean().getCountry() != null) {
                // Country is sent whenever it is present, whatever its value, while state and city
                // are sent only when their value is positive.
                map.put("couId", RequestBody.create(MediaType.parse("multipart/form-data"), registerInfoBean.getLocationBean().getCountry().getValue() + ""));
            }
            if (registerInfoBean.getLocationBean().getState() != null && registerInfoBean.getLocationBean().getState().getValue() > 0) {
                map.put("sttId", RequestBody.create(MediaType.parse("multipart/form-data"), registerInfoBean.getLocationBean().getState().getValue() + ""));
            }
            if (registerInfoBean.getLocationBean().getCity() != null && registerInfoBean.getLocationBean().getCity().getValue() > 0) {
                map.put("citId", RequestBody.create(MediaType.parse("multipart/form-data"), registerInfoBean.getLocationBean().getCity().getValue() + ""));
            }
        }
        // Title and content are optional: each is left out of the form when null or empty.
        if (!TextUtils.isEmpty(registerInfoBean.getTitle())) {
            map.put("title", RequestBody.create(MediaType.parse("multipart/form-data"), registerInfoBean.getTitle()));
        }
        if (!TextUtils.isEmpty(registerInfoBean.getContent())) {
            map.put("content", RequestBody.create(MediaType.parse("multipart/form-data"), registerInfoBean.getContent()));
        }
        // The avatar part carries the attach id from the bean as it is.
        map.put("avatar", RequestBody.create(MediaType.parse("multipart/form-data"), registerInfoBean.getAttachId()));
        return getClient().register(getToken(), map, adfiles);
    }

    /**
     * 发布广告
     */
    public static Call<BaseBean> postAd(List<LocalMedia> pathList, ProfileLocationBean profileBean, String title, String content) {
        // Each image uses its compressed path when it has one and its real path otherwise, and all
        // parts are sent under the form name file.
        List<MultipartBody.Part> adfiles = new ArrayList<>();
        if (pathList != null && pathList.size() > 0) {
            for (int i = 0; i < pathList.size(); i++) {
                String path = !TextUtils.isEmpty(pathList.get(i).getCompressPath()) ? pathList.get(i).getCompressPath() : pathList.get(i).getRealPath();
                File file = new File(path);
                RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file);
                MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
                adfiles.add(body);
            }
        }
        Map<String, RequestBody> map = new HashMap<>();
        // Unlike register and getAdList, country, state and city are sent whenever they are
        // non-null, even when their value is zero or negative.
        if (profileBean != null) {
            if (profileBean.getCountry() != null) {
                map.put("couId", RequestBody.create(MediaType.parse("multipart/form-data"), profileBean.getCountry().getValue() + ""));
            }
            if (profileBean.getState() != null) {
                map.put("sttId", RequestBody.create(MediaType.parse("multipart/form-data"), profileBean.getState().getValue() + ""));
            }
            if (profileBean.getCity() != null) {
                map.put("citId", RequestBody.create(MediaType.parse("multipart/form-data"), profileBean.getCity().getValue() + ""));
            }
        }
        // Title and content are always sent; RequestBody.create needs a String here, so callers
        // are expected to pass non-null text.
        map.put("title", RequestBody.create(MediaType.parse("multipart/form-data"), title));
        map.put("content", RequestBody.create(MediaType.parse("multipart/form-data"), content));
        return getClient().postAd(getToken(), map, adfiles);
    }

    /**
     * 修改广告
     */
    public static Call<BaseBean> editAd(List<AdPhotoItemBean> attachmentBean, ProfileLocationBean profileBean
            , String title, String content, String id) {
        // Only items marked local are uploaded as new files. Items that are already on the server
        // are sent by id in attachIds below instead.
        List<MultipartBody.Part> adfiles = new ArrayList<>();
        if (attachmentBean != null && attachmentBean.size() > 0) {
            for (int i = 0; i < attachmentBean.size(); i++) {
                if (attachmentBean.get(i).isLocal()) {
                    File file = new File(attachmentBean.get(i).getLocalUrl());
                    RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file);
                    MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
                    adfiles.add(body);
                }
            }
        }
        Map<String, RequestBody> map = new HashMap<>();
        if (profileBean != null) {
            if (profileBean.getCountry() != null) {
                map.put("couId", RequestBody.create(MediaType.parse("multipart/form-data"), profileBean.getCountry().getValue() + ""));
            }
            if (profileBean.getState() != null) {
                map.put("sttId", RequestBody.create(MediaType.parse("multipart/form-data"), profileBean.getState().getValue() + ""));
            }
            if (profileBean.getCity() != null) {
                map.put("citId", RequestBody.create(MediaType.parse("multipart/form-data"), profileBean.getCity().getValue() + ""));
            }
        }
        map.put("title", RequestBody.create(MediaType.parse("multipart/form-data"), title));
        map.put("content", RequestBody.create(MediaType.parse("multipart/form-data"), content));

        // Builds a comma-separated id list of the remote items. Example: remote id 5, a local
        // item, remote id 9 gives "5,9," and then "5,9" once the last comma is cut, plus one file
        // part for the local item.
        if (attachmentBean != null && attachmentBean.size() > 0) {
            String attachmentIds = "";
            for (int i = 0; i < attachmentBean.size(); i++) {
                if (!attachmentBean.get(i).isLocal()) {
                    attachmentIds = attachmentIds + attachmentBean.get(i).getId() + ",";
                }
            }
            // The trailing comma is only cut when at least one id was added. If every item is
            // local, attachIds is sent as an empty string.
            if (!TextUtils.isEmpty(attachmentIds)) {
                attachmentIds = attachmentIds.substring(0, attachmentIds.length() - 1);
            }
            map.put("attachIds", RequestBody.create(MediaType.parse("multipart/form-data"), attachmentIds));
        }

        // The ad id is always added, so the server receives it along with the fields and files
        // above.
        map.put("id", RequestBody.create(MediaType.parse("multipart/form-data"), id));

        // Sent through the same postAd endpoint as a new ad; what differs from postAd is the id
        // part and, when there are attachments, the attachIds part.
        return getClient().postAd(getToken(), map, adfiles);
    }

    /**
     * 发送反馈信息
     */
    public static Call<BaseBean> sendFeedback(List<LocalMedia> pathList, String content, String email) {
        // Images go under the form name file, with the compressed path preferred over the real
        // one, as in postAd.
        List<MultipartBody.Part> adfiles = new ArrayList<>();
        if (pathList != null && pathList.size() > 0) {
            for (int i = 0; i < pathList.size(); i++) {
                String path = !TextUtils.isEmpty(pathList.get(i).getCompressPath()) ? pathList.get(i).getCompressPath() : pathList.get(i).getRealPath();
                File file = new File(path);
                RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file);
                MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
                adfiles.add(body);
            }
        }
        Map<String, RequestBody> map = new HashMap<>();
        // content and email are always sent, and the token comes from the stored user through
        // getToken.
        map.put("content", RequestBody.create(MediaType.parse("multipart/form-data"), content));
        map.put("email", RequestBody.create(MediaType.parse("multipart/form-data"), email));
        return getClient().sendFeedback(getToken(), map, adfiles);
    }

    /**
     * Same request as the overload above, but the caller supplies the access token instead of it
     * being read from stored user info, and a username part is added.
     */
    public static Call<BaseBean> sendFeedback(List<LocalMedia> pathList, String content, String accessToken, String email, String userName) {
        List<MultipartBody.Part> adfiles = new ArrayList<>();
        if (pathList != null && pathList.size() > 0) {
            for (int i = 0; i < pathList.size(); i++) {
                String path = !TextUtils.isEmpty(pathList.get(i).getCompressPath()) ? pathList.get(i).getCompressPath() : pathList.get(i).getRealPath();
                File file = new File(path);
                RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file);
                MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
                adfiles.add(body);
            }
        }
        Map<String, RequestBody> map = new HashMap<>();
        map.put("content", RequestBody.create(MediaType.parse("multipart/form-data"), content));
        map.put("email", RequestBody.create(MediaType.parse("multipart/form-data"), email));
        map.put("username", RequestBody.create(MediaType.parse("multipart/form-data"), userName));
        return getClient().sendFeedback(accessToken, map, adfiles);
    }


    /**
     * The File is handed to OkHttp directly, so its bytes are read from disk when the request body
     * is written rather than loaded in advance as in uploadAttachment.
     */
    public static Call<BaseBean> uploadAvatar(String imgPath) {
        File file = new File(imgPath);
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);

        return getClient().uploadAvatar(getToken(), body);
    }

    /**
     * 登录
     */
    public static Call<UserDetailBean> signIn(String userName, String password) {
        // Credentials go in a plain map, together with the current access token from getToken.
        Map<String, Object> map = new HashMap<>();
        map.put("username", userName);
        map.put("password", password);
        return getClient().signIn(getToken(), map);
    }

    /**
     * 获取验证码
     */
    public static Call<ForgotPasswordDataBean> getVerifyCode(String email) {
        // Sends only the email; the response type is the bean for the password-reset flow.
        Map<String, Object> map = new HashMap<>();
        map.put("email", email);
        return getClient().getVerifyCode(getToken(), map);
    }

    /**
     * 忘记密码
     */
    public static Call<BaseBean> resetPassword(String signature, String number, String newPassword) {
        // All three values are sent exactly as given, under the names signature, number and
        // password.
        Map<String, Object> map = new HashMap<>();
        map.put("signature", signature);
        map.put("number", number);
        map.put("password", newPassword);
        return getClient().resetPassword(getToken(), map);
    }

    /**
     * 获取广告列表
     */
    public static Call<AdListBean> getAdList(String lastId, FilterBean filterBean) {
        // Pages by cursor: lastId marks the last item the caller already has, and limit is fixed
        // at 20.
        Map<String, Object> map = new HashMap<>();
        map.put("lastId", lastId);
        map.put("limit", "20");
        // With no filter passed, the filter saved by FilterUtils is used, so callers may pass null
        // here, but not to getSearchList.
        if (filterBean == null) {
            filterBean = FilterUtils.getInstance().getFilterBean();
        }
        // An anyWhere value of 1 drops every location field. Otherwise each of country, state and
        // city is added only when present with a positive value.
        if (filterBean.getAnyWhere() != 1 && filterBean.getProfileLocationBean() != null) {
            if (filterBean.getProfileLocationBean().getCountry() != null && filterBean.getProfileLocationBean().getCountry().getValue() > 0) {
                map.put("couId", "" + filterBean.getProfileLocationBean().getCountry().getValue());
            }
            if (filterBean.getProfileLocationBean().getState() != null && filterBean.getProfileLocationBean().getState().getValue() > 0) {
                map.put("sttId", "" + filterBean.getProfileLocationBean().getState().getValue());
            }
            if (filterBean.getProfileLocationBean().getCity() != null && filterBean.getProfileLocationBean().getCity().getValue() > 0) {
                map.put("citId", "" + filterBean.getProfileLocationBean().getCity().getValue());
            }
        }
        // The values of the selected genders are added up into one number. For example, values 1
        // and 4 give gender "5"; a sum of zero sends no gender field.
        if (filterBean.getMatchGender() != null && filterBean.getMatchGender().size() > 0) {
            int gender = 0;
            for (int i = 0; i < filterBean.getMatchGender().size(); i++) {
                gender += filterBean.getMatchGender().get(i).getValue();
            }
            if (gender > 0) {
                map.put("gender", gender + "");
            }
        }
        // Sort types "3", "2" and "1" map to latest, online and verified. Any other value, null
        // included, sends no orderBy at all.
        if ("3".equals(filterBean.getSortByType())) {
            map.put("orderBy", "latest");
        } else if ("2".equals(filterBean.getSortByType())) {
            map.put("orderBy", "online");
        } else if ("1".equals(filterBean.getSortByType())) {
            map.put("orderBy", "verified");
        }
        map.put("action", "item");
        // Min and max age are put as whatever objects the age bean returns, unlike the string
        // values used for the other fields.
        if (filterBean.getMatchAge() != null) {
            map.put("minAge", filterBean.getMatchAge().getMin());
            map.put("maxAge", filterBean.getMatchAge().getMax());
        }
        return getClient().getAds(getToken(), map);
    }

    /**
     * 获取搜索列表
     */
    public static Call<SearchListDataBean> getSearchList(String lastId, FilterBean filterBean) {
        // filterBean must be non-null here; it is used right away with no fallback. Filter fields
        // go under find[...] keys, unlike getAdList.
        Map<String, Object> map = new HashMap<>();
        map.put("lastId", lastId);
        map.put("limit", "20");
        if (filterBean.getAnyWhere() != 1 && filterBean.getProfileLocationBean() != null) {
            if (filterBean.getProfileLocationBean().getCountry() != null && filterBean.getProfileLocationBean().getCountry().getValue() > 0) {
                map.put("find[countryId]", "" + filterBean.getProfileLocationBean().getCountry().getValue());
            }
            if (filterBean.getProfileLocationBean().getState() != null && filterBean.getProfileLocationBean().getState().getValue() > 0) {
                map.put("find[stateId]", "" + filterBean.getProfileLocationBean().getState().getValue());
            }
            if (filterBean.getProfileLocationBean().getCity() != null && filterBean.getProfileLocationBean().getCity().getValue() > 0) {
                map.put("find[cityId]", "" + filterBean.getProfileLocationBean().getCity().getValue());
            }
        }
        if (filterBean.getMatchGender() != null && filterBean.getMatchGender().size() > 0) {
            int gender = 0;
            for (int i = 0; i < filterBean.getMatchGender().size(); i++) {
                gender += filterBean.getMatchGender().get(i).getValue();
            }
            if (gender > 0) {
                map.put("find[gender]", gender + "");
            }
        }


        // refresh is "1" only when lastId is exactly "0", which marks a request for the first
        // page.
        if ("0".equals(lastId)) {
            map.put("refresh", "1");
        } else {
            map.put("refresh", "0");
        }
        // Distance and sort options are applied only when the stored user's subscribe value is 1;
        // everyone else always gets orderBy latest.
        if (ThreeFanApp.getUserInfo().getData().getSubscribe() == 1) {
            // A distance progress of 120 means no distance filter. Any other value picks an entry
            // of distanceArray by progress / 20; for example, 40 selects index 2. The progress
            // therefore has to map to an index inside that array.
            if (filterBean.getDistanceProgress() != 120) {
                map.put("type", "nearBy");
                map.put("find[distance]", ViewUtils.getStringArray(R.array.distanceArray)[filterBean.getDistanceProgress() / 20]);
            }
            // For subscribers, only sort types "2" and "1" set orderBy; "3" or any other value
            // sends none here.
            if ("2".equals(filterBean.getSortByType())) {
                map.put("orderBy", "online");
            } else if ("1".equals(filterBean.getSortByType())) {
                map.put("orderBy", "verified");
            }
        } else {
            map.put("orderBy", "latest");
        }
        if (filterBean.getMatchAge() != null) {
            map.put("find[minAge]", filterBean.getMatchAge().getMin());
            map.put("find[maxAge]", filterBean.getMatchAge().getMax());
        }
        return getClient().getSearchList(getToken(), map);
    }

    /**
     * 获取用户广告列表
     */
    public static Call<AdListBean> getUserAdList(String lastId, String profId) {
        // One user's ads, selected by profId, with the same cursor paging as getAdList but no
        // filter fields and no action.
        Map<String, Object> map = new HashMap<>();
        map.put("lastId", lastId);
        map.put("limit", "20");
        map.put("profId", profId);
        return getClient().getAds(getToken(), map);
    }

    /**
     * Same parameters as getUserAdList, but a different ApiService method and response bean.
     */
    public static Call<AdListEmptyDataBean> getEmptyAdList(String lastId, String profId) {
        Map<String, Object> map = new HashMap<>();
        map.put("lastId", lastId);
        map.put("limit", "20");
        map.put("profId", profId);
        return getClient().getEmptyAds(getToken(), map);
    }

    /**
     * 喜欢动态
     *
     * @param adId 此id为广告id
     */
    public static Call<BaseBean> likeAd(String adId) {
        // The ad id is sent under the key id.
        Map<String, Object> map = new HashMap<>();
        map.put("id", adId);
        return getClient().likeAd(getToken(), map);
    }

    /**
     * 取消喜欢动态
     *
     * @param adId 此id为广告id
     */
    public static Call<BaseBean> unlikeAd(String adId) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", adId);
        return getClient().unlikeAd(getToken(), map);
    }

    /**
     * 获取用户资料
     */
    public static Call<UserProfileInfoDataBean> getUserProfileInfo(String userId) {
        // The user id goes straight to the service method, not inside a map.
        return getClient().getProfileInfo(getToken(), userId);
    }

    /**
     * 修改用户资料
     */
    public static Call<BaseBean> updateProfile(Map<String, Object> map) {
        // The caller's map is passed through as it is, so its keys must already match the server's
        // field names.
        return getClient().updateProfile(getToken(), map);
    }

    /**
     * 消息列表
     */
    public static Call<MessageListDataBean> getMessageList(String page) {
        // Paged by page number, not by cursor, and limit is an Integer here rather than the string
        // "20" used by the ad lists.
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("limit", 20);
        return getClient().getMessageList(getToken(), map);
    }

    /**
     * like me 列表
     */
    public static Call<ConnectionDataBean> getLikeMeList(String lastId) {
        // The argument is sent as lastId, a cursor.
        Map<String, Object> map = new HashMap<>();
        // lastId is the cursor and limit is fixed at 20, the same paging as getILikeList below.
        map.put("lastId", lastId);
        map.put("limit", 20);
        return getClient().getLikeMeList(getToken(), map);
    }

    /**
     * I Like列表
     */
    public static Call<ConnectionDataBean> getILikeList(String lastId) {
        Map<String, Object> map = new HashMap<>();
        map.put("lastId", lastId);
        map.put("limit", 20);
        return getClient().getILikeList(getToken(), map);
    }

    /**
     * 聊天历史
     *
     * @param profPartId 聊天对象的profileId
     */
    public static Call<MessageHistoryDataBean> getMessageHistory(String chatId, String messageId, int newFlag, String profPartId) {
        // Five fields are always sent, with a page size of 20; newFlag is sent as given under the
        // key new.
        Map<String, Object> map = new HashMap<>();
        map.put("messageId", messageId);
        map.put("profileId", profPartId);
        map.put("new", newFlag);
        map.put("chatId", chatId);
        map.put("limit", 20);
        return getClient().getMessageHistory(getToken(), map);
    }

    /**
     * 获取最新消息
     */
    public static Call<MessageHistoryDataBean> getNewMessage() {
        Map<String, Object> map = new HashMap<>();
        // Sent with an empty map, so only the token is sent.
        return getClient().getNewMessage(getToken(), map);
    }

    /**
     * 获取通知信息
     */
    public static Call<NoticeDataBean> getNewPoint() {
        Map<String, Object> map = new HashMap<>();
        return getClient().getNewPoint(getToken(), map);
    }

    /**
     * 删除通知点
     */
    public static Call<BaseBean> deleteNewPoint(String id) {
        // The notice id goes straight to the service method.
        return getClient().deleteNewPoint(getToken(), id);
    }

    /**
     * 获取视频聊天token
     */
    public static Call<VideoChatTokenBean> getVideoChatToken() {
        // Only the current token is sent, with no other parameters.
        return getClient().getVideoChatToken(getToken());
    }

    /**
     * 退出登录
     */
    public static Call<BaseBean> signOut() {
        Map<String, Object> map = new HashMap<>();
        // The token is the only input; no local state is cleared here, which logOut's event
        // listeners are left to handle.
        return getClient().signOut(getToken(), map);
    }

    /**
     * 关闭账号
     */
    public static Call<BaseBean> deleteAccount(String signature) {
        // reason is the fixed text "user request"; the caller's signature argument is sent under
        // the key key.
        Map<String, Object> map = new HashMap<>();
        map.put("reason", "user request");
        map.put("key", signature);
        return getClient().deleteAccount(getToken(), map);
    }

    /**
     * 删除消息
     */
    public static Call<BaseBean> deleteMessage(String userId) {
        return getClient().deleteMessage(getToken(), userId);
    }

    /**
     * 拉黑
     */
    public static Call<BaseBean> blockUser(String profId) {
        return getClient().blockUser(getToken(), profId);
    }

    /**
     * 获取签名key
     */
    public static Call<SignatureDataBean> getSignatureKey() {
        Map<String, Object> map = new HashMap<>();
        return getClient().getSignatureKey(getToken(), map);
    }

    /**
     * 举报用户
     */
    public static Call<BaseBean> reportUser(String profId, int typeId, String typeName) {
        Map<String, Object> map = new HashMap<>();
        // typeId is sent as a string, and content is always the fixed text "user request".
        map.put("typeId", "" + typeId);
        map.put("typeName", typeName);
        map.put("content", "user request");
        return getClient().reportUser(getToken(), profId, map);
    }

    /**
     * 删除广告
     */
    public static Call<BaseBean> deleteAdId(String adId) {
        Map<String, Object> map = new HashMap<>();
        // The ad id is sent in a map under id, unlike blockUser and deleteMessage, which pass
        // their id directly.
        map.put("id", adId);
        return getClient().deleteAd(getToken(), map);
    }

    /**
     * 设置通知开关
     */
    public static Call<BaseBean> setNotificationStatus(int status) {
        // The int status is turned into a string before it is sent.
        return getClient().setNotificationStatus(getToken(), status + "");
    }

    /**
     * 邀请用户发布广告
     */
    public static Call<BaseBean> inviteUserAd(String userId) {
        // Appending "" keeps userId as it is, except that null becomes the text null.
        return getClient().inviteUserAd(getToken(), userId + "");
    }

    /**
     * 上传照片
     */
    public static Call<ProfileUploadPhotoData> uploadPhoto(String path, String userId) {
        // userId is sent as its own form part next to a single image part named file.
        RequestBody userIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), userId + "");

        File file = new File(path);
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);

        return getClient().uploadPhoto(getToken(), userIdBody, body);
    }


    /**
     * 获取更新定位的点
     */
    public static okhttp3.Call updateNewLocation(double lat, double lon) {
        // A fresh OkHttpClient built outside the shared builder, so this reverse-geocoding request
        // gets no Authenticator, no logging interceptor and no main-thread callback executor. Its
        // enqueue callbacks run on an OkHttp background thread.
        OkHttpClient okHttpClient = new OkHttpClient();
        // latlng is the two doubles joined by a comma in Java's default formatting; language is
        // fixed to en.
        HttpUrl httpUrl = HttpUrl.parse("https://maps.google.com/maps/api/geocode/json").newBuilder()
                .addQueryParameter("latlng", lat + "," + lon)
                .addQueryParameter("sensor", "true")
                .addQueryParameter("language", "en").build();
        okhttp3.Request request = new okhttp3.Request.Builder().url(httpUrl).get().build();
        return okHttpClient.newCall(request);
    }


    /**
     * 提交google 订单
     */
    public static Call<BaseBean> verifyPurchase(String productId, String purchaseToken, String packageName) {
        // The three purchase fields are sent as they are, together with the stored token.
        Map<String, Object> map = new HashMap<>();
        map.put("productId", productId);
        map.put("purchaseToken", purchaseToken);
        map.put("packageName", packageName);

        return getClient().verifyPurchase(getToken(), map);
    }

    /**
     * 金币签到
     */
    public static Call<BaseBean> coinsSignIn() {
        // No parameters besides the token.
        return getClient().coinsSignIn(getToken());
    }

    /**
     * 金币signIn状态
     */
    public static Call<CoinSignInStatusDataBean> getCoinsSignInStatus() {
        return getClient().getCoinsSignInStatus(getToken());
    }

    /**
     * 删除I Like
     */
    public static Call<BaseBean> deleteILike(String targetId) {
        // The target id goes straight to the service method.
        return getClient().deleteILike(getToken(), targetId);
    }

    /**
     * 删除Like Me
     */
    public static Call<BaseBean> deleteLikeMe(String targetId) {
        return getClient().deleteLikeMe(getToken(), targetId);
    }



    /**
     * 检测设备号
     */
    public static Call<BaseBean> checkDevice(String deviceId) {
        // The only helper here that sends no access token, just the device id.
        return getClient().checkDevice(deviceId);
    }

    /**
     * 退出登录或者重新登录
     */
    public static void logOut() {
        // Only posts LogOutEvent; any reaction to it is left to the event's subscribers.
        EventUtils.post(new LogOutEvent());
    }

    /**
     * Set before the refresh request is enqueued and cleared in onFinish, so calls made while a
     * refresh is running return at once instead of sending a second request.
     */
    private static boolean isRefreshToken;

    public static void refreshToken() {
        // Without a stored user or token there is nothing to exchange, so the method returns
        // before touching the flag.
        if (ThreeFanApp.getUserInfo() == null || ThreeFanApp.getUserInfo().getToken() == null) {
            return;
        }
        // The check and the set of the flag are not atomic; the guard relies on refreshToken being
        // called from one thread, such as the main thread where these callbacks also run.
        if (isRefreshToken) return;
        isRefreshToken = true;

        refreshAuth().enqueue(new CustomCallBack<TokenInfoBean>() {
            @Override
            public void onSuccess(Call<TokenInfoBean> call, TokenInfoBean response) {
                // Replaces only the token on the stored user, saves the user, and then posts
                // RefreshTokenEvent so listeners can react to the new token.
                UserDetailBean userDetailBean = ThreeFanApp.getUserInfo();
                userDetailBean.setToken(response);
                ThreeFanApp.saveUserInfo(userDetailBean);
                EventUtils.post(new RefreshTokenEvent());
            }

            @Override
            public void onError(BaseBean bean) {
                // A server-side error during the exchange ends the session through logOut.
                logOut();
            }

            @Override
            public void onFailure(Call<TokenInfoBean> call, Throwable t) {
                // A network or parsing failure ends the session too, after the base class has
                // handled the failure.
                super.onFailure(call, t);
                logOut();
            }

            @Override
            public void onFinish(Call<TokenInfoBean> call) {
                // Clearing the flag here lets the next refreshToken call start a new request.
                super.onFinish(call);
                isRefreshToken = false;
            }
        });
    }


    /**
     * Java文件操作 获取文件字节数组
     */
    public static byte[] File2Bytes(File file) {
        // Reads the file in 1024-byte chunks into an in-memory stream and returns all its bytes.
        // Any IOException, such as a missing file, prints the stack trace and returns null.
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream baos;
        try {
            FileInputStream fis = new FileInputStream(file);
            baos = new ByteArrayOutputStream(1024);
            int len;
            while ((len = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still works after this
            // line.
            fis.close();
            baos.close();
            return baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

}
