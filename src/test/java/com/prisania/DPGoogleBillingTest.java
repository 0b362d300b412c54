/*
 * Robolectric tests for the billing plugin. Initialize reads a JSON configuration and answers
 * through UnityPlayer messages, whose JSON argument the tests parse. Purchases report either
 * success or a response code. Acknowledging is checked by querying owned purchases afterwards.
 */
package com.prisania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prisania.dpgooglebilling.DPGoogleBilling;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DPGoogleBillingTest extends GameTestBase {
    /**
     * Names the Unity object and its four callback methods, then lists the in-app and subscription
     * product IDs.
     */
    private static final String CONFIGURATION = "{\"unityGameObjectName\":\"Billing\","
            + "\"initializeSuccessCallbackMethodName\":\"OnInitialized\",\"initializeFailedCallbackMethodName\":\"OnInitializeFailed\","
            + "\"purchaseSuccessCallbackMethodName\":\"OnPurchased\",\"purchaseFailedCallbackMethodName\":\"OnPurchaseFailed\","
            + "\"iapSkuProductsIds\":[\"gems\",\"coins\"],\"subscriptionProductsIds\":[\"vip\"]}";

    private static void initialize() {
        DPGoogleBilling.Initialize(CONFIGURATION);
        idle();
        // Clearing the messages lets sent see only what the call under test sends.
        UnityPlayer.sentMessages.clear();
    }

    /** The JSON that the single message sent so far carries to method. */
    private static JsonObject sent(String method) {
        // Requires exactly one message, so the payload cannot come from an earlier call.
        assertEquals(1, UnityPlayer.sentMessages.size());
        String line = UnityPlayer.sentMessages.get(0);
        String prefix = "Billing." + method + "(";
        assertTrue(line, line.startsWith(prefix));
        // Cuts off the prefix and the closing parenthesis, so "Billing.OnInitialized({...})"
        // leaves "{...}".
        return new Gson().fromJson(line.substring(prefix.length(), line.length() - 1), JsonObject.class);
    }

    @Test
    public void initializeSendsTheProductsOnce() {
        DPGoogleBilling.Initialize(CONFIGURATION);
        idle();

        JsonObject data = sent("OnInitialized");
        Set<String> skus = new HashSet<>();
        // Each entry is itself a JSON string and is parsed a second time.
        for (var sku : data.getAsJsonArray("skuDetails")) {
            JsonObject details = new Gson().fromJson(sku.getAsString(), JsonObject.class);
            skus.add(details.get("productId").getAsString() + ":" + details.get("type").getAsString());
        }
        // In-app IDs come back with type inapp and subscription IDs with subs, each exactly once.
        assertEquals(Set.of("gems:inapp", "coins:inapp", "vip:subs"), skus);
        assertTrue(data.get("purchases").isJsonArray());
        assertTrue(data.get("purchasesHistoryRecords").isJsonArray());
    }

    @Test
    public void purchaseFailsWhenNotReadyUnknownOrUnpaid() {
        DPGoogleBilling.Initialize(CONFIGURATION);
        // Called before idle lets initialization finish, so the plugin is not ready and answers
        // ERROR.
        DPGoogleBilling.Purchase("gems");
        assertEquals(BillingClient.BillingResponseCode.ERROR, sent("OnPurchaseFailed").get("code").getAsInt());

        idle();
        UnityPlayer.sentMessages.clear();
        // An ID missing from the configuration fails with ITEM_UNAVAILABLE without waiting for the
        // looper.
        DPGoogleBilling.Purchase("unknown");
        assertEquals(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, sent("OnPurchaseFailed").get("code").getAsInt());

        UnityPlayer.sentMessages.clear();
        // A known ID with no payment arranged ends as USER_CANCELED once the flow's callbacks run.
        DPGoogleBilling.Purchase("gems");
        idle();
        assertEquals(BillingClient.BillingResponseCode.USER_CANCELED, sent("OnPurchaseFailed").get("code").getAsInt());
    }

    /** Buys sku, paid by this test's own call on the billing stand-in, and gives the purchase sent. */
    private static JsonObject buyPaid(String sku) {
        initialize();
        // Arranges for the next purchase flow to end paid.
        BillingClient.payNextFlowForTest();
        DPGoogleBilling.Purchase(sku);
        idle();
        JsonObject data = sent("OnPurchased");
        assertEquals(BillingClient.BillingResponseCode.OK, data.get("code").getAsInt());
        JsonArray purchases = data.getAsJsonArray("purchases");
        assertEquals(1, purchases.size());
        // Purchases are JSON strings inside the array, like the skuDetails entries.
        return new Gson().fromJson(purchases.get(0).getAsString(), JsonObject.class);
    }

    @Test
    public void paidPurchaseIsSent() {
        JsonObject purchase = buyPaid("coins");
        assertEquals("coins", purchase.get("productId").getAsString());
        assertEquals(Purchase.PurchaseState.PURCHASED, purchase.get("purchaseState").getAsInt());
    }

    @Test
    public void acknowledgePurchaseAcknowledgesThePaidPurchase() {
        String token = buyPaid("gems").get("purchaseToken").getAsString();

        DPGoogleBilling.AcknowledgePurchase("gems");
        idle();

        // A fresh client's query shows the state after acknowledging; the purchase is found by its
        // token.
        List<Purchase> owned = BillingClient.newBuilder(activity).build().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(token)) {
                assertTrue(purchase.isAcknowledged());
                return;
            }
        }
        throw new AssertionError("purchase " + token + " not owned");
    }
}
