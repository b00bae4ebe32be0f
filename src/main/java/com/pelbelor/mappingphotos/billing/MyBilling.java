/*
 * A process-wide singleton on the application context. onCreate builds the BillingClient and
 * starts connecting, and the setup callbacks keep the last result so buyPro can explain a failure.
 * buyPro queries the product's details and launches the store's purchase flow. The store then
 * reports through onPurchasesUpdated, which marks the user pro, acknowledges a new purchase and
 * tells the last listener given to buyPro. If onCreate has not run, buyPro only reports that
 * billing is unavailable.
 */
package com.pelbelor.mappingphotos.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.pelbelor.mappingphotos.GlobalState;

import java.util.Collections;
import java.util.List;

/**
 * The one in-app purchase, "remove ads", through Google Play Billing. Answers go to the listener
 * given to buyPro as a line the screen can show.
 */
public class MyBilling implements BillingClientStateListener, PurchasesUpdatedListener {
    /**
     * The product id that is queried and matched against each purchase.
     */
    public static final String SKU_REMOVE_ADS = "remove_ads";
    /**
     * Created lazily inside the synchronized getInstance.
     */
    private static MyBilling instance;
    private final Context context;
    private BillingClient billingClient;
    private BillingResult setupResult;
    private PurchaseListener purchaseListener;

    public interface PurchaseListener {
        void onPurchaseResult(String message);
    }

    private MyBilling(Context context) {
        // The application context, so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized MyBilling getInstance(Context context) {
        if (instance == null) instance = new MyBilling(context);
        return instance;
    }

    public void onCreate() {
        // The library requires enablePendingPurchases before build. Pending purchases still do not
        // count as bought, because onPurchasesUpdated accepts only the PURCHASED state.
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Kept even when setup failed, so its debug message can be shown.
        setupResult = billingResult;
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Cleared so that buyPro reports "not connected" instead of a stale setup message.
        setupResult = null;
    }

    /**
     * Starts the purchase of SKU_REMOVE_ADS; when billing is not set up the listener hears why.
     */
    public void buyPro(Activity activity, PurchaseListener listener) {
        // Stored before the ready check, so onPurchasesUpdated answers the most recent screen.
        purchaseListener = listener;
        if (billingClient == null || !billingClient.isReady()) {
            listener.onPurchaseResult("Billing is unavailable: "
                    + (setupResult == null ? "not connected" : setupResult.getDebugMessage()));
            return;
        }
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(SKU_REMOVE_ADS))
                .setType(BillingClient.SkuType.INAPP).build(), (result, skuDetails) -> {
            // Null or empty details mean the store returned no product for this id.
            if (skuDetails == null || skuDetails.isEmpty()) {
                listener.onPurchaseResult("The offer is not available: " + result.getDebugMessage());
            } else {
                // Only one id was requested, so the first details entry is the one used.
                billingClient.launchBillingFlow(activity,
                        BillingFlowParams.newBuilder().setSkuDetails(skuDetails.get(0)).build());
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancelled or failed flow, or a null list, reports the debug message and changes
        // nothing.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            if (purchaseListener != null) purchaseListener.onPurchaseResult("Not purchased: " + billingResult.getDebugMessage());
            return;
        }
        for (Purchase purchase : purchases) {
            // Only a completed purchase of this id counts; pending ones are skipped.
            if (purchase.getSkus().contains(SKU_REMOVE_ADS)
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // From here on, loadAd skips the banner because getPro is true.
                GlobalState.getInstance().setPro(true);
                if (!purchase.isAcknowledged()) {
                    // Acknowledging confirms the purchase to Play, which refunds purchases left
                    // unacknowledged; the result of the call is ignored.
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(), result -> { });
                }
                if (purchaseListener != null) purchaseListener.onPurchaseResult("Thank you for your purchase");
            }
        }
    }
}
