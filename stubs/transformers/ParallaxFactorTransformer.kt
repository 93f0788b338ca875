// Stand-in for the sliding intro screen library (no registry serves it): each view given a factor
// moves at that factor times the speed of its page.
package transformers

import android.view.View
import androidx.viewpager.widget.ViewPager

class ParallaxFactorTransformer : ViewPager.PageTransformer {
    private val factors = HashMap<Int, Float>()

    fun setParallaxFactor(viewId: Int, factor: Float) {
        factors[viewId] = factor
    }

    override fun transformPage(page: View, position: Float) {
        // The pager moves the page by position * width; the view adds the rest.
        factors.forEach { (viewId, factor) ->
            page.findViewById<View>(viewId)?.translationX = (factor - 1) * position * page.width
        }
    }
}
