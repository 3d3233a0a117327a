package com.evvolia.googleinapp;

/**
 * Receives GoogleInapp's results; products are named by their index in its product list.
 */
public interface GooglePurchaseCallback {
    void inappPriceInfo(String prices);

    void purchaseFinished(int idx);

    void purchaseConsumed(int idx);
}
