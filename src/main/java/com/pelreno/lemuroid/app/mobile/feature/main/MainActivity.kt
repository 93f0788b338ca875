/*
 * Only inflates the main layout; the nav host fragment in that layout supplies the start screen
 * and its navigation.
 */
package com.pelreno.lemuroid.app.mobile.feature.main

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.fc.be.pl.magic.piano.tiles.R

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
