// Stand-in for the Google Play billing client, which needs the Play Store's billing service: only the
// members that DPGoogleBilling calls.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** A product as the store describes it, kept as its JSON text. */
public class SkuDetails {
    private final String originalJson;
    private final JSONObject parsed;

    /**
     * Bad JSON throws IllegalArgumentException here, while the real constructor throws
     * JSONException.
     */
    SkuDetails(String originalJson) {
        this.originalJson = originalJson;
        try {
            parsed = new JSONObject(originalJson);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSku() {
        return parsed.optString("productId");
    }

    public String getType() {
        return parsed.optString("type");
    }
}
