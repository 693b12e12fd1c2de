/*
 * Builds a Retrofit instance over an OkHttp client with Gson conversion, RxJava2 call adapters and
 * the logging interceptor, and hands out service proxies through create. The static instance
 * serves the account server; PointClient reuses the constructor with its own base URL and keeps
 * its own instance. A caller gets a client from getInstance, then calls create with a Retrofit
 * interface to get an implementation whose calls go to that base URL.
 */
package com.obvelix.three.net;

import android.content.Context;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.obvelix.three.R;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Process-wide Retrofit client for the account server (R.string.base_url), built from the Context passed on the
 * first getInstance call.
 */
public class RetrofitClient {
    /**
     * Thirty seconds, applied on its own to each of connect, read and write.
     */
    private final static Long DEFAULT_TIMEOUT = 30L;

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built client to
     * other threads.
     */
    private static volatile RetrofitClient instance = null;

    private Retrofit retrofit;

    /**
     * Package-private so subclasses such as PointClient can point the same setup at another host.
     */
    RetrofitClient(String baseUrl) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new RequestInterceptor())
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .build();
        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build();
    }

    /**
     * The Context is read only on the first call that creates the instance; later calls ignore it.
     */
    public static RetrofitClient getInstance(Context context) {
        if (instance == null) {
            synchronized (RetrofitClient.class) {
                if (instance == null) {
                    instance = new RetrofitClient(context.getString(R.string.base_url));
                }
            }
        }
        return instance;
    }

    /**
     * Each call makes a new proxy from the shared Retrofit, so callers may cache the result.
     */
    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}
