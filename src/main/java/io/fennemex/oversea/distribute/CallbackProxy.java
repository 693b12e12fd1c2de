package io.fennemex.oversea.distribute;

import android.support.annotation.NonNull;

import io.fennemex.oversea.distribute.plugin.InternalCallbacks;
import io.fennemex.oversea.distribute.util.LogUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Wraps a callback so every call is logged and passed to InternalCallbacks before it reaches the
 * game's own implementation.
 */
class CallbackProxy implements InvocationHandler {
  private static WeakHashMap<Object, WeakReference<Object>> proxyCache = null;
  private Object delegate;

  private CallbackProxy(Object delegate) {
    this.delegate = delegate;
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    Object res = null;
    try {
      String methodName = method.getName();
      String argsStr = args == null ? "()" : Arrays.asList(args).toString();
      LogUtil.d("callbackProxy", methodName + argsStr);

      // InternalCallbacks runs before the delegate, so the SDK-side handling happens first.
      InternalCallbacks.invoke(proxy, method, args);
      res = method.invoke(delegate, args);

    } catch (Exception e) {
      // Exceptions from the hook or the delegate end here, and the caller receives null.
      e.printStackTrace();
    }
    return res;
  }

  static <T> T wrap(@NonNull T delegate) {
    {
      if (proxyCache == null) {
        proxyCache = new WeakHashMap<Object, WeakReference<Object>>();
      }

      // Cached per delegate, so repeated getters return the same proxy instance while it is in
      // use. The cache holds the proxy weakly, since the proxy holds the delegate (the key).
      WeakReference<Object> cached = proxyCache.get(delegate);
      Object proxy = cached == null ? null : cached.get();
      if (proxy == null) {
        // The proxy implements every interface of the delegate's class and its superclasses.
        Set<Class<?>> interfaces = new LinkedHashSet<>();
        for (Class<?> c = delegate.getClass(); c != null; c = c.getSuperclass()) {
          interfaces.addAll(Arrays.asList(c.getInterfaces()));
        }
        proxy = Proxy.newProxyInstance(
            delegate.getClass().getClassLoader(),
            interfaces.toArray(new Class<?>[0]),
            new CallbackProxy(delegate));
        proxyCache.put(delegate, new WeakReference<Object>(proxy));
      }

      //noinspection unchecked
      return (T) proxy;
    }
  }
}
