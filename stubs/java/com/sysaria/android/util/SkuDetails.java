// Stand-in for the app store's in-app billing helper: a product of the catalogue.
package com.sysaria.android.util;

public class SkuDetails {
    private final String mSku;
    private final long mPriceAmountMicros;
    private final String mCurrencyCode;

    /**
     * Set directly; the helper parses these from the product's JSON.
     */
    SkuDetails(String sku, long priceAmountMicros, String currencyCode) {
        mSku = sku;
        mPriceAmountMicros = priceAmountMicros;
        mCurrencyCode = currencyCode;
    }

    public String getPriceCurrencyCode() {
        return mCurrencyCode;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mSku + " " + mPriceAmountMicros + " micros " + mCurrencyCode;
    }
}
