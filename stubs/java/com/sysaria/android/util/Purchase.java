// Stand-in for the app store's in-app billing helper: a paid purchase.
package com.sysaria.android.util;

public class Purchase {
    private final String mSku;
    private String mOrderId;
    private final String mToken;
    private final String mSignature;
    private final String mOriginalJson;

    Purchase(String sku, String orderId, String token, String signature, String originalJson) {
        mSku = sku;
        mOrderId = orderId;
        mToken = token;
        mSignature = signature;
        mOriginalJson = originalJson;
    }

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public void setmOrderId(String orderId) {
        mOrderId = orderId;
    }

    /** 0 means purchased. */
    public int getPurchaseState() {
        // Always 0 in this stub; the helper returns the purchaseState field parsed from the
        // purchase JSON.
        return 0;
    }

    public String getToken() {
        return mToken;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + mOriginalJson;
    }
}
