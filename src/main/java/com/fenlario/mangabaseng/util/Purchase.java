/*
 * Parses one purchase's JSON into fixed fields. productId and purchaseToken are required, and if
 * either is missing a JSONException is thrown, which IabHelper reports as a bad-response result. A
 * missing orderId becomes an empty string.
 */
package com.fenlario.mangabaseng.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase, read from the JSON the billing service gives for it (INAPP_PURCHASE_DATA).
 */
public class Purchase {
    private final String itemType;
    private final String orderId;
    private final String sku;
    private final String token;

    Purchase(String itemType, String json) throws JSONException {
        JSONObject data = new JSONObject(json);
        // Taken from the caller, not from the JSON; IabHelper passes "inapp".
        this.itemType = itemType;
        this.orderId = data.optString("orderId");
        this.sku = data.getString("productId");
        this.token = data.getString("purchaseToken");
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    /**
     * consumeAsync sends this token to name the purchase it consumes.
     */
    public String getToken() {
        return token;
    }
}
