/*
 * Sells a subscription on a home screen and routes feature clicks. The try button starts a
 * purchase through BillingManager, while the cards and "see all" open InAppActivity as a paywall
 * for non-premium users. Purchase callbacks, view creation, resuming and paywall returns all lead
 * to updateVisibility, which shows or hides the buy widgets according to
 * BillingManager.isPremium(). Prices arrive later through the purchases listener set in
 * onCreateView, which rewrites the price text. Any old progress dialog is dismissed, and any old
 * toast cancelled, before a new one replaces it.
 */
package com.pelreno.lemuroid.app.mobile.feature.inapp

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.android.billingclient.api.ProductDetails
import com.fc.be.pl.magic.piano.tiles.R
import billing.BillingManager

class InAppHomeFragment : Fragment() {

    private var param1: String? = null
    private var param2: String? = null
    /**
     * The four view fields are assigned in onCreateView, so updateVisibility and the click
     * handlers may only run once the view has been inflated.
     */
    private lateinit var cardView1: CardView
    private lateinit var cardView2: CardView
    private lateinit var buyLayout: FrameLayout
    private lateinit var cardView: CardView
    /**
     * Shown while a purchase runs and set back to null in every purchase callback.
     */
    private var progressDialog: ProgressDialog? = null
    private var toast: Toast? = null

    /**
     * A premium user gets buyLayout, cardView and cardView2 hidden, and anyone else gets all three
     * shown. cardView1 is never touched here.
     */
    private fun updateVisibility() {
        if (BillingManager.isPremium()){
            buyLayout.visibility = View.GONE
            cardView.visibility = View.GONE
            cardView2.visibility = View.GONE
        } else {
            buyLayout.visibility = View.VISIBLE
            cardView.visibility = View.VISIBLE
            cardView2.visibility = View.VISIBLE
        }
    }

    /**
     * Only the product whose id matches BillingManager.subscriptionId() is used, reading the
     * pricing phases of its first offer. For example, phases of 0 micros and then 2990000 micros
     * ("$2.99") set hasFree and give the free-trial text with $2.99. A single 2990000-micro phase
     * gives the auto-renewing text instead.
     */
    fun bindPrices(root: View, productDetails: List<ProductDetails>?) {
        var hasFree = false
        productDetails?.forEach { product ->
            if (product.productId != BillingManager.subscriptionId())
                return@forEach
            product.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.forEach { p ->
                if (p.priceAmountMicros == 0L) {
                    hasFree = true
                }
            }
            // The price comes from the first paid phase, so a leading free phase is skipped.
            val price = product.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.firstOrNull() {
                it.priceAmountMicros > 0
            }?.formattedPrice
            val trialText = if (hasFree) {
                "3 days free trial, then ${price} per week, cancel anytime"
            } else {
                "Plan auto-renewing for ${price}/week, cancel anytime"
            }
            root.findViewById<TextView>(R.id.tvPrice)
                .setText(trialText)
        }
    }

    /**
     * The type string picks the subscription or the one-time purchase flow. Both flows share one
     * dialog and one set of callback steps.
     */
    private fun startPurchase(sid: String, type: String) {
        // Returns before showing any dialog when the fragment is not attached to an activity.
        val a = activity ?: return
        // Dismisses any earlier dialog so that repeated taps do not stack dialogs.
        progressDialog?.dismiss()
        progressDialog = ProgressDialog(a).apply {
            setCancelable(true)
        }
        progressDialog?.show()
        if (type == "SUBS")
            BillingManager.purchaseSubscription(a, sid, object : BillingManager.PurchaseCallback {
                // Refreshing visibility after the result hides the buy widgets once BillingManager
                // reports premium.
                override fun onSuccess() {
                    progressDialog?.dismiss()
                    progressDialog = null
                    toast?.cancel()
                    toast = Toast.makeText(a.applicationContext, "Purchase Success!", Toast.LENGTH_SHORT)
                    toast?.show()
                    updateVisibility()
                }

                override fun onError(responseCode: Int, error: Throwable?) {
                    progressDialog?.dismiss()
                    progressDialog = null
                    toast?.cancel()
                    toast = Toast.makeText(a.applicationContext, "Purchase Error! ${responseCode}. MSG = ${error?.localizedMessage}", Toast.LENGTH_SHORT)
                    toast?.show()
                    updateVisibility()
                }
            })
        if (type == "INAPP")
            BillingManager.purchaseInApp(a, sid, object : BillingManager.PurchaseCallback {
                override fun onSuccess() {
                    progressDialog?.dismiss()
                    progressDialog = null
                    toast?.cancel()
                    toast = Toast.makeText(a.applicationContext, "Purchase Success!", Toast.LENGTH_SHORT)
                    toast?.show()
                    updateVisibility()
                }

                override fun onError(responseCode: Int, error: Throwable?) {
                    progressDialog?.dismiss()
                    progressDialog = null
                    toast?.cancel()
                    toast = Toast.makeText(a.applicationContext, "Purchase Error! ${responseCode}. MSG = ${error?.localizedMessage}", Toast.LENGTH_SHORT)
                    toast?.show()
                    updateVisibility()
                }
            })
    }

    /**
     * Missing arguments leave both params null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_in_app_home, container, false)
        cardView1 = view.findViewById(R.id.cv1)
        cardView2 = view.findViewById(R.id.cv2)
        buyLayout = view.findViewById(R.id.flBuy)
        cardView = view.findViewById(R.id.cardView)
        view.findViewById<TextView>(R.id.tvTry).setOnClickListener { onTryClicked(it) }
        view.findViewById<TextView>(R.id.tvSeeAll).setOnClickListener { onSeeAllClicked(it) }
        cardView1.setOnClickListener { onCardView1Clicked(it) }
        cardView2.setOnClickListener { onCardView2Clicked(it) }
        view.findViewById<ImageView>(R.id.imageHelp1).setOnClickListener { openExternalHelp(it) }
        view.findViewById<ImageView>(R.id.imageHelp2).setOnClickListener { openCheatHelp(it) }
        // Registered on every view creation with the new root view, so prices are written into the
        // current layout. The listener's first argument is ignored.
        BillingManager.setPurchasesListener { _, productDetailsList ->
            bindPrices(view, productDetailsList)
        }
        return view
    }

    private fun onTryClicked(v: View) {
        startPurchase(BillingManager.subscriptionId(), "SUBS")
    }

    /**
     * PAYWALL_REQUEST tags this launch so that onActivityResult refreshes visibility when the
     * paywall closes.
     */
    private fun onSeeAllClicked(v: View) {
        startActivityForResult(
            Intent(context, InAppActivity::class.java),
            PAYWALL_REQUEST
        )
    }

    /**
     * Premium users go to gamepad settings, and everyone else gets the paywall.
     */
    private fun onCardView1Clicked(v: View) {
        if (BillingManager.isPremium()) {
            findNavController().navigate(R.id.navigation_settings_gamepad)
        } else {
            startActivityForResult(
                Intent(context, InAppActivity::class.java),
                PAYWALL_REQUEST
            )
        }
    }

    /**
     * Does nothing for premium users, for whom updateVisibility already hides this card.
     */
    private fun onCardView2Clicked(v: View) {
        if (!BillingManager.isPremium()) {
            startActivityForResult(
                Intent(context, InAppActivity::class.java),
                PAYWALL_REQUEST
            )
        }
    }

    /**
     * Passes a drawable resource id under the "image" extra, which QuickHelpActivity reads and
     * displays.
     */
    private fun openExternalHelp(v: View) {
        val i = Intent(context, QuickHelpActivity::class.java)
        i.putExtra("image", R.drawable.tut_external)
        startActivity(i)
    }

    private fun openCheatHelp(v: View) {
        val i = Intent(context, QuickHelpActivity::class.java)
        i.putExtra("image", R.drawable.tut_cheat)
        startActivity(i)
    }

    /**
     * Rechecks premium state when the user comes back from another screen.
     */
    override fun onResume() {
        super.onResume()
        updateVisibility()
    }

    /**
     * Sets visibility for the first display, once the view fields exist.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateVisibility()
    }

    /**
     * Paywall returns refresh visibility whatever the resultCode. Other request codes go to the
     * superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == PAYWALL_REQUEST) {
            updateVisibility()
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        const val PAYWALL_REQUEST = 200
    }
}
