// Stand-in for Facebook Audience Network's AudienceNetworkAds (the ad service is not rebuilt):
// initialising marks the network ready once per process and tells the listener, on the main
// looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Initialising here always succeeds and is done before initialize returns, unlike the SDK's, which
 * initialises in the background and whose result can report failure.
 */
public class AudienceNetworkAds {
    private static boolean initialized;

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public interface InitResult {
        boolean isSuccess();

        String getMessage();
    }

    public static synchronized boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    public static class InitSettingsBuilder {
        private InitListener listener;

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        public void initialize() {
            synchronized (AudienceNetworkAds.class) {
                initialized = true;
            }
            if (listener != null) {
                final InitListener l = listener;
                new Handler(Looper.getMainLooper()).post(() -> l.onInitialized(new InitResult() {
                    @Override
                    public boolean isSuccess() {
                        return true;
                    }

                    @Override
                    public String getMessage() {
                        return "initialized";
                    }
                }));
            }
        }
    }
}
