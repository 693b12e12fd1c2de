/*
 * Helpers for the account requests: headers built from saved and package data, and readable text
 * for failed calls.
 */
package com.obvelix.three.utils;

import android.content.Context;
import android.text.TextUtils;

import com.obvelix.three.constant.Constant;

import java.util.HashMap;
import java.util.UUID;

import retrofit2.HttpException;

public class HttpUtil {

    /**
     * Headers of the account requests: product code, device id (made once and kept under
     * Constant.DEVICE) and versionCode.
     */
    public static HashMap<String, String> getHeader(Context context, String productId) {
        // The saved id is reused on every call; only when none is saved, or it is empty, is a new
        // random UUID made and stored, so the device keeps one id until preferences are cleared.
        String device = PreferenceUtil.getString(context, Constant.DEVICE);
        if (TextUtils.isEmpty(device)) {
            device = UUID.randomUUID().toString();
            PreferenceUtil.putString(context, Constant.DEVICE, device);
        }
        HashMap<String, String> header = new HashMap<>();
        header.put("product", productId);
        header.put("device", device);
        // Becomes "0" when SystemUtils cannot read the package version.
        header.put("version", String.valueOf(SystemUtils.getVersionCode(context)));
        return header;
    }

    /**
     * A Retrofit HttpException gives its status, for example "HTTP 500"; any other error gives its
     * message, or its simple class name such as "SocketTimeoutException" when the message is null.
     */
    public static String getErrorMsg(Throwable throwable) {
        if (throwable instanceof HttpException) {
            return "HTTP " + ((HttpException) throwable).code();
        }
        return throwable.getMessage() != null ? throwable.getMessage() : throwable.getClass().getSimpleName();
    }
}
