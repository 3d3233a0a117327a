/*
 * Wraps an in-app billing helper around a fixed list of product ids, all of which are handled as
 * consumables. The constructor starts setup asynchronously. When setup succeeds it queries the
 * inventory, passes a pipe-joined price string to the callback, and consumes every owned listed
 * item in one batch, reporting each consumed index. purchase(idx) stores idx in _idx and launches
 * a flow; the purchase and single-consume listeners later read _idx to report that same index. The
 * activity must forward onActivityResult so the helper can finish a flow, and onDestroy disposes
 * and nulls mHelper, which most listeners check before acting.
 */
package com.evvolia.googleinapp;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.evvolia.util.IabHelper;
import com.evvolia.util.IabResult;
import com.evvolia.util.Inventory;
import com.evvolia.util.Purchase;
import com.evvolia.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class GoogleInapp{
    final String TAG="GoogleIab";

    /**
     * Optional receiver of prices and purchase events; every call on it is guarded against null.
     */
    GooglePurchaseCallback	_callback=null;
    /**
     * The order of this array defines every index reported to the callback, and purchase(idx)
     * picks its product by position here.
     */
    private String[]		_pids;
    /**
     * Index of the most recent purchase() call. It is shared by the purchase and single-consume
     * listeners, so only one flow is tracked at a time.
     */
    private int				_idx;
    
    String GAMEID=null;
    String GAMETYPE=null;
    
    IabHelper               mHelper;
    Activity                activity;

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = 
    			new IabHelper.QueryInventoryFinishedListener() {
        // Reached from the setup listener's queryInventoryAsync, which asked for details on every
        // id in _pids.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
        
            if(mHelper==null){
            	Log.e(TAG, "mHelper is null !!");
            	return;
            }
            
            if (result.isFailure()) {
                Log.e(TAG, "Failed to query inventory: " + result);
                return;
            }
            else {
                Log.d( TAG, "Query inventory was successful." );

                //////////////////////////////////////////////////////////////////////////////////
                //업데이트 가격정보
                String pricestr = "";
                
                // Prices are joined in _pids order. For example, ids {a,b,c} priced "$0.99",
                // "$1.99" and "$4.99" give "$0.99|$1.99|$4.99". If any step throws, the price
                // callback is skipped, but the consumption below still runs.
                try {
					if(_callback!=null){
						for(int i = 0; i < _pids.length; i++)
						{
							SkuDetails skuDetails = inventory.getSkuDetails(_pids[i]);
	
							if(i == 0)
								pricestr = skuDetails.getPrice();
							else
								pricestr += "|" + skuDetails.getPrice();
						}
						
						_callback.inappPriceInfo(pricestr);//가격정보 업데이트
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
                //////////////////////////////////////////////////////////////////////////////////
                
                List<Purchase> purchases = new ArrayList<Purchase>();
				// Only owned items whose sku appears in _pids are collected; other owned products
				// are left alone.
				for(String s : _pids)
                	if(inventory.hasPurchase(s))
                		purchases.add(inventory.getPurchase(s));
                
                // Consume every owned item of the product list
                if(purchases.size() > 0){ 
                	Log.d(TAG, "We have inapp. Consuming it.");
                	try {
						// The batch result arrives in mConsumeMultiFinishedListener. If another
						// async operation is already running, the exception is only printed and
						// the items stay owned until the next inventory query.
						mHelper.consumeAsync(purchases, mConsumeMultiFinishedListener );
					} catch (IabHelper.IabAsyncInProgressException e) {
						e.printStackTrace();
					}
                } else {
            		Log.d(TAG, "We have not inapp. in the Inventory");
                }
            }
        }
    };

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Runs after the consume started by mPurchaseFinishedListener for a single purchase.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            
            if (mHelper == null) return;

            // The consumed item is the one of the last purchase flow (_idx)
            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
                // The index comes from _idx, not from the consumed purchase's sku, so it reflects
                // the latest purchase() call at the time this runs.
                if(_callback!=null) _callback.purchaseConsumed(_idx);
            }
            Log.d(TAG, "End consumption flow.");
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
		// results is read with the same index as purchases, one result per consumed purchase.
		public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
			for(int i=0;i<purchases.size();i++)
			{
				IabResult result=results.get(i);
				
				// Look up the index of the consumed sku in the product list
				if (result.isSuccess()) {
					// If several entries match, the last matching position wins; if none match, n
					// stays 0.
					int n=0;
					for(int j=0;j<_pids.length;j++)
					{
						if(purchases.get(i).getSku().equals(_pids[j]))
						{
							n=j;
						}
					}
					
	                Log.d(TAG, "ConsumeMultifinish success");
	                if(_callback!=null) _callback.purchaseConsumed(n);
	            } else {
	                // handle error
	                Log.e(TAG, "ConsumeMultifinish fail. " );
	            }
			}
		}
	};
	
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Completes the flow launched by purchase(). It runs once the activity has forwarded the
        // result to onActivityResult.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // A failure, such as a cancelled flow, returns without any callback.
            if (result.isFailure()) {
                return;
            }

            Log.d(TAG, "Purchase successful.");
            
            // Only a purchase whose sku matches the product at _idx is reported and consumed.
            // purchaseFinished fires first; purchaseConsumed follows later from
            // mConsumeFinishedListener.
            if (purchase.getSku().equals(_pids[_idx])) {
                Log.d(TAG, "Purchase is gas. Starting gas consumption.");
                if(_callback!=null) _callback.purchaseFinished(_idx);
                try {
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					e.printStackTrace();
				}
            }
        }
    };

    
    public GoogleInapp(Activity a, String gameid, String gametype, String[] pids, GooglePurchaseCallback callback){
    	// activity
        activity = a;
        
        // callback
        _callback=callback;
        
        //game info
        GAMEID=gameid;
        GAMETYPE=gametype;
        
        // product ids
        _pids=pids;

        // Create the helper
    	mHelper = new IabHelper(activity, gameid, gametype);
    	
        // enable debug logging
        mHelper.enableDebugLogging(true);
        
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        // Setup finishes asynchronously, so inventory querying and price reporting happen only
        // after this listener sees success.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    return;
                }

                if (mHelper == null) {
                    Log.e(TAG, "mHelper is Null !!");
                    return;
                }

                Log.d(TAG, "Setup successful. Querying inventory.");
                
                List<String> mSkuList = new ArrayList<String>();
                // The query needs a List, so the array is copied in order.
                for (int i = 0; i < _pids.length; i++) {
                    mSkuList.add(_pids[i]);
				}
                
                try {
					// Passing true requests item details, which the inventory listener needs for
					// the prices.
					mHelper.queryInventoryAsync(true,mSkuList,null,mGotInventoryListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					e.printStackTrace();
				}
            }
        });
    }
    
    
    public void purchase(int idx){
    	// Rejects indices past the end of the list; for example, idx 3 with three ids logs "limit
    	// is 2".
    	if(idx>=_pids.length){
    		Log.e(TAG, "error : over flow pid list ["+idx+"] limit is "+(_pids.length-1));
    		return;
    	}
    	// Stored before launching so mPurchaseFinishedListener can match the returned sku against
    	// _pids[_idx].
    	_idx=idx;
    	
    	try{
    		// Uses request code 0, so the activity must pass that result through onActivityResult
    		// below.
    		mHelper.launchPurchaseFlow(activity, _pids[_idx], 0, mPurchaseFinishedListener);	
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    public void onDestroy() {
        if (mHelper != null) {
        	try {
				mHelper.dispose();
			} catch (IabHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
			}
            // Nulling mHelper makes listeners that still arrive return early.
            mHelper = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (mHelper == null) return;
        // The helper reports whether this result belonged to its purchase flow; other results are
        // ignored here.
        if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    void tempFunc(){
    }
}
