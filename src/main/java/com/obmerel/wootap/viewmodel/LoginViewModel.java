/*
 * Runs the SMS-code request and the code login off the main thread, then posts each result to one
 * of two LiveData that the screen reads through the getters. Both subscriptions override onSuccess
 * and onError. A failure is wrapped into the same bean type as a success, carrying only its code
 * and message, so an observer handles a single type in either case.
 */
package com.obmerel.wootap.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obmerel.wootap.bean.HttpWithNumberData;
import com.obmerel.wootap.bean.HttpWithUrlData;
import com.obmerel.wootap.bean.UserHomeInfo;
import com.obmerel.wootap.http.BaseObserver;
import com.obmerel.wootap.http.RetrofitClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Login by SMS code. Every answer, and every failure turned into one, reaches the screen through
 * the two LiveData, which hide the loading dialog and show the message.
 */
public class LoginViewModel extends ViewModel {

    /**
     * Holds the send-code reply, or the bean built from a failure. Nothing resets it, so an
     * observer that attaches later still receives the last value posted.
     */
    private MutableLiveData<HttpWithNumberData> sendCodeCallBack = new MutableLiveData<>();

    /**
     * Holds the login result the same way. This bean keeps its code as a String, not an int.
     */
    private MutableLiveData<HttpWithUrlData<UserHomeInfo>> loginCallBack = new MutableLiveData<>();

    public void sendCode(String zone, String phone) {
        // subscribeOn moves the network call to the IO scheduler, and observeOn delivers the
        // callbacks on the main thread.
        RetrofitClient.api().sendCode(zone, phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<HttpWithNumberData>() {
                    @Override
                    protected void onSuccess(HttpWithNumberData data) {
                        // postValue queues the value for the main thread even though this callback
                        // already runs there. If two results are posted before that runs,
                        // observers see only the last one.
                        sendCodeCallBack.postValue(data);
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        // The failure bean has only code and message set; its other fields keep
                        // their defaults.
                        HttpWithNumberData data = new HttpWithNumberData();
                        data.setCode(code);
                        data.setMsg(msg);
                        sendCodeCallBack.postValue(data);
                    }
                });
    }

    /**
     * platform 2 is this Android app, as in the other requests that name it.
     */
    public void loginIsReg(String zone, String code, String phone, String bizId) {
        RetrofitClient.api().loginByCode(zone, code, phone, bizId, 2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<HttpWithUrlData<UserHomeInfo>>() {
                    @Override
                    protected void onSuccess(HttpWithUrlData<UserHomeInfo> data) {
                        loginCallBack.postValue(data);
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        HttpWithUrlData<UserHomeInfo> data = new HttpWithUrlData<>();
                        // The int code from onError is turned into text to fit the String field,
                        // so 500 becomes "500".
                        data.setCode(String.valueOf(code));
                        data.setMsg(msg);
                        loginCallBack.postValue(data);
                    }
                });
    }

    /**
     * Returns the field itself, so the screen observes the same instance that sendCode posts to.
     */
    public MutableLiveData<HttpWithNumberData> getSendCodeCallBack() {
        return sendCodeCallBack;
    }

    /**
     * Returns the field itself, so the screen observes the same instance that loginIsReg posts to.
     */
    public MutableLiveData<HttpWithUrlData<UserHomeInfo>> getLoginCallBack() {
        return loginCallBack;
    }
}
