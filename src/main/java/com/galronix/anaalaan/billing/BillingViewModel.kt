package com.galronix.anaalaan.billing

import android.app.Activity
import android.app.Application

class BillingViewModel(val application: Application) {
    private val LOG_TAG = "BillingViewModel"
    /**
     * Null before initialize and after closeConnection. Every call in between goes through it, and
     * outside that window calls do nothing.
     */
    private var repository: BillingRepository? = null

    /**
     * Creating billing client and setting sku list that we need to get details.
     */
    fun initialize(inappSkus: ArrayList<String>, subsSkus: ArrayList<String>, billingCallBack: BillingRepository.BillingCallBack) {
        repository = BillingRepository.getInstance(application,billingCallBack)
        // SKUs are set before connections start, following the order the repository expects.
        repository?.setSkus(inappSkus, subsSkus)
        repository?.startDataSourceConnections()
    }

    /**
     * When the View Model is finished, we need to close the connection
     */
    fun closeConnection() {
        repository?.endDataSourceConnections()
        repository?.removeCallback()
        repository = null
    }

    /**
     * When Buy actions are clicked this will be triggered.
     */
    fun makePurchase(activity: Activity, productSkuDetails: ProductSkuDetails) {
        repository?.launchBillingFlow(activity, productSkuDetails)
    }

    /**
     * Returns null when the repository is not initialized.
     */
    fun queryPurchases() =
        repository?.queryPurchasesAsync()
}
