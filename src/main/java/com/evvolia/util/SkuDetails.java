package com.evvolia.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details, read from the JSON that the billing service returns.
 */
public class SkuDetails {
    private final String mSku;
    private final String mPrice;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.getString("productId");
        mPrice = o.optString("price");
    }

    String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }
}
