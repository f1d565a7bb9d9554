/*
 * Builds the Retrofit ApiService that network calls go through, once per process until reset. An
 * OkHttp interceptor adds the signed-in user's token to each request, Gson turns bodies into model
 * objects, and the RxJava adapter makes service methods return Observables.
 */
package com.garsavan.app.data.network;

import android.text.TextUtils;

import com.garsavan.app.data.model.remotemodel.FileTypeEnumSerializer;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.session.AppSettings;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import cube.service.file.FileType;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求管理：Retrofit + Gson + RxJava
 * The server address is the system property "app.api.url" (default http://127.0.0.1:8080/),
 * read when the Retrofit instance is built; reset() makes the next getInstance() read it again.
 */
public class ApiManager {

    /**
     * Volatile, so a thread that skips the lock in getInstance never sees a half-built instance.
     */
    private static volatile ApiManager instance;

    private final ApiService mApiService;

    private ApiManager() {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // 带上当前用户的token，服务器据此识别调用者
                Request request = chain.request();
                UserEntity user = AppSettings.getUserInfo();
                // The user is read again on every request, so a login or logout after the client
                // is built takes effect at once. A request that already carries a token parameter
                // keeps its own. Example: path?page=1 becomes path?page=1&token=<user token>.
                if (user != null && !TextUtils.isEmpty(user.token) && request.url().queryParameter("token") == null) {
                    HttpUrl url = request.url().newBuilder().addQueryParameter("token", user.token).build();
                    request = request.newBuilder().url(url).build();
                }
                return chain.proceed(request);
            }
        }).build();
        // Retrofit.Builder throws if the base URL's path does not end in "/".
        // FileTypeEnumSerializer is registered for cube's FileType so that Gson maps that enum
        // through it.
        mApiService = new Retrofit.Builder()
                .baseUrl(System.getProperty("app.api.url", "http://127.0.0.1:8080/"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                        .registerTypeAdapter(FileType.class, new FileTypeEnumSerializer()).create()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    public static ApiManager getInstance() {
        if (instance == null) {
            synchronized (ApiManager.class) {
                if (instance == null) {
                    instance = new ApiManager();
                }
            }
        }
        return instance;
    }

    /**
     * 丢弃当前实例，下次getInstance()按"app.api.url"重新构建
     */
    public static synchronized void reset() {
        instance = null;
    }

    public ApiService getApiService() {
        return mApiService;
    }
}
