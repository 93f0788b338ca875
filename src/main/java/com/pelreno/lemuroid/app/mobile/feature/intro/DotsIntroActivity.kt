package com.pelreno.lemuroid.app.mobile.feature.intro

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.fc.be.pl.magic.piano.tiles.R
import com.matthewtamlin.sliding_intro_screen_library.buttons.IntroButton
import com.matthewtamlin.sliding_intro_screen_library.core.IntroActivity
import com.pelreno.lemuroid.app.mobile.feature.main.MainActivity
import helpers.BitmapTools
import helpers.ScreenTools
import pages.ParallaxPageFragment
import transformers.ParallaxFactorTransformer

/**
 * Shows five tutorial pages, each with the same scaled background and its own front picture, and
 * goes straight to MainActivity once a stored flag is set, unless the launching intent asks for a
 * forced show.
 */
class DotsIntroActivity : IntroActivity() {
    class TutorialPageFragment : ParallaxPageFragment() {
        override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?,
        ) {
            super.onViewCreated(view, savedInstanceState)
            // Both image holders are cast to ImageView and sized to fill the page frame; the
            // background is cropped to cover it, while the front picture is scaled to fit inside
            // it whole.
            with(getBackImageHolder() as ImageView) {
                layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                scaleType = ImageView.ScaleType.CENTER_CROP
                setPadding(0, 0, 0, 0)
            }
            with(getFrontImageHolder() as ImageView) {
                layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                scaleType = ImageView.ScaleType.CENTER_INSIDE
            }
        }
    }

    /**
     * Serves as the finishing action only in forced mode, so the activity closes without starting
     * MainActivity and without writing the shown flag.
     */
    class FinishActivityAction : IntroButton.d_2() {
        /**
         * Stays null until setActivity is called, and in that case run does nothing.
         */
        private var activity: Activity? = null

        fun setActivity(activity: Activity) {
            this.activity = activity
        }

        override fun run() {
            activity?.finish()
        }
    }

    /**
     * This name and key locate the shown flag, which W writes and isIntroDisplayed reads, so both
     * must keep the same pair.
     */
    private val prefsName = "display_only_once_spfile"
    private val prefsKey = "display_only_once_spkey"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra reads as false when the intent does not carry it.
        val showInForcedMode = intent.getBooleanExtra("kForcedShow", false)

        // For example, with the flag stored as true and no extra, MainActivity is started and this
        // activity finishes.
        if (isIntroDisplayed() && !showInForcedMode) {
            startActivity(Intent(this@DotsIntroActivity, MainActivity::class.java))
            finish()
        }

        e0()
        setupParallax()
    }

    private fun setupParallax() {
        val parallaxFactors = ParallaxFactorTransformer()

        // Only the front image holder gets a factor (1.2), so the background moves differently
        // from the front picture.
        parallaxFactors.setParallaxFactor(R.id.page_fragment_imageHolderFront, 1.2f)

        m0(false, parallaxFactors)
    }

    /**
     * Forced mode returns an action that closes this screen; otherwise it returns a button made
     * from an intent to MainActivity and a preferences editor that sets the flag to true, and this
     * method does not commit that editor.
     */
    override fun W(): IntroButton.c_2? {
        if (intent.getBooleanExtra("kForcedShow", false)) {
            val action = FinishActivityAction()
            action.setActivity(this)

            return action
        }

        return IntroButton.i_2(
            Intent(this@DotsIntroActivity, MainActivity::class.java),
            getSharedPreferences(prefsName, MODE_PRIVATE).edit().putBoolean(prefsKey, true),
        )
    }

    private fun isIntroDisplayed(): Boolean {
        // A missing key reads as false, so a fresh install shows the intro.
        return getSharedPreferences(prefsName, MODE_PRIVATE).getBoolean(prefsKey, false)
    }

    override fun X(savedInstanceState: Bundle?): Collection<Fragment> {
        val introPages: MutableList<Fragment> = ArrayList()

        // The screen size is read once and reused for six bitmap loads: one shared background plus
        // five page pictures.
        val screenWidth = ScreenTools.getScreenWidth(this@DotsIntroActivity)
        val screenHeight = ScreenTools.getScreenHeight(this@DotsIntroActivity)
        val sharedBackground: Bitmap = BitmapTools.getScaledBitmap(this@DotsIntroActivity, R.drawable.tut_bg, screenWidth, screenHeight)

        for (i in 1..5) {
            val tutorialPageFragment = TutorialPageFragment()
            with(tutorialPageFragment) {
                val currentName = "tut_$i"
                // Drawables are looked up by the names tut_1 to tut_5, so renaming them breaks the
                // lookup, and a missing name resolves to id 0.
                val pageImage: Bitmap = BitmapTools.getScaledBitmap(this@DotsIntroActivity, this@DotsIntroActivity.resources.getIdentifier(currentName, "drawable", packageName), screenWidth, screenHeight)
                tutorialPageFragment.setFrontImage(pageImage)
                // Every page gets the same background Bitmap object instead of its own copy.
                tutorialPageFragment.setBackImage(sharedBackground)
            }
            introPages.add(tutorialPageFragment)
        }
        // Pages appear in the order they were added, from tut_1 to tut_5.
        return introPages
    }
}
