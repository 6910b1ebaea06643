/*
 * Wraps the Play Billing client for two one-time in-app products: remove ads and Android Auto. The
 * constructor connects to billing; on success it queries the product details, then the owned
 * purchases, sets a flag for each owned product, and finally calls the verified listeners.
 * Purchases started with launchPurchase arrive through purchaseUpdateListener, which acknowledges
 * them, sets the flag and fires the pending completion listener once. Verified listeners added
 * after verification run immediately.
 */
package com.quavatia.mediaservice;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class PremiumHelper {
    /**
     * Product ids compared against both the returned product details and the owned purchases.
     */
    public static final String removeAdsProductCode = "com.quavatia.albumplayer.premium";
    public static final String androidAutoProductCode = "com.quavatia.albumplayer.androidauto";
    private BillingClient billingClient;
    /**
     * Only one purchase can be awaited at a time; each launchPurchase replaces it, and it is
     * cleared after it fires.
     */
    private OnPurchaseCompleteListener onPurchaseCompleteListener = null;
    private final ArrayList<OnPurchaseVerifiedListener> onPurchaseVerifiedListeners = new ArrayList<>();
    /**
     * Also becomes true when billing setup fails, so waiters are released even when no purchases
     * could be checked.
     */
    Boolean purchasesVerified = false;
    private SkuDetails removeAdsSku;
    private SkuDetails androidAutoSku;
    /**
     * Only an OK result with a purchase list is handled; a cancelled or failed purchase does not
     * fire the completion listener.
     */
    private final PurchasesUpdatedListener purchaseUpdateListener = (billingResult, purchases) -> {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
    };

    private final ArrayList<Consumer<Boolean>> purchaseCallbacks = new ArrayList<>();
    private boolean hasFeatureRemoveAds = false;
    private boolean hasFeatureAndroidAuto = false;

    private PremiumHelper() {
    }

    public PremiumHelper(Context context) {
        bindToBilling(context);
    }

    /**
     * Once verification is done the listener runs at once on the caller's thread; before that it
     * is queued.
     */
    public void addOnPurchaseVerifiedListener(OnPurchaseVerifiedListener onPurchaseVerifiedListener) {
        if (purchasesVerified) {
            onPurchaseVerifiedListener.onPurchaseVerified();
        } else {
            this.onPurchaseVerifiedListeners.add(onPurchaseVerifiedListener);
        }
    }

    /**
     * Runs all queued listeners, then marks verification done and empties the queue so none runs
     * twice.
     */
    void handleOnPurchaseVerifiedListeners() {
        for (OnPurchaseVerifiedListener listener : onPurchaseVerifiedListeners) {
            listener.onPurchaseVerified();
        }

        purchasesVerified = true;
        onPurchaseVerifiedListeners.clear();
    }

    /**
     * A successful setup leads on to the product query; any other result releases the waiting
     * listeners with both feature flags still false.
     */
    public void bindToBilling(Context context) {
        billingClient = BillingClient.newBuilder(context)
                .setListener(purchaseUpdateListener)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==
                        BillingClient.BillingResponseCode.OK) {
                    queryForSkus();
                } else {
                    handleOnPurchaseVerifiedListeners();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Uses the details loaded by queryForSkus. An unknown product code, or details not loaded yet,
     * completes at once without showing a purchase screen.
     */
    public void launchPurchase(Activity activity, String SkuProductCode, OnPurchaseCompleteListener onPurchaseCompleteListener) {
        this.onPurchaseCompleteListener = onPurchaseCompleteListener;

        SkuDetails sku;
        switch (SkuProductCode) {
            case removeAdsProductCode:
                sku = removeAdsSku;
                break;
            case androidAutoProductCode:
                sku = androidAutoSku;
                break;
            default:
                sku = null;
                break;
        }

        if (sku != null) {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(sku)
                    .build();
            int responseCode = billingClient.launchBillingFlow(activity, flowParams).getResponseCode();
        } else {
            this.onPurchaseCompleteListener.onPurchaseComplete();
            this.onPurchaseCompleteListener = null;
        }
    }

    /**
     * Both products are requested as in-app items in one query; verification runs only after the
     * details are stored.
     */
    private void queryForSkus() {
        List<String> skuList = new ArrayList<>();
        skuList.add(removeAdsProductCode);
        skuList.add(androidAutoProductCode);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), (billingResult, detailsList) -> {
            // Process the result.
            if (detailsList != null) {
                for (SkuDetails details : detailsList) {
                    if (details.getSku().equals(removeAdsProductCode)) {
                        removeAdsSku = details;
                    }

                    if (details.getSku().equals(androidAutoProductCode)) {
                        androidAutoSku = details;
                    }
                }

                // skus found, check if we have them
                verifyPurchases();
            }
        });
    }

    /**
     * Reads the purchases the client already knows about, with no purchase screen. The product id
     * of each returned purchase sets the matching flag, and the verified listeners run after that.
     */
    private void verifyPurchases() {
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        for (Purchase purchase : purchasesResult.getPurchasesList()) {
            markFeaturePurchased(purchase);
        }

        purchasesVerified = true;
        handleOnPurchaseVerifiedListeners();
    }

    /**
     * Flags are only ever set to true here, never back to false.
     */
    private void markFeaturePurchased(Purchase purchase) {
        if (purchase.getSku().equals(removeAdsProductCode)) {
            hasFeatureRemoveAds = true;
        }

        if (purchase.getSku().equals(androidAutoProductCode)) {
            hasFeatureAndroidAuto = true;
        }
    }

    /**
     * Only purchases in the PURCHASED state count. An unacknowledged purchase is acknowledged, and
     * the analytics event is logged in that call's callback whatever its result. The feature flag
     * is set without waiting for the acknowledgement.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                    Bundle bundle = new Bundle();
                    bundle.putString("ITEM_NAME", purchase.getSku());
                    FirebaseAnalytics.getInstance(AlbumPlayerApplication.getAppContext()).logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
                });
            }

            markFeaturePurchased(purchase);

            // notify any listeners
            if (onPurchaseCompleteListener != null) {
                onPurchaseCompleteListener.onPurchaseComplete();
                onPurchaseCompleteListener = null;
            }
        }
    }

    /**
     * Unknown product ids give false; known ones stay false until verification or a purchase sets
     * them.
     */
    public boolean hasFeature(String productId) {
        switch (productId) {
            case removeAdsProductCode:
                return hasFeatureRemoveAds;
            case androidAutoProductCode:
                return hasFeatureAndroidAuto;
            default:
                return false;
        }
    }

    public interface OnPurchaseCompleteListener {
        public void onPurchaseComplete();
    }

    public interface OnPurchaseVerifiedListener {
        public void onPurchaseVerified();
    }
}
