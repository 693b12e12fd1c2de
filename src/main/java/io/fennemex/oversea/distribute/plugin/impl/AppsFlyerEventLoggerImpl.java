/*
 * Turns the SDK's generic event calls into AppsFlyer tracking calls. init reads the app key from
 * the plugin configuration, starts the shared AppsFlyerLib singleton and sets a customer user id,
 * and every event method then uses that singleton. Each typed handler maps incoming dg_ string
 * parameters onto an AppsFlyer event name and af_ keys before calling trackEvent. Except for
 * logCustomEvent, each handler first goes through logEmptyParamEvent, which sends the raw event
 * name with no values and stops when the parameter map is null or empty. Individual missing
 * parameters are logged by getParam and sent as empty strings.
 */
package io.fennemex.oversea.distribute.plugin.impl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;

import io.fennemex.oversea.distribute.FennemexSdk;
import io.fennemex.oversea.distribute.data.FennemexConfig;
import io.fennemex.oversea.distribute.plugin.AbstractEventLogger;
import io.fennemex.oversea.distribute.plugin.IPlugin;
import io.fennemex.oversea.distribute.plugin.PluginFactory;
import io.fennemex.oversea.distribute.util.DeviceUUIDUtil;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerEventLoggerImpl extends AbstractEventLogger {

    @Override
    protected void logCustomEvent(Activity activity, String event, Map<String, String> params) {
        // The map stays null when params is null or empty, so the event goes out with no values.
        // Otherwise each value is copied unchanged into an Object-valued map, because trackEvent
        // takes Map<String, Object>.
        Map<String, Object> map = null;
        if (params != null && !params.isEmpty()) {
            map = new HashMap<>();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                map.put(key, value);
            }
        }
        // Uses the activity passed in, unlike logEmptyParamEvent, which uses the application held
        // by FennemexSdk.
        AppsFlyerLib.getInstance().trackEvent(activity, event, map);
    }
    @Override
    public void init(Context context) {
        // Every callback has an empty body, so conversion and attribution results from the library
        // are received and dropped.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {

            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {

            }

            @Override
            public void onAttributionFailure(String errorMessage) {

            }
        };
        // The config is looked up by the event-log plugin type and the literal class name, so
        // renaming this class without updating that string stops the key from being found.
        FennemexConfig.PluginItemConfig itemConfig = PluginFactory.getInstance().getItemConfig(context, IPlugin.PLUGIN_TYPE_EVENT_LOG, "AppsFlyerEventLoggerImpl");
        // With no config or no params map the key stays empty. If the params map lacks
        // "appsflyer_app_key", get returns null and that null is what init receives.
        String appkey = "";
        if (itemConfig != null && itemConfig.getParams() != null) {
            appkey = itemConfig.getParams().get("appsflyer_app_key");
        }
        // The application context is passed, so the library gets the application-scoped context
        // rather than whatever context init itself received.
        AppsFlyerLib.getInstance().init(appkey, conversionListener, context.getApplicationContext());
        // The customer user id is set after init and before tracking starts, so it is already in
        // place when startTracking runs.
        setCustomId(context);
        // Tracking starts with the application held by FennemexSdk, not the context passed in.
        AppsFlyerLib.getInstance().startTracking(FennemexSdk.getInstance().getApplication());
    }

    /**
     * Keeps an id already stored under APP_USER_ID. Only when that is empty does it fall back to
     * the device UUID with hyphens removed, e.g. "12ab-34cd" becomes "12ab34cd". If both are empty
     * or null, that value is passed on as is.
     */
    private void setCustomId(Context context) {
        AppsFlyerProperties appsFlyerProperties = AppsFlyerProperties.getInstance();
        String customerUserId = appsFlyerProperties.getString(AppsFlyerProperties.APP_USER_ID);
        if (TextUtils.isEmpty(customerUserId)) {
            customerUserId = DeviceUUIDUtil.getDeviceUUID(context);
            if (!TextUtils.isEmpty(customerUserId)) {
                customerUserId = customerUserId.replaceAll("-", "");
            }
        }
        AppsFlyerLib.getInstance().setCustomerUserId(customerUserId);
    }

    @Override
    protected void logLevelAchievedEvent(Activity activity, String event, Map<String, String> params) {
        // With params null or empty, the raw event name is sent with no values and the
        // af_level_achieved event below is not sent.
        if (logEmptyParamEvent(event, params)) {
            return;
        }
        String content = getParam(params, event, "dg_content");
        Map<String, Object> map = new HashMap<>();
        map.put("af_level", content);
        AppsFlyerLib.getInstance().trackEvent(activity, "af_level_achieved", map);
    }

    @Override
    protected void logRegisterEvent(Activity activity, String event, Map<String, String> params) {
        if (logEmptyParamEvent(event, params)) {
            return;
        }
        String registerMethod = getParam(params, event, "dg_register_method");
        Map<String, Object> map = new HashMap<>();
        map.put("af_registration_method", registerMethod);
        AppsFlyerLib.getInstance().trackEvent(activity, "af_complete_registration", map);
    }

    @Override
    protected void logTutorialCompleteEvent(Activity activity, String event, Map<String, String> params) {
        if (logEmptyParamEvent(event, params)) {
            return;
        }
        String content = getParam(params, event, "dg_content");
        String contentId = getParam(params, event, "dg_content_id");
        Map<String, Object> map = new HashMap<>();
        map.put("af_content", content);
        map.put("af_content_id", contentId);
        // af_success is always "1"; nothing in params can change it.
        map.put("af_success", "1");
        AppsFlyerLib.getInstance().trackEvent(activity, "af_tutorial_completion", map);
    }

    @Override
    protected void logPurchaseCompleteEvent(Activity activity, String event, Map<String, String> params) {
        if (logEmptyParamEvent(event, params)) {
            return;
        }
        String contentType = getParam(params, event, "dg_content_type");
        String orderId = getParam(params, event, "dg_order_id");
        String contentId = getParam(params, event, "dg_content_id");
        String contentQuantity = getParam(params, event, "dg_content_num");
        try {
            Integer.parseInt(contentQuantity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String currency = getParam(params, event, "dg_currency");
        String revenue = getParam(params, event, "dg_currency_amount");
        // Starting at -1 means an unparsable revenue, including the "" getParam returns for a
        // missing key, falls through to the clamp below. For example "4.99" stays 4.99, while
        // "abc" and "-3" both become 0.
        double value = -1;
        try {
            value = Double.parseDouble(revenue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (value < 0) {
            value = 0;
        }
        // The clamped value is sent as both af_revenue and af_price, and the order id as both
        // af_content and af_order_id. The quantity goes out as the original string, not as a
        // parsed number.
        Map<String, Object> map = new HashMap<>();
        map.put("af_content_type", contentType);
        map.put("af_content_id", contentId);
        map.put("af_revenue", value);
        map.put("af_currency", currency);
        map.put("af_content", orderId);
        map.put("af_price", value);
        map.put("af_quantity", contentQuantity);
        map.put("af_order_id", orderId);
        AppsFlyerLib.getInstance().trackEvent(activity, "af_purchase", map);
    }

    @Override
    protected void logShareEvent(Activity activity, String event, Map<String, String> params) {
        if (logEmptyParamEvent(event, params)) {
            return;
        }
        String content = getParam(params, event, "dg_content");
        Map<String, Object> map = new HashMap<>();
        map.put("af_description", content);
        AppsFlyerLib.getInstance().trackEvent(activity, "af_share", map);
    }

    @Override
    protected void logInviteEvent(Activity activity, String event, Map<String, String> params) {
        if (logEmptyParamEvent(event, params)) {
            return;
        }
        String content = getParam(params, event, "dg_content");
        Map<String, Object> map = new HashMap<>();
        map.put("af_description", content);
        AppsFlyerLib.getInstance().trackEvent(activity, "af_invite", map);
    }

    @Override
    protected void logLoginEvent(Activity activity, String event, Map<String, String> params) {
        // The session is reported before the empty-params check, so it happens even for login
        // events that carry no parameters.
        AppsFlyerLib.getInstance().reportTrackSession(activity);
        if (logEmptyParamEvent(event, params)) {
            return;
        }
        // The registration method is sent under af_description, not af_registration_method as in
        // logRegisterEvent.
        String registerMethod = getParam(params, event, "dg_register_method");
        Map<String, Object> map = new HashMap<>();
        map.put("af_description", registerMethod);
        AppsFlyerLib.getInstance().trackEvent(activity, "af_login", map);
    }

    @Override
    protected void logBonusReceivedEvent(Activity activity, String event, Map<String, String> params) {
        if (logEmptyParamEvent(event, params)) {
            return;
        }
        String content = getParam(params, event, "dg_content");
        Map<String, Object> map = new HashMap<>();
        // Both the key and the event name here lack the af_ prefix the other handlers use.
        map.put("bonus_type", content);
        AppsFlyerLib.getInstance().trackEvent(activity, "bonus_claimed", map);
    }

    @Override
    protected void logAdClickEvent(Activity activity, String event, Map<String, String> params) {
        if (logEmptyParamEvent(event, params)) {
            return;
        }
        // The ad type is read from dg_content_type and the ad unit from dg_order_id, and the
        // currency is fixed at "USD" whatever the caller passes.
        String format = getParam(params, event, "dg_content_type");
        String adUnit = getParam(params, event, "dg_order_id");
        Map<String, Object> map = new HashMap<>();
        map.put("af_adrev_ad_type", format);
        map.put("af_currency", "USD");
        map.put("af_content_id", adUnit);
        AppsFlyerLib.getInstance().trackEvent(activity, "af_ad_click", map);
    }

    @Override
    protected void logAdShowEvent(Activity activity, String event, Map<String, String> params) {
        if (logEmptyParamEvent(event, params)) {
            return;
        }
        // Uses the same mapping as logAdClickEvent and differs only in the event name af_ad_view.
        String format = getParam(params, event, "dg_content_type");
        String adUnit = getParam(params, event, "dg_order_id");
        Map<String, Object> map = new HashMap<>();
        map.put("af_adrev_ad_type", format);
        map.put("af_currency", "USD");
        map.put("af_content_id", adUnit);
        AppsFlyerLib.getInstance().trackEvent(activity, "af_ad_view", map);
    }

    /**
     * Expects params to be non-null, which the callers ensure by passing logEmptyParamEvent first.
     * A null or empty value is logged with the event and key and replaced by "", so the maps built
     * from it never hold null.
     */
    private String getParam(Map<String, String> params, String event, String key) {
        String content = params.get(key);
        if (TextUtils.isEmpty(content)) {
            Log.e("AppsFlyerEventLogger", event + " without param " + key);
            content = "";
        }
        return content;
    }

    /**
     * Returns true when it has already sent the event, telling the caller to stop. The name sent
     * is the caller's raw event, not the af_ name the handler would map it to.
     */
    private boolean logEmptyParamEvent(String event, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            Map<String, Object> map = null;
            AppsFlyerLib.getInstance().trackEvent(FennemexSdk.getInstance().getApplication(), event, map);
            return true;
        }
        return false;
    }
}
