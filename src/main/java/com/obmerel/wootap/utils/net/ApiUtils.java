package com.obmerel.wootap.utils.net;

import com.obmerel.swem.kotlin.global.AppConfig;
import com.obmerel.wootap.bean.HttpNoData;
import com.obmerel.wootap.bean.VistedNumCallBack;
import com.obmerel.wootap.common.AppContext;
import com.obmerel.wootap.http.BaseObserver;
import com.obmerel.wootap.http.RetrofitClient;
import com.obmerel.wootap.utils.MyLog;
import com.tencent.mmkv.MMKV;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Requests sent from places that have no screen of their own (logout, push registration).
 */
public class ApiUtils {

    /**
     * Ends the token on the server. Subscribed on the caller's thread so that the request takes
     * the stored token at once: the caller clears the store right after this returns.
     */
    public static void postExitLogin() {
        RetrofitClient.api().postExitLogin(2)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<HttpNoData>() {
                    @Override
                    protected void onSuccess(HttpNoData data) {
                        MyLog.print("logout: " + data.getCode() + " " + data.getMsg());
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        MyLog.print("logout failed: " + code + " " + msg);
                    }
                });
    }

    /**
     * Reports the stored push "regid" (with ip, brand and version) through users/common and keeps
     * what it answers, as the home page does. Before login there is no token; the home page reports
     * the regid then.
     */
    public static void postCommonInfo() {
        MMKV mmkv = MMKV.defaultMMKV();
        if (mmkv == null || mmkv.decodeString("signtoken", "").isEmpty()) {
            return;
        }
        RetrofitClient.api().getVistedNum(IpUtils.getIPAddress(AppContext.getInstance()), 2,
                AppConfig.INSTANCE.getBrandName(), AppConfig.INSTANCE.getVersionName(),
                mmkv.decodeString("regid", ""), 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<VistedNumCallBack>() {
                    @Override
                    protected void onSuccess(VistedNumCallBack data) {
                        if ("2000".equals(data.getCode())) {
                            mmkv.encode("shareurl", data.getShareUrl());
                            if (data.getUsers() != null) {
                                mmkv.encode("username", data.getUsers().getUsername());
                                mmkv.encode("status", data.getUsers().getStatus());
                            }
                        } else {
                            MyLog.print("regid report: " + data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        MyLog.print("regid report failed: " + code + " " + msg);
                    }
                });
    }
}
