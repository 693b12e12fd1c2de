package io.fennemex.oversea.distribute;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.BuyActivity;
import com.appsflyer.AppsFlyerLib;
import com.elletia.booman.UnityHost;

import io.fennemex.oversea.distribute.plugin.PluginFactory;
import io.fennemex.oversea.distribute.plugin.UserPluginManager;
import io.fennemex.oversea.distribute.util.Resource;
import io.fennemex.oversea.distribute.util.Util;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import standin.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private GameServer server;
    private final SdkCalls sdk = new SdkCalls();
    /**
     * Set by login; pay and finishPurchaseScreen both use it, so every test must log in before it
     * pays.
     */
    private Activity activity;

    @Before
    public void start() throws Exception {
        server = GameServer.start();
        server.reset();
        // Registered before the game starts, so no PayCallback from any step of the test can be
        // missed.
        sdk.listen(PayCallback.class);
    }

    @After
    public void stop() {
        // Unregisters this test's proxy so later tests do not keep recording into a list nobody
        // reads.
        sdk.stop();
    }

    /** Starts the game and logs in through the sample login dialog; answers the fxUid. */
    private String login() throws Exception {
        activity = UnityHost.startLauncher().get();
        UnityHost.type("openId", "payer");
        UnityHost.tap("成功");
        return UserPluginManager.getInstance().getUser(activity).getUserId();
    }

    /** Pays as the game does, a second after any earlier tap (pay drops fast double taps). */
    private void pay(String userId, String goodsId) throws Exception {
        // isFastDoubleClick records a tap now, then the main looper clock moves on one second, so
        // the tap check inside pay sees a second's gap rather than a double tap.
        Util.isFastDoubleClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PayParams params = new PayParams();
        params.setUserId(userId);
        params.setProductId(goodsId);
        // The CP order id is derived from the goods id, e.g. "gems_499" becomes "cp-gems_499",
        // which the first test reads back from the server's order.
        params.setCpOrderId("cp-" + goodsId);
        params.setServerId("s1");
        params.setServerName("Server 1");
        params.setRoleId("r1");
        params.setRoleName("Hero");
        FennemexSdk.getInstance().pay(activity, params);
        // Runs the queued work so the pay dialog or method list is showing before the test taps on
        // it.
        UnityHost.settle();
    }

    private String lastOrder() {
        // Takes the last key in the map's iteration order as the newest order; with no orders yet,
        // get(-1) throws IndexOutOfBoundsException.
        return new ArrayList<>(server.orders.keySet()).get(server.orders.size() - 1);
    }

    /** Test only: the platform's billing answering paid, to the sample pay's result and a Play purchase. */
    private void answerPaid() {
        // Marks the order named by the call's orderId as paid and replies code 200 "ok" with no
        // data; an unknown orderId makes get return null and the put throws.
        GameServer.Route paid = call -> {
            server.orders.get(call.param("orderId")).put("status", "paid");
            return GameServer.fennemex(200, "ok", null);
        };
        // The same route serves the sample's test result and Play's purchase verification, so
        // either pay path ends with the order paid.
        server.route("/api/bill/markTestResult", paid);
        server.route("/api/bill/verifyPurchase", paid);
    }

    @Test
    public void samplePaySuccessIsRefusedUnpaidAndEndsWithTheServersOrderIdWhenPaid() throws Exception {
        String userId = login();
        pay(userId, "gems_499");
        UnityHost.tap("成功");
        // Before answerPaid, tapping 成功 in the sample still ends in failure and the order stays
        // "created": the server's answer decides the outcome, not the tap.
        assertTrue(sdk.toString(), sdk.has("onPayFailure [0, failed]"));
        assertEquals("created", server.orders.get(lastOrder()).get("status"));

        answerPaid();
        // Cleared so the check below sees only this payment's tracking events.
        AppsFlyerLib.events.clear();
        pay(userId, "gems_499");
        UnityHost.tap("成功");
        assertTrue(sdk.toString(), sdk.has("onPaySuccess [" + lastOrder() + "]"));
        assertEquals("paid", server.orders.get(lastOrder()).get("status"));
        assertEquals("cp-gems_499", server.orders.get(lastOrder()).get("cpOrderId"));
        // The trailing comma stops a longer order id that merely starts with this one from
        // matching.
        assertTrue(AppsFlyerLib.events.toString(), AppsFlyerLib.events.toString().contains("af_order_id=" + lastOrder() + ","));
    }

    @Test
    public void failedForbiddenAndLoggedOutPaysFail() throws Exception {
        String userId = login();
        pay(userId, "gems_99");
        UnityHost.tap("失败");
        assertTrue(sdk.toString(), sdk.has("onPayFailure [0, failed]"));
        assertEquals("failed", server.orders.get(lastOrder()).get("status"));

        // The server refuses this goods id; the SDK shows the server's message, dismissed with OK,
        // and the game gets it as the failure text.
        server.forbidGoods("gems_199");
        pay(userId, "gems_199");
        UnityHost.tap("OK");
        assertTrue(sdk.toString(), sdk.has("onPayFailure [0, goods gems_199 cannot be bought now]"));

        FennemexSdk.getInstance().logout(activity);
        UnityHost.settle();
        // After logout, pay fails at once with no dialog, so no tap follows.
        pay(userId, "gems_99");
        assertTrue(sdk.toString(), sdk.has("onPayFailure [0, Please log in first.]"));
    }

    @Test
    public void twoChannelsOpenTheListWhereAChoicePaysAndCloseCancels() throws Exception {
        // A second channel makes pay open a method list instead of going straight to the sample
        // pay.
        server.payChannels.add(GameServer.channel(2, "Web", 2));
        answerPaid();
        String userId = login();
        pay(userId, "gems_499");
        ((ListView) ShadowDialog.getLatestDialog().findViewById(Resource.id.dg_method_list)).performItemClick(null, 0, 0);
        // Position 0 chose the first channel, the sample; settling lets its dialog open before 成功
        // is tapped.
        UnityHost.settle();
        UnityHost.tap("成功");
        assertTrue(sdk.toString(), sdk.has("onPaySuccess [" + lastOrder() + "]"));

        pay(userId, "gems_499");
        // Cancelling the method list itself ends the payment with onPayCancel.
        UnityHost.tap("Cancel");
        assertTrue(sdk.toString(), sdk.has("onPayCancel []"));

        // the web channel opens the order's page; closing it ends the payment
        pay(userId, "gems_499");
        ((ListView) ShadowDialog.getLatestDialog().findViewById(Resource.id.dg_method_list)).performItemClick(null, 1, 1);
        UnityHost.settle();
        ShadowDialog.getLatestDialog().findViewById(Resource.id.dg_web_close).performClick();
        UnityHost.settle();
        // Two cancels in total: one from the method list, one from closing the web channel's page.
        assertEquals(sdk.toString(), 2, Collections.frequency(sdk.calls, "onPayCancel []"));
    }

    @Test
    public void googlePayEndsUnpaidAsCancelAndPaidAfterVerifyAndConsume() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PaidBillingService billing = Robolectric.setupService(PaidBillingService.class);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, PaidBillingService.class), billing.onBind(bind));
        // Loads the shared plugin config first; the two lines after it disable the sample Google
        // pay and enable the Play one under plugin type 2.
        PluginFactory.getInstance().getConfig(app);
        PluginFactory.getInstance().getItemConfig(app, 2, "sample.GooglePayImpl").setBanned(1);
        PluginFactory.getInstance().getItemConfig(app, 2, "GooglePayImpl").setBanned(0);
        try {
            String userId = login();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // billing setup, 3 s after login
            UnityHost.settle();
            pay(userId, "gems_499");
            // paid is still false, so the buy screen carries no purchase and the payment ends as a
            // cancel.
            finishPurchaseScreen();
            assertTrue(sdk.toString(), sdk.has("onPayCancel []"));

            answerPaid();
            billing.paid = true;
            pay(userId, "gems_499");
            finishPurchaseScreen();
            assertTrue(sdk.toString(), sdk.has("onPaySuccess [" + lastOrder() + "]"));
            // "consumed" rather than "paid" shows the purchase went on to be consumed after
            // verifyPurchase marked it paid.
            assertEquals("consumed", server.orders.get(lastOrder()).get("status"));
        } finally {
            // PluginFactory is a shared singleton, so the sample-first setting is put back even
            // when an assertion fails.
            PluginFactory.getInstance().getItemConfig(app, 2, "sample.GooglePayImpl").setBanned(0);
            PluginFactory.getInstance().getItemConfig(app, 2, "GooglePayImpl").setBanned(1);
        }
    }

    /** Test only: the billing stand-in made to answer paid, the item owned until it is consumed. */
    public static class PaidBillingService extends BillingService {
        /**
         * Until a test sets this, buyScreen returns the parent's screen unchanged.
         */
        boolean paid;

        @Override
        protected Intent buyScreen(String packageName, String sku, String developerPayload) {
            if (!paid) {
                return super.buyScreen(packageName, sku, developerPayload);
            }
            // The orderId suffix counts owned purchases, e.g. "GPA.0000-0" for the first; the
            // random token is the key the purchase is owned under until it is consumed.
            JSONObject purchase = json("orderId", "GPA.0000-" + owned.size(), "packageName", packageName,
                    "productId", sku, "purchaseTime", System.currentTimeMillis(), "purchaseState", 0,
                    "developerPayload", developerPayload, "purchaseToken", UUID.randomUUID().toString());
            synchronized (this) {
                owned.put(purchase.optString("purchaseToken"), purchase);
            }
            // Adds a success code, the purchase JSON and its signature to the parent's screen
            // intent, the extras a completed purchase returns.
            return super.buyScreen(packageName, sku, developerPayload).putExtra("RESPONSE_CODE", 0)
                    .putExtra("INAPP_PURCHASE_DATA", purchase.toString())
                    .putExtra("INAPP_DATA_SIGNATURE", sign(purchase.toString()));
        }
    }

    /** Does the platform's part: runs the purchase screen that pay started, hands its result back. */
    private void finishPurchaseScreen() throws Exception {
        // The next started activity is the purchase screen pay launched. Its result code and
        // intent go back to the game activity under the request code of the last IntentSender
        // request, as the platform would return them.
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity buy = Robolectric.buildActivity(BuyActivity.class, screen).setup().get();
        shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
                shadowOf(buy).getResultCode(), shadowOf(buy).getResultIntent());
        UnityHost.settle();
    }
}
