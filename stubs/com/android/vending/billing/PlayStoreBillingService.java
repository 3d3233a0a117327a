// Stand-in for the Play Store's billing service, answering in process. It answers unpaid: its
// catalogue and purchases start empty, only a test's own call adds a product (addProduct), and
// nothing here completes a purchase: that is the Play Store's purchase screen, which only the
// tests' own helper plays. Robolectric binds it only when a test registers it with
// ShadowApplication.setComponentNameAndServiceForBindServiceForIntent.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class PlayStoreBillingService extends IInAppBillingService.Stub {
    private static final int OK = 0, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

    // Package-private: the tests' purchase screen reads and completes these.
    final Context mContext;
    private final Map<String, String> mPrices = new LinkedHashMap<>();
    final Set<String> mBuyIntentsGiven = new HashSet<>();
    // Owned purchases: sku to purchase data, and purchase token to sku.
    final Map<String, String> mOwned = new LinkedHashMap<>();
    final Map<String, String> mTokens = new HashMap<>();

    public PlayStoreBillingService(Context context) {
        mContext = context;
    }

    public synchronized void addProduct(String sku, String price) {
        mPrices.put(sku, price);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (!mPrices.containsKey(sku)) continue;
            try {
                details.add(new JSONObject().put("productId", sku).put("type", type).put("price", mPrices.get(sku)).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        if (!mPrices.containsKey(sku)) result.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
        else if (mOwned.containsKey(sku)) result.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
        else {
            mBuyIntentsGiven.add(sku);
            Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
            result.putInt("RESPONSE_CODE", OK);
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, sku.hashCode(), purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
        }
        return result;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(mOwned.keySet()));
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(mOwned.values()));
        ArrayList<String> signatures = new ArrayList<>();
        for (int i = 0; i < mOwned.size(); i++) signatures.add("");
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        String sku = mTokens.remove(purchaseToken);
        if (sku == null) return ITEM_NOT_OWNED;
        mOwned.remove(sku);
        return OK;
    }
}
