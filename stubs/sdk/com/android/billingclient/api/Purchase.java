// Stand-in for Google Play Billing (v3 API, not served here): an owned, completed purchase.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    public static class PurchaseState {
        public static final int PURCHASED = 1;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    /** Owned purchases are the store's completed ones, so they are acknowledged. */
    public boolean isAcknowledged() {
        return true;
    }

    public String getPurchaseToken() {
        return "token:" + sku;
    }
}
