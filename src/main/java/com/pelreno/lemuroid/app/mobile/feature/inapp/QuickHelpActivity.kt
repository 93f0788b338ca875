/*
 * Shows a help image whose drawable id arrives in the "image" int extra, and closes like the back
 * button.
 */
package com.pelreno.lemuroid.app.mobile.feature.inapp

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.fc.be.pl.magic.piano.tiles.R

class QuickHelpActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quick_help)
        // Without the extra, the resource id is 0.
        findViewById<ImageView>(R.id.imageView).setImageResource(intent.getIntExtra("image", 0))
        findViewById<ImageView>(R.id.ivClose).setOnClickListener { onCloseClicked(it) }
    }

    private fun onCloseClicked(view: View) {
        onBackPressed()
    }
}
