package io.fennemex.oversea.distribute.data;

import com.google.gson.annotations.SerializedName;

/**
 * The order reply of api/bill/purchase. productType 1/2 in-app, 3/4 subscription; jumpUrl is the
 * pay page of a web channel.
 */
public class PurchaseTO {
    @SerializedName("orderId")
    private String orderId;
    @SerializedName("productId")
    private String productId;
    @SerializedName("productType")
    private int productType;
    @SerializedName("usdPrice")
    private float usdPrice;
    @SerializedName("jumpUrl")
    private String jumpUrl;

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public int getProductType() {
        return productType;
    }

    public float getUsdPrice() {
        return usdPrice;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }
}
