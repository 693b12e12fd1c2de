/*
 * Connects the SDK's payment plugin to Google Play in-app billing through IabHelper. A purchase
 * enters at pay and is launched by doGooglePay once setup has succeeded. It finishes in
 * mPurchaseFinishedListener, which consumes one-time items before reporting to PayPluginManager
 * and the server. After each login, setupDelayed runs or reuses billing setup and queries the
 * inventory, so purchases still owned are verified with the server and consumed one at a time.
 * IabHelper calls back into verifyPurchase to have a purchase checked by the server's verify
 * endpoint, and the host activity must forward onActivityResult for the purchase flow to complete.
 */
package io.fennemex.oversea.distribute.plugin.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import io.fennemex.oversea.distribute.FennemexSdk;
import io.fennemex.oversea.distribute.FennemexUser;
import io.fennemex.oversea.distribute.LoginCallback;
import io.fennemex.oversea.distribute.PayParams;
import io.fennemex.oversea.distribute.data.BaseTO;
import io.fennemex.oversea.distribute.data.PurchaseTO;
import io.fennemex.oversea.distribute.plugin.IPay;
import io.fennemex.oversea.distribute.plugin.InternalCallbacks;
import io.fennemex.oversea.distribute.plugin.PayPluginManager;
import io.fennemex.oversea.distribute.plugin.PluginFactory;
import io.fennemex.oversea.distribute.plugin.UserPluginManager;
import io.fennemex.oversea.distribute.plugin.impl.googlepay.IabHelper;
import io.fennemex.oversea.distribute.plugin.impl.googlepay.IabResult;
import io.fennemex.oversea.distribute.plugin.impl.googlepay.Inventory;
import io.fennemex.oversea.distribute.plugin.impl.googlepay.Purchase;
import io.fennemex.oversea.distribute.plugin.impl.googlepay.SkuDetails;
import io.fennemex.oversea.distribute.request.ApiEntity;
import io.fennemex.oversea.distribute.request.GsonRequest;
import io.fennemex.oversea.distribute.request.RequestManager;
import io.fennemex.oversea.distribute.request.UriHelper;
import io.fennemex.oversea.distribute.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;

/**
 * 谷歌支付
 *
 */

public class GooglePayImpl implements IPay, IabHelper.PurchaseVerifier {

    private static final String TAG = "GooglePayImpl";
    /**
     * Request code given to every launchPurchaseFlow call in doGooglePay and handed back to the
     * helper through onActivityResult.
     */
    private static final int RC_GOOGLE_PAY = PluginFactory.getReqCode(2, 2, 1);

    /**
     * Created in init; setupDelayed and verifyPurchase dereference it without a null check, so
     * init must run before them, while the listeners return early when it is null.
     */
    private IabHelper mHelper;
    /**
     * Becomes true only after startSetup reports success. doGooglePay refuses to buy while it is
     * false, and setupDelayed skips setup and goes straight to the inventory query once it is
     * true.
     */
    private boolean setupSuccess;

    /**
     * Holds the most recently constructed instance, reachable from within the package.
     */
    static GooglePayImpl INSTANCE = null;

    public GooglePayImpl() {
        INSTANCE = this;
    }

    /**
     * Handles the inventory query issued after setup. Failures are only logged; on success every
     * owned purchase is handed to verifyLastUnconsumedPurchase for server verification and
     * consumption.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            LogUtil.d(TAG, "Query inventory finished.");

            if (mHelper == null) return;

            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }

            LogUtil.d(TAG, "Query inventory was successful.");
            LogUtil.d(TAG, "inventory=" + new Gson().toJson(inventory));
            verifyLastUnconsumedPurchase(inventory);
        }
    };

    /**
     * Result of launchPurchaseFlow. Response -1005 is reported as a cancel and any other failure
     * as a pay failure. On success an "inapp" purchase is consumed first and only reported once
     * mConsumeFinishedListener runs, while any other type is reported as paid and recorded on the
     * server straight away.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            LogUtil.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            if (mHelper == null) return;
            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                if(result.getResponse() == -1005){
                    // 用户取消支付
                    PayPluginManager.getInstance().onPayCancel();
                } else {
                    PayPluginManager.getInstance().onPayFailure(0, result.getMessage());
                }
                return;
            }
            LogUtil.d(TAG, "Purchase successful.");

            if ("inapp".equals(purchase.getItemType())) {
                LogUtil.d(TAG, "start consume " + purchase.getSku());
                // 立即消耗
                try {
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If consumeAsync throws, the failure is reported here, with the order id
                    // taken from the developer payload.
                    PayPluginManager.getInstance().onPayFailure(0, purchase.getDeveloperPayload() + " consume failed ");
                }
            } else {
                notifyPayResult(purchase.getDeveloperPayload(), 1);
                updateConsumeResult(purchase.getDeveloperPayload(), 1);
            }
        }
    };

    /**
     * Finishes the normal flow for one-time items; the order id is the developer payload that
     * doGooglePay set from orderId. The same 1 or 0 outcome goes both to the pay callbacks and to
     * the server's consume-result record.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            LogUtil.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (mHelper == null) return;

            String orderId = purchase.getDeveloperPayload();

            // 只有消耗成功才加货
            if (result.isSuccess()) {
                LogUtil.d(TAG, "Consumption successful. Provisioning.");
                notifyPayResult(orderId, 1);
                updateConsumeResult(orderId, 1);
            } else {
                complain("Error while consuming: " + result);
                notifyPayResult(orderId, 0);
                updateConsumeResult(orderId, 0);
            }

            LogUtil.d(TAG, "End consumption flow.");
        }
    };

    /**
     * Reports each purchase's consume outcome to the server by index, so purchases and results
     * must have the same length and matching order.
     */
    @Deprecated
    IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
        @Override
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
            LogUtil.d(TAG, "multi consumption finished.");

            if (mHelper == null) return;

            for (int i = 0; i < purchases.size(); i++) {
                Purchase purchase = purchases.get(i);
                IabResult result = results.get(i);
                // 更新消耗结果到服务器
                updateConsumeResult(purchase.getDeveloperPayload(),  result.isSuccess() ? 1 : 0);
            }
        }
    };

    @Override
    public void pay(Activity activity, PayParams params, PurchaseTO purchaseTO) {
        // Product id, order id and product type all come from purchaseTO; params is not read.
        doGooglePay(activity, purchaseTO.getProductId(), purchaseTO.getOrderId(), purchaseTO.getProductType());
    }

    @Override
    public void init(Context context) {
        LogUtil.d(TAG, "init");
        // init may be called more than once; the old helper is disposed before a new one replaces
        // it.
        if (mHelper != null) {
            LogUtil.e(TAG, "previous IabHelper still alive, dispose first!");
            mHelper.dispose();
        }
        mHelper = new IabHelper(context, "");
        mHelper.enableDebugLogging(true);
        // Registers this object as the helper's PurchaseVerifier, whose verifyPurchase asks the
        // server to confirm a purchase.
        mHelper.setPurchaseVerifier(GooglePayImpl.this);
        // 登录后检查是否有未完成商品
        InternalCallbacks.register(LoginCallback.class, new LoginCallback() {
            // Each successful login schedules setup plus an inventory check 3000 ms later, which
            // picks up purchases left unconsumed earlier.
            @Override
            public void onLoginSuccess(FennemexUser user) {
                // 登录后做一次商品查询及消耗
                setupDelayed(3000);
            }

            @Override
            public void onLoginCancel() {

            }

            @Override
            public void onLoginFailure(int errCode, String msg) {

            }
        });
    }

    /**
     * Posts to the main looper after delayMillis. If setup already succeeded it only queries the
     * inventory; otherwise it runs startSetup and queries once setup succeeds. doGooglePay calls
     * it with 0 to retry setup after a pay attempt found none.
     */
    private void setupDelayed(long delayMillis) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "setupDelayed: " + setupSuccess);
                if (setupSuccess) {
                    queryInventoryAsync(mGotInventoryListener);
                } else {
                    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                        public void onIabSetupFinished(IabResult result) {
                            LogUtil.d(TAG, "Setup finished.");

                            // On failure setupSuccess stays false, so the next login or pay
                            // attempt starts setup again.
                            if (!result.isSuccess()) {
                                // Oh noes, there was a problem.
                                complain("Problem setting up in-app billing: " + result);
                                return;
                            }

                            // Have we been disposed of in the meantime? If so, quit.
                            if (mHelper == null) return;

                            // IAB is fully set up. Now, let's get an inventory of stuff we own.
                            LogUtil.d(TAG, "Setup successful. Querying inventory.");
                            // Set before the query so later setupDelayed and doGooglePay calls
                            // skip setup.
                            setupSuccess = true;
                            queryInventoryAsync(mGotInventoryListener);
                        }
                    });
                }
            }
        }, delayMillis);
    }

    /**
     * Exceptions from the helper are printed and swallowed, so a failing query does not propagate
     * out of the posted Runnable or the setup callback.
     */
    private void queryInventoryAsync(IabHelper.QueryInventoryFinishedListener listener) {
        try {
            mHelper.queryInventoryAsync(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the owned purchases on a background thread, one at a time. Each is verified with the
     * server, and only those the server accepts are consumed, with the consume outcome then
     * reported. The latch blocks the thread until that purchase's rejection or consume callback
     * arrives. Example: with purchases A and B, B's verify request is sent only after A is
     * rejected or A's consume finishes.
     */
    private void verifyLastUnconsumedPurchase(Inventory inventory) {
        final List<Purchase> allPurchases = inventory.getAllPurchases();
        if (allPurchases == null || allPurchases.isEmpty()) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (final Purchase purchase: allPurchases) {
                    final CountDownLatch latch = new CountDownLatch(1);
                    SkuDetails skuDetails = inventory.getSkuDetails(purchase.getSku());
                    doServerVerifyPurchase(skuDetails, purchase, new IabHelper.OnPurchaseVerfyResultListener() {
                        @Override
                        public void onPurchaseVerify(Purchase purchase, boolean result) {
                            if (!result) { // not delivered: kept unconsumed for the next login's check
                                latch.countDown();
                                return;
                            }
                            try {
                                mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                                    @Override
                                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                                        LogUtil.d(TAG, "verifyLastUnconsumedPurchase: consume finished: " + purchase.getSku() + ", " + result.isSuccess());
                                        latch.countDown();
                                        updateConsumeResult(purchase.getDeveloperPayload(),  result.isSuccess() ? 1 : 0);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                // The latch is counted down on this path too; otherwise the loop
                                // thread would wait forever on this purchase.
                                latch.countDown();
                            }
                        }
                    });
                    try {
                        // If interrupted, the wait ends and the loop moves on to the next
                        // purchase.
                        latch.await();
                    } catch (InterruptedException ignore) {
                        ignore.printStackTrace();
                    }
                }
                LogUtil.d(TAG, "verifyLastUnconsumedPurchase finished");
            }
        }).start();
    }

    /**
     * productType 1 or 2 launches an "inapp" purchase and 3 or 4 a "subs" purchase; any other
     * value launches nothing and reports nothing. orderId is passed last and is read back by the
     * listeners as the purchase's developer payload.
     */
    private void doGooglePay(Activity activity, String productId, String orderId, int productType) {
        // Without finished setup the payment fails immediately and setup is retried at once, so a
        // later attempt can go through.
        if (!setupSuccess) {
            PayPluginManager.getInstance().onPayFailure(0, "google pay setup failed");
            setupDelayed(0);
            return;
        }
        try {
            if (productType == 1 || productType == 2) {
                // consumable item
                mHelper.launchPurchaseFlow(activity, productId, "inapp",
                        RC_GOOGLE_PAY, mPurchaseFinishedListener, orderId);
            } else if (productType == 3 || productType == 4) {
                // subscribe item
                mHelper.launchPurchaseFlow(activity, productId, "subs",
                        RC_GOOGLE_PAY, mPurchaseFinishedListener, orderId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            PayPluginManager.getInstance().onPayFailure(0, e.getMessage());
        }
    }

    private void complain(String message) {
        LogUtil.e(TAG, message);
    }

    /**
     * Calls made before init are ignored; helper exceptions are printed rather than thrown to the
     * host activity.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mHelper == null) return;

        // Pass on the activity result to the helper for handling
        try {
            mHelper.handleActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 再次确保购买成功, 并且保证给用户发货
     */
    @Override
    public void verifyPurchase(String itemType, String json, String signature, IabHelper.OnPurchaseVerfyResultListener listener) {
        // Rebuilds the Purchase from its raw JSON and signature, then queries details for just
        // that SKU to get its price before asking the server through doServerVerifyPurchase. A
        // JSON parse error, a failed or empty query, or missing SKU details all report false.
        final Purchase purchase;
        try {
            purchase = new Purchase(itemType, json, signature);
        } catch (JSONException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onPurchaseVerify(null, false);
            }
            return;
        }

        List<String> skuList = new ArrayList();
        skuList.add(purchase.getSku());

        mHelper.queryInventoryAsync(true, skuList, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                if (result == null || inventory == null || result.isFailure()) {
                    listener.onPurchaseVerify(purchase, false);
                    return;
                }
                SkuDetails skuDetails = inventory.getSkuDetails(purchase.getSku());
                if (skuDetails == null) {
                    listener.onPurchaseVerify(purchase, false);
                    return;
                }
                doServerVerifyPurchase(skuDetails, purchase, listener);
            }
        });
    }

    /**
     * Needs a logged-in user for the token; without one the result is false. The listener gets
     * true only when a non-null server response reports success, and network errors give false.
     */
    private void doServerVerifyPurchase(SkuDetails skuDetails, final Purchase purchase, final IabHelper.OnPurchaseVerfyResultListener listener) {
        final Application application = FennemexSdk.getInstance().getApplication();
        final FennemexUser user = UserPluginManager.getInstance().getUser(application);
        if (user == null) {
            LogUtil.e(TAG, "wtf! user not login before purchase?");
            listener.onPurchaseVerify(purchase, false);
            return;
        }
        String originalJson = purchase.getOriginalJson();
        String signature = purchase.getSignature();
        String channelInfo = "";
        try {
            // The purchase JSON is URL-encoded inside channelInfo, while the signature is inserted
            // as is.
            channelInfo = "{\"purchaseData\":\"" + URLEncoder.encode(originalJson, "UTF-8") + "\",\"signature\":\"" + signature + "\"}";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        System.out.println("jsh--channelInfo:" + channelInfo);
        // channelInfo is still empty only if URL encoding failed.
        if (TextUtils.isEmpty(channelInfo)) {
            listener.onPurchaseVerify(purchase, false);
            return;
        }
        // Converts micros to a decimal amount: 4990000 micros becomes 4.99 in priceCurrencyType.
        float priceAmount = Float.valueOf(skuDetails.getPriceAmountMicros()) / 1000000f;
        String priceCurrencyType = skuDetails.getPriceCurrencyCode();
        ApiEntity verifyPurchaseApi = UriHelper.getVerifyPurchaseApi(application, user.getToken(), purchase.getDeveloperPayload(), channelInfo, priceAmount, priceCurrencyType);
        Response.Listener<BaseTO> successListener = new Response.Listener<BaseTO>() {
            @Override
            public void onResponse(BaseTO response) {
                if (response == null) {
                    listener.onPurchaseVerify(purchase, false);
                    return;
                }
                listener.onPurchaseVerify(purchase, response.isSuccess());
            }
        };
        Response.ErrorListener errListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "verify purchase failed. network error:" + (error != null ? error.getMessage() : ""));
                listener.onPurchaseVerify(purchase, false);
            }
        };
        // 1 = POST
        GsonRequest<BaseTO> request = new GsonRequest<BaseTO>(1,
                verifyPurchaseApi.url, successListener, errListener, verifyPurchaseApi.params, BaseTO.class);
        RequestManager.startRequest(application, request);
    }

    /**
     * Sends a POST recording whether the order's consumption succeeded (1) or failed (0).
     * Responses and errors are ignored, and nothing is sent without a logged-in user.
     */
    private void updateConsumeResult(String orderId, int result) {
        final Application application = FennemexSdk.getInstance().getApplication();
        final FennemexUser user = UserPluginManager.getInstance().getUser(application);
        if (user == null) {
            return;
        }
        ApiEntity updateConsumeResultApi = UriHelper.getUpdateConsumeResultApi(application, user.getToken(), orderId, result);
        Response.Listener<BaseTO> successListener = new Response.Listener<BaseTO>() {
            @Override
            public void onResponse(BaseTO response) {
                // ignore
            }
        };
        Response.ErrorListener errListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // ignore
            }
        };
        // 1 = POST
        GsonRequest<BaseTO> request = new GsonRequest<BaseTO>(1,
                updateConsumeResultApi.url, successListener, errListener, updateConsumeResultApi.params, BaseTO.class);
        RequestManager.startRequest(application, request);
    }

    /**
     * Turns 1 into onPaySuccess for the order and any other value into a pay failure with code 0.
     */
    private void notifyPayResult(String orderId, int result) {
        if (result == 1) {
            PayPluginManager.getInstance().onPaySuccess(orderId);
        } else {
            PayPluginManager.getInstance().onPayFailure(0, orderId + " consume failed ");
        }
    }

    @Override
    public int getPayChannelId() {
        return 1;
    }

    @Override
    public boolean isSupportMethod(String method) {
        // Reports every optional method as unsupported.
        return false;
    }


    @Override
    public Map<String, String> getExtraRequestParams(PayParams params) {
        // Adds no extra request parameters for this channel.
        return null;
    }
}
