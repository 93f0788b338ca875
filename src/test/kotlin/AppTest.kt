/*
 * Robolectric tests that drive the app through the intro started from the launcher intent, the
 * in-app home inside MainActivity's nav host, the paywall and the quick-help screen. Intro tests
 * seed or read the shared-preferences flag that marks the intro as seen. Billing tests set
 * BillingManager's private premium field by reflection and reset it after each test. Started
 * activities are popped from the shadow activity's queue, so each check consumes one intent.
 */
import android.app.Activity
import android.app.ProgressDialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.viewpager.widget.ViewPager
import billing.BillingManager
import com.android.billingclient.api.ProductDetails
import com.fc.be.pl.magic.piano.tiles.R
import com.pelreno.lemuroid.app.mobile.feature.inapp.InAppActivity
import com.pelreno.lemuroid.app.mobile.feature.inapp.InAppHomeFragment
import com.pelreno.lemuroid.app.mobile.feature.inapp.QuickHelpActivity
import com.pelreno.lemuroid.app.mobile.feature.intro.DotsIntroActivity
import com.pelreno.lemuroid.app.mobile.feature.main.MainActivity
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Same file and key the intro writes its seen-once flag to, as the tests that read it after
     * Done show.
     */
    private val prefs = app.getSharedPreferences("display_only_once_spfile", 0)
    private val shownOnce = "display_only_once_spkey"

    /** Starts the intro from the launcher intent. */
    private fun launch(forced: Boolean = false) = Robolectric.buildActivity(DotsIntroActivity::class.java,
        app.packageManager.getLaunchIntentForPackage(app.packageName)!!.putExtra("kForcedShow", forced)).setup().get()

    /**
     * Pops the next started intent, so a second call sees a later one or null; null also when
     * nothing was started.
     */
    private fun started(a: Activity) = shadowOf(a).nextStartedActivity?.component?.className

    /** Taps Next through the five pages, then Done. */
    private fun tapToDone(a: DotsIntroActivity) {
        val button = a.findViewById<TextView>(R.id.intro_button)
        // Five pages need four Next taps to reach the last page, where the label turns to Done;
        // the fifth tap runs the final behaviour.
        repeat(4) {
            assertEquals("Next", button.text)
            button.performClick()
        }
        assertEquals("Done", button.text)
        button.performClick()
    }

    @Test
    fun firstStartSlidesFivePagesAndDoneStoresFlagAndOpensMain() {
        val activity = launch()
        val pager = activity.findViewById<ViewPager>(R.id.intro_pager)
        // Dragging half a page left puts page 0 at position -0.5. The expected 0.2 * -0.5 * width
        // matches ParallaxFactorTransformer's (factor - 1) * position * width with a front factor
        // of 1.2, and the 1f delta absorbs drag rounding.
        pager.beginFakeDrag()
        pager.fakeDragBy(-pager.width / 2f)
        val front = pager.getChildAt(0).findViewById<View>(R.id.page_fragment_imageHolderFront)
        assertEquals(0.2f * -0.5f * pager.width, front.translationX, 1f)
        pager.endFakeDrag()
        // The drag can leave the pager off the first page; resetting it lets tapToDone count its
        // four Next taps from page 0.
        pager.currentItem = 0
        tapToDone(activity)
        // Done commits the flag, starts MainActivity and finishes the intro.
        assertTrue(prefs.getBoolean(shownOnce, false))
        assertEquals(MainActivity::class.java.name, started(activity))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun laterStartOpensMainAtOnce() {
        // Marks the intro as seen, so launching skips the pages and goes straight to MainActivity.
        prefs.edit().putBoolean(shownOnce, true).commit()
        val activity = launch()
        assertEquals(MainActivity::class.java.name, started(activity))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun forcedShowsPagesAndDoneOnlyFinishes() {
        prefs.edit().putBoolean(shownOnce, true).commit()
        val activity = launch(forced = true)
        assertFalse(activity.isFinishing)
        tapToDone(activity)
        assertTrue(activity.isFinishing)
        // With kForcedShow the final behaviour starts nothing; the flag check only shows it stays
        // true, since it was set before launch.
        assertNull(started(activity))
        assertTrue(prefs.getBoolean(shownOnce, false))
    }

    /** Nothing public makes the billing stand-in premium: tests set its state directly. */
    private fun premium(on: Boolean) =
        BillingManager::class.java.getDeclaredField("premium").apply { isAccessible = true }.setBoolean(null, on)

    /**
     * The object's field outlives a single test, so each test ends unpaid and the next starts from
     * the default.
     */
    @After
    fun unpaid() = premium(false)

    private fun home() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun host(a: MainActivity) = a.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

    /**
     * isShown per id, in the order given, so results compare by position; isShown is false if any
     * ancestor is hidden.
     */
    private fun shown(a: Activity, vararg ids: Int) = ids.map { a.findViewById<View>(it).isShown }

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    @Test
    fun homeStartsAtInAppHomeWithPurchaseUiByPremium() {
        val unpaid = home()
        assertTrue(host(unpaid).childFragmentManager.primaryNavigationFragment is InAppHomeFragment)
        // Unpaid, the buy frame and all three cards show; premium hides all but cv1. A fresh
        // home() is built so the flag is read again.
        assertEquals(listOf(true, true, true, true), shown(unpaid, R.id.flBuy, R.id.cardView, R.id.cv2, R.id.cv1))
        premium(true)
        assertEquals(listOf(false, false, false, true), shown(home(), R.id.flBuy, R.id.cardView, R.id.cv2, R.id.cv1))
    }

    @Test
    fun pricesOfTheSubscriptionOnlyWithTrialOrPlanWording() {
        val fragment = host(home()).childFragmentManager.primaryNavigationFragment as InAppHomeFragment
        val root = fragment.requireView()
        fun priceOf(id: String, vararg micros: Long): String {
            // Each phase's formatted price is "$" plus micros / 1e6, e.g. 4_990_000 gives "$4.99"
            // and 0 gives "$0.0".
            val phases = micros.map { ProductDetails.PricingPhase(it, "$" + it / 1e6) }
            fragment.bindPrices(root, listOf(ProductDetails(id, listOf(ProductDetails.SubscriptionOfferDetails(ProductDetails.PricingPhases(phases))))))
            return root.findViewById<TextView>(R.id.tvPrice).text.toString()
        }
        val sub = BillingManager.subscriptionId()
        // On the subscription id, a free first phase reads as a trial followed by the second
        // phase's weekly price; a single paid phase gets the plan wording.
        assertEquals("3 days free trial, then $4.99 per week, cancel anytime", priceOf(sub, 0, 4_990_000))
        assertEquals("Plan auto-renewing for $2.99/week, cancel anytime", priceOf(sub, 2_990_000))
        // The other id's $9.99 never shows: the text still holds $2.99 from the call before, so
        // bindPrices leaves the price alone for other products.
        assertEquals("Plan auto-renewing for $2.99/week, cancel anytime", priceOf("other", 0, 9_990_000))
    }

    @Test
    fun tryShowsProgressThenTheStoreError() {
        click(home(), R.id.tvTry)
        // The purchase fails at once, so the cancelable progress dialog is already dismissed and
        // the toast holds code 3 and the message naming the product id.
        val dialog = ShadowDialog.getLatestDialog() as ProgressDialog
        assertTrue(shadowOf(dialog).isCancelable && !dialog.isShowing)
        assertEquals("Purchase Error! 3. MSG = Billing is unavailable: no store to buy premium_weekly", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun paywallOpensForResultShowsStoreErrorAndReturnRereadsPremium() {
        val activity = home()
        // Unpaid, each of the three views starts InAppActivity for a result; the queue returns
        // them in click order.
        val opened = listOf(R.id.tvSeeAll, R.id.cv1, R.id.cv2).map { click(activity, it); shadowOf(activity).nextStartedActivityForResult }
        assertTrue(opened.all { it.intent.component!!.className == InAppActivity::class.java.name })
        val paywall = Robolectric.buildActivity(InAppActivity::class.java, opened[0].intent).setup().get()
        click(paywall, R.id.btnSubscribe)
        // An error sets no result and leaves the paywall open.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Purchase Error! 3.") && !paywall.isFinishing)
        premium(true)
        // Even a cancelled result makes home read premium again, which hides the buy frame.
        shadowOf(activity).receiveResult(opened[0].intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf(false), shown(activity, R.id.flBuy))
    }

    @Test
    fun premiumCv1OpensGamepadSettingsAndCv2Nothing() {
        premium(true)
        val activity = home()
        click(activity, R.id.cv2)
        // With premium, cv2 starts no activity, and cv1 navigates inside the nav host instead of
        // starting one.
        assertNull(started(activity))
        click(activity, R.id.cv1)
        assertEquals(R.id.navigation_settings_gamepad, host(activity).navController.currentDestination!!.id)
    }

    @Test
    fun helpImagesOpenQuickHelpWhoseCloseActsAsBack() {
        val activity = home()
        // Each help image opens QuickHelpActivity with an intent that picks its picture, checked
        // by the drawable's source resource id.
        for ((id, image) in listOf(R.id.imageHelp1 to R.drawable.tut_external, R.id.imageHelp2 to R.drawable.tut_cheat)) {
            click(activity, id)
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(QuickHelpActivity::class.java.name, intent.component!!.className)
            val help = Robolectric.buildActivity(QuickHelpActivity::class.java, intent).setup().get()
            assertEquals(image, shadowOf(help.findViewById<ImageView>(R.id.imageView).drawable).createdFromResId)
            // The close icon finishes the help screen, as Back would.
            click(help, R.id.ivClose)
            assertTrue(help.isFinishing)
        }
    }
}
