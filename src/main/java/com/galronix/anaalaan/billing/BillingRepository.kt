/*
 * Wraps one BillingClient behind a process-wide singleton, and each getInstance caller swaps in
 * its own callback. The calls are expected in this order: getInstance, then setSkus, then
 * startDataSourceConnections. A successful setup triggers the in-app and subscription detail
 * queries, and launchBillingFlow needs a client that is ready. Purchases reach the callback
 * through onPurchasesUpdated or queryPurchasesAsync, and both pass through reportPaid.
 * endDataSourceConnections drops the client, so the next start builds a fresh one.
 */
package com.galronix.anaalaan.billing

import android.app.Activity
import android.app.Application
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

/**
 * Play Billing for the whole app. Product details of the SKUs set with setSkus are reported once
 * the connection is up; purchases are reported only once paid (state PURCHASED). Where Google Play
 * cannot be reached the callback hears billingUnavailable.
 */
class BillingRepository private constructor(private val application: Application) :
    PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Detail lists for in-app products and subscriptions arrive in separate calls, each only when
     * its SKU list is non-empty and its query returns OK.
     */
    interface BillingCallBack {
        fun inappSkuDetailsList(productSkuDetails: ArrayList<ProductSkuDetails>)
        fun subsSkuDetailsList(productSkuDetails: ArrayList<ProductSkuDetails>)
        fun purchaseDetails(purchaseDetails: ArrayList<Purchase>)
        fun billingUnavailable()
    }

    /**
     * Null until startDataSourceConnections and again after endDataSourceConnections; while it is
     * null, launchBillingFlow reports billingUnavailable and queryPurchasesAsync returns at once.
     */
    private var billingClient: BillingClient? = null
    private var callBack: BillingCallBack? = null
    /**
     * Empty by default, so no detail query is sent until setSkus is called.
     */
    private var inappSkus: List<String> = emptyList()
    private var subsSkus: List<String> = emptyList()

    companion object {
        // @Volatile, together with the lock below, makes the finished instance visible to every
        // thread that reads it outside the lock.
        @Volatile
        private var INSTANCE: BillingRepository? = null

        /**
         * One repository per process; the latest caller's callback replaces the previous one.
         */
        fun getInstance(application: Application, callBack: BillingCallBack): BillingRepository =
            (INSTANCE ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from building two repositories.
                INSTANCE ?: BillingRepository(application).also { INSTANCE = it }
            }).also { it.callBack = callBack }
    }

    /**
     * The lists are read only when details are queried, so SKUs set after setup need another
     * startDataSourceConnections to be queried.
     */
    fun setSkus(inappSkus: ArrayList<String>, subsSkus: ArrayList<String>) {
        this.inappSkus = inappSkus
        this.subsSkus = subsSkus
    }

    fun startDataSourceConnections() {
        // Reuses an existing client; otherwise it builds one with this object as the purchase
        // listener and keeps it.
        val client = billingClient ?: BillingClient.newBuilder(application)
            .enablePendingPurchases().setListener(this).build().also { billingClient = it }
        // An already connected client queries at once; otherwise onBillingSetupFinished runs the
        // queries when setup ends.
        if (client.isReady) querySkuDetails() else client.startConnection(this)
    }

    fun endDataSourceConnections() {
        billingClient?.endConnection()
        // Cleared so the next start builds a new client instead of reusing the ended one.
        billingClient = null
    }

    fun removeCallback() {
        callBack = null
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // Any code other than OK reports billingUnavailable, and no retry is made here.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) querySkuDetails()
        else callBack?.billingUnavailable()
    }

    // The next startDataSourceConnections connects again.
    override fun onBillingServiceDisconnected() {
    }

    private fun querySkuDetails() {
        querySkuDetails(BillingClient.SkuType.INAPP, inappSkus)
        querySkuDetails(BillingClient.SkuType.SUBS, subsSkus)
    }

    private fun querySkuDetails(type: String, skus: List<String>) {
        // A type with no SKUs is skipped, so its callback method is never called.
        if (skus.isEmpty()) return
        val params = SkuDetailsParams.newBuilder().setType(type).setSkusList(skus).build()
        billingClient?.querySkuDetailsAsync(params) { result, skuDetailsList ->
            if (result.responseCode != BillingClient.BillingResponseCode.OK) return@querySkuDetailsAsync
            val details = ArrayList<ProductSkuDetails>()
            skuDetailsList?.forEach {
                // originalJson is carried along so that launchBillingFlow can rebuild the
                // SkuDetails from it.
                details.add(ProductSkuDetails(true, it.sku, it.type, it.price, it.title, it.description, it.originalJson))
            }
            if (type == BillingClient.SkuType.INAPP) callBack?.inappSkuDetailsList(details)
            else callBack?.subsSkuDetailsList(details)
        }
    }

    /**
     * Opens Google Play's purchase sheet; the outcome arrives in onPurchasesUpdated.
     */
    fun launchBillingFlow(activity: Activity, productSkuDetails: ProductSkuDetails) {
        val client = billingClient
        // A missing or unready client, or details without JSON, cannot start a flow.
        if (client == null || !client.isReady || productSkuDetails.originalJson == null) {
            callBack?.billingUnavailable()
            return
        }
        val params = BillingFlowParams.newBuilder().setSkuDetails(SkuDetails(productSkuDetails.originalJson)).build()
        client.launchBillingFlow(activity, params)
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // Cancelled or failed flows are ignored; only an OK result with a purchase list reaches
        // reportPaid.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            reportPaid(purchases)
        }
    }

    /**
     * Reports the owned in-app products and subscriptions together.
     */
    fun queryPurchasesAsync() {
        val client = billingClient ?: return
        // The SUBS query runs inside the INAPP callback, so both results are in hand for one
        // combined report.
        client.queryPurchasesAsync(BillingClient.SkuType.INAPP) { inappResult, inapp ->
            client.queryPurchasesAsync(BillingClient.SkuType.SUBS) { subsResult, subs ->
                if (inappResult.responseCode == BillingClient.BillingResponseCode.OK &&
                    subsResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // If either result is not OK, nothing is reported.
                    reportPaid(inapp + subs)
                }
            }
        }
    }

    // Pending purchases are not paid yet and are left out; with none paid nothing is reported.
    private fun reportPaid(purchases: List<Purchase>) {
        // For example, three purchases with one of them PENDING report a list of two.
        val paid = purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        if (paid.isNotEmpty()) callBack?.purchaseDetails(ArrayList(paid))
    }
}
