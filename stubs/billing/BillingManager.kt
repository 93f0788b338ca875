// Stand-in for the app's billing over Google Play Billing, which can't be had here: with no store it
// answers unpaid, and nothing public makes it premium.
package billing

import android.app.Activity
import com.android.billingclient.api.ProductDetails

object BillingManager {
    private var premium = false
    private var listener: ((List<String>, List<ProductDetails>) -> Unit)? = null

    interface PurchaseCallback {
        fun onSuccess()
        fun onError(responseCode: Int, error: Throwable?)
    }

    fun isPremium() = premium

    fun subscriptionId() = "premium_weekly"

    /** Fails with Play Billing's BILLING_UNAVAILABLE (3). */
    fun purchaseSubscription(activity: Activity, productId: String, callback: PurchaseCallback) =
        callback.onError(3, IllegalStateException("Billing is unavailable: no store to buy $productId"))

    fun purchaseInApp(activity: Activity, productId: String, callback: PurchaseCallback) = purchaseSubscription(activity, productId, callback)

    /** Keeps the listener and reports at once what the store has: no purchases and no products. */
    fun setPurchasesListener(listener: (purchases: List<String>, productDetails: List<ProductDetails>) -> Unit) {
        this.listener = listener
        listener(emptyList(), emptyList())
    }
}
