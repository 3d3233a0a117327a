/*
 * Wraps the billing service's binder calls for one-time products. startSetup binds the service,
 * and the other calls use the mService it sets, so they depend on a connected setup. Every call
 * except setup and dispose claims a single slot through flagStartAsync; a second start throws
 * IabAsyncInProgressException until the slot is freed. Inventory queries and consumption run on
 * their own thread and hand back through report, which frees the slot on the main looper. A
 * purchase flow instead holds the slot until handleActivityResult matches its request code.
 */
package com.evvolia.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Talks to the Play billing service (in-app billing API version 3) for in-app products. Setup
 * binds the service; inventory queries and consumption then run off the UI thread and report on
 * it. Asynchronous operations, purchase flows included, run one at a time.
 */
public class IabHelper {
    /**
     * Response codes that the billing service returns. The helper also makes its own results with
     * 3 and 6: 3 when there is no binding, and 6 for remote exceptions, missing data or parse
     * failures.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    /**
     * Sent with every service call; setup fails unless the service accepts this version for the
     * inapp type.
     */
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";
    private static final String TAG = "IabHelper";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * Both bindService and unbindService go through this context. The package name sent with every
     * call comes from it too.
     */
    private final Context mContext;
    // The game's id and type go with each purchase as its developer payload.
    private final String mDeveloperPayload;
    /**
     * Bound to the main looper, so report makes the query and consume listeners run on the UI
     * thread whatever thread finished the work.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    /**
     * Set by dispose and never cleared. After that, a late service connection and any report
     * already posted skip their listeners.
     */
    private boolean mDisposed = false;
    /**
     * Name of the running operation, or null when the slot is free. It is written only by the
     * synchronized flagStartAsync and flagEndAsync.
     */
    private String mAsyncOperation = null;
    /**
     * Null before the connection arrives, after a disconnect and after dispose.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Matched in handleActivityResult together with mPurchaseListener; that listener is non-null
     * only while a purchase flow waits for its result.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String gameId, String gameType) {
        mContext = ctx.getApplicationContext();
        // For example, gameId "hexapuzzle" and gameType "android" give the payload
        // "hexapuzzle:android".
        mDeveloperPayload = gameId + ":" + gameType;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds the billing service. A device without it (no binder, or no bind) fails setup, and so
     * does a service without in-app product support.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        // Setup ends in onServiceConnected, or at once further down if binding is refused. The
        // listener is called exactly once in either case, unless dispose came first.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only clears the interface; launchPurchaseFlow then reports the service as not
                // connected.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection that arrives after dispose is ignored, and its setup listener is
                // never called.
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(service);
                IabResult result;
                if (mService == null) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
                } else {
                    try {
                        // Any code other than OK is passed through unchanged as the setup result's
                        // response.
                        int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                        result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "In-app billing not supported.");
                    } catch (RemoteException e) {
                        result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "RemoteException while setting up in-app billing.");
                    }
                }
                logDebug("Setup finished. " + result);
                listener.onIabSetupFinished(result);
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The action together with the store's package makes the intent explicit, so only the Play
        // Store's billing service can be bound.
        serviceIntent.setPackage("com.android.vending");
        // False means nothing matched or binding was refused. The connection is dropped so that
        // dispose won't unbind it, and the listener runs synchronously on the caller's thread.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            IabResult result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
            logDebug("Setup finished. " + result);
            listener.onIabSetupFinished(result);
        }
    }

    /**
     * Unbinds the service. Listeners of operations still running are not called; if one was
     * running, this throws after disposing to say so.
     */
    public void dispose() throws IabAsyncInProgressException {
        // Marked first, so reports already queued and a connection still pending see the helper as
        // disposed.
        mDisposed = true;
        // Unbinds only when binding succeeded, because a failed bindService leaves mServiceConn
        // null.
        if (mServiceConn != null) mContext.unbindService(mServiceConn);
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
        // The exception comes last, so the helper is fully disposed even when the caller catches
        // it.
        String operation = mAsyncOperation;
        if (operation != null)
            throw new IabAsyncInProgressException("Disposed while " + operation + " was in progress.");
    }

    /**
     * Starts the purchase screen for sku; its result must come back through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
            throws IabAsyncInProgressException {
        // Checked before flagStartAsync, so a missing service reports a failure without taking the
        // operation slot.
        if (mService == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service not connected."), null);
            return;
        }
        // From here on, every failure path frees the slot before it calls the listener.
        flagStartAsync("launchPurchaseFlow");
        try {
            logDebug("Constructing buy intent for " + sku);
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, mDeveloperPayload);
            int response = getResponseCode(buyIntentBundle);
            // Any non-zero code ends the flow here, and the service's code is passed to the
            // listener unchanged.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored before the purchase screen starts, so the result routed back later can be
            // matched. The slot stays taken until then.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException | RemoteException e) {
            // Clears the stored listener so that a stray result with the same request code is not
            // taken as this flow's.
            mPurchaseListener = null;
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to launch the purchase: " + e), null);
        }
    }

    /**
     * Returns whether the result belongs to the running purchase flow; if so, its listener gets
     * the purchase or the failure.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or ones that arrive with no flow pending, return
        // false and are left for the caller's other handlers.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        // The slot is freed before the listener runs, so the listener may start another operation,
        // such as consuming the purchase.
        flagEndAsync();

        IabResult result;
        Purchase purchase = null;
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        // With no Intent there is no response code, so the response counts as error 6.
        int response = data == null ? BILLING_RESPONSE_RESULT_ERROR : getResponseCode(data.getExtras());
        // A cancel wins over any response code inside the data.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
            // A zero response is still turned into 6 when the result code isn't OK or the purchase
            // data is missing. For example, RESULT_OK with code 0 and no INAPP_PURCHASE_DATA gives
            // response 6. A non-zero code from the service is kept as it is.
            result = new IabResult(response == BILLING_RESPONSE_RESULT_OK ? BILLING_RESPONSE_RESULT_ERROR : response, "Problem purchasing item.");
        } else {
            try {
                // Parsing needs productId and purchaseToken; a missing one lands in the
                // JSONException branch.
                purchase = new Purchase(purchaseData);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } catch (JSONException e) {
                result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to parse purchase data.");
            }
        }
        logDebug("Purchase finished. " + result);
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Queries the owned products and, with querySkuDetails, the details of moreItemSkus and of the
     * owned ones. Subscriptions are not queried.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // The slot is taken on the caller's thread, so a clashing start fails synchronously.
        // report frees it later.
        flagStartAsync("refresh inventory");
        // Binder calls block, so the queries run on a separate thread.
        new Thread(new Runnable() {
            public void run() {
                // Both queries fill this object in place. The listener gets it even after a
                // failure, when it may be only partly filled.
                Inventory inv = new Inventory();
                IabResult result;
                try {
                    int response = queryPurchases(inv);
                    // Details are asked for only after the purchase query succeeded.
                    if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails)
                        response = querySkuDetails(inv, moreItemSkus);
                    // The message is the same whatever the outcome; success is judged from the
                    // code alone.
                    result = new IabResult(response, "Inventory refresh finished.");
                } catch (RemoteException | JSONException e) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Error refreshing inventory: " + e);
                }
                final IabResult finalResult = result;
                report(new Runnable() {
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inv);
                    }
                });
            }
        }).start();
    }

    public void consumeAsync(Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        // Wraps the single purchase in a one-element list. Index 0 of both returned lists is then
        // this purchase and its result.
        consumeAsync(Collections.singletonList(purchase), new OnConsumeMultiFinishedListener() {
            public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                listener.onConsumeFinished(purchases.get(0), results.get(0));
            }
        });
    }

    /**
     * Consumes each purchase in turn; results line up with purchases one to one.
     */
    public void consumeAsync(List<Purchase> purchases, final OnConsumeMultiFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("consume");
        // The caller's list is copied, so changes made to it after this call don't alter what is
        // consumed or passed back.
        final List<Purchase> toConsume = new ArrayList<Purchase>(purchases);
        new Thread(new Runnable() {
            public void run() {
                final List<IabResult> results = new ArrayList<IabResult>();
                // Purchases are consumed one by one, and a failure is recorded without stopping
                // the loop. results.get(i) therefore always belongs to toConsume.get(i).
                for (Purchase purchase : toConsume) results.add(consume(purchase));
                report(new Runnable() {
                    public void run() {
                        listener.onConsumeMultiFinished(toConsume, results);
                    }
                });
            }
        }).start();
    }

    private IabResult consume(Purchase purchase) {
        try {
            // The service consumes by the purchase token; the sku only goes into the message.
            int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
            return new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Consumed " : "Error consuming ") + purchase.getSku());
        } catch (RemoteException e) {
            return new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Remote exception while consuming " + purchase.getSku());
        }
    }

    private int queryPurchases(Inventory inv) throws RemoteException, JSONException {
        String continueToken = null;
        // Owned purchases come in pages. Each continuation token is sent back until a page comes
        // without one. A failed page returns its code and leaves the earlier pages in inv.
        do {
            Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCode(ownedItems);
            if (response != BILLING_RESPONSE_RESULT_OK) return response;
            for (String purchaseData : ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST"))
                inv.addPurchase(new Purchase(purchaseData));
            continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
        } while (continueToken != null);
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(Inventory inv, List<String> moreSkus) throws RemoteException, JSONException {
        // One request covers moreSkus plus every owned sku not already listed. For example,
        // moreSkus [a, b] with owned [b, c] sends [a, b, c].
        ArrayList<String> skus = new ArrayList<String>();
        if (moreSkus != null) skus.addAll(moreSkus);
        for (String sku : inv.getPurchaseSkus())
            if (!skus.contains(sku)) skus.add(sku);
        // With nothing to ask for, no service call is made and the result is OK.
        if (skus.isEmpty()) return BILLING_RESPONSE_RESULT_OK;
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skus);
        Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
        int response = getResponseCode(skuDetails);
        if (response != BILLING_RESPONSE_RESULT_OK) return response;
        for (String details : skuDetails.getStringArrayList("DETAILS_LIST"))
            inv.addSkuDetails(new SkuDetails(details));
        return BILLING_RESPONSE_RESULT_OK;
    }

    // A missing response code means success, as the billing service leaves it out then.
    private static int getResponseCode(Bundle b) {
        return b == null ? BILLING_RESPONSE_RESULT_ERROR : b.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
    }

    // Posts a finished operation's callback to the UI thread; after dispose it is dropped.
    private void report(final Runnable callback) {
        mHandler.post(new Runnable() {
            public void run() {
                // The slot is freed even after dispose, so it is released once the worker's report
                // runs; only the listener is skipped.
                flagEndAsync();
                if (!mDisposed) callback.run();
            }
        });
    }

    /**
     * Synchronized, so two threads can't both see the slot free and start at the same time.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null)
            throw new IabAsyncInProgressException("Can't start " + operation + " because " + mAsyncOperation + " is in progress.");
        mAsyncOperation = operation;
        logDebug("Starting async operation: " + operation);
    }

    private synchronized void flagEndAsync() {
        mAsyncOperation = null;
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }
}
