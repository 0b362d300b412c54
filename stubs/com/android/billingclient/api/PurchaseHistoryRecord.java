// Stand-in for the Google Play billing client, which needs the Play Store's billing service: only the
// members that DPGoogleBilling calls.
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
    private final String originalJson;

    PurchaseHistoryRecord(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
