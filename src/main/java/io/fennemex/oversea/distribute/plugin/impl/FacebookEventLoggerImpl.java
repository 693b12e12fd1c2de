/*
 * Sends the framework's analytics events to Facebook App Events, translating the internal dg_
 * parameter names into Facebook's standard event names and parameters. init creates the
 * AppEventsLogger and reads the upload_custom_event switch, so it has to run before any log
 * method, since they all use the logger. Each log method first sends the bare event name when
 * params are null or empty. Otherwise it pulls its fields through getParam, which turns missing
 * values into empty strings, and parses numeric fields with fixed fallbacks.
 */
package io.fennemex.oversea.distribute.plugin.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import io.fennemex.oversea.distribute.data.FennemexConfig;
import io.fennemex.oversea.distribute.plugin.AbstractEventLogger;
import io.fennemex.oversea.distribute.plugin.IPlugin;
import io.fennemex.oversea.distribute.plugin.PluginFactory;
import io.fennemex.oversea.distribute.util.LogUtil;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;
import java.util.Set;

public class FacebookEventLoggerImpl extends AbstractEventLogger {
    private AppEventsLogger logger;
    /**
     * Stays false unless init finds a plugin config with a params map; then only an explicit "0"
     * turns upload off, and a missing key turns it on.
     */
    private boolean uploadCustomEvent = false;

    @Override
    public void init(Context context) {
        // Automatic app-event logging and advertiser ID collection are switched on before the
        // logger is created.
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        FacebookSdk.setAdvertiserIDCollectionEnabled(true);
        logger=AppEventsLogger.newLogger(context);

        FennemexConfig.PluginItemConfig config = PluginFactory.getInstance().getItemConfig(context, IPlugin.PLUGIN_TYPE_EVENT_LOG, "FacebookEventLoggerImpl");
        if(config!=null) {
            Map<String, String> params = config.getParams();
            if(params!=null) {
                String uploadCustomEventStr = params.get("upload_custom_event");//0:不上传，1（或其他）：上传
                uploadCustomEvent = !"0".equals(uploadCustomEventStr);
            }
        }
    }

    @Override
    protected void logCustomEvent(Activity activity, String eventName, Map<String, String> params) {
        if(!uploadCustomEvent) {
            LogUtil.e("facebook", "ignore custom event:"+eventName);
            return;
        }

        // Checked only after the upload switch, so when custom upload is off even an event without
        // params is dropped.
        if(logEmptyParamEvent(eventName, params)) return;

        Bundle bundle = new Bundle();
        Set<Map.Entry<String,String>> entries = params.entrySet();
        // Every parameter is forwarded as a string under its original key, without renaming.
        for (Map.Entry<String, String> entry : entries) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        logger.logEvent(eventName, bundle);
    }

    @Override
    protected void logLevelAchievedEvent(Activity activity, String eventName, Map<String, String> params) {
        if(logEmptyParamEvent(eventName, params)) return;

        // Only dg_content is forwarded, as fb_level; any other params are dropped.
        String level = getParam(params, eventName, "dg_content");

        Bundle bundle = new Bundle();
        bundle.putString("fb_level", level);
        logger.logEvent("fb_mobile_level_achieved", bundle);
    }

    @Override
    protected void logRegisterEvent(Activity activity, String eventName, Map<String, String> params) {
        if(logEmptyParamEvent(eventName, params)) return;

        String method = getParam(params, eventName, "dg_register_method");

        Bundle bundle = new Bundle();
        bundle.putString("fb_registration_method", method);
        // The currency is fixed to USD for registrations, whatever the params hold.
        bundle.putString("fb_currency", "USD");
        logger.logEvent("fb_mobile_complete_registration", bundle);
    }

    @Override
    protected void logTutorialCompleteEvent(Activity activity, String eventName, Map<String, String> params) {
        if(logEmptyParamEvent(eventName, params)) return;

        String tutorialId = getParam(params, eventName, "dg_content");

        Bundle bundle = new Bundle();
        bundle.putString("fb_success", "1");
        bundle.putString("fb_content_id", tutorialId);

        // fb_content is a small JSON object built by hand; for tutorial id t1 it is
        // {"tutorial_id":"t1"}.
        StringBuilder contentBuilder = new StringBuilder();
        contentBuilder.append("{");
        contentBuilder.append("\"tutorial_id\":\"");
        contentBuilder.append(tutorialId);
        contentBuilder.append("\"");
        contentBuilder.append("}");
        bundle.putString("fb_content", contentBuilder.toString());

        logger.logEvent("fb_mobile_tutorial_completion", bundle);
    }

    @Override
    protected void logPurchaseStartEvent(Activity activity, String eventName, Map<String, String> params) {
        if(logEmptyParamEvent(eventName, params)) return;

        String contentType = getParam(params, eventName, "dg_content_type");
        String orderId = getParam(params, eventName, "dg_order_id");
        String contentId = getParam(params, eventName, "dg_content_id");
        String contentNumStr = getParam(params, eventName, "dg_content_num");
        // A missing or unparsable count leaves the -1 sentinel, which becomes 1: "" gives 1, "3"
        // gives 3, and an explicit "-1" also gives 1.
        int contentNum = -1;
        try {
            contentNum = Integer.parseInt(contentNumStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(contentNum == -1) contentNum = 1;

        String currency = getParam(params, eventName, "dg_currency");
        String currencyAmountStr = getParam(params, eventName, "dg_currency_amount");
        // Amounts fall back the same way but any negative is clamped to 0: "abc" gives 0, "-5"
        // gives 0, "12.5" gives 12.5.
        double currencyAmount = -1;
        try {
            currencyAmount = Double.parseDouble(currencyAmountStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(currencyAmount<0) currencyAmount = 0;

        Bundle bundle = new Bundle();
        bundle.putString("fb_content_type", contentType);
        bundle.putString("fb_content_id", contentId);
        bundle.putString("fb_order_id", orderId);
        bundle.putInt("fb_num_items", contentNum);
        bundle.putString("fb_currency", currency);
        bundle.putString("fb_payment_info_available", "0");
        // The amount is passed as the event's value to sum; payment info is always reported as
        // unavailable.
        logger.logEvent("fb_mobile_initiated_checkout", currencyAmount, bundle);
    }

    @Override
    protected void logPurchaseCompleteEvent(Activity activity, String eventName, Map<String, String> params) {
        if(logEmptyParamEvent(eventName, params)) return;

        String contentType = getParam(params, eventName, "dg_content_type");
        String orderId = getParam(params, eventName, "dg_order_id");
        String contentId = getParam(params, eventName, "dg_content_id");
        String contentNumStr = getParam(params, eventName, "dg_content_num");
        int contentNum = -1;
        try {
            contentNum = Integer.parseInt(contentNumStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(contentNum == -1) contentNum = 1;
        String currency = getParam(params, eventName, "dg_currency");
        String currencyAmountStr = getParam(params, eventName, "dg_currency_amount");
        double currencyAmount = -1;
        try {
            currencyAmount = Double.parseDouble(currencyAmountStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(currencyAmount<0) currencyAmount = 0;

        Bundle bundle = new Bundle();
        bundle.putString("fb_content_type", contentType);
        bundle.putString("fb_content_id", contentId);
        bundle.putString("fb_order_id", orderId);
        bundle.putInt("fb_num_items", contentNum);
        bundle.putString("fb_currency", currency);

        // Built from the double, so it carries the double's exact binary value rather than its
        // decimal text; 0.1 becomes 0.1000000000000000055511151231257827021181583404541015625.
        BigDecimal amoutFB = new BigDecimal(currencyAmount);
        Currency currencyFB = null;
        try{
            // Currency.getInstance throws for an empty or unrecognised ISO code, so a missing
            // dg_currency also ends up as USD.
            currencyFB = Currency.getInstance(currency);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(currencyFB == null) currencyFB = Currency.getInstance("USD");//fb没有此币种

        // Purchases go through logPurchase rather than logEvent, so amount and currency are passed
        // as typed values next to the bundle.
        logger.logPurchase(amoutFB, currencyFB, bundle);
    }

    @Override
    protected void logAdClickEvent(Activity activity, String eventName, Map<String, String> params) {
        if(logEmptyParamEvent(eventName, params)) return;

        String adType = getParam(params, eventName, "dg_content_type");
        String fxOrderId = getParam(params, eventName, "dg_order_id");

        Bundle bundle = new Bundle();
        // Ad events send the type as ad_type and dg_order_id as fb_order_id, under the custom
        // names AdClick here and AdImpression below.
        bundle.putString("ad_type", adType);
        bundle.putString("fb_order_id", fxOrderId);
        logger.logEvent("AdClick", bundle);
    }

    @Override
    protected void logAdShowEvent(Activity activity, String eventName, Map<String, String> params) {
        if(logEmptyParamEvent(eventName, params)) return;

        String adType = getParam(params, eventName, "dg_content_type");
        String fxOrderId = getParam(params, eventName, "dg_order_id");

        Bundle bundle = new Bundle();
        bundle.putString("ad_type", adType);
        bundle.putString("fb_order_id", fxOrderId);
        logger.logEvent("AdImpression", bundle);
    }

    /**
     * Never returns null: a missing or empty value is logged as an error with the event name and
     * replaced by an empty string.
     */
    private String getParam(Map<String, String> params, String eventName, String key) {
        String value = params.get(key);
        if(TextUtils.isEmpty(value)) {
            Log.e("FacebookEventLoggerImpl", eventName+" without param "+key);
            value="";
        }
        return value;
    }

    /**
     * Returns true after logging just the event name when there are no params, telling the caller
     * to stop; otherwise it returns false without logging anything.
     */
    private boolean logEmptyParamEvent(String eventName, Map<String, String> params) {
        if(params==null || params.isEmpty()) {
            logger.logEvent(eventName);
            return true;
        }
        return false;
    }
}
