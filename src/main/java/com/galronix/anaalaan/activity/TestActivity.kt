/*
 * Tries out in-app billing by initializing BillingViewModel with one in-app product and one
 * subscription SKU and logging each callback. The product and subscription detail lists from the
 * callbacks are stored in fields. The purchase button buys the first subscription, but only once
 * its details have arrived.
 */
package com.galronix.anaalaan.activity

import android.os.Bundle
import android.util.Log
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.Purchase
import com.galronix.anaalaan.R
import com.galronix.anaalaan.billing.BillingRepository
import com.galronix.anaalaan.billing.BillingViewModel
import com.galronix.anaalaan.billing.ProductSkuDetails

class TestActivity : AppCompatActivity() {

    var billingViewModel: BillingViewModel? = null
    var subscriptionDetails: ArrayList<ProductSkuDetails>? = null
    var inappDetails: ArrayList<ProductSkuDetails>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
        // Constructed directly from the application, so each onCreate builds a new instance.
        billingViewModel = BillingViewModel(application)
        billingViewModel?.let {
            val inappSku: ArrayList<String> = arrayListOf()
            inappSku.add("com.mobiiworld.inapptest.purchase_one")
            val subSku: ArrayList<String> = arrayListOf()
            subSku.add("com.mobiiworld.inapptest.subscription_one")
            it.initialize(inappSku, subSku, object : BillingRepository.BillingCallBack {
                override fun inappSkuDetailsList(productSkuDetails: ArrayList<ProductSkuDetails>) {
                    Log.e("BillingTest", "inapp: $productSkuDetails")
                    inappDetails = productSkuDetails
                }

                override fun subsSkuDetailsList(productSkuDetails: ArrayList<ProductSkuDetails>) {
                    Log.e("BillingTest", "sub: $productSkuDetails")
                    // Stored so the purchase button can read it later; until this runs the field
                    // stays null.
                    subscriptionDetails = productSkuDetails
                }

                override fun purchaseDetails(purchaseDetails: ArrayList<Purchase>) {
                    Log.e("BillingTest", "purchases: $purchaseDetails")
                }

                override fun billingUnavailable() {

                }

            })
        }

        findViewById<Button>(R.id.purchase).setOnClickListener {
            // A null list counts as size 0, so the button does nothing before the subscription
            // details arrive.
            if ((subscriptionDetails?.size?:0)>0){
                // The size check above guarantees that index 0 exists.
                billingViewModel?.makePurchase(this@TestActivity,subscriptionDetails!![0])
            }
        }
    }
}
