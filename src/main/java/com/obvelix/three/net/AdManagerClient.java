/*
 * Lazily builds one shared Retrofit instance for the ad-manager base URL taken from a string
 * resource, using an RxJava2 call adapter. Its OkHttp client runs RequestInterceptor and then an
 * interceptor adding JSON Content-Type and Accept headers, with thirty-second connect and write
 * timeouts. Callers use getInstance and then create to obtain an ApiService implementation bound
 * to this URL.
 */
package com.obvelix.three.net;

import android.content.Context;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.obvelix.three.R;
import com.obvelix.three.utils.LogUtil;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;

public class AdManagerClient {
    private File httpCacheDirectory = null;
    private Context mContext = null;
    private Cache cache = null;
    private OkHttpClient okHttpClient = null;
    private Retrofit retrofit = null;
    private final static Long DEFAULT_TIMEOUT = 30L;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile AdManagerClient instance = null;

    /**
     * The first caller's context is kept for the life of the singleton; contexts passed later are
     * ignored.
     */
    private AdManagerClient(Context context) {
        this.mContext = context;
        init();
    }

    private void init() {
        if (httpCacheDirectory == null) {
            httpCacheDirectory = new File(mContext.getCacheDir(), "app_cache");
        }
        try {
            if (cache == null) {
                // The size limit is 10 * 1024 * 1024 bytes, 10 MiB; if creation fails, the error
                // is logged and cache stays null.
                cache = new Cache(httpCacheDirectory, 10 * 1024 * 1024);
            }
        } catch (Exception e) {
            LogUtil.logger("OKHttp", "Could not create http cache" + e.toString());
        }

        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new RequestInterceptor())
                .addInterceptor(chain -> {
                    Request original = chain.request();
                    Request request = original.newBuilder()
                            .addHeader("Content-Type", "application/json")
                            .addHeader("Accept", "application/json")
                            .build();
                    return chain.proceed(request);
                })
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .build();


        String apiUrl = mContext.getString(R.string.ad_manager_url);
        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(apiUrl)
                .build();
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet.
     */
    public static AdManagerClient getInstance(Context context) {
        if (instance == null) {
            synchronized (AdManagerClient.class) {
                if (instance == null) {
                    instance = new AdManagerClient(context);
                }
            }
        }
        return instance;
    }

    public ApiService create(Class<ApiService> service) {
        // A null class fails here with a clear message before Retrofit sees it.
        if (service == null) {
            throw new RuntimeException("Api service is null!");
        }
        return retrofit.create(service);
    }
}
