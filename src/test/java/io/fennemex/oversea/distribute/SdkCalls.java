/*
 * listen wraps each callback interface in a dynamic proxy, registers it with InternalCallbacks and
 * remembers the pair so stop can unregister it. Every call is kept as a text line in calls, which
 * tests match exactly with has or count.
 */
package io.fennemex.oversea.distribute;

import io.fennemex.oversea.distribute.plugin.InternalCallbacks;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Hears the game's callbacks as the SDK's own listeners do (InternalCallbacks), one line a call:
 * the method and its arguments, a user as "user:<fxUid>".
 */
public class SdkCalls {
    /**
     * Synchronized because the callbacks may be added from threads other than the test's.
     */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private final List<Object[]> registered = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public <T> SdkCalls listen(Class<T> type) {
        T listener = (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // Object methods such as toString go to this SdkCalls and are not recorded as calls.
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            List<Object> shown = new ArrayList<>();
            // A method with no arguments has null args and is recorded as e.g. "onLoginCancel []";
            // the list's toString gives "onPayFailure [0, failed]".
            for (Object arg : args == null ? new Object[0] : args) {
                shown.add(arg instanceof FennemexUser ? "user:" + ((FennemexUser) arg).getUserId() : arg);
            }
            calls.add(method.getName() + " " + shown);
            return null;
        });
        InternalCallbacks.register(type, listener);
        registered.add(new Object[] {type, listener});
        return this;
    }

    @SuppressWarnings("unchecked")
    public void stop() {
        for (Object[] entry : registered) {
            InternalCallbacks.unregister((Class<Object>) entry[0], entry[1]);
        }
    }

    public boolean has(String call) {
        return calls.contains(call);
    }

    @Override
    public String toString() {
        return Arrays.toString(calls.toArray());
    }
}
