// Stand-in for the Google Play billing client, which needs the Play Store's billing service: only the
// members that DPGoogleBilling calls. It answers as a store would, from what it is asked, and
// unpaid: a flow is paid only after a test's own call to payNextFlowForTest. Every listener is
// called later on the main looper, as the real client's are.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    // The store's side: the purchases this account owns, by token, and the type of each.
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static final Map<String, String> ownedTypes = new HashMap<>();
    private static boolean nextFlowPaid;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    /** Makes the next billing flow end paid. Only tests call it. */
    public static void payNextFlowForTest() {
        nextFlowPaid = true;
    }

    /**
     * The context is ignored here, while the real client uses it to bind to the Play Store's
     * billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private final BillingClient client = new BillingClient();

        public Builder setListener(PurchasesUpdatedListener listener) {
            client.purchasesUpdatedListener = listener;
            return this;
        }

        /**
         * Does nothing in this stub. No purchase made here is ever pending, since each one is
         * stored in the PURCHASED state.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return client;
        }
    }

    /**
     * Always succeeds, even with no Play Store present, and onBillingServiceDisconnected is never
     * called.
     */
    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public BillingResult isFeatureSupported(String feature) {
        return result(FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    /**
     * Shows no screen and returns OK even when startConnection was never called, while the real
     * client answers SERVICE_DISCONNECTED when it is not ready.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails skuDetails = params.getSkuDetails();
        boolean paid = nextFlowPaid;
        nextFlowPaid = false;
        mainHandler.post(() -> {
            if (!paid) {
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                return;
            }
            String token = UUID.randomUUID().toString();
            Purchase purchase = purchase(skuDetails.getSku(), token, false);
            owned.put(token, purchase);
            ownedTypes.put(token, skuDetails.getType());
            purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase));
        });
        return result(BillingResponseCode.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(ownedOfType(skuType));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : ownedOfType(skuType)) {
            records.add(new PurchaseHistoryRecord(purchase.getOriginalJson()));
        }
        mainHandler.post(() -> listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), records));
    }

    /**
     * Every SKU asked for gets details carrying only its id and type, while the real store returns
     * only the products it lists, with their prices.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(new JSONObject(Map.of("productId", sku, "type", params.getSkuType())).toString()));
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        String token = params.getPurchaseToken();
        Purchase purchase = owned.get(token);
        if (purchase != null) {
            owned.put(token, purchase(purchase.getSku(), token, true));
        }
        int code = purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result(code)));
    }

    private static List<Purchase> ownedOfType(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        for (Map.Entry<String, Purchase> entry : owned.entrySet()) {
            if (skuType.equals(ownedTypes.get(entry.getKey()))) {
                purchases.add(entry.getValue());
            }
        }
        return purchases;
    }

    private static Purchase purchase(String sku, String token, boolean acknowledged) {
        return new Purchase(new JSONObject(Map.of("productId", sku, "purchaseToken", token,
                "purchaseState", Purchase.PurchaseState.PURCHASED, "acknowledged", acknowledged)).toString());
    }

    private static BillingResult result(int responseCode) {
        return new BillingResult(responseCode, "");
    }
}
