/*
 * Routes analytics events to per-event hook methods that concrete loggers override. logEvent sends
 * events without params straight to logCustomEvent. Otherwise it looks the event name up in a
 * fixed table of hook names and calls that hook on the concrete class by reflection. It falls back
 * to logCustomEvent when the name is not in the table, the class lacks the hook, or the call
 * fails. Subclasses supply init and override only the hooks they need.
 */
package io.fennemex.oversea.distribute.plugin;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import io.fennemex.oversea.distribute.data.DgAppEventConstants;
import io.fennemex.oversea.distribute.util.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractEventLogger implements IEventLogger, DgAppEventConstants {
    private static final String TAG = "AbstractEventLogger";

    /**
     * Maps each standard event name to the name of the hook run for it. Each value must exactly
     * match a hook taking (Activity, String, Map). The map is filled once in the static block and
     * only read afterwards.
     */
    private static Map<String, String> sEventToMethod = new HashMap<>();

    static {
        sEventToMethod.put("dg_login", "logLoginEvent");
        sEventToMethod.put("dg_register", "logRegisterEvent");

        sEventToMethod.put("dg_purchase_start", "logPurchaseStartEvent");
        sEventToMethod.put("dg_purchase_complete", "logPurchaseCompleteEvent");
        sEventToMethod.put("dg_level_achieved", "logLevelAchievedEvent");
        sEventToMethod.put("dg_create_role", "logCreateRoleEvent");
        sEventToMethod.put("dg_ad_click", "logAdClickEvent");
        sEventToMethod.put("dg_ad_show", "logAdShowEvent");
        sEventToMethod.put("dg_tutorial_complete", "logTutorialCompleteEvent");
        sEventToMethod.put("dg_share", "logShareEvent");
        sEventToMethod.put("dg_invite", "logInviteEvent");
        sEventToMethod.put("dg_bonus_received", "logBonusReceivedEvent");
    }

    @Override
    public final void logEvent(Activity activity, String eventName, Map<String, String> params) {
        LogUtil.d(TAG, getClass().getSimpleName() + ", logEvent " + eventName + ",params=" + params);
        // A null or empty map is passed on as null, so even dg_login with no params goes to
        // logCustomEvent and never reaches logLoginEvent.
        if (params == null || params.isEmpty()) {
            logCustomEvent(activity, eventName, null);
            return;
        }
        // When the hook cannot be run, the same params go to logCustomEvent instead.
        if (!logStandardEvent(activity, eventName, params)) {
            logCustomEvent(activity, eventName, params);
        }
    }

    private boolean logStandardEvent(Activity activity, String eventName, Map<String, String> params) {
        final String methodName = sEventToMethod.get(eventName);
        if (TextUtils.isEmpty(methodName)) {
            LogUtil.d(TAG, "non-standard event");
            return false;
        }
        try {
            // getDeclaredMethod searches only the runtime class, not its superclasses. A hook
            // declared only here or in an intermediate subclass is not found, and the
            // NoSuchMethodException leads to the custom fallback.
            Method method = getClass().getDeclaredMethod(methodName, Activity.class, String.class, Map.class);
            method.setAccessible(true);
            method.invoke(AbstractEventLogger.this, activity, eventName, params);
            return true;
        } catch (NoSuchMethodException e) {
            LogUtil.i(TAG, getClass().getName() + ", " + e.toString());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        // fall back as custom event
        LogUtil.d(TAG, getClass().getName() + ", " + eventName + " fallback as custom event");
        return false;
    }

    /**
     * Receives events with no params (params is null then), names outside sEventToMethod, and
     * events whose hook could not be invoked. The default does nothing.
     */
    @Keep
    protected void logCustomEvent(Activity activity, String eventName, Map<String, String> params) {
        // to be override
    }
    /**
     * Each hook is reached only by name through sEventToMethod, so renaming one or changing its
     * parameters sends its events to logCustomEvent.
     */
    @Keep
    protected void logLoginEvent(Activity activity, String eventName, Map<String, String> params) {
        // to be override
    }
    @Keep
    protected void logRegisterEvent(Activity activity, String eventName, Map<String, String> params) {
        // to be override
    }

    @Keep
    protected void logPurchaseStartEvent(Activity activity, String eventName, Map<String, String> params) {
        // to be override
    }

    @Keep
    protected void logPurchaseCompleteEvent(Activity activity, String eventName, Map<String, String> params) {
        // to be override
    }

    @Keep
    protected void logLevelAchievedEvent(Activity activity, String eventName, Map<String, String> params) {
        // to be override
    }

    @Keep
    protected void logCreateRoleEvent(Activity activity, String eventName, Map<String, String> params) {
        // to be override
    }

    @Keep
    protected void logAdClickEvent(Activity activity, String eventName, Map<String, String> params) {
        // to be override
    }

    @Keep
    protected void logAdShowEvent(Activity activity, String eventName, Map<String, String> params) {
        // to be override
    }

    @Keep
    protected void logTutorialCompleteEvent(Activity activity, String eventName, Map<String, String> params) {
        // to be override
    }

    @Keep
    protected void logShareEvent(Activity activity, String eventName, Map<String, String> params) {
        // to be override
    }

    @Keep
    protected void logInviteEvent(Activity activity, String eventName, Map<String, String> params) {
        // to be override
    }

    @Keep
    protected void logBonusReceivedEvent(Activity activity, String eventName, Map<String, String> params) {
        // to be override
    }

    /**
     * Reports every method name as supported.
     */
    @Override
    public boolean isSupportMethod(String methodName) {
        return true;
    }

    @Override
    public abstract void init(Context context);
}
