package io.fennemex.oversea.distribute.plugin;

import android.app.Activity;

import io.fennemex.oversea.distribute.PayParams;
import io.fennemex.oversea.distribute.data.PurchaseTO;

import java.util.Map;

public interface IPay extends IPlugin {

    void pay(Activity activity, PayParams payParams, PurchaseTO purchaseTO);

    /**
     * Matched against the server's PChannel ids.
     */
    int getPayChannelId();

    /**
     * Sent with the order request as "ex-" parameters.
     */
    Map<String, String> getExtraRequestParams(PayParams payParams);
}
