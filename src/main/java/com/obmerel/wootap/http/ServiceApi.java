/*
 * Declares the app's HTTP endpoints as a Retrofit interface, and each method maps to one request
 * whose annotations choose the verb, the path and how arguments are encoded. Form-encoded POSTs
 * send each @Field argument as a form field, GETs send @Query arguments in the URL, and multipart
 * POSTs build one part per map entry. Every call except getUserTokenSync returns an RxJava
 * Observable. Many methods post a single field to users/saveUserInfo and differ only in that field
 * and in the response type they parse.
 */
package com.obmerel.wootap.http;

import com.obmerel.wootap.bean.AllApp;
import com.obmerel.wootap.bean.HttpNoData;
import com.obmerel.wootap.bean.HttpWithCountData;
import com.obmerel.wootap.bean.HttpWithData;
import com.obmerel.wootap.bean.HttpWithNumberData;
import com.obmerel.wootap.bean.HttpWithQrCode;
import com.obmerel.wootap.bean.HttpWithUrlData;
import com.obmerel.wootap.bean.TargetHomeInfo;
import com.obmerel.wootap.bean.UpdateBirthDayCallBack;
import com.obmerel.wootap.bean.UpdateProfileBean;
import com.obmerel.wootap.bean.UpdateProfileCallback;
import com.obmerel.wootap.bean.UserHomeApp;
import com.obmerel.wootap.bean.UserHomeInfo;
import com.obmerel.wootap.bean.UserToken;
import com.obmerel.wootap.bean.VistedNumCallBack;
import com.obmerel.wootap.bean.WooTapFriend;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

public interface ServiceApi {

    /**
     * Fetches a token with the username sent as an int. Unlike getUserTokenSync, this method has
     * no Authorization header parameter.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    Observable<HttpWithData<UserToken>> getUserTokenAsyn(@Field("username") int username, @Field("password") String password, @Field("grant_type") String grant_type);

    /**
     * Sends the zone and phone number, and the reply is parsed as HttpWithNumberData.
     */
    @FormUrlEncoded
    @POST("login/sendSms")
    Observable<HttpWithNumberData> sendCode(@Field("zone") String zone, @Field("phoneNumber") String phoneNumber);

    /**
     * Sends bizId, the SMS code and the platform as an int together with the zone and phone
     * number.
     */
    @FormUrlEncoded
    @POST("login/checkSmsCode")
    Observable<HttpWithUrlData<UserHomeInfo>> loginByCode(@Field("zone") String zone, @Field("code") String code, @Field("phoneNumber") String phoneNumber, @Field("bizId") String bizId, @Field("platform") int platform);

    @GET("users/getUserApps")
    Observable<HttpWithData<List<UserHomeApp>>> getUserHomeInfo();

    /**
     * All ids travel in one string field, so the caller decides the separator and the order.
     */
    @FormUrlEncoded
    @POST("users/changeUserAppsOrderNum")
    Observable<HttpNoData> updateAppPosition(@Field("appIds") String appIds);

    //获取服务器存储的所有app信息
    @GET("users/getApps")
    Observable<HttpWithData<List<AllApp>>> getAllAppInfo();

    @FormUrlEncoded
    @POST("users/saveUserApps")
    Observable<HttpNoData> postAddUserApp(@Field("appId") int appId, @Field("content") String content);

    /**
     * Retrofit uses an absolute URL in the annotation as it stands and ignores the base URL, so
     * this request goes to a different host from every other method here.
     */
    @FormUrlEncoded
    @POST("https://www.baidu.com")
    Observable<HttpNoData> postAddApp(@Field("appId") int appId);

    /**
     * The reply is parsed as HttpWithData<Integer>.
     */
    @FormUrlEncoded
    @POST("users/removeUserApps")
    Observable<HttpWithData<Integer>> deleteAppById(@Field("appId") int appId);

    /**
     * This and each later users/saveUserInfo method send only their own field.
     */
    @FormUrlEncoded
    @POST("users/saveUserInfo")
    Observable<HttpWithData<String>> postUpdateAppInfo(@Field("userApps") String userApps);

    @FormUrlEncoded
    @POST("users/saveUserInfo")
    Observable<HttpNoData> postUpdateEditState(@Field("edited") int edited);

    //获取好友的用户详情
    @GET("users/getUserAppsByFriendUserId")
    Observable<TargetHomeInfo> getTargetAllAppInfo(@Query("friendUserId") String friendUserId, @Query("isEncryption") int isEncryption);

    /**
     * This method, deleteFriendById and getTargetAllAppInfo all send the friend id together with
     * the same isEncryption flag.
     */
    @FormUrlEncoded
    @POST("users/saveUserFriends")
    Observable<HttpNoData> saveFriend(@Field("friendUserId") String friendUserId, @Field("isEncryption") int isEncryption);

    @FormUrlEncoded
    @POST("users/removeFriend")
    Observable<HttpNoData> deleteFriendById(@Field("friendUserId") String friendUserId, @Field("isEncryption") int isEncryption);

    /**
     * Paged request that passes pageNum and pageSize straight into the query string.
     */
    @GET("users/getUserFriendList")
    Observable<HttpWithCountData<WooTapFriend>> getWooTapFriends(@Query("pageNum") int pageNum, @Query("pageSize") int pageSize);

    //修改用户名
    @FormUrlEncoded
    @POST("users/saveUserInfo")
    Observable<HttpWithData<String>> postUpdateName(@Field("username") String username);

    //设置状态  macNfc --禁用nfc
    @FormUrlEncoded
    @POST("users/saveUserInfo")
    Observable<HttpNoData> postUpdateStatus(@Field("status") int status,@Field("macNfc") String macNfc);

    //退出登录接口
    @FormUrlEncoded
    @POST("system/logout")
    Observable<HttpNoData> postExitLogin(@Field("platform") int platform);

    //设置content字段
    @FormUrlEncoded
    @POST("users/saveUserInfo")
    Observable<HttpWithData<String>> postUpdateSign(@Field("content") String sign);

    //修改个性名片
    @FormUrlEncoded
    @POST("users/saveUserInfo")
    Observable<HttpWithData<Integer>> postUpdateMode(@Field("type") int type);

    //修改有效期
    @FormUrlEncoded
    @POST("users/saveUserInfo")
    Observable<HttpWithData<Integer>> postUpdateExpire(@Field("duration") int duration);

    //设置公开还是隐私
    @FormUrlEncoded
    @POST("users/saveUserInfo")
    Observable<HttpWithData<Integer>> postUpdateIsPublic(@Field("isPublic") int isPublic);

    /**
     * Sends the same query parameters to users/common as getUpdateVersion.
     */
    @GET("users/common")
    Observable<VistedNumCallBack> getVistedNum(@Query("ip") String ip, @Query("platform") int platform, @Query("modal") String modal, @Query("version") String version, @Query("regId") String regId, @Query("dataFlag") int dataFlag);

    /**
     * Each map entry becomes one form field, and Retrofit rejects a null key or value in the map
     * by throwing before it sends anything.
     */
    @FormUrlEncoded
    @POST("users/saveUserInfo")
    Observable<UpdateProfileBean<UpdateProfileCallback>> postUpdateProfile(@FieldMap Map<String, String> params);

    /**
     * Each map key becomes a part name with its RequestBody as the content, so the caller sets
     * every part's media type.
     */
    @Multipart
    @POST("users/saveUserAvatar")
    Observable<HttpWithData<String>> postUploadAvatar(@PartMap Map<String, RequestBody> map);

    @FormUrlEncoded
    @POST("users/saveUserInfo")
    Observable<UpdateBirthDayCallBack> postUpdateUserBirth(@Field("birthday") String birthday);

    /**
     * 修改性别
     */
    @FormUrlEncoded
    @POST("users/saveUserInfo")
    Observable<HttpWithData<Integer>> postUpdateSex(@Field("gender") int gender);

    @GET("users/getQrCode")
    Observable<HttpWithQrCode> getUserQrCode();

    /**
     * 提交反馈
     */
    @Multipart
    @POST("users/saveUserFeedback")
    Observable<HttpNoData> postFeedBack(@PartMap Map<String, RequestBody> map);

    /**
     * Returns a Call instead of an Observable, so the caller runs it with execute() and blocks
     * until the reply arrives. On Android that call must be made off the main thread. The
     * Authorization header value comes from the caller.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    Call<HttpWithData<UserToken>> getUserTokenSync(@Header("Authorization") String auth, @Field("username") int username, @Field("password") String password, @Field("grant_type") String grant_type);

    /**
     * Same request shape as getVistedNum, parsed into the same VistedNumCallBack type.
     */
    @GET("users/common")
    Observable<VistedNumCallBack> getUpdateVersion(@Query("ip") String ip, @Query("platform") int platform, @Query("modal") String modal, @Query("version") String version, @Query("regId") String regId, @Query("dataFlag") int dataFlag);
}
