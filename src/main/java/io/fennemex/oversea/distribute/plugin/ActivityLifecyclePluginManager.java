/*
 * Fans activity lifecycle calls out to every loaded IActivityLifecycle plugin through one dynamic
 * proxy. getInstance lazily builds the proxy around a fresh manager. A call named init runs the
 * manager's own init, which loads and initializes the plugin list; every other call is forwarded
 * to each plugin in list order.
 */
package io.fennemex.oversea.distribute.plugin;

import android.content.Context;

import io.fennemex.oversea.distribute.util.LogUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

public class ActivityLifecyclePluginManager implements IPlugin, InvocationHandler {
    private static final String TAG = "ActivityLifecycleManager";
    /**
     * Set only by init and null until then, so calls made before init reach no plugin and return
     * null.
     */
    private List<IActivityLifecycle> impls;

    // for proxy
    public ActivityLifecyclePluginManager(IActivityLifecycle lifecycle) {}

    private static volatile IActivityLifecycle proxy = null;

    /**
     * Double-checked locking on the volatile field, so concurrent first calls create a single
     * proxy.
     */
    public static IActivityLifecycle getInstance() {
        if (proxy == null) {
            synchronized (ActivityLifecyclePluginManager.class) {
                if (proxy == null) {
                    InvocationHandler handler = new ActivityLifecyclePluginManager(null);
                    proxy = (IActivityLifecycle) Proxy.newProxyInstance(ActivityLifecyclePluginManager.class.getClassLoader(),
                            new Class[] {IActivityLifecycle.class}, handler);
                }
            }
        }
        return proxy;
    }

    @Override
    public void init(Context context) {
        impls = PluginFactory.getInstance().initPlugin(context, IPlugin.PLUGIN_TYPE_ACTIVITY,
                IActivityLifecycle.class);
        if (impls == null || impls.isEmpty()) {
            LogUtil.e(TAG, "no ActivityLifecycle impl initialized");
            return;
        }
        for (IActivityLifecycle impl : impls) {
            impl.init(context);
        }
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return false;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        LogUtil.d(TAG, "invoke:" + method.getName());
        Object ret = null;
        if ("init".equals(method.getName())) {
            // Handled by this manager rather than forwarded, since it is what fills impls.
            return method.invoke(this, args);
        }
        if (impls == null || impls.isEmpty()) {
            return ret;
        }
        // Each plugin receives the call in list order. The value returned is the last plugin's
        // result; earlier results are discarded.
        for (IActivityLifecycle impl : impls) {
            ret = method.invoke(impl, args);
        }
        return ret;
    }
}
