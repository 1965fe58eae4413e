package com.obmerel.wootap.http;

import com.obmerel.swem.kotlin.global.AppConfig;
import com.tencent.mmkv.MMKV;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one ServiceApi of the app. The base URL is the system property "wootap.api" when set (a URL
 * ending in "/"), else the test or the live server as AppConfig.isDebug says.
 */
public class RetrofitClient {

    private static ServiceApi api;

    public static synchronized ServiceApi api() {
        if (api == null) {
            String base = System.getProperty("wootap.api", "");
            if (base.isEmpty()) {
                base = AppConfig.INSTANCE.isDebug() ? HttpApi.API_TEST : HttpApi.API_PRODUCE;
            }
            OkHttpClient client = new OkHttpClient.Builder().build();
            // Each call takes the stored token when it is created, i.e. when the Observable is
            // subscribed (the async adapter creates the call there), so a request sent just before
            // the store is cleared, like logout, still carries it.
            api = new Retrofit.Builder()
                    .baseUrl(base)
                    .callFactory(request -> client.newCall(withToken(request)))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ServiceApi.class);
        }
        return api;
    }

    /**
     * Adds the stored "signtoken" (kept with its "Bearer " prefix) as Authorization, unless the
     * request names one itself or no token is stored.
     */
    private static Request withToken(Request request) {
        MMKV mmkv = MMKV.defaultMMKV();
        String token = mmkv == null ? "" : mmkv.decodeString("signtoken", "");
        if (token == null || token.isEmpty() || request.header("Authorization") != null) {
            return request;
        }
        return request.newBuilder().header("Authorization", token).build();
    }
}
