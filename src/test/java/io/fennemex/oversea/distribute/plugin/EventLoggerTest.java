/*
 * Checks that game events, whether sent through the host's Android call or through the SDK's
 * logEvent, reach the AppsFlyer and Facebook event loggers, whose recorded calls are read back
 * from the static events lists of those classes. Each test clears both lists and starts a fresh
 * launcher activity first. After each test the Facebook plugin's upload_custom_event param is put
 * back to "1", because that param map belongs to the shared factory config, which one test
 * changes.
 */
package io.fennemex.oversea.distribute.plugin;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.elletia.booman.UnityHost;
import com.facebook.appevents.AppEventsLogger;

import io.fennemex.oversea.distribute.FennemexSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventLoggerTest {
    private Activity activity;

    @Before
    public void start() throws Exception {
        // The lists are static on the logger classes, so calls from an earlier test would
        // otherwise still be in them.
        AppsFlyerLib.events.clear();
        AppEventsLogger.events.clear();
        activity = UnityHost.startLauncher().get();
    }

    @After
    public void restore() {
        facebookParams().put("upload_custom_event", "1");
    }

    /**
     * getConfig is called with the application before getItemConfig so that the config is loaded;
     * the second test relies on a put into the returned map changing what the Facebook plugin is
     * given.
     */
    private static Map<String, String> facebookParams() {
        PluginFactory factory = PluginFactory.getInstance();
        factory.getConfig(RuntimeEnvironment.getApplication());
        return factory.getItemConfig(null, IPlugin.PLUGIN_TYPE_EVENT_LOG, "FacebookEventLoggerImpl").getParams();
    }

    /**
     * Pairs alternate arguments, so params("boss", "dragon") gives {boss=dragon}; an odd count
     * throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    @Test
    public void finishTutorialReachesAppsFlyerAndFacebook() throws Exception {
        UnityHost.call(activity, "AndroidCall_DoTrackFinishTutorial", "");
        // The list is passed as the message so that a failure shows every call that was recorded;
        // Facebook gets the tutorial name both as a JSON tutorial_id and as fb_content_id.
        assertTrue(AppsFlyerLib.events.toString(), AppsFlyerLib.events.contains("AppsFlyer trackEvent "
                + "af_tutorial_completion {af_content=Finish Tutorial!, af_content_id=1, af_success=1}"));
        assertTrue(AppEventsLogger.events.toString(), AppEventsLogger.events.contains("AppEventsLogger logEvent "
                + "fb_mobile_tutorial_completion {fb_content={\"tutorial_id\":\"Finish Tutorial!\"}, "
                + "fb_content_id=Finish Tutorial!, fb_success=1}"));
    }

    @Test
    public void customEventReachesBothUnlessFacebookUploadIsOff() throws Exception {
        FennemexSdk.getInstance().logEvent(activity, "boss_defeated", params("boss", "dragon"));
        assertTrue(AppsFlyerLib.events.contains("AppsFlyer trackEvent boss_defeated {boss=dragon}"));
        assertTrue(AppEventsLogger.events.contains("AppEventsLogger logEvent boss_defeated {boss=dragon}"));

        // The launcher is started again after the change so that the plugins are set up with
        // upload_custom_event at "0".
        facebookParams().put("upload_custom_event", "0");
        activity = UnityHost.startLauncher().get();
        AppsFlyerLib.events.clear();
        AppEventsLogger.events.clear();
        FennemexSdk.getInstance().logEvent(activity, "boss_defeated", params("boss", "dragon"));
        assertTrue(AppsFlyerLib.events.contains("AppsFlyer trackEvent boss_defeated {boss=dragon}"));
        // With upload off, AppsFlyer still gets the custom event but Facebook gets none.
        assertTrue(AppEventsLogger.events.toString(), AppEventsLogger.events.isEmpty());
    }

    @Test
    public void purchaseCompleteMapsToAfPurchaseAndEmptyNamesAreRefused() {
        AppsFlyerLib.events.clear();
        FennemexSdk.getInstance().logEvent(activity, "dg_purchase_complete", params("dg_content_type", "product",
                "dg_content_id", "gems_100", "dg_order_id", "o1", "dg_content_num", "1",
                "dg_currency", "EUR", "dg_currency_amount", "4.99"));
        // The dg_ keys become af_ ones: o1 feeds both af_order_id and af_content, and 4.99 feeds
        // both af_price and af_revenue; comparing the whole list also proves that nothing else was
        // logged.
        assertEquals("[AppsFlyer trackEvent af_purchase {af_content=o1, af_content_id=gems_100, "
                + "af_content_type=product, af_currency=EUR, af_order_id=o1, af_price=4.99, af_quantity=1, "
                + "af_revenue=4.99}]", AppsFlyerLib.events.toString());

        AppsFlyerLib.events.clear();
        AppEventsLogger.events.clear();
        FennemexSdk.getInstance().logEvent(activity, "", params("boss", "dragon"));
        // An empty event name must reach neither logger, so both lists print as [] and join to
        // [][].
        assertEquals("[][]", AppsFlyerLib.events.toString() + AppEventsLogger.events);
    }
}
