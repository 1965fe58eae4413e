/*
 * Runs the network requests behind the user home and profile screens and hands each result to the
 * UI through LiveData. Each request method makes one call on RetrofitClient.api(), subscribes on
 * the RxJava io scheduler, observes on the Android main thread and handles the outcome in a
 * BaseObserver. In most methods a response with code 2000 is posted to that method's own
 * MutableLiveData field, sometimes after its payload is replaced with the value the caller sent;
 * any other code or a transport error hides the shared AppContext dialog and shows the message as
 * a toast. Screens read results only through the getters at the end, and no request depends on
 * another having run first.
 */
package com.obmerel.wootap.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.hjq.toast.ToastUtils;
import com.tencent.mmkv.MMKV;
import com.obmerel.wootap.bean.AllApp;
import com.obmerel.wootap.bean.HttpNoData;
import com.obmerel.wootap.bean.HttpWithCountData;
import com.obmerel.wootap.bean.HttpWithData;
import com.obmerel.wootap.bean.HttpWithQrCode;
import com.obmerel.wootap.bean.TargetHomeInfo;
import com.obmerel.wootap.bean.UpdateBirthDayCallBack;
import com.obmerel.wootap.bean.UpdateProfileBean;
import com.obmerel.wootap.bean.UpdateProfileCallback;
import com.obmerel.wootap.bean.UserHomeApp;
import com.obmerel.wootap.bean.UserToken;
import com.obmerel.wootap.bean.VistedNumCallBack;
import com.obmerel.wootap.bean.WooTapFriend;
import com.obmerel.wootap.common.AppContext;
import com.obmerel.wootap.event.RefreshAppOwnStatus;
import com.obmerel.wootap.http.BaseObserver;
import com.obmerel.wootap.http.RetrofitClient;
import com.obmerel.wootap.utils.encype.MD5Helper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * Holds one LiveData per request type, so a screen observes only the getters for the calls it
 * makes; the fields are created at construction and never reassigned.
 */
public class UserHomeViewModel extends ViewModel {

    /**
     * Carries the whole response envelope, so observers can read getCode() and getMsg() as well as
     * the app list.
     */
    private MutableLiveData<HttpWithData<List<UserHomeApp>>> userApp = new MutableLiveData<>();

    /**
     * Its data is overwritten with the id of the deleted app before posting, not left as the
     * server's payload.
     */
    private MutableLiveData<HttpWithData<Integer>> deleteCallBack = new MutableLiveData<>();

    private MutableLiveData<HttpWithData<UserToken>> userToken = new MutableLiveData<>();

    private MutableLiveData<HttpNoData> updateAppPosiCallBack = new MutableLiveData<>();

    private MutableLiveData<RefreshAppOwnStatus> refreshAppOwnStatusMutableLiveData = new MutableLiveData<>();

    private MutableLiveData<HttpWithData<String>> updateUserAvatarCallBack = new MutableLiveData<>();

    private MutableLiveData<HttpWithData<String>> updateUserNameCallBack = new MutableLiveData<>();

    private MutableLiveData<HttpWithData<Integer>> updateUserSexCallBack = new MutableLiveData<>();

    private MutableLiveData<HttpWithData<String>> updateUserSignCallBack = new MutableLiveData<>();

    private MutableLiveData<HttpWithData<Integer>> updateUserExpireCallBack = new MutableLiveData<>();

    private MutableLiveData<HttpWithData<Integer>> updateUserIsPublicCallBack = new MutableLiveData<>();

    /**
     * Receives only the list payload of the all-apps response; the code and message stay inside
     * the observer.
     */
    private MutableLiveData<List<AllApp>> userHomeAllAppList = new MutableLiveData<>();

    /**
     * Receives only the data part of the paged friends response, not the envelope around it.
     */
    private MutableLiveData<WooTapFriend> wooTapFriendsList = new MutableLiveData<>();

    /**
     * Filled with the whole TargetHomeInfo, whose code is read as a string rather than an int.
     */
    private MutableLiveData<TargetHomeInfo> targetAppList = new MutableLiveData<>();

    private MutableLiveData<HttpNoData> feedBackCallBack = new MutableLiveData<>();

    private MutableLiveData<HttpNoData> deleteFriendCallBack = new MutableLiveData<>();

    private MutableLiveData<HttpNoData> updateUserStatus = new MutableLiveData<>();

    /**
     * Fed by getVistedNum, which calls the same endpoint as getUpdateVersion but with 0 as the
     * last argument.
     */
    private MutableLiveData<VistedNumCallBack> vistedNumCallBack = new MutableLiveData<>();

    private MutableLiveData<HttpWithData<Integer>> updateUserMode = new MutableLiveData<>();

    private MutableLiveData<HttpWithData<String>> updateAppInfoCallBack = new MutableLiveData<>();

    /**
     * The posted value's birthday is replaced with the date string the caller sent.
     */
    private MutableLiveData<UpdateBirthDayCallBack> updateUserBirthCallBack = new MutableLiveData<>();

    private MutableLiveData<HttpWithQrCode> getUserQrCode = new MutableLiveData<>();

    private MutableLiveData<UpdateProfileBean<UpdateProfileCallback>> updateProfileCallback = new MutableLiveData<>();

    /**
     * Gets a value on success and also on a transport error, so its observers fire either way.
     */
    private MutableLiveData<HttpNoData> updateEditState = new MutableLiveData<>();

    private MutableLiveData<HttpNoData> saveFriendCallBack = new MutableLiveData<>();

    /**
     * Fed by getUpdateVersion, the same endpoint as vistedNumCallBack but with 1 as the last
     * argument, so the two results never mix.
     */
    private MutableLiveData<VistedNumCallBack> updateVersionCallBack = new MutableLiveData<>();

    /**
     * Takes no arguments, so the standard ViewModelProvider factory can create it; all state comes
     * from the field initialisers.
     */
    public UserHomeViewModel() {

    }

    /**
     * Fetches the signed-in user's home apps. On success the loading dialog is not hidden here,
     * only on the failure paths.
     */
    public void getUserHomeInfo() {
        RetrofitClient.api().getUserHomeInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<HttpWithData<List<UserHomeApp>>>() {
                    @Override
                    protected void onSuccess(HttpWithData<List<UserHomeApp>> listHttpWithData) {
                        // 2000 is the success code for every int-coded response in this class.
                        if (listHttpWithData.getCode() == 2000) {
                            // postValue hands the value to the main thread in a queued step; if
                            // two results are posted before that step runs, observers see only the
                            // last.
                            userApp.postValue(listHttpWithData);
                        } else {
                            AppContext.getInstance().hideDialog();
                            ToastUtils.show(listHttpWithData.getMsg());
                        }
                    }

                    // BaseObserver passes an error code and message. Only the message is used, and
                    // it goes to a toast.
                    @Override
                    protected void onError(int code, String msg) {
                        AppContext.getInstance().hideDialog();
                        ToastUtils.show(msg);
                    }
                });
    }


    /**
     * Deletes one home app by id and reports which one was removed.
     */
    public void deleteUserApp(int appId) {
        RetrofitClient.api().deleteAppById(appId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<HttpWithData<Integer>>() {
                    @Override
                    protected void onSuccess(HttpWithData<Integer> data) {
                        if (data.getCode() == 2000) {
                            // Replaces the server payload with the requested id so the observer
                            // knows which entry to drop; deleteUserApp(42) posts data whose
                            // getData() is 42 whatever the server returned.
                            data.setData(appId);
                            deleteCallBack.postValue(data);
                        } else {
                            AppContext.getInstance().hideDialog();
                            ToastUtils.show(data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        AppContext.getInstance().hideDialog();
                        ToastUtils.show(msg);
                    }
                });
    }

    /**
     * Requests a token for the stored user. The id and phone are read from the default MMKV store
     * at call time, so they reflect whatever was saved last.
     */
    public void getUserHomeToken() {
        // A missing userid falls back to 0 and a missing userphone to an empty string. The phone
        // passes through MD5Helper.encrypt32 before it is sent, and the third argument is a fixed
        // literal.
        RetrofitClient.api().getUserTokenAsyn(MMKV.defaultMMKV().decodeInt("userid",0)
                , MD5Helper.encrypt32(MMKV.defaultMMKV().decodeString("userphone" , "")), "password")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<HttpWithData<UserToken>>() {
                    @Override
                    protected void onSuccess(HttpWithData<UserToken> userTokenHttpWithData) {
                        if (userTokenHttpWithData.getCode() == 2000) {
                            userToken.postValue(userTokenHttpWithData);
                        } else {
                            AppContext.getInstance().hideDialog();
                            ToastUtils.show(userTokenHttpWithData.getMsg());
                        }
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        AppContext.getInstance().hideDialog();
                        ToastUtils.show(msg);
                    }
                });
    }

    /**
     * Sends the new app order as one string, forwarded unchanged; the caller decides its format.
     */
    public void updateAppPosition(String appIds) {
        RetrofitClient.api().updateAppPosition(appIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<HttpNoData>() {
                    @Override
                    protected void onSuccess(HttpNoData data) {
                        if (data.getCode() == 2000) {
                            updateAppPosiCallBack.postValue(data);
                        } else {
                            AppContext.getInstance().hideDialog();
                            ToastUtils.show(data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        AppContext.getInstance().hideDialog();
                        ToastUtils.show(msg);
                    }
                });
    }

    /**
     * Uploads the avatar as multipart parts. Unlike the name and sign updates, the posted data is
     * the string the server returns, not a value the caller supplied.
     */
    public void postUploadAvatar(Map<String, RequestBody> params) {
        RetrofitClient.api().postUploadAvatar(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<HttpWithData<String>>() {
                    @Override
                    protected void onSuccess(HttpWithData<String> data) {
                        if (data.getCode() == 2000) {
                            updateUserAvatarCallBack.postValue(data);
                        } else {
                            AppContext.getInstance().hideDialog();
                            ToastUtils.show(data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        AppContext.getInstance().hideDialog();
                        ToastUtils.show(msg);
                    }
                });
    }

    /**
     * Updates the user name. The parameter is final because the anonymous observer below reads it.
     */
    public void postUpdateName(final String name) {
        RetrofitClient.api().postUpdateName(name)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<HttpWithData<String>>() {
                    @Override
                    protected void onSuccess(HttpWithData<String> data) {
                        if (data.getCode() == 2000) {
                            // Replaces the payload with the name that was sent, so the screen
                            // shows exactly what was submitted.
                            data.setData(name);
                            updateUserNameCallBack.postValue(data);
                        } else {
                            AppContext.getInstance().hideDialog();
                            ToastUtils.show(data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        AppContext.getInstance().hideDialog();
                        ToastUtils.show(msg);
                    }
                });
    }

    /**
     * Updates the gender value, forwarded as the int the caller gives.
     */
    public void postUpdateSex(final int sex) {
        RetrofitClient.api().postUpdateSex(sex)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<HttpWithData<Integer>>() {
                    @Override
                    protected void onSuccess(HttpWithData<Integer> data) {
                        if (data.getCode() == 2000) {
                            // Replaces the payload with the requested sex value before posting,
                            // the same echo pattern used for name and sign.
                            data.setData(sex);
                            updateUserSexCallBack.postValue(data);
                        } else {
                            AppContext.getInstance().hideDialog();
                            ToastUtils.show(data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        AppContext.getInstance().hideDialog();
                        ToastUtils.show(msg);
                    }
                });
    }

    /**
     * Updates the signature text.
     */
    public void postUpdateSign(final String sign) {
        RetrofitClient.api().postUpdateSign(sign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<HttpWithData<String>>() {
                    @Override
                    protected void onSuccess(HttpWithData<String> data) {
                        if (data.getCode() == 2000) {
                            // Replaces the payload with the submitted sign string, even when that
                            // string is empty.
                            data.setData(sign);
                            updateUserSignCallBack.postValue(data);
                        } else {
                            AppContext.getInstance().hideDialog();
                            ToastUtils.show(data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        AppContext.getInstance().hideDialog();
                        ToastUtils.show(msg);
                    }
                });
    }

    /**
     * Sends the expire value as given and echoes it back on success.
     */
    public void postUpdateExpire(final int expire) {
        RetrofitClient.api().postUpdateExpire(expire)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<HttpWithData<Integer>>() {
                    @Override
                    protected void onSuccess(HttpWithData<Integer> data) {
                        if (data.getCode() == 2000) {
                            // The observer receives the caller's expire value rather than any
                            // server payload.
                            data.setData(expire);
                            updateUserExpireCallBack.postValue(data);
                        } else {
                            AppContext.getInstance().hideDialog();
                            ToastUtils.show(data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        AppContext.getInstance().hideDialog();
                        ToastUtils.show(msg);
                    }
                });
    }

    /**
     * Sends the public flag as given and echoes it back on success.
     */
    public void postUpdateIsPublic(final int isPublic) {
        RetrofitClient.api().postUpdateIsPublic(isPublic)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<HttpWithData<Integer>>() {
                    @Override
                    protected void onSuccess(HttpWithData<Integer> data) {
                        if (data.getCode() == 2000) {
                            // Replaces the payload with the requested isPublic so the observer can
                            // update its toggle without a reload.
                            data.setData(isPublic);
                            updateUserIsPublicCallBack.postValue(data);
                        } else {
                            AppContext.getInstance().hideDialog();
                            ToastUtils.show(data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        AppContext.getInstance().hideDialog();
                        ToastUtils.show(msg);
                    }
                });
    }

    /**
     * Loads the full app catalogue and posts only the list, not the response envelope.
     */
    public void getUserHomeAllApp() {
        RetrofitClient.api().getAllAppInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<HttpWithData<List<AllApp>>>() {
                    @Override
                    protected void onSuccess(HttpWithData<List<AllApp>> appHttpWithData) {
                        if (appHttpWithData.getCode() == 2000) {
                            // A 2000 response with a null list posts null, so observers must
                            // handle a null value.
                            userHomeAllAppList.postValue(appHttpWithData.getData());
                        } else {
                            AppContext.getInstance().hideDialog();
                            ToastUtils.show(appHttpWithData.getMsg());
                        }
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        AppContext.getInstance().hideDialog();
                        ToastUtils.show(msg);
                    }
                });
    }

    /**
     * Requests one page of friends with a fixed page size of 12, passing the page number through
     * as given.
     */
    public void getWooTapFriends(int page) {
        RetrofitClient.api().getWooTapFriends(page, 12)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<HttpWithCountData<WooTapFriend>>() {
                    @Override
                    protected void onSuccess(HttpWithCountData<WooTapFriend> data) {
                        if (data.getCode() == 2000) {
                            // Only the data part is posted; a page with fewer than 12 entries is
                            // passed on as is.
                            wooTapFriendsList.postValue(data.getData());
                        } else {
                            AppContext.getInstance().hideDialog();
                            ToastUtils.show(data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        AppContext.getInstance().hideDialog();
                        ToastUtils.show(msg);
                    }
                });
    }

    /**
     * Loads another user's home by phone. isEncryption is forwarded unchanged to tell the server
     * how to read the phone value.
     */
    public void getTargetAllAppInfo(String phone, int isEncryption) {
        RetrofitClient.api().getTargetAllAppInfo(phone, isEncryption)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<TargetHomeInfo>() {
                    @Override
                    protected void onSuccess(TargetHomeInfo data) {
                        // This response carries its code as a string, so it is compared with
                        // equals rather than ==.
                        if (data.getCode().equals("2000")) {
                            targetAppList.postValue(data);
                        } else {
                            AppContext.getInstance().hideDialog();
                            ToastUtils.show(data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        AppContext.getInstance().hideDialog();
                        ToastUtils.show(msg);
                    }
                });
    }

    /**
     * Submits feedback as multipart parts. Success is posted with no payload beyond code and
     * message.
     */
    public void postFeedBack(Map<String, RequestBody> params) {
        RetrofitClient.api().postFeedBack(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<HttpNoData>() {
                    @Override
                    protected void onSuccess(HttpNoData data) {
                        if (data.getCode() == 2000) {
                            feedBackCallBack.postValue(data);
                        } else {
                            AppContext.getInstance().hideDialog();
                            ToastUtils.show(data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        AppContext.getInstance().hideDialog();
                        ToastUtils.show(msg);
                    }
                });
    }

    /**
     * Removes a friend by phone, with the same isEncryption flag as getTargetAllAppInfo.
     */
    public void deleteWooTapFriend(String friendPhone, int isEncryption) {
        RetrofitClient.api().deleteFriendById(friendPhone, isEncryption)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<HttpNoData>() {
                    @Override
                    protected void onSuccess(HttpNoData data) {
                        if (data.getCode() == 2000) {
                            deleteFriendCallBack.postValue(data);
                        } else {
                            AppContext.getInstance().hideDialog();
                            ToastUtils.show(data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        AppContext.getInstance().hideDialog();
                        ToastUtils.show(msg);
                    }
                });
    }

    /**
     * Sends a status value for the given nfcId.
     */
    public void postUpdateStatus(int status, String nfcId) {
        RetrofitClient.api().postUpdateStatus(status, nfcId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<HttpNoData>() {
                    @Override
                    protected void onSuccess(HttpNoData data) {
                        // Posts the response whatever its code, and shows no toast for a non-2000
                        // reply. Observers must check getCode() themselves.
                        updateUserStatus.postValue(data);
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        AppContext.getInstance().hideDialog();
                        ToastUtils.show(msg);
                    }
                });
    }

    /**
     * Reports device details with a fixed 2 as the second argument, the regid from MMKV (empty if
     * unset), and 0 as the last argument.
     */
    public void getVistedNum(String ip, String brandName, String versionName) {
        RetrofitClient.api().getVistedNum(ip, 2, brandName, versionName, MMKV.defaultMMKV().decodeString("regid", ""), 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<VistedNumCallBack>() {
                    @Override
                    protected void onSuccess(VistedNumCallBack visitedNumCallBack) {
                        // The code is a string in this response type and is compared with equals.
                        if(visitedNumCallBack.getCode().equals("2000")){
                            vistedNumCallBack.postValue(visitedNumCallBack);
                        }else {
                            AppContext.getInstance().hideDialog();
                            ToastUtils.show(visitedNumCallBack.getMsg());
                        }
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        AppContext.getInstance().hideDialog();
                        ToastUtils.show(msg);
                    }
                });
    }

    /**
     * Calls the same getVistedNum endpoint as getVistedNum, but with 1 as the last argument, and
     * routes the reply to updateVersionCallBack.
     */
    public void getUpdateVersion(String ip, String brandName, String versionName) {
        RetrofitClient.api().getVistedNum(ip, 2, brandName, versionName, MMKV.defaultMMKV().decodeString("regid", ""), 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<VistedNumCallBack>() {
                    @Override
                    protected void onSuccess(VistedNumCallBack visitedNumCallBack) {
                        // Non-2000 replies toast the server message instead of reaching the
                        // version observer.
                        if(visitedNumCallBack.getCode().equals("2000")){
                            updateVersionCallBack.postValue(visitedNumCallBack);
                        }else {
                            AppContext.getInstance().hideDialog();
                            ToastUtils.show(visitedNumCallBack.getMsg());
                        }
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        AppContext.getInstance().hideDialog();
                        ToastUtils.show(msg);
                    }
                });
    }

    /**
     * Sends the new mode and echoes it back to the observer.
     */
    public void postUpdateMode(final int mode) {
        RetrofitClient.api().postUpdateMode(mode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<HttpWithData<Integer>>() {
                    @Override
                    protected void onSuccess(HttpWithData<Integer> data) {
                        // Sets the payload to the requested mode and posts it for any code. An
                        // observer sees the caller's mode alongside the server's code and must
                        // check that code itself.
                        data.setData(mode);
                        updateUserMode.postValue(data);
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        AppContext.getInstance().hideDialog();
                        ToastUtils.show(msg);
                    }
                });
    }

    /**
     * Sends app details as a JSON string built by the caller.
     */
    public void postUpdateAppInfo(final String jsonString) {
        RetrofitClient.api().postUpdateAppInfo(jsonString)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<HttpWithData<String>>() {
                    @Override
                    protected void onSuccess(HttpWithData<String> data) {
                        if (data.getCode() == 2000) {
                            // Echoes the submitted JSON back as the payload so the screen can
                            // apply it locally.
                            data.setData(jsonString);
                            updateAppInfoCallBack.postValue(data);
                        } else {
                            AppContext.getInstance().hideDialog();
                            ToastUtils.show(data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        AppContext.getInstance().hideDialog();
                        ToastUtils.show(msg);
                    }
                });
    }

    /**
     * Updates the birthday, passing the date string in whatever format the caller uses.
     */
    public void postUpdateUserBirth(final String dateStr) {
        RetrofitClient.api().postUpdateUserBirth(dateStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<UpdateBirthDayCallBack>() {
                    @Override
                    protected void onSuccess(UpdateBirthDayCallBack data) {
                        if (data.getCode().equals("2000")) {
                            // Overwrites the response's birthday with the submitted string before
                            // posting.
                            data.setBirthday(dateStr);
                            updateUserBirthCallBack.postValue(data);
                        } else {
                            AppContext.getInstance().hideDialog();
                            ToastUtils.show(data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        AppContext.getInstance().hideDialog();
                        ToastUtils.show(msg);
                    }
                });
    }

    /**
     * Fetches the user's QR code and posts the whole response object.
     */
    public void getUserQrCode() {
        RetrofitClient.api().getUserQrCode()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<HttpWithQrCode>() {
                    @Override
                    protected void onSuccess(HttpWithQrCode httpWithQrCode) {
                        if (httpWithQrCode.getCode() == 2000) {
                            getUserQrCode.postValue(httpWithQrCode);
                        } else {
                            AppContext.getInstance().hideDialog();
                            ToastUtils.show(httpWithQrCode.getMsg());
                        }
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        AppContext.getInstance().hideDialog();
                        ToastUtils.show(msg);
                    }
                });
    }

    /**
     * Sends a partial profile update: empty strings and -1 mean unchanged and are left out of the
     * request. username, birth and jsonString must be non-null because equals is called on them.
     */
    public void postUpdateProfile(final String username, final int sex, final String birth
            , final String sign, final String jsonString, int isSignChanged, final int isPublic) {

        // Only fields that pass their check are added. For example, ("", 1, "", "hi", "", 0, -1)
        // sends just gender=1, since the sign flag is 0.
        Map<String, String> params = new HashMap<>();

        if (!username.equals("")) {
            params.put("username", username);
        }

        if (sex != -1) {
            // Ints are sent as decimal strings, so a sex of 1 becomes "1".
            params.put("gender", sex + "");
        }

        if (!birth.equals("")) {
            params.put("birthday", birth);
        }

        // The sign is gated by isSignChanged rather than by emptiness, so an empty sign is still
        // sent when the flag is 1.
        if (isSignChanged == 1) {
            params.put("content", sign);
        }

        if (!jsonString.equals("")) {
            params.put("userApps", jsonString);
        }

        // Leaves isPublic out entirely when it is -1.
        if (isPublic != -1) {
            params.put("isPublic", isPublic + "");
        }

        RetrofitClient.api().postUpdateProfile(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<UpdateProfileBean<UpdateProfileCallback>>() {
                    @Override
                    protected void onSuccess(UpdateProfileBean<UpdateProfileCallback> data) {
                        // The code is a string in this response type and is compared with equals.
                        if (data.getCode().equals("2000")) {
                            // Builds the result mostly from the caller's arguments. Only
                            // constellation and age come from the server response.
                            UpdateProfileCallback updateProfileCallback = new UpdateProfileCallback();
                            // Unchanged fields keep their sentinel values here (an empty nickname
                            // or birthday, a sex of -1), so observers must treat "" and -1 as
                            // unchanged.
                            updateProfileCallback.setNickname(username);
                            updateProfileCallback.setSex(sex);
                            updateProfileCallback.setBirthday(birth);
                            // Constellation is copied only when the server sends one; otherwise
                            // the object's default is kept.
                            if (data.getConstellation() != null) {
                                updateProfileCallback.setConstellation(data.getConstellation());
                            }
                            // Age is copied unconditionally, whatever the server returned.
                            updateProfileCallback.setAge(data.getAge());
                            updateProfileCallback.setSign(sign);
                            updateProfileCallback.setAppInfo(jsonString);
                            // When isPublic is -1 the field keeps its default rather than taking
                            // the sentinel.
                            if (isPublic != -1) {
                                updateProfileCallback.setIsPublic(isPublic);
                            }
                            data.setData(updateProfileCallback);
                            // The qualified name is needed because the local variable above
                            // shadows the field of the same name.
                            UserHomeViewModel.this.updateProfileCallback.postValue(data);
                        } else {
                            AppContext.getInstance().hideDialog();
                            ToastUtils.show(data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        AppContext.getInstance().hideDialog();
                        ToastUtils.show(msg);
                    }
                });
    }

    /**
     * Sends a fixed value of 1. Observers are notified on both success and error.
     */
    public void postUpdateEditState() {
        RetrofitClient.api().postUpdateEditState(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<HttpNoData>() {
                    @Override
                    protected void onSuccess(HttpNoData httpNoData) {
                        // Posts the response without checking its code and without toasting.
                        updateEditState.postValue(httpNoData);
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        // On a transport error a new empty HttpNoData is posted, so the observer
                        // is still notified; it must not rely on a server code in that case.
                        HttpNoData httpNoData = new HttpNoData();
                        updateEditState.postValue(httpNoData);
                    }
                });
    }

    /**
     * Saves a friend by phone with a fixed second argument of 1.
     */
    public void saveFriend(String phone) {
        RetrofitClient.api().saveFriend(phone, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<HttpNoData>() {
                    @Override
                    protected void onSuccess(HttpNoData data) {
                        // Only a 2000 reply notifies observers. Any other code, and any error
                        // below, is dropped without a toast or dialog change.
                        if (data.getCode() == 2000) {
                            saveFriendCallBack.postValue(data);
                        }
                    }

                    @Override
                    protected void onError(int code, String msg) {

                    }
                });
    }


    /**
     * Each getter returns the live field itself, so screens observe it directly and every screen
     * sharing this ViewModel sees the same updates.
     */
    public MutableLiveData<HttpWithData<UserToken>> getUserToken() {
        return userToken;
    }

    public MutableLiveData<HttpWithData<List<UserHomeApp>>> getUserApp() {
        return userApp;
    }

    public MutableLiveData<RefreshAppOwnStatus> getRefreshAppOwnStatusMutableLiveData() {
        return refreshAppOwnStatusMutableLiveData;
    }

    public MutableLiveData<HttpWithData<Integer>> getDeleteCallBack() {
        return deleteCallBack;
    }

    public MutableLiveData<HttpNoData> getUpdateAppPosiCallBack() {
        return updateAppPosiCallBack;
    }

    public MutableLiveData<HttpWithData<String>> getUpdateUserAvatarCallBack() {
        return updateUserAvatarCallBack;
    }

    public MutableLiveData<HttpWithData<String>> getUpdateUserNameCallBack() {
        return updateUserNameCallBack;
    }

    public MutableLiveData<HttpWithData<Integer>> getUpdateUserSexCallBack() {
        return updateUserSexCallBack;
    }

    public MutableLiveData<HttpWithData<String>> getUpdateUserSignCallBack() {
        return updateUserSignCallBack;
    }

    public MutableLiveData<HttpWithData<Integer>> getUpdateUserExpireCallBack() {
        return updateUserExpireCallBack;
    }

    public MutableLiveData<HttpWithData<Integer>> getUpdateUserIsPublicCallBack() {
        return updateUserIsPublicCallBack;
    }

    public MutableLiveData<List<AllApp>> getUserHomeAllAppList() {
        return userHomeAllAppList;
    }

    public MutableLiveData<WooTapFriend> getWooTapFriendsList() {
        return wooTapFriendsList;
    }

    public MutableLiveData<TargetHomeInfo> getTargetAppList() {
        return targetAppList;
    }

    public MutableLiveData<HttpNoData> getFeedBackCallBack() {
        return feedBackCallBack;
    }

    public MutableLiveData<HttpNoData> getDeleteFriendCallBack() {
        return deleteFriendCallBack;
    }

    public MutableLiveData<HttpNoData> getUpdateUserStatus() {
        return updateUserStatus;
    }

    /**
     * Receives results from getVistedNum only, not from getUpdateVersion.
     */
    public MutableLiveData<VistedNumCallBack> getVistedNumCallBack() {
        return vistedNumCallBack;
    }

    public MutableLiveData<HttpWithData<Integer>> getUpdateUserMode() {
        return updateUserMode;
    }

    public MutableLiveData<HttpWithData<String>> getUpdateAppInfoCallBack() {
        return updateAppInfoCallBack;
    }

    public MutableLiveData<UpdateBirthDayCallBack> getUpdateUserBirthCallBack() {
        return updateUserBirthCallBack;
    }

    public MutableLiveData<HttpWithQrCode> getGetUserQrCode() {
        return getUserQrCode;
    }

    public MutableLiveData<UpdateProfileBean<UpdateProfileCallback>> getUpdateProfileCallback() {
        return updateProfileCallback;
    }

    /**
     * Can fire with a response built locally after a failed request, not only with a real server
     * reply.
     */
    public MutableLiveData<HttpNoData> getUpdateEditState() {
        return updateEditState;
    }

    public MutableLiveData<HttpNoData> getSaveFriendCallBack() {
        return saveFriendCallBack;
    }

    /**
     * Receives results from getUpdateVersion only, even though it shares an endpoint with
     * getVistedNum.
     */
    public MutableLiveData<VistedNumCallBack> getUpdateVersionCallBack() {
        return updateVersionCallBack;
    }
}
