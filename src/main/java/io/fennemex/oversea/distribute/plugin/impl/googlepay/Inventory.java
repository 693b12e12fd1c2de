package io.fennemex.oversea.distribute.plugin.impl.googlepay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What an inventory query found: the owned purchases and the details of the products asked for.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchases.values());
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    void addSkuDetails(SkuDetails details) {
        skuDetails.put(details.getSku(), details);
    }
}
