package io.fennemex.oversea.distribute.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The SDK's one Volley queue.
 */
public class RequestManager {

    private static RequestQueue sQueue;

    private RequestManager() {
    }

    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sQueue;
    }

    public static void startRequest(Context context, Request<?> request) {
        getRequestQueue(context).add(request);
    }

    /**
     * Images load through Volley too (util.BitmapBinder), over the same queue, so there is no
     * separate image client to set up: this only makes the queue ready.
     */
    public static void registerGlideHttps(Context context) {
        getRequestQueue(context);
    }
}
