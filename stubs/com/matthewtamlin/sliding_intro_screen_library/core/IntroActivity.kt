// Stand-in for the sliding intro screen library (no registry serves it): X()'s pages in a ViewPager
// above one IntroButton, which runs W()'s behaviour on the last page.
package com.matthewtamlin.sliding_intro_screen_library.core

import android.os.Bundle
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.matthewtamlin.sliding_intro_screen_library.R
import com.matthewtamlin.sliding_intro_screen_library.buttons.IntroButton

abstract class IntroActivity : AppCompatActivity() {
    private lateinit var pager: ViewPager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pages = X(savedInstanceState).toList()
        pager = ViewPager(this).apply { id = R.id.intro_pager }
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = pages.size
            override fun getItem(position: Int) = pages[position]
        }
        // One button serves as both Next and Done; the library's intro has separate left, right
        // and final buttons and a page indicator.
        val button = IntroButton(this).apply { id = R.id.intro_button; text = "Next" }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                button.text = if (position == pages.size - 1) "Done" else "Next"
            }
        })
        button.setOnClickListener {
            if (pager.currentItem < pages.size - 1) pager.currentItem++
            else W()?.let { if (it is IntroButton.d_2) it.host = this; it.run() }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(pager, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(button)
        })
    }

    abstract fun X(savedInstanceState: Bundle?): Collection<Fragment>

    abstract fun W(): IntroButton.c_2?

    /** Hides the status bar. */
    fun e0() = window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

    fun m0(reverseDrawingOrder: Boolean, transformer: ViewPager.PageTransformer) =
        pager.setPageTransformer(reverseDrawingOrder, transformer)
}
