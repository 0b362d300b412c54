// Stand-in for the Google Play billing client, which needs the Play Store's billing service: only the
// members that DPGoogleBilling calls.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    private String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    String getPurchaseToken() {
        return purchaseToken;
    }

    public static class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Builds even when no token was set, while the real builder throws
         * IllegalArgumentException then.
         */
        public AcknowledgePurchaseParams build() {
            return params;
        }
    }
}
