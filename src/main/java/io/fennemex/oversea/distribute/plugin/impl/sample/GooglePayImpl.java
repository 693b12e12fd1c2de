/*
 * A sample pay plugin for channel 1 that fakes a store purchase: pay opens SamplePayDialog, and
 * the result the dialog reports is posted to the server's mark-test-result API before the outcome
 * reaches PayPluginManager. Success is reported only when the dialog reports success and the
 * server response reports success; every other path of markTestResult reports failure, and
 * cancelling the dialog reports cancel.
 */
package io.fennemex.oversea.distribute.plugin.impl.sample;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import io.fennemex.oversea.distribute.FennemexUser;
import io.fennemex.oversea.distribute.PayParams;
import io.fennemex.oversea.distribute.data.BaseTO;
import io.fennemex.oversea.distribute.data.PurchaseTO;
import io.fennemex.oversea.distribute.plugin.IPay;
import io.fennemex.oversea.distribute.plugin.PayPluginManager;
import io.fennemex.oversea.distribute.plugin.UserPluginManager;
import io.fennemex.oversea.distribute.request.ApiEntity;
import io.fennemex.oversea.distribute.request.GsonRequest;
import io.fennemex.oversea.distribute.request.RequestManager;
import io.fennemex.oversea.distribute.request.UriHelper;
import io.fennemex.oversea.distribute.util.LogUtil;
import io.fennemex.oversea.distribute.util.StringResUtil;

import java.util.Map;

public class GooglePayImpl implements IPay {
    private static final String TAG = "sample.GooglePayImpl";

    @Override
    public void init(Context context) {
        LogUtil.d(TAG, "init");
    }

    @Override
    public int getPayChannelId() {
        return 1;
    }

    @Override
    public void pay(Activity activity, PayParams payParams, PurchaseTO purchaseTO) {
        doGooglePay(activity, payParams, purchaseTO);
    }

    @Override
    public boolean isSupportMethod(String name) {
        // Returns false for every method name.
        return false;//自己去判断支付接口是否实现，用于兼容
    }

    @Override
    public Map<String, String> getExtraRequestParams(PayParams params) {
        // No extra order parameters are added for this channel.
        return null;
    }


    private void doGooglePay(final Activity activity, final PayParams payParams, final PurchaseTO purchaseTO) {
        SamplePayDialog payDialog = new SamplePayDialog(activity, payParams, purchaseTO);
        payDialog.setSamplePayCallback(new SamplePayDialog.SamplePayCallback() {
            @Override
            public void onPayResult(String resultData, boolean success) {
                markTestResult(activity, payParams, purchaseTO, resultData, success);
            }
        });
        payDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                PayPluginManager.getInstance().onPayCancel();
            }
        });
        payDialog.show();
    }

    /**
     * @param payParams 原始下单数据
     * @param purchaseTO 下单后返回的数据
     * @param resultData 测试的结果数据， 由游戏方开发决定
     * @param success    测试结果是否成功或者失败
     */
    private void markTestResult(Activity activity, PayParams payParams, final PurchaseTO purchaseTO,
                                String resultData, final boolean success) {
        FennemexUser user = UserPluginManager.getInstance().getUser(activity);
        // With no logged-in user the failure is reported and no request is sent.
        if(user == null){
            PayPluginManager.getInstance().onPayFailure(0, StringResUtil.get("need_login"));
            return;
        }

        // The test outcome is sent as 1 for success and 0 for failure, along with the user's token
        // and the order id.
        ApiEntity api = UriHelper.getMarkTestResultApi(activity, user.getToken(), resultData, purchaseTO.getOrderId(),
                success ? 1 : 0);

        Response.Listener<BaseTO> successListener = new Response.Listener<BaseTO>() {
            @Override
            public void onResponse(BaseTO response) {
                if(response == null){
                    PayPluginManager.getInstance().onPayFailure(0, StringResUtil.get("response_error"));
                    return;
                }
                // Both must hold: a test the dialog marks as successful still ends in failure if
                // the server response is not a success.
                if(success && response.isSuccess()) {
                    PayPluginManager.getInstance().onPaySuccess(purchaseTO.getOrderId());
                }else {
                    PayPluginManager.getInstance().onPayFailure(0, "failed");
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error, such as a timeout, no connection or an HTTP error status, is
                // reported as a network error.
                PayPluginManager.getInstance().onPayFailure(0, StringResUtil.get("network_error"));
            }
        };

        // Sent as a POST with api.params as the form body; GsonRequest turns the reply into a
        // BaseTO for successListener.
        RequestManager.startRequest(
                activity,
                new GsonRequest<BaseTO>(Request.Method.POST, api.url, successListener, errorListener,
                        api.params, BaseTO.class)
        );

    }

}
