/*
 * Only canPurchase and sku are required; the rest may be null. As a data class it compares by
 * value.
 */
package com.galronix.anaalaan.billing

data class ProductSkuDetails(
        val canPurchase: Boolean,
        val sku: String,
        val type: String?,
        val price: String?,
        val title: String?,
        val description: String?,
        val originalJson: String?
)
