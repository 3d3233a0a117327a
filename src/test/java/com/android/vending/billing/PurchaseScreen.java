package com.android.vending.billing;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Play Store's purchase screen, for the tests alone: completes a purchase that the stand-in
 * store gave a buy intent for, and gives the result Intent that the screen would return.
 */
public final class PurchaseScreen {
    private static int orders = 0;

    private PurchaseScreen() {
    }

    public static Intent complete(PlayStoreBillingService store, String sku) throws JSONException {
        synchronized (store) {
            if (!store.mBuyIntentsGiven.remove(sku)) throw new IllegalStateException("no purchase flow for " + sku);
            String token = "token" + ++orders;
            String data = new JSONObject().put("orderId", "order" + orders).put("packageName", store.mContext.getPackageName())
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("purchaseToken", token).toString();
            store.mOwned.put(sku, data);
            store.mTokens.put(token, sku);
            return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                    .putExtra("INAPP_DATA_SIGNATURE", "");
        }
    }
}
