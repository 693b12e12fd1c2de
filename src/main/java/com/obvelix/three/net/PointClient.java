package com.obvelix.three.net;

import android.content.Context;

import com.obvelix.three.R;

/**
 * Process-wide Retrofit client for the tracking (pb.txt) host (R.string.point_url), built from the Context passed on
 * the first getInstance call.
 */
public class PointClient extends RetrofitClient {
    private static volatile PointClient instance = null;

    private PointClient(Context context) {
        super(context.getString(R.string.point_url));
    }

    public static PointClient getInstance(Context context) {
        if (instance == null) {
            synchronized (PointClient.class) {
                if (instance == null) {
                    instance = new PointClient(context);
                }
            }
        }
        return instance;
    }
}
