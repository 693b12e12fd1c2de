package io.fennemex.oversea.distribute.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK-side listeners of the game callbacks. CallbackProxy calls invoke before the game's own
 * callback, so every listener registered for the method's interface hears it first.
 */
public class InternalCallbacks {

    private static final Map<Class<?>, List<Object>> sListeners = new HashMap<>();

    private InternalCallbacks() {
    }

    public static synchronized <T> void register(Class<T> clazz, T listener) {
        List<Object> list = sListeners.get(clazz);
        if (list == null) {
            list = new ArrayList<>();
            sListeners.put(clazz, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public static synchronized <T> void unregister(Class<T> clazz, T listener) {
        List<Object> list = sListeners.get(clazz);
        if (list != null) {
            list.remove(listener);
        }
    }

    /**
     * Runs over a copy, so a listener may unregister itself; a listener that throws does not stop
     * the others or the game's callback.
     */
    public static void invoke(Object proxy, Method method, Object[] args) {
        List<Object> copy;
        synchronized (InternalCallbacks.class) {
            List<Object> list = sListeners.get(method.getDeclaringClass());
            if (list == null) {
                return;
            }
            copy = new ArrayList<>(list);
        }
        for (Object listener : copy) {
            try {
                method.invoke(listener, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
