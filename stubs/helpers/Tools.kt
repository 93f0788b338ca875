// Stand-in for the sliding intro screen library's tools (no registry serves it).
package helpers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

object BitmapTools {
    fun getScaledBitmap(context: Context, resId: Int, width: Int, height: Int): Bitmap =
        Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.resources, resId), width, height, true)
}

object ScreenTools {
    fun getScreenWidth(context: Context) = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context) = context.resources.displayMetrics.heightPixels
}
