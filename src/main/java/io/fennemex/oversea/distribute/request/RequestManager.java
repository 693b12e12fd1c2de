package io.fennemex.oversea.distribute.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The SDK's one Volley queue.
 */
public class RequestManager {

    private static RequestQueue sQueue;

    private RequestManager() {
    }

    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (sQueue == null) {
            // Volley.newRequestQueue would load the legacy Apache HTTP client classes; HurlStack
            // is what it picks on every supported API level anyway.
            sQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            sQueue.start();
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
    public static void initRequestQueue(Context context) {
        getRequestQueue(context);
    }
}
