// Stand-in for Google Play Billing (v3 API, not served here): a product offered by the store (this one offers none).
package com.android.billingclient.api;

public class SkuDetails {
    private String sku;

    public String getSku() {
        return sku;
    }
}
