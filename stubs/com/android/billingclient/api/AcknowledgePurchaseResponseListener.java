// Stand-in for the Google Play billing client, which needs the Play Store's billing service: only the
// members that DPGoogleBilling calls.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
