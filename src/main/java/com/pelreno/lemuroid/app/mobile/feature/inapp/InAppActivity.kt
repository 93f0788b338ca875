/*
 * Shows the paywall layout and, when the subscribe button is tapped, asks BillingManager to buy
 * the subscription whose id it reports. On success the activity returns RESULT_OK and closes; on
 * an error it only shows a toast and stays open.
 */
package com.pelreno.lemuroid.app.mobile.feature.inapp

import android.os.Bundle
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import billing.BillingManager
import com.fc.be.pl.magic.piano.tiles.R

class InAppActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_in_app)
        findViewById<Button>(R.id.btnSubscribe).setOnClickListener {
            BillingManager.purchaseSubscription(this, BillingManager.subscriptionId(), object : BillingManager.PurchaseCallback {
                override fun onSuccess() {
                    // RESULT_OK reaches the activity that started this screen for a result, before
                    // finish() closes the paywall.
                    setResult(RESULT_OK)
                    finish()
                }

                // The screen stays open so the user can tap again; with error code 3 the toast
                // text begins "Purchase Error! 3. MSG = ".
                override fun onError(responseCode: Int, error: Throwable?) {
                    Toast.makeText(applicationContext, "Purchase Error! ${responseCode}. MSG = ${error?.localizedMessage}", Toast.LENGTH_SHORT).show()
                }
            })
        }
    }
}
