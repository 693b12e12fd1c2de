// Stand-in for Google Play's in-app billing service (the Play Store app), which is not rebuilt:
// billing is supported, nothing is owned and every buy ends unpaid (its purchase screen,
// BuyActivity, closes cancelled). Sku details come from the goods ids (standin.GameServer).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.GameServer;

public class BillingService extends Service {
    static final int OK = 0;
    static final int ITEM_NOT_OWNED = 8;

    protected final Map<String, JSONObject> owned = new LinkedHashMap<>(); // purchaseToken -> purchase

    /** The purchase screen of a buy: it closes unpaid. */
    protected Intent buyScreen(String packageName, String sku, String developerPayload) {
        return new Intent(this, BuyActivity.class);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Answers OK for any API version and type, where Play's billing service returns an
            // error code for versions it does not support.
            return OK;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                if (!type.equals(typeOf(sku))) {
                    continue;
                }
                float price = GameServer.usdPrice(sku);
                // Each entry has only an id, type, price and currency, with no title or
                // description as Play gives.
                details.add(json("productId", sku, "type", type, "price", "$" + price,
                        "price_amount_micros", (long) Math.round(price * 100) * 10000, "price_currency_code", "USD").toString());
            }
            Bundle reply = response(OK);
            reply.putStringArrayList("DETAILS_LIST", details);
            return reply;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle reply = response(OK);
            reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingService.this, 0,
                    buyScreen(packageName, sku, developerPayload), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return reply;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // continuationToken is ignored and all matches come in one reply with no
            // INAPP_CONTINUATION_TOKEN, where Play may split results across calls.
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            synchronized (BillingService.this) {
                for (JSONObject purchase : owned.values()) {
                    if (type.equals(typeOf(purchase.optString("productId")))) {
                        data.add(purchase.toString());
                        signatures.add(sign(purchase.toString()));
                    }
                }
            }
            Bundle reply = response(OK);
            reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return reply;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (BillingService.this) {
                return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
            }
        }
    };

    private static String typeOf(String sku) {
        return GameServer.productType(sku) >= 3 ? "subs" : "inapp";
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    protected static JSONObject json(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    /** Not Google's signature: a digest of the data, which the stand-in server does not check. */
    protected static String sign(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
