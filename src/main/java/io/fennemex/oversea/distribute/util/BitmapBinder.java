package io.fennemex.oversea.distribute.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import io.fennemex.oversea.distribute.request.RequestManager;

/**
 * Loads network images through the SDK's Volley queue, with a small memory cache.
 */
public class BitmapBinder {

    private static ImageLoader sImageLoader;

    private BitmapBinder() {
    }

    /**
     * The default image shows while loading and when the load fails. scale is not used.
     */
    public static void bindNetImage(Context context, NetworkImageView view, String url, int defaultRes, float scale) {
        view.setDefaultImageResId(defaultRes);
        view.setErrorImageResId(defaultRes);
        view.setImageUrl(url, getImageLoader(context));
    }

    private static synchronized ImageLoader getImageLoader(Context context) {
        if (sImageLoader == null) {
            final LruCache<String, Bitmap> cache = new LruCache<>(20);
            sImageLoader = new ImageLoader(RequestManager.getRequestQueue(context), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return sImageLoader;
    }
}
