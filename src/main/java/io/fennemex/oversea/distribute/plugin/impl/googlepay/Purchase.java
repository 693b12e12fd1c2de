/*
 * Holds one purchase as reported: the raw JSON and signature are kept as given, and productId,
 * developerPayload and purchaseToken are read out of the JSON once, in the constructor, so every
 * getter just returns a stored field. Inventory keys its purchases by the sku read here.
 */
package io.fennemex.oversea.distribute.plugin.impl.googlepay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: its JSON (productId, developerPayload,
 * purchaseToken, ...) and its signature.
 */
public class Purchase {
    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String developerPayload;
    private final String token;

    public Purchase(String itemType, String json, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = json;
        this.signature = signature;
        // Malformed JSON throws JSONException here, so no Purchase is built; a missing key does
        // not throw, since optString falls back to a default.
        JSONObject object = new JSONObject(json);
        this.sku = object.optString("productId");
        this.developerPayload = object.optString("developerPayload");
        this.token = object.optString("purchaseToken");
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    String getToken() {
        return token;
    }
}
