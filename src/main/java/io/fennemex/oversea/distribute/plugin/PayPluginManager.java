/*
 * Runs a purchase in stages. pay() rejects double taps, a payment already in progress and a
 * missing or mismatched user. getAvailablePChannel() matches the server's channel list against the
 * loaded IPay plugins. One channel is used directly; with more, PCFragment lets the user pick.
 * doGetOrderRequest() posts an order request through Volley, and invokePayImpl() either opens the
 * order's jump URL in a web fragment or hands the order to the matching plugin. init() must run
 * before pay(). setServerPayChannels() supplies the server list; without it, the default plugin
 * becomes the only channel.
 */
package io.fennemex.oversea.distribute.plugin;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.RestrictTo;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import io.fennemex.oversea.distribute.FennemexSdk;
import io.fennemex.oversea.distribute.FennemexUser;
import io.fennemex.oversea.distribute.PayCallback;
import io.fennemex.oversea.distribute.PayParams;
import io.fennemex.oversea.distribute.data.BaseTO;
import io.fennemex.oversea.distribute.data.FennemexConfig;
import io.fennemex.oversea.distribute.data.PChannel;
import io.fennemex.oversea.distribute.data.PurchaseTO;
import io.fennemex.oversea.distribute.request.ApiEntity;
import io.fennemex.oversea.distribute.request.GsonRequest;
import io.fennemex.oversea.distribute.request.RequestManager;
import io.fennemex.oversea.distribute.request.UriHelper;
import io.fennemex.oversea.distribute.ui.AbstractTipsFragment;
import io.fennemex.oversea.distribute.ui.CommonTipsFragment;
import io.fennemex.oversea.distribute.ui.CommonWebFragment;
import io.fennemex.oversea.distribute.ui.PCFragment;
import io.fennemex.oversea.distribute.util.LogUtil;
import io.fennemex.oversea.distribute.util.StringResUtil;
import io.fennemex.oversea.distribute.util.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton that routes a payment to one loaded IPay plugin (plugin type 2) and also serves as the
 * PayCallback those plugins report to. Every outcome clears isPaying and is passed on to the
 * game's PayCallback from FennemexSdk.
 */
public class PayPluginManager implements IPay, PayCallback {

    private static final String TAG = "PayPluginManager";
    /**
     * Null before init(); init() replaces a null or empty plugin result with an empty list, so
     * payImpl is non-null after init().
     */
    private List<IPay> payImpl;
    /**
     * Set in pay() and cleared only in onPaySuccess, onPayFailure and onPayCancel, so every path
     * that ends a payment has to go through one of those three methods.
     */
    private volatile boolean isPaying = false;
    /**
     * When this is null or empty, getAvailablePChannel falls back to a single channel built from
     * the default plugin.
     */
    private List<PChannel> serverPayChannels;
    /**
     * Product data of the current payment, read by both analytics event methods.
     */
    private PayParams event_payparams;
    /**
     * Null until an order request succeeds, which lets the completion event tell whether an order
     * exists.
     */
    private PurchaseTO event_purchaseTO;

    private PayPluginManager() {

    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static PayPluginManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Lazy holder: the JVM initializes INSTANCE once, the first time getInstance() touches Holder.
     */
    private static class Holder {
        private static PayPluginManager INSTANCE = new PayPluginManager();
    }

    /**
     * @param channels 服务端返回的支付渠道列表
     */
    void setServerPayChannels(List<PChannel> channels) {
        // The list is stored by reference; getAvailablePChannel copies its entries each time it
        // runs.
        this.serverPayChannels = channels;
    }

    @Override
    public void pay(final Activity activity, final PayParams payParams, PurchaseTO purchaseTO) {
        // The double-tap guard runs before isPaying is touched, so a rejected tap reports nothing
        // to the game callback.
        if (Util.isFastDoubleClick()) {
            Log.e(TAG, "fastDoubleClick");
            return;
        }

        // A second pay() while one is running returns silently, with no callback to the game.
        if (isPaying) {
            Log.e(TAG, "previous payment is still in progress");
            return;
        }
        // From here on, every exit must end in one of the three PayCallback methods to clear the
        // flag. event_purchaseTO is reset so that a failure before any order exists is not logged
        // with a previous order's id.
        isPaying = true;
        event_payparams = payParams;
        event_purchaseTO = null;

        // A null user fails with the localized need_login text. A user whose id is set but differs
        // from payParams' user id fails as illegal. A user with a null id skips the comparison.
        final FennemexUser user = UserPluginManager.getInstance().getUser(activity);
        if (user == null) {
            onPayFailure(0, StringResUtil.get("need_login"));
            return;
        } else if (user.getUserId() != null && !TextUtils.equals(user.getUserId(), payParams.getUserId())) {
            onPayFailure(0, "illegal userId");
            return;
        }

        showPayChannel(activity, payParams);
    }

    /**
     * 展示可用支付渠道
     */
    private void showPayChannel(final Activity activity, final PayParams payParams) {
        // An empty list fails the payment with code 0 before any request is made.
        final ArrayList<PChannel> channels = getAvailablePChannel();
        if (channels == null || channels.isEmpty()) {
            onPayFailure(0, "no pay impl");
            return;
        }

        // A single channel skips the picker. With more than one, the user's choice continues the
        // flow, and a null choice is reported as a cancel.
        if (channels.size() == 1) {
            doGetOrderRequest(activity, payParams, channels.get(0));
        } else {
            PCFragment.show(activity, channels, new PCFragment.OnPChannelListener() {
                @Override
                public void onPChannelSelected(final PChannel pChannel) {
                    if (pChannel == null) {
                        onPayCancel();
                        return;
                    }

                    doGetOrderRequest(activity, payParams, pChannel);
                }
            });
        }
    }

    /**
     * Chooses the plugin used when the server gives no channels. With one plugin, that plugin is
     * returned. Otherwise the config entry with isDefault == 1 names it, and the last flagged
     * entry wins because the loop does not break. The name is matched by full class name, e.g.
     * name "Foo" matches io.fennemex.oversea.distribute.plugin.impl.Foo. If no entry is flagged or
     * no plugin has that class, the first plugin is used.
     */
    private IPay getDefaultImpl() {
        if (notImpl()) {
            return null;
        }

        if (payImpl.size() == 1) {
            return payImpl.get(0);
        }

        String defaultImpl = null;
        final List<FennemexConfig.PluginItemConfig> plugins = PluginFactory.getInstance().getPlugins(IPlugin.PLUGIN_TYPE_PAY);
        if (plugins != null && !plugins.isEmpty()) {
            for (FennemexConfig.PluginItemConfig pluginItemConfig : plugins) {
                if (pluginItemConfig.getIsDefault() == 1) {
                    defaultImpl = "io.fennemex.oversea.distribute.plugin.impl." + pluginItemConfig.getName();
                }
            }
        }

        if (TextUtils.isEmpty(defaultImpl)) {
            return payImpl.get(0);
        }
        for (IPay pay : payImpl) {
            if (defaultImpl.equals(pay.getClass().getName())) {
                return pay;
            }
        }
        return payImpl.get(0);
    }

    /**
     * 获取所有可用的支付渠道
     */
    private ArrayList<PChannel> getAvailablePChannel() {
        // The server list is copied into a fresh list, so the loop below works on a snapshot.
        ArrayList<PChannel> availableChannels = new ArrayList<>();
        List<PChannel> channels = new ArrayList<>();
        if (serverPayChannels != null) {
            channels.addAll(serverPayChannels);
        }
        if (channels.isEmpty()) {
            IPay defaultImpl = getDefaultImpl();
            if (defaultImpl == null) {
                return availableChannels;
            }

            // A synthetic channel for the fallback: its id comes from the plugin, its mode is set
            // to 1 and its display name is the plugin's simple class name.
            PChannel defaultChannel = new PChannel();
            defaultChannel.setId(defaultImpl.getPayChannelId());
            defaultChannel.setMode(1);
            defaultChannel.setName(defaultImpl.getClass().getSimpleName());
            availableChannels.add(defaultChannel);
            return availableChannels;
        }

        for (PChannel c : channels) {
            // mode 2 channels are paid through a web page and need no local impl
            if (c.getMode() == 2) {
                availableChannels.add(c);
                continue;
            }
            // A non-web channel is kept only when a loaded plugin reports the same channel id.
            for (IPay pay : payImpl) {
                if (pay.getPayChannelId() == c.getId()) {
                    availableChannels.add(c);
                } else {
                    Log.w(TAG, "serverMethod " + c.getName() + ", " + c.getId() + " not supported");
                }
            }
        }
        return availableChannels;
    }

    /**
     * Lets the plugin for the chosen channel add fields to the order request; returns null when no
     * loaded plugin has the channel's id.
     */
    private Map<String, String> getExtraRequestParams(PayParams payParams, PChannel pChannel) {
        if (notImpl()) {
            return null;
        }
        for (final IPay pay : payImpl) {
            if (pay.getPayChannelId() == pChannel.getId()) {
                return pay.getExtraRequestParams(payParams);
            }
        }
        return null;
    }

    /**
     * 获取支付下单信息
     */
    private void doGetOrderRequest(final Activity activity, final PayParams payParams, final PChannel pChannel) {
        // The order request is built from the user's token, the payment, the channel id and any
        // plugin extras.
        final ApiEntity purchaseApi = UriHelper.getPurchaseApi(activity, UserPluginManager.getInstance().getUser(activity).getToken(), payParams, pChannel.getId(), getExtraRequestParams(payParams, pChannel));

        // The TypeToken keeps the full generic type BaseTO<PurchaseTO>, so Gson can parse the
        // nested data field.
        final Type purchaseType = new TypeToken<BaseTO<PurchaseTO>>() { }.getType();
        final Response.Listener<BaseTO<PurchaseTO>> listener = new Response.Listener<BaseTO<PurchaseTO>>() {
            @Override
            public void onResponse(final BaseTO<PurchaseTO> response) {
                if (response == null) {
                    onPayFailure(0, StringResUtil.get("response_error"));
                    return;
                }

                // Code 348 ends the payment as a failure with the server message. When FennemexSdk
                // enables tips dialogs, the message is shown first and the failure is reported
                // only after the dialog closes.
                if (response.getCode() == 348) {
                    if (FennemexSdk.getInstance().isEnableTipsDialog()) {
                        CommonTipsFragment.show(activity, response.getMsg(), new AbstractTipsFragment.OnCompleteListener() {
                            @Override
                            public void onComplete(int whichButtonClick) {
                                onPayFailure(0, response.getMsg());
                            }
                        });
                    } else {
                        onPayFailure(0, response.getMsg());
                    }
                    return;
                }

                // Success needs both the success flag and a data object; anything else reports the
                // server message with code 0.
                if (response.isSuccess() && response.getData() != null) {
                    final PurchaseTO purchaseTO = response.getData();
                    invokePayImpl(activity, payParams, purchaseTO, pChannel);
                } else {
                    onPayFailure(0, response.getMsg());
                }
            }
        };

        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // Every Volley error, whether from the network or from HTTP, becomes a failure
                // with the localized network_error text.
                onPayFailure(0, StringResUtil.get("network_error"));
            }
        };
        final GsonRequest<BaseTO<PurchaseTO>> request = new GsonRequest<>(Request.Method.POST, purchaseApi.url, listener, errorListener, purchaseApi.params, purchaseType);
        RequestManager.startRequest(activity, request);
    }

    private void invokePayImpl(final Activity activity, final PayParams payParams, final PurchaseTO purchaseTO, final PChannel pChannel) {
        // The order is stored here so that the start event and the later completion event include
        // its id and USD price.
        event_payparams = payParams;
        event_purchaseTO = purchaseTO;

        // Web channels open the order's jump URL with its order id and return without calling any
        // plugin.
        if (pChannel.getMode() == 2) {
            CommonWebFragment.show(activity, purchaseTO.getJumpUrl(), purchaseTO.getOrderId());

            // dg_purchase_start
            logPurchaseStartEvent();
            return;
        }
        if (notImpl()) {
            onPayFailure(0, "no pay impl");
            return;
        }
        // The first plugin whose id equals the channel id gets the order, and the start event is
        // logged after that call returns.
        for (final IPay pay : payImpl) {
            if (pay.getPayChannelId() == pChannel.getId()) {
                pay.pay(activity, payParams, purchaseTO);

                // dg_purchase_start
                logPurchaseStartEvent();
                break;
            }
        }
    }

    @Override
    public void init(final Context context) {
        // Each call replaces any earlier plugin list.
        payImpl = PluginFactory.getInstance().initPlugin(context, IPlugin.PLUGIN_TYPE_PAY, IPay.class);
        if (notImpl()) {
            LogUtil.e(TAG, "no pay impl initialized");
            payImpl = new ArrayList<IPay>();
            return;
        }
        // Every loaded plugin is initialized with the same context.
        for (IPay pay : payImpl) {
            pay.init(context);
        }
    }

    private boolean notImpl() {
        return payImpl == null || payImpl.isEmpty();
    }

    @Override
    public void onPaySuccess(String msg) {
        // The flag is cleared before the game is called, so a pay() started inside the game's
        // callback is not rejected as still in progress.
        isPaying = false;
        FennemexSdk.getInstance().getPayCallback().onPaySuccess(msg);

        logPurchaseCompleteEvent(true);
    }

    @Override
    public void onPayFailure(int code, String msg) {
        isPaying = false;
        FennemexSdk.getInstance().getPayCallback().onPayFailure(code, msg);

        logPurchaseCompleteEvent(false);
    }

    @Override
    public void onPayCancel() {
        isPaying = false;
        FennemexSdk.getInstance().getPayCallback().onPayCancel();

        logPurchaseCompleteEvent(false);
    }

    @Override
    public int getPayChannelId() {
        // Returns 0, because the manager is not itself one of the channels it routes.
        return 0;
    }

    @Override
    public boolean isSupportMethod(final String extraMethodName) {
        return false;
    }

    @Override
    public Map<String, String> getExtraRequestParams(PayParams pay_params) {
        return null;
    }

    private void logPurchaseStartEvent() {
        // Logged only when both the payment and its order are known, so a payment that failed
        // before the order request succeeded has no start event.
        if (event_payparams == null || event_purchaseTO == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("dg_content_type", "product");
        params.put("dg_content_id", event_payparams.getProductId());
        params.put("dg_order_id", event_purchaseTO.getOrderId());
        params.put("dg_content_num", "1");
        params.put("dg_currency", "USD");
        // The currency is fixed as USD and the count as 1; the price becomes text through string
        // concatenation.
        params.put("dg_currency_amount", event_purchaseTO.getUsdPrice() + "");
        // Events are sent with the game activity held by FennemexSdk, not the activity passed to
        // pay().
        EventLoggerPluginManager.getInstance().logEvent(FennemexSdk.getInstance().getGameActivity(), "dg_purchase_start", params);
    }

    /**
     * Failure and cancel log dg_purchase_intent, adding the order id only if an order was created.
     * Success logs dg_purchase_complete, with the order's id, and is skipped when no order is known.
     */
    private void logPurchaseCompleteEvent(boolean isSuccess) {
        // Nothing is logged if pay() never stored its params, e.g. a callback that arrives before
        // any payment.
        if (event_payparams == null) {
            return;
        }
        if (!isSuccess) {
            Map<String, String> params = new HashMap<>();
            params.put("dg_content_type", "product");
            params.put("dg_content_id", event_payparams.getProductId());
            if (event_purchaseTO != null)
                params.put("dg_order_id", event_purchaseTO.getOrderId());
            EventLoggerPluginManager.getInstance().logEvent(FennemexSdk.getInstance().getGameActivity(), "dg_purchase_intent", params);
            return;
        }

        if (event_purchaseTO == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("dg_content_type", "product");
        params.put("dg_content_id", event_payparams.getProductId());
        params.put("dg_order_id", event_purchaseTO.getOrderId());
        params.put("dg_content_num", "1");
        params.put("dg_currency", "USD");
        params.put("dg_currency_amount", event_purchaseTO.getUsdPrice() + "");
        EventLoggerPluginManager.getInstance().logEvent(FennemexSdk.getInstance().getGameActivity(), "dg_purchase_complete", params);
    }
}
