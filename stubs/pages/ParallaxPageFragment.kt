// Stand-in for the sliding intro screen library (no registry serves it): a page of a back and a
// front image.
package pages

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.matthewtamlin.sliding_intro_screen_library.R

open class ParallaxPageFragment : Fragment() {
    private var frontImage: Bitmap? = null
    private var backImage: Bitmap? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply {
            addView(ImageView(context).apply { setImageBitmap(backImage) })
            addView(ImageView(context).apply { id = R.id.page_fragment_imageHolderFront; setImageBitmap(frontImage) })
        }

    fun setFrontImage(image: Bitmap?) {
        frontImage = image
    }

    fun setBackImage(image: Bitmap?) {
        backImage = image
    }

    fun getFrontImageHolder(): View? = view?.findViewById(R.id.page_fragment_imageHolderFront)

    fun getBackImageHolder(): View? = (view as ViewGroup?)?.getChildAt(0)
}
