/*
 * Parses one purchase data string and keeps three things: the product id, the token that
 * consumption needs, and the raw JSON for toString. A missing productId or purchaseToken makes the
 * constructor throw JSONException.
 */
package com.evvolia.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase, read from the purchase data JSON that the billing service returns.
 */
public class Purchase {
    private final String mSku;
    private final String mToken;
    private final String mOriginalJson;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.getString("productId");
        mToken = o.getString("purchaseToken");
        mOriginalJson = jsonPurchaseInfo;
    }

    public String getSku() {
        return mSku;
    }

    String getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + mOriginalJson;
    }
}
