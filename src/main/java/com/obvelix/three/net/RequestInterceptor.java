/*
 * OkHttp interceptor added by RetrofitClient to every client it builds, so both the account and
 * tracking hosts get one debug line per call.
 */
package com.obvelix.three.net;

import com.obvelix.three.utils.LogUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request and the status of its reply.
 */
public class RequestInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Logging happens only after the reply arrives; if proceed throws, the exception passes up
        // and nothing is logged.
        Response response = chain.proceed(request);
        LogUtil.logger("OKHttp", request.method() + " " + request.url() + " -> " + response.code());
        return response;
    }
}
