/*
 * Talks to the Google Play billing service through its AIDL binder. startSetup must run first and
 * succeed, since every later call uses the bound service. Inventory queries and consumption each
 * run on a new thread and post their listener to the main looper. launchPurchaseFlow runs on the
 * caller's thread and keeps the request code, item type and listener of the one purchase in flight
 * until handleActivityResult, fed from the activity's onActivityResult, matches and ends it.
 * setPurchaseVerifier is needed before any purchase completes.
 */
package io.fennemex.oversea.distribute.plugin.impl.googlepay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play in-app billing (version 3) through the billing service's AIDL interface: binds the
 * service, queries owned purchases and product details, starts the purchase screen and consumes
 * purchases. A purchase result comes back through handleActivityResult and is checked by the
 * PurchaseVerifier before it is reported as successful. Listeners run on the main thread.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    private static final int API_VERSION = 3;

    /**
     * These codes come from the billing service itself: 0 is success and 3 means billing is
     * unavailable.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * The helper's own client-side failure codes are negative, which keeps them apart from the
     * service's non-negative codes.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    private final Context context;
    /**
     * Listeners are posted here so they run on the main thread even when the work ran on a
     * background thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLog;
    private PurchaseVerifier purchaseVerifier;
    /**
     * Set once the binder connects and cleared on disconnect or dispose; the query, consume and
     * purchase calls read it directly, so they need a finished setup.
     */
    private IInAppBillingService service;
    /**
     * Kept so dispose can unbind; null when binding was refused.
     */
    private ServiceConnection serviceConnection;

    // the purchase in flight
    private int requestCode;
    /**
     * Item type of the purchase in flight, handed to the PurchaseVerifier along with the result.
     */
    private String purchasingItemType;
    /**
     * Non-null only while a purchase is in flight; handleActivityResult ignores results while it
     * is null.
     */
    private OnIabPurchaseFinishedListener purchaseListener;

    /**
     * @param base64Key the app's licence key; unused here, the PurchaseVerifier checks each
     *                  purchase instead
     */
    public IabHelper(Context context, String base64Key) {
        // The application context is kept, so the service binding is not tied to any one activity.
        this.context = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public void setPurchaseVerifier(PurchaseVerifier verifier) {
        purchaseVerifier = verifier;
    }

    /**
     * Binds the billing service and asks whether in-app billing is supported.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Connection callbacks arrive on the main thread, so the setup listener runs there too.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable"));
                    return;
                }
                try {
                    // Only in-app support is checked; subscriptions are not tested during setup.
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), "inapp");
                    listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Setup successful" : "In-app billing not supported"));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up"));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // When bindService returns false no billing service could be bound, and the connection is
        // dropped so dispose will not try to unbind it.
        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            serviceConnection = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable"));
        }
    }

    public void dispose() {
        // Only a connection that was made is unbound; clearing purchaseListener makes any late
        // purchase result be ignored.
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
        }
        serviceConnection = null;
        service = null;
        purchaseListener = null;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        // Owned purchases only, with no product details.
        queryInventoryAsync(false, null, listener);
    }

    /**
     * Owned purchases of both item types, with the details of the owned and the given products when
     * querySkuDetails is set.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One inventory collects both item types, in-app first and then subscriptions.
                Inventory inventory = new Inventory();
                IabResult result;
                try {
                    for (String itemType : new String[] {"inapp", "subs"}) {
                        int response = queryPurchases(inventory, itemType);
                        if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
                            response = querySkuDetails(inventory, itemType, moreSkus);
                        }
                        // The first non-OK code stops the loop, and the listener gets that code
                        // with a null inventory; e.g. in-app OK but subscriptions answering 3
                        // yields result 3 and no inventory.
                        if (response != BILLING_RESPONSE_RESULT_OK) {
                            post(listener, new IabResult(response, "Error refreshing inventory"), null);
                            return;
                        }
                    }
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while refreshing inventory");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad response while refreshing inventory");
                }
                post(listener, result, inventory);
            }
        }).start();
    }

    private void post(final QueryInventoryFinishedListener listener, final IabResult result, final Inventory inventory) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    private int queryPurchases(Inventory inventory, String itemType) throws RemoteException, JSONException {
        String continuationToken = null;
        do {
            // The service returns owned purchases in pages; a non-null continuation token asks for
            // the next page.
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), itemType, continuationToken);
            int response = owned.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The data and signature lists are parallel, so the entries at the same index belong
            // to the same purchase.
            for (int i = 0; i < data.size(); i++) {
                inventory.addPurchase(new Purchase(itemType, data.get(i), signatures.get(i)));
            }
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (continuationToken != null);
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(Inventory inventory, String itemType, List<String> moreSkus) throws RemoteException, JSONException {
        // The products to describe are the owned ones of this item type plus moreSkus. moreSkus is
        // added for both item types, and a product that is both owned and in moreSkus is listed
        // twice.
        ArrayList<String> skus = new ArrayList<>();
        for (Purchase purchase : inventory.getAllPurchases()) {
            if (purchase.getItemType().equals(itemType)) {
                skus.add(purchase.getSku());
            }
        }
        if (moreSkus != null) {
            skus.addAll(moreSkus);
        }
        // With nothing to ask about, the service is not called and the step counts as a success.
        if (skus.isEmpty()) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skus);
        Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), itemType, query);
        int response = details.getInt("RESPONSE_CODE");
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return response;
        }
        for (String json : details.getStringArrayList("DETAILS_LIST")) {
            inventory.addSkuDetails(new SkuDetails(json));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Consumption runs on its own thread and uses the purchase token. On the main thread, the
     * listener gets the service's code, or -1001 on a remote exception.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while consuming " + purchase.getSku());
                }
                final IabResult consumeResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, consumeResult);
                    }
                });
            }
        }).start();
    }

    /**
     * Starts the purchase screen for sku; its result must be passed to handleActivityResult.
     *
     * @param payload kept in the purchase as its developerPayload
     */
    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int rc,
                                   OnIabPurchaseFinishedListener listener, String payload) {
        try {
            // This runs on the caller's thread, unlike queries and consumption.
            Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, payload);
            int response = buy.getInt("RESPONSE_CODE");
            // When the buy intent is refused, the listener hears the service's code directly and
            // no flow state is kept.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
            // The flow's state is stored before the screen starts, so handleActivityResult can
            // recognise the result by rc.
            requestCode = rc;
            purchasingItemType = itemType;
            purchaseListener = listener;
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), rc, new Intent(), 0, 0, 0);
        } catch (RemoteException e) {
            // Failures clear purchaseListener so no later result is taken for this flow.
            purchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        } catch (android.content.IntentSender.SendIntentException e) {
            purchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent"), null);
        }
    }

    /**
     * Ends the purchase in flight when requestCode is its own: a cancelled screen is the user's
     * cancel (-1005), a returned purchase is reported after the PurchaseVerifier accepts it.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or with no purchase in flight, are left for other
        // handlers.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return;
        }
        final OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before anything is reported, so each flow ends once and a repeated result is
        // ignored.
        purchaseListener = null;
        if (debugLog) {
            Log.d(TAG, "purchase result " + resultCode + ", " + data);
        }
        // RESULT_CANCELED is reported as the user's cancel (-1005) with no purchase, whatever the
        // intent carries.
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled"), null);
            return;
        }
        // A missing RESPONSE_CODE counts as OK. Anything else unexpected, such as a non-OK code or
        // no purchase data, becomes -1002.
        if (resultCode != Activity.RESULT_OK || data == null
                || data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK) != BILLING_RESPONSE_RESULT_OK
                || data.getStringExtra("INAPP_PURCHASE_DATA") == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Unknown purchase response"), null);
            return;
        }
        // The listener hears success (0) or -1003 only once the verifier answers, along with the
        // purchase the verifier hands back.
        purchaseVerifier.verifyPurchase(purchasingItemType, data.getStringExtra("INAPP_PURCHASE_DATA"),
                data.getStringExtra("INAPP_DATA_SIGNATURE"), new OnPurchaseVerfyResultListener() {
                    @Override
                    public void onPurchaseVerify(Purchase purchase, boolean result) {
                        listener.onIabPurchaseFinished(result ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success")
                                : new IabResult(IABHELPER_VERIFICATION_FAILED, "Purchase verification failed"), purchase);
                    }
                });
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    /**
     * Checks a purchase (for example with the game's server) and answers through listener.
     */
    public interface PurchaseVerifier {
        /**
         * IabHelper forwards the verifier's answer to the purchase listener without posting it, so
         * that listener runs on whatever thread the verifier answers from.
         */
        void verifyPurchase(String itemType, String json, String signature, OnPurchaseVerfyResultListener listener);
    }

    public interface OnPurchaseVerfyResultListener {
        void onPurchaseVerify(Purchase purchase, boolean result);
    }
}
