/*
 * Declares the app's HTTP endpoints as a Retrofit interface, so each method only describes a
 * request and returns a Call that the caller runs with enqueue or execute. Except for auth, every
 * method sends the session token in a TOKEN header. Plain reads put their parameters in the query
 * string through a QueryMap, and simple writes send a form body through a FieldMap. Uploads use
 * multipart bodies, and ids are placed into the URL through Path placeholders. Every reply is
 * parsed into a bean type, and each bean here is either BaseBean or a type that CustomCallBack can
 * take, since CustomCallBack needs a BaseBean subtype.
 */
package com.galbeto.threefan.http;

import com.galbeto.threefan.bean.AdListBean;
import com.galbeto.threefan.bean.AdListEmptyDataBean;
import com.galbeto.threefan.bean.AdPhotoDataBean;
import com.galbeto.threefan.bean.BaseBean;
import com.galbeto.threefan.bean.CoinSignInStatusDataBean;
import com.galbeto.threefan.bean.ConnectionDataBean;
import com.galbeto.threefan.bean.ForgotPasswordDataBean;
import com.galbeto.threefan.bean.MessageHistoryDataBean;
import com.galbeto.threefan.bean.MessageListDataBean;
import com.galbeto.threefan.bean.NoticeDataBean;
import com.galbeto.threefan.bean.ProfileUploadPhotoData;
import com.galbeto.threefan.bean.SearchListDataBean;
import com.galbeto.threefan.bean.SignatureDataBean;
import com.galbeto.threefan.bean.TokenInfoBean;
import com.galbeto.threefan.bean.UploadPhotoDataBean;
import com.galbeto.threefan.bean.UserDetailBean;
import com.galbeto.threefan.bean.UserProfileInfoDataBean;
import com.galbeto.threefan.bean.VideoChatTokenBean;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface ApiService {
    /**
     * Token exchange: this is the one request without a TOKEN header; it sends ClientId,
     * Signature, Timestamp and Nonce headers instead, and the form fields go in the map. Retrofit
     * throws IllegalArgumentException when a FieldMap or QueryMap holds a null key or value, so
     * callers must leave out absent fields rather than put null.
     */
    @FormUrlEncoded
    @POST("v1/oauth/token")
    Call<TokenInfoBean> auth(@Header(value = "ClientId") String clientId,
                             @Header(value = "Signature") String signature,
                             @Header(value = "Timestamp") String timestamp,
                             @Header(value = "Nonce") String nonce,
                             @FieldMap Map<String, Object> map);

    /**
     * Text fields go in the PartMap, where each key becomes the part name of its RequestBody, and
     * files go in the list, so each MultipartBody.Part must carry its own form-data name.
     */
    @Multipart
    @POST("v1/user/register")
    Call<UserDetailBean> register(@Header(value = "TOKEN") String token,
                                  @PartMap Map<String, RequestBody> requestBodyMap,
                                  @Part List<MultipartBody.Part> partList);

    /**
     * Report reasons are parsed into SignatureDataBean, the same bean that getSignatureKey uses,
     * so both replies must share its shape.
     */
    @GET("v1/report/items")
    Call<SignatureDataBean> getReportType(@Header(value = "TOKEN") String token,
                                          @QueryMap Map<String, Object> map);

    @GET("v1/signature/key")
    Call<SignatureDataBean> getSignatureKey(@Header(value = "TOKEN") String token,
                                            @QueryMap Map<String, Object> map);

    /**
     * The reply is only checked through the base fields, code and message.
     */
    @FormUrlEncoded
    @POST("v1/update/profile")
    Call<BaseBean> updateProfile(@Header(value = "TOKEN") String token, @FieldMap Map<String, Object> map);

    /**
     * An unnamed Part of type MultipartBody.Part takes its name from the part itself, so it must
     * be built with a form-data name.
     */
    @Multipart
    @POST("v1/upload/attachment")
    Call<UploadPhotoDataBean> uploadAttachment(@Header(value = "TOKEN") String token,
                                               @Part MultipartBody.Part photo);

    @Multipart
    @POST("v1/upload/avatar")
    Call<BaseBean> uploadAvatar(@Header(value = "TOKEN") String token,
                                @Part MultipartBody.Part photo);

    /**
     * Sends the photo with a separate text part named "type" in the same multipart body.
     */
    @Multipart
    @POST("v1/upload/picture")
    Call<ProfileUploadPhotoData> uploadPhoto(@Header(value = "TOKEN") String token,
                                             @Part("type") RequestBody type,
                                             @Part MultipartBody.Part photo);

    /**
     * Starts a password reset through the forget/password endpoint, and the reply carries data in
     * ForgotPasswordDataBean.
     */
    @FormUrlEncoded
    @POST("v1/forget/password")
    Call<ForgotPasswordDataBean> getVerifyCode(@Header(value = "TOKEN") String token,
                                               @FieldMap Map<String, Object> map);

    /**
     * Sends the fields needed to set the new password, and only the base status fields come back.
     */
    @FormUrlEncoded
    @POST("v1/reset/password")
    Call<BaseBean> resetPassword(@Header(value = "TOKEN") String token,
                                 @FieldMap Map<String, Object> map);

    @GET("v1/check/account")
    Call<BaseBean> checkAccount(@Header(value = "TOKEN") String token,
                                @QueryMap Map<String, Object> map);

    /**
     * Takes no parameters, so the device is identified only through the token.
     */
    @GET("v1/check/device")
    Call<BaseBean> checkDevice(@Header(value = "TOKEN") String token);

    /**
     * Account deletion posts form fields and gets back only the base status.
     */
    @FormUrlEncoded
    @POST("v1/delete/account")
    Call<BaseBean> deleteAccount(@Header(value = "TOKEN") String token, @FieldMap Map<String, Object> map);

    /**
     * Sign-in returns the same UserDetailBean as register.
     */
    @FormUrlEncoded
    @POST("v1/signin")
    Call<UserDetailBean> signIn(@Header(value = "TOKEN") String token, @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("v1/signout")
    Call<BaseBean> signOut(@Header(value = "TOKEN") String token, @FieldMap Map<String, Object> map);

    /**
     * Paging and filter values go in the query map.
     */
    @GET("v1/search")
    Call<SearchListDataBean> getSearchList(@Header(value = "TOKEN") String token, @QueryMap Map<String, Object> map);

    /**
     * The contact list is parsed into MessageListDataBean.
     */
    @GET("v1/contacts")
    Call<MessageListDataBean> getMessageList(@Header(value = "TOKEN") String token, @QueryMap Map<String, Object> map);

    /**
     * Full history and newer messages share MessageHistoryDataBean, so one parsing path handles
     * both.
     */
    @GET("v1/chat/history")
    Call<MessageHistoryDataBean> getMessageHistory(@Header(value = "TOKEN") String token, @QueryMap Map<String, Object> map);

    /**
     * Same reply type as getMessageHistory, queried with its own map.
     */
    @GET("v1/new/messages")
    Call<MessageHistoryDataBean> getNewMessage(@Header(value = "TOKEN") String token,@QueryMap Map<String,Object> map);

    @GET("v1/likedme/users")
    Call<ConnectionDataBean> getLikeMeList(@Header(value = "TOKEN") String token, @QueryMap Map<String, Object> map);

    @GET("v1/liked/users")
    Call<ConnectionDataBean> getILikeList(@Header(value = "TOKEN") String token, @QueryMap Map<String, Object> map);

    /**
     * Fetches a token for video chat using only the session token.
     */
    @GET("v1/video/chat/token")
    Call<VideoChatTokenBean> getVideoChatToken(@Header(value = "TOKEN") String token);

    /**
     * Reads the notifications endpoint into NoticeDataBean.
     */
    @GET("v1/notifications")
    Call<NoticeDataBean> getNewPoint(@Header(value = "TOKEN") String token, @QueryMap Map<String, Object> map);

    /**
     * userId replaces {userId} in the path, where Retrofit URL-encodes it, and the report details
     * go in the form body.
     */
    @FormUrlEncoded
    @POST("v1/report/user/{userId}")
    Call<BaseBean> reportUser(@Header(value = "TOKEN") String token,@Path("userId") String userId,@FieldMap Map<String,Object> map);

    @FormUrlEncoded
    @POST("v1/validate/googleplay")
    Call<BaseBean> verifyPurchase(@Header(value = "TOKEN") String token,@FieldMap Map<String,Object> map);

    /**
     * DELETE with no body: the conversation is chosen only by the id in the path.
     */
    @DELETE("v1/conversation/{userId}")
    Call<BaseBean>deleteMessage(@Header(value = "TOKEN") String token,@Path("userId") String userId);

    /**
     * PUT with no body, so the id in the path alone picks the user.
     */
    @PUT("v1/block/user/{id}")
    Call<BaseBean>blockUser(@Header(value = "TOKEN") String token,@Path("id") String userId);

    @DELETE("v1/like/user/{id}")
    Call<BaseBean>deleteILike(@Header(value = "TOKEN") String token,@Path("id") String userId);

    @DELETE("v1/delete/like/user/{id}")
    Call<BaseBean>deleteLikeMe(@Header(value = "TOKEN") String token, @Path("id") String userId);

    @PUT("v1/invite/user/{userId}")
    Call<BaseBean>inviteUserAd(@Header(value = "TOKEN") String token, @Path("userId") String userId);

    /**
     * Clears the new-liked-me mark for the given id.
     */
    @DELETE("v1/new/likedme/{id}")
    Call<BaseBean> deleteNewPoint(@Header(value = "TOKEN") String token,@Path("id") String userId);

    /**
     * The status string is sent as a path segment, so it must be a valid URL segment.
     */
    @PUT("v1/notification/all/{status}")
    Call<BaseBean> setNotificationStatus(@Header(value = "TOKEN") String token, @Path("status") String status);

    /**
     * Uploads several files in one request and returns AdPhotoDataBean for them.
     */
    @Multipart
    @POST("v1/upload/attachments")
    Call<AdPhotoDataBean> uploadAttachments(@Header(value = "TOKEN") String token,
                                            @Part List<MultipartBody.Part> partList);

    /**
     * Same multipart shape as register: text fields in the map and files in the list.
     */
    @Multipart
    @POST("v1/post/ad")
    Call<BaseBean> postAd(@Header(value = "TOKEN") String token,
                          @PartMap Map<String, RequestBody> requestBodyMap,
                          @Part List<MultipartBody.Part> partList);

    /**
     * Feedback uses the same map-plus-files multipart layout.
     */
    @Multipart
    @POST("v1/contact/us")
    Call<BaseBean> sendFeedback(@Header(value = "TOKEN") String token,
                                @PartMap Map<String, RequestBody> requestBodyMap,
                                @Part List<MultipartBody.Part> partList);

    /**
     * This calls the same endpoint as getEmptyAds. The two differ only in the bean type the body
     * is parsed into.
     */
    @GET("v1/get/ads")
    Call<AdListBean> getAds(@Header(value = "TOKEN") String token, @QueryMap Map<String,Object> map);

    @GET("v1/get/ads")
    Call<AdListEmptyDataBean> getEmptyAds(@Header(value = "TOKEN") String token,@QueryMap Map<String,Object> map);

    /**
     * likeAd, unlikeAd and deleteAd all post form fields to separate endpoints and return only the
     * base status.
     */
    @FormUrlEncoded
    @POST("v1/like/ad")
    Call<BaseBean> likeAd(@Header(value = "TOKEN") String token,@FieldMap Map<String,Object> map);

    @FormUrlEncoded
    @POST("v1/unlike/ad")
    Call<BaseBean> unlikeAd(@Header(value = "TOKEN") String token,@FieldMap Map<String,Object> map);

    @FormUrlEncoded
    @POST("v1/delete/ad")
    Call<BaseBean> deleteAd(@Header(value = "TOKEN") String token,@FieldMap Map<String,Object> map);

    /**
     * Profile of the user whose id fills {userId}.
     */
    @GET("v1/profile/{userId}")
    Call<UserProfileInfoDataBean> getProfileInfo(@Header(value = "TOKEN") String token, @Path("userId") String userId);

    /**
     * Reads the attendance state, and coinsSignIn below records today's attendance with an empty
     * PUT.
     */
    @GET("v1/attendance/status")
    Call<CoinSignInStatusDataBean> getCoinsSignInStatus(@Header(value = "TOKEN") String token);

    @PUT("v1/attendance")
    Call<BaseBean> coinsSignIn(@Header(value = "TOKEN") String token);
}
