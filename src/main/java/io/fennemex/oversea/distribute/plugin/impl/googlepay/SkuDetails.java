/*
 * Parses a product's JSON listing once into its id, its price in micros and its currency code;
 * getSku is package-private and is what Inventory uses to key its details map.
 */
package io.fennemex.oversea.distribute.plugin.impl.googlepay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the billing service lists them (productId, price_amount_micros,
 * price_currency_code, ...).
 */
public class SkuDetails {
    private final String sku;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    SkuDetails(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        this.sku = object.optString("productId");
        // Price in millionths of the currency unit, so 990000 is 0.99; optLong gives 0 when the
        // key is absent or not a number.
        this.priceAmountMicros = object.optLong("price_amount_micros");
        this.priceCurrencyCode = object.optString("price_currency_code");
    }

    String getSku() {
        return sku;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
