// Stand-in for Google Play Billing's ProductDetails, which no registry here serves: only the members
// that the app reads.
package com.android.billingclient.api

class ProductDetails(val productId: String, val subscriptionOfferDetails: List<SubscriptionOfferDetails>?) {
    class SubscriptionOfferDetails(val pricingPhases: PricingPhases)

    class PricingPhases(val pricingPhaseList: List<PricingPhase>)

    /**
     * Play Billing's PricingPhase also carries billing period and currency code.
     */
    class PricingPhase(val priceAmountMicros: Long, val formattedPrice: String)
}
