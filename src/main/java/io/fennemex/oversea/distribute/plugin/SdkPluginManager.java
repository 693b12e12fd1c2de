/*
 * Holds the ISdk plugins from PluginFactory and fans lifecycle calls out to them. init() loads and
 * initializes each plugin, exit() calls every plugin in order, and hasExitDialog() is true as soon
 * as one plugin reports a dialog. As InitCallback and ExitCallback, it relays results to the
 * game's callbacks held by FennemexSdk. Init results are posted to the main thread, while exit
 * results run on the caller's thread. init() must run first; until then the other methods log and
 * do nothing.
 */
package io.fennemex.oversea.distribute.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RestrictTo;

import io.fennemex.oversea.distribute.FennemexSdk;
import io.fennemex.oversea.distribute.ExitCallback;
import io.fennemex.oversea.distribute.InitCallback;
import io.fennemex.oversea.distribute.util.LogUtil;

import java.util.List;

/**
 * Singleton that passes init and exit to every loaded ISdk plugin (type 0) and forwards their
 * callbacks to FennemexSdk's callbacks.
 */
public class SdkPluginManager implements ISdk, InitCallback, ExitCallback {

    private static final String TAG = "SdkPluginManager";
    /**
     * Null until init(); a missing config leaves it null, and the null checks below cover that
     * case.
     */
    private List<ISdk> sdkImpl;

    private SdkPluginManager() {

    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static SdkPluginManager getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static SdkPluginManager INSTANCE = new SdkPluginManager();
    }

    @Override
    public boolean isSupportMethod(final String extraMethodName) {
        return false;
    }

    @Override
    public void exit(final Activity activity) {
        // Every plugin receives exit, not only the first one.
        if (sdkImpl == null || sdkImpl.isEmpty()) {
            LogUtil.e(TAG, "no sdk impl");
            return;
        }

        for (ISdk iSdk : sdkImpl) {
            iSdk.exit(activity);
        }
    }

    @Override
    public boolean hasExitDialog(Activity activity) {
        if (sdkImpl == null || sdkImpl.isEmpty()) {
            LogUtil.e(TAG, "no sdk impl");
            return false;
        }

        // Stops at the first plugin that has a dialog, so later plugins are not asked.
        for (ISdk iSdk : sdkImpl) {
            if (iSdk.hasExitDialog(activity)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void init(final Context context) {
        // Calling init again replaces the list and initializes the new plugin objects.
        sdkImpl = PluginFactory.getInstance().initPlugin(context, IPlugin.PLUGIN_TYPE_SDK, ISdk.class);
        if (sdkImpl == null || sdkImpl.isEmpty()) {
            LogUtil.e(TAG, "no sdk impl initialized");
            return;
        }
        for (ISdk iSdk : sdkImpl) {
            iSdk.init(context);
        }
    }

    @Override
    public void onExitSuccess() {
        // Exit results pass straight through, on whatever thread the plugin used.
        FennemexSdk.getInstance().getExitCallback().onExitSuccess();
    }

    @Override
    public void onExitFailure(int code, String msg) {
        FennemexSdk.getInstance().getExitCallback().onExitFailure(code, msg);
    }

    @Override
    public void onExitCancel() {
        FennemexSdk.getInstance().getExitCallback().onExitCancel();
    }

    @Override
    public void onInitSuccess() {
        // Posting to the main looper makes the game's init callback run on the UI thread even when
        // a plugin reports from a background thread. It runs after the current main-thread task
        // rather than immediately.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FennemexSdk.getInstance().getInitCallback().onInitSuccess();
            }
        });
    }

    @Override
    public void onInitFailure(final int errorCode, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FennemexSdk.getInstance().getInitCallback().onInitFailure(errorCode, msg);
            }
        });
    }
}
