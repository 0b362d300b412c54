/*
 * Bridges Google Play Billing to a Unity game, reporting every outcome through
 * UnityPlayer.UnitySendMessage to the object and method names read from a configuration JSON.
 * Initialize builds a BillingClient with the singleton as its listener and then connects. A
 * successful setup starts a chain: owned purchases are read synchronously for in-app and
 * subscription types, then purchase history is requested for both. When both history replies
 * arrive, SKU details are requested for the configured IDs. When both detail replies arrive, all
 * collected JSON goes to the success callback. All state is static: pending counters track
 * outstanding async replies, and one failure flag stops the chain. Purchase and
 * AcknowledgePurchase depend on the caches this chain fills.
 */
package com.prisania.dpgooglebilling;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

	/**
	 * One object serves as the listener for all four billing callbacks, because GetInstance hands
	 * the same instance to the builder and to every async query.
	 */
	public class DPGoogleBilling implements BillingClientStateListener, SkuDetailsResponseListener, PurchasesUpdatedListener, PurchaseHistoryResponseListener
	{
	    private static final String ClassName = "DPGoogleBilling";

	    /**
	     * Created lazily by GetInstance and shared by every registration with the billing client.
	     */
	    private static DPGoogleBilling _instance;
        /**
         * Set by SendInitializationFailedMessage and cleared only by Initialize; while true, the
         * query helpers and the history and SKU detail callbacks return at once.
         */
        private static boolean _isInitializedFailed;
		/**
		 * One Gson instance parses the configuration and serializes every payload sent to Unity.
		 */
		private static Gson _gson = new Gson();
        /**
         * Stays null until Initialize runs, which is why Purchase tests for null before testing
         * readiness.
         */
        private static BillingClient _billingClient = null;
        private static AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = null;

        /**
         * Until Initialize replaces this default, the callback names are null and the product
         * lists are empty.
         */
        private static DPGoogleBillingConfiguration _configuration = new DPGoogleBillingConfiguration();

        /**
         * Filled by QueryPurchases and by successful purchase updates and never cleared;
         * AcknowledgePurchase searches only here for a purchase token.
         */
        private static HashSet<Purchase> _purchases = new HashSet<Purchase>();
        /**
         * Holds the original JSON of each cached purchase; because it is a set, a string already
         * present is not added twice.
         */
        private static HashSet<String> _purchasesJson = new HashSet<String>();
        private static HashSet<PurchaseHistoryRecord> _purchasesHistoryRecords = new HashSet<PurchaseHistoryRecord>();
        private static HashSet<String> _purchasesHistoryRecordsJson = new HashSet<String>();
        /**
         * Purchase searches this cache for a product, so a product can be bought only after the
         * SKU detail phase has stored its details.
         */
        private static HashSet<SkuDetails> _skuDetails = new HashSet<SkuDetails>();
        private static HashSet<String> _skuDetailsJson = new HashSet<String>();
        /**
         * A phase counter is reset to zero, raised once per request before the request is sent,
         * and lowered once per reply; a phase is complete when it is back at zero.
         */
        private static int _pendingSkuDetailsQueriesCount = 0;
        private static int _pendingPurchasesHistoryQueriesCount = 0;


        /**
         * The outer null test avoids taking the lock once the instance exists; the inner test
         * stops two threads that both saw null from each creating an instance.
         */
        public static DPGoogleBilling GetInstance()
	    {
	        if (_instance == null)
	        {
	            synchronized (DPGoogleBilling.class)
	            {
	                if (_instance == null)
	                {
	                    _instance = new DPGoogleBilling();
	                }
	            }
	        }
	        return _instance;
	    }

	    /**
	     * Must be called before anything else. It clears the failure flag so the query chain can
	     * run again, replaces the configuration, and connects.
	     */
	    public static void Initialize(String googleBillingConfigurationJson)
	    {
            _isInitializedFailed = false;
			// Gson uses the no-argument constructor, so a product list missing from the JSON stays
			// an empty list instead of becoming null.
			_configuration = _gson.fromJson(googleBillingConfigurationJson, DPGoogleBillingConfiguration.class);
	        Log.d(ClassName, "Initialize: SKU product:" + _gson.toJson(_configuration));

            // The same singleton receives purchase updates through setListener and connection
            // events through startConnection, so onPurchasesUpdated and onBillingSetupFinished
            // both run on it.
            _billingClient = BillingClient.newBuilder(UnityPlayer.currentActivity).setListener(GetInstance()).enablePendingPurchases().build();
            _billingClient.startConnection(GetInstance());
        }

	    /**
	     * Returns nothing. Every result reaches Unity through the purchase failure callback here,
	     * or later through onPurchasesUpdated once the billing flow ends.
	     */
	    public static void Purchase(String productId)
        {
            // Covers a call made before Initialize and a call made while the connection is down;
            // both report ERROR with no purchase list.
            if (_billingClient == null || !_billingClient.isReady()) 
            {
                Log.e(ClassName, "Purchase: BillingClient is NOT ready");
                
                String responseDataJson = GetPurchaseResponseDataJson(BillingClient.BillingResponseCode.ERROR, null);
                UnityPlayer.UnitySendMessage(_configuration.unityGameObjectName, _configuration.purchaseFailedCallbackMethodName, responseDataJson);
                
                return;
            }

            // A linear scan with a case-insensitive match, so "Gold" finds the SKU "gold";
            // products absent from the configured ID lists are never found.
            SkuDetails skuDetails = null;
            for (SkuDetails sd : _skuDetails)
            {
                if (productId.equalsIgnoreCase(sd.getSku()))
                {
                    Log.d(ClassName, "details.getSku(): " + sd.getSku());
                    skuDetails = sd;
                    break;
                }
            }
            if (skuDetails != null)
            {
                if (skuDetails.getType() == BillingClient.SkuType.SUBS) 
                {
                    BillingResult subscriptionsSupportedResult = _billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
                    int responseCode = subscriptionsSupportedResult.getResponseCode();
                    if (responseCode != BillingClient.BillingResponseCode.OK) 
                    {
                        String responseDataJson = GetPurchaseResponseDataJson(responseCode, null);
                        UnityPlayer.UnitySendMessage(_configuration.unityGameObjectName, _configuration.purchaseFailedCallbackMethodName, responseDataJson);
                        return;
                    }
                    
                    String responseDataJson = GetPurchaseResponseDataJson(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED, null);
                    UnityPlayer.UnitySendMessage(_configuration.unityGameObjectName, _configuration.purchaseFailedCallbackMethodName, responseDataJson);
                }

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                // The result of launching the flow is only logged; the purchase result itself
                // arrives in onPurchasesUpdated.
                BillingResult billingFlowResult = _billingClient.launchBillingFlow(UnityPlayer.currentActivity, billingFlowParams);

                Log.d(ClassName, "Purchase: " + billingFlowResult.getResponseCode());
            }
            else
            {
                Log.e(ClassName, "Purchase: Can NOT find product : " + productId);

                // This same code is reported when the product is asked for before the SKU detail
                // phase has filled the cache.
                String responseDataJson = GetPurchaseResponseDataJson(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, null);
                UnityPlayer.UnitySendMessage(_configuration.unityGameObjectName, _configuration.purchaseFailedCallbackMethodName, responseDataJson);
            }
        }

        /**
         * Acknowledges a cached purchase of the given product. The result is only logged and
         * nothing is sent to Unity. If no matching purchase is both purchased and unacknowledged,
         * nothing happens.
         */
        public static void AcknowledgePurchase(String productId)
        {
            Log.d(ClassName, "AcknowledgePurchase");


            String purchaseToken = null;

            // The loop does not break, so when several purchases match, the token kept is the last
            // match in HashSet iteration order, which is unspecified.
            for (Purchase purchase : _purchases)
            {
                if (productId.equalsIgnoreCase(purchase.getSku()))
                {
                    // Pending purchases and purchases already acknowledged are passed over.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged())
                    {
                        purchaseToken = purchase.getPurchaseToken();
                    }
                }
            }

            if(purchaseToken != null)
            {
                AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();

                AcknowledgePurchaseParams acknowledgePurchaseParams = builder.setPurchaseToken(purchaseToken).build();

                _billingClient.acknowledgePurchase(acknowledgePurchaseParams, 
                new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                        final int responseCode = billingResult.getResponseCode();
                        final String debugMessage = billingResult.getDebugMessage();
                        
                        Log.d(ClassName, "AcknowledgePurchase: " + responseCode + " " + debugMessage);
                    }
                });
            }
        }


        /**
         * Sets the failure flag before notifying Unity, so later query steps and callbacks stop.
         * The code is sent as its decimal string.
         */
        private void SendInitializationFailedMessage(int errorCode)
        {
            Log.e(ClassName, "Initialize Google Billing Failed");
            _isInitializedFailed = true;
            UnityPlayer.UnitySendMessage(_configuration.unityGameObjectName, _configuration.initializeFailedCallbackMethodName, Integer.toString(errorCode));
        }

        /**
         * Adds the synchronous queryPurchases result to both purchase caches. A null result or a
         * null list leaves the caches unchanged and is only logged, not reported as a failure.
         */
        private void QueryPurchases(String SkuType)
        {
            // Don't do anything if initialization already failed
            if (_isInitializedFailed)
            {
                return;
            }
            
            Log.d(ClassName, "QueryPurchases " + SkuType);
            // A client that is not ready counts as an initialization failure. The failure flag
            // also makes the next calls made from onBillingSetupFinished return at once.
            if (!_billingClient.isReady())
            {
                Log.e(ClassName, "QueryPurchases: BillingClient is not ready");
                SendInitializationFailedMessage(BillingClient.BillingResponseCode.ERROR);
                return;
            }

            Purchase.PurchasesResult result = _billingClient.queryPurchases(SkuType);
            if (result == null)
            {
                Log.i(ClassName, "queryPurchases: null purchase result");
                return;
            }
            if (result.getPurchasesList() == null)
            {
                Log.i(ClassName, "queryPurchases: null purchase list");
                return;
            }
            _purchases.addAll(result.getPurchasesList());
            // Walks the whole purchase set, not only the new list, and relies on the string set to
            // skip JSON it already holds.
            for (Purchase purchase : _purchases) {
                _purchasesJson.add(purchase.getOriginalJson());
            }
        }

        /**
         * Requests history asynchronously; the reply lands in onPurchaseHistoryResponse on the
         * singleton.
         */
        private void QueryPurchasesHistory(String SkuType)
        {
            // Don't do anything if initialization already failed
            if (_isInitializedFailed)
            {
                return;
            }

            Log.d(ClassName, "QueryPurchasesHistory " + SkuType);
            if (!_billingClient.isReady())
            {
                Log.e(ClassName, "QueryPurchasesHistory: BillingClient is not ready");
                SendInitializationFailedMessage(BillingClient.BillingResponseCode.ERROR);
                return;
            }

            // The counter is raised before the request is sent, so a fast reply cannot bring it to
            // zero while the second request is still unsent.
            _pendingPurchasesHistoryQueriesCount++;
            _billingClient.queryPurchaseHistoryAsync(SkuType, GetInstance());
        }

        /**
         * Requests details for the given IDs under one SKU type; the reply arrives in
         * onSkuDetailsResponse, where the counter raised here is lowered.
         */
        private void QuerySkuDetails(List<String> skuList, String SkuType)
        {
            // Don't do anything if initialization already failed
            if (_isInitializedFailed)
            {
                return;
            }
            
            Log.d(ClassName, "QuerySkuDetails " + SkuType);
            _pendingSkuDetailsQueriesCount++;
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(SkuType);
            _billingClient.querySkuDetailsAsync(params.build(), GetInstance());
        }

        /**
         * Runs when a connection attempt ends. An OK response starts the purchase and history
         * steps, and the SKU detail step follows from onPurchaseHistoryResponse; any other code is
         * reported as an initialization failure.
         */
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            final int responseCode = billingResult.getResponseCode();

            Log.d(ClassName, "onBillingSetupFinished: ResponseCode: " + responseCode + "| ResponseMessage: " + billingResult.getDebugMessage());

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                QueryPurchases(BillingClient.SkuType.INAPP);
                QueryPurchases(BillingClient.SkuType.SUBS);
                // The counter is reset before the two history requests, so it rises from 0 to 2
                // and the SKU phase starts only after both replies have lowered it back to 0.
                _pendingPurchasesHistoryQueriesCount = 0;
                QueryPurchasesHistory(BillingClient.SkuType.INAPP);
                QueryPurchasesHistory(BillingClient.SkuType.SUBS);
            } else {
                SendInitializationFailedMessage(responseCode);
            }
        }

        /**
         * Resets the SKU counter, retries the connection with this same listener, and reports
         * SERVICE_DISCONNECTED to Unity as an initialization failure, which also sets the failure
         * flag.
         */
        @Override
        public void onBillingServiceDisconnected() {
            Log.d(ClassName, "onBillingServiceDisconnected: ");
            _pendingSkuDetailsQueriesCount = 0;
            _billingClient.startConnection(this);
            SendInitializationFailedMessage(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
        }

        @Override
        public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchasesHistoryRecords) {
            // Don't do anything if initialization already failed
            if (_isInitializedFailed)
            {
                return;
            }
            
            if (billingResult == null)
            {
                Log.wtf(ClassName, "onPurchaseHistoryResponse: null BillingResult");
                SendInitializationFailedMessage(BillingClient.BillingResponseCode.ERROR);
                return;
            }
            
            final int responseCode = billingResult.getResponseCode();
            final String debugMessage = billingResult.getDebugMessage();
            
            // The counter is lowered only after the null check, so a null result returns without
            // lowering it.
            _pendingPurchasesHistoryQueriesCount--;

            // For example, the first OK reply lowers the counter from 2 to 1 and only logs; the
            // second lowers it to 0 and starts the SKU phase. A non-OK reply sets the failure
            // flag, so the remaining reply is then ignored.
            switch (responseCode)
            {
                case BillingClient.BillingResponseCode.OK:
                    Log.i(ClassName, "onPurchaseHistoryResponse: " + responseCode + " " + debugMessage + " " + purchasesHistoryRecords.size());
                    _purchasesHistoryRecords.addAll(purchasesHistoryRecords);
                    for (PurchaseHistoryRecord purchasesHistoryRecord : _purchasesHistoryRecords)
                    {
                        _purchasesHistoryRecordsJson.add(purchasesHistoryRecord.getOriginalJson());
                    }
                    if (_pendingPurchasesHistoryQueriesCount == 0) {
                        Log.d(ClassName, "onPurchaseHistoryResponse: Done");

                        // The counter is reset before the two SKU requests for the same reason as
                        // in the history phase: both requests are counted before either reply can
                        // finish the phase.
                        _pendingSkuDetailsQueriesCount = 0;
                        QuerySkuDetails(_configuration.iapSkuProductsIds, BillingClient.SkuType.INAPP);
                        QuerySkuDetails(_configuration.subscriptionProductsIds, BillingClient.SkuType.SUBS);
                        return;
                    }
                    else
                    {
                        Log.d(ClassName, "onPurchaseHistoryResponse: Wait for pending queries, remaining purchase history queries count = " + _pendingPurchasesHistoryQueriesCount);
                        return;
                    }
                default:
                    Log.wtf(ClassName, "onPurchaseHistoryResponse: " + responseCode + " " + debugMessage);
                    SendInitializationFailedMessage(responseCode);
                    return;
            }
        }

        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
            // Don't do anything if initialization already failed
            if (_isInitializedFailed)
            {
                return;
            }
            if (billingResult == null)
            {
                Log.wtf(ClassName, "onSkuDetailsResponse: null BillingResult");
                SendInitializationFailedMessage(BillingClient.BillingResponseCode.ERROR);
                return;
            }
            final int responseCode = billingResult.getResponseCode();
            final String debugMessage = billingResult.getDebugMessage();

            // The counter is lowered only after the null check, so a null result returns without
            // lowering it.
            _pendingSkuDetailsQueriesCount--;

            switch (responseCode) {
                case BillingClient.BillingResponseCode.OK:
                    Log.i(ClassName, "onSkuDetailsResponse: " + responseCode + " " + debugMessage + " " + skuDetailsList.size());
					_skuDetails.addAll(skuDetailsList);
                    for (SkuDetails skuDetails : _skuDetails)
                    {
                        _skuDetailsJson.add(skuDetails.getOriginalJson());
                    }
					// Success is sent only when both the in-app and the subscription detail
					// replies have returned OK.
					if (_pendingSkuDetailsQueriesCount == 0) {
                        Log.d(ClassName, "onSkuDetailsResponse: Initialization Success");

                        InitializationResponseData initializationResponseData = new InitializationResponseData();
                        // Each set is copied into a list, so entry order follows HashSet iteration
                        // and is unspecified. Each entry is an original JSON string, so Unity
                        // receives JSON strings nested inside a JSON object.
                        initializationResponseData.purchases = new ArrayList<>(_purchasesJson);
                        initializationResponseData.purchasesHistoryRecords = new ArrayList<>(_purchasesHistoryRecordsJson);
                        initializationResponseData.skuDetails = new ArrayList<>(_skuDetailsJson);
                        String data = _gson.toJson(initializationResponseData);

                        UnityPlayer.UnitySendMessage(_configuration.unityGameObjectName, _configuration.initializeSuccessCallbackMethodName, data);
                    } else {
                        Log.d(ClassName, "onSkuDetailsResponse: Wait for pending queries, remaining sku details queries count = " + _pendingSkuDetailsQueriesCount);
                    }
                    break;
                default:
                    Log.wtf(ClassName, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                    SendInitializationFailedMessage(responseCode);
                    return;
            }
        }

        /**
         * Receives purchase results after a billing flow and sends them to Unity. Unlike the
         * initialization callbacks, it does not check the failure flag.
         */
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
        {
            Log.d(ClassName, "onPurchasesUpdated: ");

            if (billingResult == null)
            {
                Log.wtf(ClassName, "onPurchasesUpdated: null BillingResult");

                // A null list is passed here, so the purchases field is left out of the JSON,
                // because Gson skips null fields by default.
                String responseDataJson = GetPurchaseResponseDataJson(BillingClient.BillingResponseCode.ERROR, null);
        
                UnityPlayer.UnitySendMessage(_configuration.unityGameObjectName, _configuration.purchaseFailedCallbackMethodName, responseDataJson);
                
                return;
            }
            
            final int responseCode = billingResult.getResponseCode();
            final String debugMessage = billingResult.getDebugMessage();

            // Stays empty when purchases is null, so those payloads carry an empty purchases array
            // instead of omitting the field.
            List<String> purchasesJson = new ArrayList<>();

            if (purchases != null)
            {
                for (Purchase purchase : purchases)
                {
                    purchasesJson.add(purchase.getOriginalJson());
                }
            }
        
            String responseDataJson = GetPurchaseResponseDataJson(responseCode, purchasesJson);

            Log.d(ClassName, "onPurchasesUpdated: " + responseCode + " " + debugMessage);

            // Only OK with a non-null list counts as success; every other code goes to the failure
            // callback together with that code.
            switch (responseCode) {
                case BillingClient.BillingResponseCode.OK:
                    if (purchases == null)
                    {
                        Log.e(ClassName, "onPurchasesUpdated: null purchase list");

                        UnityPlayer.UnitySendMessage(_configuration.unityGameObjectName, _configuration.purchaseFailedCallbackMethodName, responseDataJson);
                        return;
                    }
                    else 
                    {
                        Log.e(ClassName, "onPurchasesUpdated responseDataJson = " + responseDataJson);

                        // Added so AcknowledgePurchase can find the new purchase. The JSON set
                        // sent at initialization is not updated here.
                        _purchases.addAll(purchases);
                        UnityPlayer.UnitySendMessage(_configuration.unityGameObjectName, _configuration.purchaseSuccessCallbackMethodName, responseDataJson);
                    }
                    break;
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    Log.i(ClassName, "onPurchasesUpdated: User canceled the purchase");
                    UnityPlayer.UnitySendMessage(_configuration.unityGameObjectName, _configuration.purchaseFailedCallbackMethodName, responseDataJson);
                    break;
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    Log.i(ClassName, "onPurchasesUpdated: The user already owns this item");
                    UnityPlayer.UnitySendMessage(_configuration.unityGameObjectName, _configuration.purchaseFailedCallbackMethodName, responseDataJson);
                    break;
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                    Log.e(ClassName, "onPurchasesUpdated: Developer error means that Google Play " +
                            "does not recognize the configuration. If you are just getting started, " +
                            "make sure you have configured the application correctly in the " +
                            "Google Play Console. The SKU product ID must match and the APK you " +
                            "are using must be signed with release keys."
                    );
                    UnityPlayer.UnitySendMessage(_configuration.unityGameObjectName, _configuration.purchaseFailedCallbackMethodName, responseDataJson);
                    break;
                default:
                    Log.wtf(ClassName, "onPurchasesUpdated: " + responseCode + " " + debugMessage);
                    UnityPlayer.UnitySendMessage(_configuration.unityGameObjectName, _configuration.purchaseFailedCallbackMethodName, responseDataJson);
                    break;
            }
        }

        /**
         * Builds the payload for both purchase callbacks. For example, USER_CANCELED with an empty
         * list serializes as a code field plus "purchases":[], while a null list yields the code
         * alone.
         */
        private static String GetPurchaseResponseDataJson(int responseCode, List<String> purchasesJson)
        {
            PurchasingResponseData responseData = new PurchasingResponseData();
            responseData.code = responseCode;
            responseData.purchases = purchasesJson;

            return _gson.toJson(responseData);
        }
    }

    /**
     * The payload for the initialization success callback; the field names become JSON keys that
     * the receiving Unity code has to match.
     */
    class InitializationResponseData
    {
        List<String> purchases;
        List<String> purchasesHistoryRecords;
        List<String> skuDetails;
    }

    /**
     * The payload for both purchase callbacks; code holds a BillingClient response code.
     */
    class PurchasingResponseData
    {
        public int code;
        public List<String> purchases;
    }
