// Stand-in for the app store's in-app billing helper. The store is not rebuilt: this is a
// static, in-memory store that answers unpaid. Its catalogue is empty and every purchase
// fails unless a test calls addProduct and pay. Every answer is posted to the main looper.
package com.sysaria.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IabHelper {
    private static final Map<String, SkuDetails> sCatalogue = new HashMap<>();
    private static final Map<String, Purchase> sOwned = new HashMap<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mDisposed;

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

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

    /** For tests only: puts a product in the catalogue. */
    public static synchronized void addProduct(String sku, long priceAmountMicros, String currencyCode) {
        sCatalogue.put(sku, new SkuDetails(sku, priceAmountMicros, currencyCode));
    }

    /** For tests only: records sku as paid and owned; orderId may be "". */
    public static synchronized Purchase pay(String sku, String orderId) {
        String token = "token." + UUID.randomUUID();
        String json = "{\"productId\":" + JSONObject.quote(sku) + ",\"orderId\":" + JSONObject.quote(orderId)
                + ",\"purchaseToken\":" + JSONObject.quote(token) + "}";
        Purchase p = new Purchase(sku, orderId, token, "signature." + token, json);
        sOwned.put(sku, p);
        return p;
    }

    /**
     * The context and key are ignored and nothing is bound. The public helper keeps the key to
     * check purchase signatures.
     */
    public IabHelper(Context ctx, String base64Key) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        final IabResult r = new IabResult(IabResult.OK, "Setup successful.");
        post(() -> listener.onIabSetupFinished(r));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        queryInventoryAsync(false, null, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus,
            List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        final Inventory inv = new Inventory();
        synchronized (IabHelper.class) {
            if (querySkuDetails) {
                addDetails(inv, moreItemSkus);
                addDetails(inv, moreSubsSkus);
            }
            for (Purchase p : sOwned.values()) {
                inv.addPurchase(p);
                SkuDetails d = sCatalogue.get(p.getSku());
                if (d != null) inv.addSkuDetails(p.getSku(), d);
            }
        }
        final IabResult r = new IabResult(IabResult.OK, "Inventory refresh successful.");
        post(() -> listener.onQueryInventoryFinished(r, inv));
    }

    private static void addDetails(Inventory inv, List<String> skus) {
        if (skus == null) return;
        for (String sku : skus) {
            SkuDetails d = sCatalogue.get(sku);
            if (d != null) inv.addSkuDetails(sku, d);
        }
    }

    /**
     * The public helper starts the store's buy screen, but this stub charges nothing: the answer
     * comes only from the static maps, and it is OK only for a sku already recorded through pay.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        final boolean known;
        final Purchase p;
        synchronized (IabHelper.class) {
            known = sCatalogue.containsKey(sku);
            p = known ? sOwned.get(sku) : null;
        }
        final IabResult r = !known ? new IabResult(IabResult.ITEM_UNAVAILABLE, "Item unavailable")
                : p == null ? new IabResult(IabResult.USER_CANCELED, "User canceled")
                : new IabResult(IabResult.OK, "Success");
        post(() -> listener.onIabPurchaseFinished(r, p));
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        boolean owned;
        synchronized (IabHelper.class) {
            owned = purchase != null && sOwned.remove(purchase.getSku()) != null;
        }
        final IabResult r = owned ? new IabResult(IabResult.OK, "Successful consume")
                : new IabResult(IabResult.ITEM_NOT_OWNED, "Item not owned");
        post(() -> listener.onConsumeFinished(purchase, r));
    }

    /** No store activity is ever started, so there is never a result to handle. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The public helper handles results for its own request code, but this stub always returns
        // false.
        return false;
    }

    /**
     * Here disposal only stops later answers from being posted; no service is unbound.
     */
    public void disposeWhenFinished() {
        mDisposed = true;
    }

    private void post(Runnable report) {
        if (!mDisposed) mHandler.post(report);
    }
}
