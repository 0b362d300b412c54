/*
 * A plain holder that Gson fills from the JSON passed to Initialize: the Unity object and callback
 * method names for outgoing messages, plus the in-app and subscription product IDs whose details
 * are fetched.
 */
package com.prisania.dpgooglebilling;

import java.util.ArrayList;
import java.util.List;

public class DPGoogleBillingConfiguration {

    public String unityGameObjectName;
    public String initializeSuccessCallbackMethodName;
    public String initializeFailedCallbackMethodName;
    public String purchaseSuccessCallbackMethodName;
    public String purchaseFailedCallbackMethodName;
    public String logMethodName;

    public List<String> subscriptionProductsIds;
    public List<String> iapSkuProductsIds;

    public DPGoogleBillingConfiguration()
    {
        subscriptionProductsIds = new ArrayList<>();
        iapSkuProductsIds = new ArrayList<>();
    }
}
